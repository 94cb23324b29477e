/*
 * Builds a track's mixer column in a BorderLayout: a name component at the top, solo and mute
 * buttons at the bottom, and a vertical box of effect strips in the center. The constructor
 * registers with the effects list and with viewState, then calls rebuildStrips, which ends by
 * calling parameterChanged so that the box is placed or removed to match viewState. The expanded
 * flags live in a weak map keyed by effect object. saveState and loadState write and read those
 * flags by effect index, together with the hidden flag.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.EffectGui;
import ralbedor.plugins.EffectsPanel;

/**
 * One track's channel strip: the track name, a strip per effect (edited in the window's effects
 * panel), and mute and solo over the window's track list (trackList). viewState is positive while the strip is shown; hidden, only the
 * name and the show button remain. The strips are rebuilt whenever the track's effects change.
 */
public final class TrackPanel extends LookPanel implements ChangeListener, ParameterListener, ActionListener {
    public final BaseWindow owner;
    public final EffectsList effects;
    public final EffectsPanel effectsPanel;
    public final TrackDragHandler dragHandler;
    public final ComponentHelp help;
    public final boolean vertical;
    public final DoubleParameter viewState = new DoubleParameter(true);
    /**
     * Refilled in box order on each rebuild, so strips taken from it before a rebuild are no
     * longer shown.
     */
    public final Vector stripGuis = new Vector();
    /**
     * Each effect's expanded flag, kept across rebuilds.
     */
    private final java.util.WeakHashMap expanded = new java.util.WeakHashMap();
    /**
     * Added to the panel's center only while viewState is positive.
     */
    private final LookPanel strips = new LookPanel(null);
    /**
     * parameterChanged resets this icon to match viewState.
     */
    private final ColorButton showButton = new ColorButton(MixWindow.hideStripIcon);

    public TrackPanel(BaseWindow owner, EffectsList effects, TrackList trackList, SelectionActions actions,
                      TrackDragHandler dragHandler, EffectsPanel effectsPanel, ComponentHelp help,
                      boolean vertical, int look) {
        super(new BorderLayout());
        setLook(look);
        this.owner = owner;
        this.effects = effects;
        this.effectsPanel = effectsPanel;
        this.dragHandler = dragHandler;
        this.help = help;
        this.vertical = vertical;
        strips.setLayout(new BoxLayout(strips, BoxLayout.Y_AXIS));
        strips.setLook(look);
        showButton.setBorder(null);
        showButton.setFocusable(false);
        showButton.addActionListener(this);
        if (help != null)
            help.addHelpKey(showButton, "ShowHideStrip");

        LookPanel top = new LookPanel(new BorderLayout());
        top.setLook(look);
        // getTrack reads the effects field, so it has to run after the fields are assigned.
        Track2 track = getTrack();
        // With a drag handler, the name component comes from it; without one, a plain component
        // comes from the static factory.
        top.add(dragHandler != null ? dragHandler.createTrack(track, look)
                                    : TrackDragHandler.newTrackComponent(track, look));
        // The toggle button exists only in vertical layout; otherwise only a viewState change,
        // such as one from loadState, hides the strips.
        if (vertical)
            top.add(showButton, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);

        // A null trackList falls back to the application-wide list, which then supplies the solo
        // count and the change counter for both buttons.
        TrackList tracks = trackList != null ? trackList : Wavelette.trackList;
        LookPanel buttons = new LookPanel(new java.awt.GridLayout(1, 2));
        buttons.setLook(look);
        buttons.add(new SoloButton(tracks.soloCount, track.solo, track.soloState, tracks.changeCount, help));
        buttons.add(new MuteButton(tracks, tracks.soloCount, track.muted, track.solo, track.soloState,
                                   tracks.changeCount, help));
        add(buttons, BorderLayout.SOUTH);

        // Registration comes before the first rebuild, and that rebuild builds the strips and
        // places them according to viewState.
        effects.addChangeListener(this);
        viewState.addListener(this);
        rebuildStrips();
    }

    public final Track2 getTrack() {
        return effects.owner;
    }

    /**
     * No wider than preferred, so the mix window's trailing glue keeps the strips packed left.
     */
    public final Dimension getMaximumSize() {
        // The Integer.MAX_VALUE height still lets the column stretch vertically.
        return new Dimension(getPreferredSize().width, Integer.MAX_VALUE);
    }

    /**
     * One strip per effect that has a GUI class; the Output effect has none.
     */
    private void rebuildStrips() {
        strips.removeAll();
        stripGuis.clear();
        // Without an effects panel no strips are built, and the box holds only the glue.
        if (effectsPanel != null) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = effects.getEffect(i);
                // Skipped effects make box positions differ from effect indices; the index i
                // passed below is still the effect's index.
                if (effect.getEffectGuiClassNoException() == null)
                    continue;
                try {
                    // A failure while making the GUI or the strip is caught below and only logged,
                    // so one bad effect leaves the others' strips in place.
                    EffectGui gui = effect.createEffectGui(getLook(), help);
                    // An effect met for the first time gets its flag from the GUI's
                    // initial-expansion preference; a known effect keeps its earlier flag.
                    DoubleParameter open = (DoubleParameter) expanded.get(effect);
                    if (open == null)
                        expanded.put(effect, open = new DoubleParameter(gui.shouldStripViewBeInitiallyExpanded()));
                    EffectsPanel._ChannelStripGui strip = effectsPanel.getChannelStripGui(gui, help, i, open);
                    stripGuis.add(strip);
                    strips.add(strip);
                } catch (Exception e) {
                    System.out.println("WARNING: no strip for effect " + effect.getGUIName() + ": " + e);
                }
            }
        }
        // The glue takes any spare height, so the strips stay packed at the top.
        strips.add(Box.createVerticalGlue());
        // Called with null because parameterChanged never reads its argument; it places or removes
        // the rebuilt box.
        parameterChanged(null);
    }

    public final void stateChanged(ChangeEvent e) {
        // Any change to the effects list rebuilds every strip; the expanded flags are reused from
        // the map.
        rebuildStrips();
    }

    /**
     * Shows or hides the strips to follow viewState.
     */
    public final void parameterChanged(ParameterChangeEvent e) {
        boolean shown = viewState.isPositive(0);
        // Adding a component that is already a child moves it rather than adding a second copy, so
        // repeated calls keep one box.
        if (shown)
            add(strips);
        else
            remove(strips);
        showButton.setIcon(shown ? MixWindow.hideStripIcon : MixWindow.showStripIcon);
        // The center child changes, so the layout has to be redone, not just repainted.
        revalidate();
        repaint();
    }

    public final void actionPerformed(ActionEvent e) {
        // Only flips the flag; the listener call on viewState does the showing or hiding.
        viewState.setBoolean(!viewState.isPositive(0));
    }

    /**
     * Writes Hidden when the strip is hidden, and one Strip child per effect strip, Expanded when
     * open. loadState reads the same.
     */
    public final Element saveState() {
        Element e = new Element("TrackDisplayParameters");
        // Hidden is written only when hidden; loadState treats its absence as shown.
        if (!viewState.isPositive(0))
            e.addContent(new Element("Hidden"));
        for (int i = 0; i < effects.size(); i++) {
            // Only effects whose strip was built have a flag; others write no Strip, so the saved
            // indices can skip numbers.
            DoubleParameter open = (DoubleParameter) expanded.get(effects.getEffect(i));
            if (open != null) {
                // Index is the effect's position in the list, not the strip's position in the box.
                Element s = new Element("Strip").setAttribute("Index", String.valueOf(i));
                if (open.isPositive(0))
                    s.addContent(new Element("Expanded"));
                e.addContent(s);
            }
        }
        return e;
    }

    public final void loadState(Element e) throws UserError {
        // A wrong element name raises error 53 before any state is changed.
        if (!e.getName().equals("TrackDisplayParameters"))
            throw new UserError(53, "Non-TrackDisplayParameters Element: " + e.getName());
        // Setting viewState fires its listener, which shows or hides the strips at once.
        viewState.setBoolean(e.getChild("Hidden") == null);
        for (Iterator i = e.getChildren("Strip").iterator(); i.hasNext();) {
            Element s = (Element) i.next();
            try {
                // A missing Index attribute passes null to parseInt, which throws
                // NumberFormatException and so reports the same error.
                int index = Integer.parseInt(s.getAttributeValue("Index"));
                // An index at or past the current effect count is skipped, so state saved with
                // more effects still loads.
                if (index < effects.size()) {
                    DoubleParameter open = (DoubleParameter) expanded.get(effects.getEffect(index));
                    // Effects without a flag yet are skipped; Strip entries applied earlier stay
                    // applied if a later one throws.
                    if (open != null)
                        open.setBoolean(s.getChild("Expanded") != null);
                }
            } catch (NumberFormatException x) {
                throw new UserError(53, "Mis-formatted strip index in mix window.");
            }
        }
    }
}
