/*
 * Shows one Fade as rows of curve buttons and audition pre- and post-roll fields, and turns button
 * clicks into changes of the fade's curve parameters plus undoable edits posted to the session.
 * setFade is the one place the panel is rebuilt: it detaches its listeners from the previous fade,
 * attaches them to the new one and refills the content. parameterChanged keeps the chosen button
 * in step when a curve changes elsewhere, such as by undo. fadeChanged empties the panel once the
 * fade leaves its track.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

import ralbedor.Wavelette;

/**
 * Edits one fade: a button per fade in and fade out curve, the audition pre- and post-roll, and
 * removal of the fade. Curve changes and removal are posted as undoable edits. Shown in an edit
 * window's lower panel, or alone in a FadeEditDialog (no lower panel).
 */
public final class FadeEditor extends SectionPanel implements ActionListener, FadeListener, ParameterListener {
    public Fade fade = null;
    public final OffsetField startField;
    public final OffsetField endField;
    public final Frame owner;
    public final TransportSession project;
    private final StyledLabel label = new StyledLabel();
    private final FadeEditorPanel content;
    private final LayoutChangeListener layoutListener = new LayoutChangeListener(this);
    private final ColorButton removeButton = new ColorButton("Remove Fade");
    private final Component[] topPanelObjects;
    private final java.util.Vector curveButtons = new java.util.Vector();

    public FadeEditor(Frame owner, TransportSession project, EffectEditorPanel2 lowerPanel, ComponentHelp help) {
        super(lowerPanel, new BorderLayout(), help);
        this.owner = owner;
        this.project = project;
        // Without a transport the offset fields are built with a rate of 44100.
        long rate = project.transport == null ? 44100 : project.transport.getSampleRate();
        startField = new OffsetField(rate, 3, project.transport, true, false);
        endField = new OffsetField(rate, 3, project.transport, true, false);
        content = new FadeEditorPanel(this, new BorderLayout());
        add(content);
        removeButton.setActionCommand("Remove");
        removeButton.addActionListener(this);
        removeButton.setFocusable(false);
        if (help != null)
            help.addHelpKey(removeButton, "RemoveFade");
        // The remove button is the only component this editor offers to the top panel.
        topPanelObjects = new Component[] {removeButton};
        // Starting with null sets the label to "No Fade Selected" and disables Remove until a fade
        // is set.
        setFade(null);
    }

    public final String getKey() { return "Fade"; }
    public final String getLabelText() { return "Fade"; }
    public final Icon getLabelIcon() { return Wavelette.loadIcon("xo/fade.dark.png", "Edit Fade"); }
    public final Component[] getTopPanelObjects() { return topPanelObjects; }
    public final StyledLabel getLabel() { return label; }

    /**
     * Shows the given fade, or "No Fade Selected" for null, and follows its curve choices.
     */
    public final void setFade(Fade f) {
        // Listeners are taken off the old fade before the field is replaced; otherwise events from
        // the old fade and its curves would still reach this editor.
        if (fade != null) {
            fade.removeFadeListener(this);
            fade.fadeInCurve.removeListener(layoutListener);
            fade.fadeOutCurve.removeListener(layoutListener);
            fade.fadeInCurve.removeListener(this);
            fade.fadeOutCurve.removeListener(this);
        }
        fade = f;
        // Clearing curveButtons along with the content means parameterChanged only visits buttons
        // built for the current fade.
        content.removeAll();
        curveButtons.clear();
        removeButton.setEnabled(f != null);
        if (f == null) {
            label.setText("No Fade Selected");
        } else {
            label.setText(f.voice.name + ": " + f.getName());
            f.addFadeListener(this);
            f.fadeInCurve.addListener(layoutListener);
            f.fadeOutCurve.addListener(layoutListener);
            f.fadeInCurve.addListener(this);
            f.fadeOutCurve.addListener(this);
            LookPanel curves = new LookPanel(new GridLayout(0, 1));
            // fadeType is read as a bit set: bit value 1 adds the fade in row and bit value 2 the
            // fade out row, so fadeType 3 shows both rows and 2 shows only fade out.
            if ((f.fadeType & 1) != 0)
                curves.add(curveRow("Fade In: ", Fade.fadeInIcons, Fade.fadeInCurveNames, f.fadeInCurve, 1));
            if ((f.fadeType & 2) != 0)
                curves.add(curveRow("Fade Out: ", Fade.fadeOutIcons, Fade.fadeOutCurveNames, f.fadeOutCurve, 2));
            content.add(curves, BorderLayout.CENTER);
            LookPanel audition = new LookPanel();
            audition.add(new StyledLabel("Audition Pre-Roll: ").setLook(getLook()));
            audition.add(startField);
            audition.add(new StyledLabel(" Post-Roll: ").setLook(getLook()));
            audition.add(endField);
            content.add(audition, BorderLayout.SOUTH);
        }
        fireLayoutChangedEvent();
        revalidate();
        repaint();
    }

    private LookPanel curveRow(String title, javax.swing.ImageIcon[] icons, String[] names, DoubleParameter curve,
                               int channel) {
        LookPanel row = new LookPanel();
        row.add(new StyledLabel(title).setLook(getLook()));
        for (int i = 0; i < names.length; i++) {
            // The action command is "channel:index", for example "2:0" for the first fade out
            // curve; the button starts out chosen when the curve's current index equals i, and a
            // null icon entry gives a button without an image.
            FadeIconButton b = new FadeIconButton(getLook(), Color.BLUE, curve.asInt(0) == i,
                                                  channel + ":" + i,
                                                  icons[i] == null ? null : icons[i].getImage(), names[i]);
            b.addActionListener(this);
            curveButtons.add(b);
            row.add(b);
        }
        return row;
    }

    /**
     * "channel:type" sets that curve and posts a FadeTypeEdit; "Remove" removes the fade and
     * restores the edges of the regions it joined.
     */
    public final void actionPerformed(ActionEvent e) {
        // With no fade shown, clicks do nothing.
        if (fade == null)
            return;
        String command = e.getActionCommand();
        if (command.equals("Remove")) {
            Selection s = new Selection(fade, fade.voice);
            // The clear covers the fade itself on its own voice; the clear edit is wrapped in
            // FadeEditor$2 before posting.
            ClearEditEdit clear = new ClearEditEdit(s, null, -2, false);
            TransportSession.postEdit(new FadeEditor$2(this, clear));
            return;
        }
        // The command is parsed by position: the first character is the channel and the text after
        // the colon is the curve index, so "1:4" sets fade in curve 4; this relies on the
        // one-digit channels 1 and 2 that curveRow sets.
        int channel = Integer.parseInt(command.substring(0, 1));
        int to = Integer.parseInt(command.substring(2));
        DoubleParameter curve = channel == 1 ? fade.fadeInCurve : fade.fadeOutCurve;
        int from = curve.asInt(0);
        // Clicking the curve already chosen posts no edit.
        if (from == to)
            return;
        // The curve is set before the edit is posted, and the edit records both the old and new
        // index so undo can go back to the old one.
        curve.setIndex(to);
        TransportSession.postEdit(new FadeTypeEdit(fade.voice, fade.startTime, from, to, channel));
        // Rebuilding for the same fade redraws the rows with the new choice shown.
        setFade(fade);
    }

    /**
     * A curve changed, also by undo or redo: the button of its new type shows as chosen.
     */
    public final void parameterChanged(ParameterChangeEvent e) {
        // A command starting with '1' reads the fade in curve and any other the fade out curve;
        // each button shows as active exactly when that curve's index equals the number after its
        // colon.
        for (int i = 0; i < curveButtons.size(); i++) {
            FadeIconButton b = (FadeIconButton) curveButtons.get(i);
            String command = b.getActionCommand();
            DoubleParameter curve = command.charAt(0) == '1' ? fade.fadeInCurve : fade.fadeOutCurve;
            b.showActive(curve.asInt(0) == Integer.parseInt(command.substring(2)));
        }
    }

    /**
     * The fade has left its track, so there is nothing left to edit.
     */
    public final void fadeChanged() {
        setFade(null);
    }
}
