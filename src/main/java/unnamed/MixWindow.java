/*
 * Shows one TrackPanel per track in a horizontally scrolling strip. A view menu, bottom bar and,
 * unless in channel-strip mode, a transport panel surround the strip. The trackViews vector is
 * kept index-aligned with Wavelette.trackList. stateChanged patches it for each track-list event,
 * and refreshStrips then re-adds the panels in that order. The public constructors chain into the
 * private one, which builds the layout and registers the listeners. The Element constructor then
 * restores saved bounds, time base and per-track state. toElement writes the same elements that
 * constructor reads. disposeWindow removes the listeners the constructor added.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.plugins.EffectsPanel;

public final class MixWindow extends BaseWindow implements Configurable,
                                             ComponentDecorator, ChangeListener
{
    public static final ImageIcon showStripIcon =
        Wavelette.loadIcon("mix/show_strip.png", "Miniaturize");
    public static final ImageIcon hideStripIcon =
        Wavelette.loadIcon("mix/hide_strip.png", "Miniaturize");

    /**
     * Contains the track panels laid out left to right. Set to null by disposeWindow.
     */
    private LookPanel stripPanel;
    /**
     * Entry i is the panel for Wavelette.trackList entry i. refreshStrips and setMiniStates both
     * rely on this alignment.
     */
    private final Vector trackViews = new Vector();

    /**
     * Bounds to apply on the next show. show applies them once and then clears the field.
     */
    private WindowBounds savedBounds = null;
    /**
     * When true, no transport panel is built and toElement writes a "ChannelStrip" marker instead
     * of a "TimeBase" child.
     */
    private boolean hasChannelStrip = false;
    /**
     * Stays null in channel-strip mode, which is why the TimeBase restore checks it.
     */
    private TransportPanel timeBaseControl;
    private boolean shown = false;
    private final EffectsPanel effectsPanel;
    private TrackDragHandler trackDisplayManager = null;

    public MixWindow(Element source, TransportSession session) throws UserError {
        // Channel-strip mode is chosen by whether a "ChannelStrip" child exists. The element's
        // name can only be checked after this chained call, because it must come first.
        this(false, source.getChild("ChannelStrip") != null, session);
        if (!source.getName().equals("MixWindow"))
            throw new UserError(53,
                    "passed non-MixWindow Element to MixWindow: " +
                    source.getName());
        Element child = source.getChild("Rectangle");
        // Restores the saved rectangle relative to the current and screen bounds. It is held until
        // the first show.
        if (child != null)
            savedBounds = new WindowBounds(child, getBounds(),
                                      getGraphicsConfiguration().getBounds());
        child = source.getChild("TimeBase");
        // The saved time base is ignored in channel-strip mode, where timeBaseControl was never
        // created.
        if (child != null && timeBaseControl != null)
            timeBaseControl.timeBase.setIndex(
                OffsetField.fromElement(source.getChild("TimeBase")));
        loadWindowState(source);
        // Saved track states are matched to panels by position. The loop stops at whichever list
        // ends first, so surplus entries on either side are skipped.
        if ((child = source.getChild("TrackViews")) != null) {
            Iterator j = child.getChildren("TrackDisplayParameters").iterator();
            for (int i = 0; i < trackViews.size() && j.hasNext(); i++) {
                ((TrackPanel) trackViews.get(i)).loadState((Element)
                        j.next());
            }
        }
    }

    /**
     * Never uses channel-strip mode, so a transport panel is always built.
     */
    public MixWindow(boolean useStrip, TransportSession session) {
        this(useStrip, false, session);
    }

    /**
     * Several steps depend on their order. effectsPanel, trackDisplayManager and stripPanel must
     * all exist before rebuildTrackViews, because it passes the first two into each TrackPanel and
     * refreshStrips adds the panels to stripPanel.
     */
    private MixWindow(boolean useStrip, boolean channelStrip, TransportSession session) {
        super("Mix Window", session);
        hasChannelStrip = channelStrip;
        bottomBar.addListener(this);
        effectsPanel = bottomBar.effectsPanel;
        buildViewMenu();
        stripPanel = new LookPanel(null);
        stripPanel.setLayout(new BoxLayout(stripPanel, BoxLayout.X_AXIS));
        stripPanel.setLook(4);
        JPanel scrollTarget = new JPanel(new BorderLayout());
        JScrollPane stripScroller = new JScrollPane(stripPanel);
        scrollTarget.add(stripScroller);
        // The scroll unit increments are 10 pixels vertically and 20 horizontally.
        stripScroller.getVerticalScrollBar().setUnitIncrement(10);
        stripScroller.getHorizontalScrollBar().setUnitIncrement(20);
        ScrollRepeater horizontalScrollRepeater = new ScrollRepeater(
                                    null, stripScroller);
        trackDisplayManager = new TrackDragHandler(this,
                Wavelette.session, stripScroller, horizontalScrollRepeater, false);
        scrollTarget.add(buildBottomPanel(), BorderLayout.SOUTH);
        rebuildTrackViews();
        // The transport panel is added only outside channel-strip mode.
        if (!channelStrip) {
            timeBaseControl = new TransportPanel(null, true, help,
                                                 this, effectsPanel,
                                                 3,
                                                 3);
            getContentPane().add(BorderLayout.NORTH, timeBaseControl);
        }
        JPanel main = new JPanel(new BorderLayout());
        main.add(scrollTarget);
        main.add(bottomBar, BorderLayout.SOUTH);
        getContentPane().add(main);
        // Registers for settings and track-list changes. disposeWindow removes both listeners.
        Wavelette.settings.addListener(this);
        TransportSession.getTracks().addListener(this);
        // pack must run before the bounds below are captured, so they reflect the packed size.
        pack();
        // Stores the packed bounds and the current screen bounds, so the first show applies them
        // through savedBounds.
        if (useStrip) {
            savedBounds = new WindowBounds(getBounds());
            savedBounds.setScreenBounds(getGraphicsConfiguration().getBounds());
        }
        Platform.configureWindow(this, stripPanel);
    }

    /**
     * Applies savedBounds only on the first show after they are set. Clearing the field means
     * later shows keep the window where the user left it.
     */
    public final void show() {
        if (savedBounds != null) {
            setBounds(savedBounds);
            savedBounds = null;
        }
        // Only records that the window has been shown once.
        if (!shown) {
            shown = true;
        }
        super.show();
    }

    /**
     * Revalidates the layout when the color configuration is visited.
     */
    public final void visit(ColorConfig cc) {
        validate();
    }

    public final String describe(Properties source) {
        return null;
    }

    private void buildViewMenu() {
        Vector menus = new Vector();
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new ParameterCheckBox2("Display Multiple Tracks", actions.displayAction));
        menus.add(viewMenu);
        new AppMenuBar(Wavelette.session, this, null, menus);
    }

    /**
     * Maps each shown track to whether its panel's view state at index 0 is positive. The weak
     * keys let tracks that are no longer referenced drop out.
     */
    public final WeakHashMap getMiniStates() {
        WeakHashMap result = new WeakHashMap();
        for (int i = 0; i < trackViews.size(); i++) {
            TrackPanel tp = (TrackPanel) trackViews.get(i);
            result.put(tp.getTrack(), new Boolean(
                             tp.viewState.isPositive(0)));
        }
        return result;
    }

    /**
     * Tracks not found in trackList are skipped. For the others, the panel is looked up at the
     * same index in trackViews, which relies on the two lists staying aligned.
     */
    public final void setMiniStates(WeakHashMap map) {
        int trackIndex;
        for (Iterator i = ListenerList.iteratorFor(map); i.hasNext();) {
            Track2 t = (Track2) i.next();
            boolean shown = ((Boolean) map.get(t)).booleanValue();
            if ((trackIndex = Wavelette.trackList.indexOf(t)) != -1)
                ((TrackPanel) trackViews.get(trackIndex)).viewState.setBoolean(shown);
        }
    }

    /**
     * Discards all panels and builds a new one for each track in trackList order, then refreshes
     * the strip.
     */
    private void rebuildTrackViews() {
        trackViews.clear();
        int count = Wavelette.trackList.size();
        for (int i = 0; i < count; i++) {
            TrackPanel tp = new TrackPanel(this,
                                           ((Track2) Wavelette.trackList.get(i)).effects,
                                           channelFactory,
                                           actions,
                                           trackDisplayManager,
                                           effectsPanel, help, true,
                                           7);
            trackViews.add(tp);
        }
        refreshStrips();
    }

    /**
     * Empties the content and the strip, clears the panel list, and removes the three listeners
     * the constructor registered.
     */
    public final void disposeWindow() {
        getContentPane().removeAll();
        removeAll();
        trackViews.clear();
        if (stripPanel != null)
            stripPanel.removeAll();
        stripPanel = null;
        Wavelette.settings.removeListener(this);
        TransportSession.getTracks().removeListener(this);
        bottomBar.removeListener(this);
        setJMenuBar(null);
    }

    /**
     * Returns early if there is no track list. Otherwise it removes every component and re-adds
     * panels in trackList order. The trailing horizontal glue takes up spare width so the strips
     * stay packed to the left.
     */
    private void refreshStrips() {
        if (Wavelette.trackList == null)
            return;
        stripPanel.removeAll();
        for (int i = 0; i < Wavelette.trackList.size(); i++)
            stripPanel.add((TrackPanel) trackViews.get(i));
        stripPanel.add(Box.createHorizontalGlue());
        stripPanel.repaint();
        validate();
    }

    /**
     * Incremental cases keep trackViews aligned with trackList. Unrecognized types rebuild
     * everything and return early, because rebuildTrackViews already refreshes. A rename changes
     * nothing but still refreshes.
     */
    public final void stateChanged(ChangeEvent ce) {
        TrackPanel tp;
        MonitoredChangeEvent mce = (MonitoredChangeEvent) ce;
        // Each case updates only trackViews. ADDED inserts at index, REMOVED drops the panel at
        // newIndex, CHANGED inserts a new panel at newIndex, and REORDERED moves one panel.
        // Example: a REORDERED event with newIndex 3 and index 1 moves the panel from slot 3 to
        // slot 1, and the old slots 1 and 2 shift to 2 and 3.
        switch (mce.type) {
        case MonitoredChangeEvent.ChangeEvent_ADDED:
            {
                // a track was inserted
                int index = mce.index;
                tp = new TrackPanel(this,
                                         ((Track2) Wavelette.trackList.get(index)).effects,
                                         channelFactory,
                                         actions,
                                         trackDisplayManager,
                                         effectsPanel, help, true,
                                         7);
                trackViews.insertElementAt(tp, index);
                break;
            }
        case MonitoredChangeEvent.ChangeEvent_REMOVED:
            {
                // a track was removed
                trackViews.remove(mce.newIndex);
                break;
            }
        case MonitoredChangeEvent.ChangeEvent_CHANGED:
            {
                // a track copy was inserted
                int index = mce.newIndex;
                tp = new TrackPanel(this,
                                         ((Track2) Wavelette.trackList.get(index)).effects,
                                         channelFactory,
                                         actions,
                                         trackDisplayManager,
                                         effectsPanel, help, true,
                                         7);
                trackViews.insertElementAt(tp, index);
                break;
            }
        case MonitoredChangeEvent.ChangeEvent_RENAMED:
            break;
        case MonitoredChangeEvent.ChangeEvent_REORDERED:
            {
                // a track was moved
                tp = (TrackPanel) trackViews.remove(mce.newIndex);
                trackViews.insertElementAt(tp, mce.index);
                break;
            }
        default:
            {
                rebuildTrackViews();
                return;
            }
        }
        refreshStrips();
    }

    /**
     * Writes a "Hidden" marker if the window is not visible, then the current bounds and one saved
     * state per track panel in order. It ends with either the ChannelStrip marker or the time
     * base, followed by the base window state.
     */
    public final Element toElement() {
        Element result = new Element("MixWindow");
        if (!isVisible())
            result.addContent(new Element("Hidden"));
        result.addContent(new WindowBounds(getBounds()).toElement());
        Element tv = new Element("TrackViews");
        for (int i = 0; i < trackViews.size(); i++) {
            TrackPanel tp = (TrackPanel) trackViews.get(i);
            tv.addContent(tp.saveState());
        }
        result.addContent(tv);
        if (hasChannelStrip) {
            result.addContent(new Element("ChannelStrip"));
        } else {
            result.addContent(OffsetField.toElement(
                                  timeBaseControl.timeBase.asLong(0)));
        }
        saveWindowState(result);
        return result;
    }

    /**
     * Wraps a ReadoutField in a panel with look 6, placed below the strip scroller.
     */
    private JPanel buildBottomPanel() {
        LookPanel bottom = new LookPanel(new BorderLayout());
        bottom.setLook(6);
        bottom.add(new ReadoutField(help));
        return bottom;
    }

    /**
     * Ignores its argument and just revalidates and repaints the whole window.
     */
    public final void decorate(JComponent stripPanel) {
        validate();
        repaint();
    }
}
