/*
 * Builds a dialog that creates one memory location in a LocationManager, in one of five modes: a
 * CD track near the playback position, the stored selection, a single marker, the playback bounds,
 * or the window's view settings. The constructor takes a snapshot of the audio engine's position
 * and playback bounds. For an AutomationFrame owner it also copies that frame's selection. It then
 * builds the mode radios, the view checkboxes, the name and key fields and a CardLayout panel with
 * one read-only card per mode. Each radio click updates mode and runs initDialog, showCard and
 * resetFields, so the enabled boxes, the card and the default name follow the mode. Ok posts an
 * undoable MarkerEdit through TransportSession and saves the mode, name and checkbox states in
 * static fields that seed the next dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

/**
 * A dialog box to create a new Memory Location, possibly by saving the current playback settings or selection.
 */
public final class MemoryLocationDialog extends LookDialog implements ActionListener, WindowListener
{

    /**
     * Returns an action that opens a new dialog for the manager. The parent is the application
     * main window when one exists, otherwise the window holding the event source. If that window
     * is not a JFrame the dialog gets a null parent: it is then centered on the screen bounds,
     * owner stays null and view-settings mode is unavailable.
     */
    public static Action createAction(final LocationManager manager)
    {
        return new AbstractAction() {
            public final void actionPerformed(ActionEvent e)
            {
                Window frame;
                Window mainWindow = Wavelette.getMainWindow();

                if (mainWindow != null) {
                    frame = mainWindow;
                } else {
                    if (e.getSource() instanceof java.awt.Component) {
                        frame = SwingUtilities.getWindowAncestor((java.awt.Component) e.getSource());
                    } else {
                        frame = null;
                    }
                }

                if (frame instanceof JFrame) {
                    new MemoryLocationDialog((JFrame) frame, manager.owner, manager).show();
                } else {
                    new MemoryLocationDialog(null, manager.owner, manager).show();
                }
            }
        };
    }

    /**
     * Passed, with its timebase, to every read-only OffsetField on the cards to display the
     * captured positions.
     */
    public TimeMap host = Wavelette.session.transport;

    /**
     * Starts at 2, the single-marker mode, and is updated only when Ok is pressed, so Cancel
     * leaves the next dialog's mode unchanged.
     */
    private static int lastMode = 2;
    /**
     * Indexed by mode; each entry seeds the name field through locations.baseName, and Ok
     * overwrites the entry for the chosen mode with the typed text.
     */
    private static String[] lastNames = {"auto", "New Selection", "New Marker", "New Playback Bounds", "New View"};

    // Create View settings.
    private static boolean trackVisibility = true;
    /**
     * Remembered view checkbox states. Track Visibility is saved for any owner; these four are
     * saved only when the owner is an AutomationFrame.
     */
    private static boolean automationViews = true;
    private static boolean trackHeight = true;
    private static boolean trackMagnification = true;
    private static boolean viewBounds = false;
    /**
     * Maps each checkbox label to its ColorCheckBox. It is filled by createCheckBox and read by
     * initDialog and the Ok branch using the same literal labels, so a label must match in all
     * three places or the lookup returns null.
     */
    private Hashtable checkBoxes = new Hashtable();

    /**
     * Index 0 to 4, matching the positions in LocationManager.labels and lastNames.
     */
    private int mode;
    private BaseWindow owner;

    private LookPanel cards;
    private JTextField nameField;
    private KeyStrokeChooser keyField;

    /**
     * Captured once in the constructor; in mode 0, Ok replaces location with the nearest CD marker
     * position.
     */
    private long location;
    private long playbackStart;
    private long playbackEnd;
    /**
     * Copy of an AutomationFrame owner's selection, null for any other owner; mode 1 is offered
     * only when it is non-null and has content.
     */
    private Selection selection;

    private LocationManager locations;
    /**
     * Handed to each new Marker created in mode 2.
     */
    private final TransportSession undoManager;

    public MemoryLocationDialog(JFrame parent, TransportSession undoManager, LocationManager locations)
    {
        super(parent, "New Memory Location");

        this.locations = locations;
        this.undoManager = undoManager;

        if (parent instanceof BaseWindow) {
            this.owner = (BaseWindow) parent;
            if (owner instanceof AutomationFrame) {
                AutomationFrame e = (AutomationFrame) owner;
                selection = new Selection();
                selection.copyFrom(e.actions.selection, true);
            }
        }

        // The remembered mode may not be available now, for example mode 1 when the owner has no
        // selection; the fallback is 2, which isModeAvailable always accepts.
        this.mode = lastMode;
        if (!isModeAvailable(mode)) {
            this.mode = 2;
        }

        // Read once here, so the cards and the created location reflect the moment the dialog
        // opened, not the moment Ok is pressed.
        Callback engine = Wavelette.audioEngine;
        location = engine.getPosition();
        playbackStart = engine.boundsStart;
        playbackEnd = engine.boundsEnd;

        Container contentPane = getContentPane();

        LookPanel typeBox = LookPanel.createVerticalBox();
        contentPane.add(typeBox);

        ButtonGroup modes = new ButtonGroup();
        // One radio per label; unavailable modes are shown but disabled, and only the current mode
        // starts selected.
        for (int i = 0; i < LocationManager.labels.length; i++) {
            typeBox.add(createModeRadio(LocationManager.icons[i], LocationManager.labels[i],
                    modes, isModeAvailable(i), mode == i));
        }

        typeBox.add(createCheckBox("Track Visibility", trackVisibility));
        // All boxes except Track Visibility start checked only when the remembered state is true
        // and the owner is an AutomationFrame.
        typeBox.add(createCheckBox("Automation Views", automationViews && owner instanceof AutomationFrame));
        typeBox.add(createCheckBox("Track Height", trackHeight && owner instanceof AutomationFrame));
        typeBox.add(createCheckBox("Track Magnification", trackMagnification && owner instanceof AutomationFrame));
        typeBox.add(createCheckBox("View Bounds", viewBounds && owner instanceof AutomationFrame));

        // Must run after all five checkboxes are registered, because its non-AutomationFrame
        // branch fetches the Track Visibility box from checkBoxes and calls a method on it.
        initDialog();

        LookPanel row;
        StyledLabel label;
        row = createRow();
        row.add(label = new StyledLabel("Name : ").setLook(getLook()));
        // The Name label's preferred size is reused for the Key label so both fields start at the
        // same x position.
        Dimension d = label.getPreferredSize();
        row.add(nameField = new JTextField(20));

        LookPanel row2;
        row2 = createRow();
        row2.add(label = new StyledLabel("Key : ").setLook(getLook()));
        label.setPreferredSize(d);
        row2.add(keyField = new KeyStrokeChooser(null, false, getLook()));

        // Needs nameField and keyField, so it can only run after both exist.
        resetFields();

        typeBox.add(row);
        typeBox.add(row2);
        cards = new LookPanel(new CardLayout());
        // Reads location, playback bounds and selection, so it needs the snapshot taken above and
        // the cards panel assigned on the previous line.
        buildCards();
        typeBox.add(cards);

        LookPanel buttonRow = new LookPanel().setLook(1);
        ColorButton button;
        buttonRow.add(button = new ColorButton("Ok"));
        button.addActionListener(this);
        // Enter triggers Ok as the default button; both buttons are non-focusable so keyboard
        // focus stays in the name and key fields.
        getRootPane().setDefaultButton(button);
        button.setFocusable(false);

        buttonRow.add(button = new ColorButton("Cancel"));
        button.addActionListener(this);
        button.setFocusable(false);

        contentPane.add(BorderLayout.SOUTH, buttonRow);

        addWindowListener(this);
        // Packing first gives the real dialog size that the centering below needs.
        pack();

        Dimension d2 = getSize();
        Rectangle bounds;
        if (parent != null) {
            bounds = parent.getBounds();
        } else {
            bounds = getGraphicsConfiguration().getBounds();
        }

        // Centers the dialog on the parent, or on the screen without one; for example, a parent at
        // x 100 and 800 wide with a dialog 300 wide gives x = 100 + 400 - 150 = 350.
        setLocation(
                bounds.x + (bounds.width / 2) - (d2.width / 2),
                bounds.y + (bounds.height / 2) - (d2.height / 2));
        setResizable(false);
    }

    /**
     * Modes 0, 2 and 3 are always available; mode 1 needs a copied selection with content and mode
     * 4 needs a BaseWindow owner; any other index is unavailable.
     */
    private boolean isModeAvailable(int mode)
    {
        switch (mode) {
            case 0: // CD track near the playback location
                return true;
            case 1: // needs a non-empty selection
                if (selection != null) {
                    if (selection.hasSelection()) {
                        return true;
                    }
                }
                return false;
            case 2:
                return true;
            case 3:
                return true;
            case 4: // view settings need an owner window
                if (owner != null) {
                    return true;
                }
                return false;
        }

        return false;
    }

    /**
     * Enables the view checkboxes only in mode 4: all five for an AutomationFrame owner, otherwise
     * only Track Visibility, with the rest kept disabled.
     */
    private void initDialog()
    {
        if (owner instanceof AutomationFrame) {
            for (Iterator iter = checkBoxes.values().iterator(); iter.hasNext();) {
                ColorCheckBox element = (ColorCheckBox) iter.next();
                element.setEnabled(mode == 4);
            }
        } else {
            // disable all but "Track Visibility"
            for (Iterator iter = checkBoxes.values().iterator(); iter.hasNext();) {
                ColorCheckBox element = (ColorCheckBox) iter.next();
                element.setEnabled(false);
            }
            ColorCheckBox visibilityBox = (ColorCheckBox) checkBoxes.get("Track Visibility");
            visibilityBox.setEnabled(mode == 4);
        }
    }

    /**
     * Adds one card per mode, keyed by the same LocationManager.labels strings that showCard uses;
     * every OffsetField is non-editable, so the cards only display the captured values.
     */
    private void buildCards()
    {
        cards.setAlignmentX(0);
        cards.setLook(3);
        LookPanel row;

        LookPanel autoPanel = LookPanel.createVerticalBox();
        autoPanel.add(createLabel("Create a CD Track Marker near"));
        autoPanel.add(createLabel("the recorded playback location:"));
        row = createRow();
        row.add(new StyledLabel("Playback Location: ").setLook(getLook()));
        OffsetField field = new OffsetField(location, host.timebase, host, false, false);
        field.setEditable(false);
        row.add(field);
        autoPanel.add(row);
        cards.add(autoPanel, LocationManager.labels[0]);

        LookPanel selectionPanel = LookPanel.createVerticalBox();
        // Without a copied selection this card stays empty; mode 1 is disabled in that case
        // anyway.
        if (selection != null) {
            selectionPanel.add(createLabel("Create a new memory location"));
            selectionPanel.add(createLabel("that will store the current selection."));
            row = createRow();
            row.add(new StyledLabel("Selection Start: ").setLook(getLook()));
            field = new OffsetField(selection.start, host.timebase, host, false, false);
            field.setEditable(false);
            row.add(field);
            row.add(new StyledLabel(" End: ").setLook(getLook()));
            field = new OffsetField(selection.end, host.timebase, host, false, false);
            field.setEditable(false);
            row.add(field);
            selectionPanel.add(row);

            Vector tracks = selection.getTracks();
            // More than one track adds a single note, one track shows its name, and an empty track
            // list adds nothing.
            if (tracks.size() > 1) {
                selectionPanel.add(createLabel("Multiple Tracks."));
            } else if (tracks.size() == 1) {
                selectionPanel.add(createLabel("Track: " + ((Track2) tracks.iterator().next()).name));
            }
        }
        cards.add(selectionPanel, LocationManager.labels[1]);

        LookPanel markerPanel = LookPanel.createVerticalBox();
        markerPanel.add(createLabel("Create a new memory location that will"));
        markerPanel.add(createLabel("store the recorded playback location."));
        row = createRow();
        row.add(new StyledLabel("Playback Location: ").setLook(getLook()));
        field = new OffsetField(location, host.timebase, host, false, false);
        field.setEditable(false);
        row.add(field);
        markerPanel.add(row);
        cards.add(markerPanel, LocationManager.labels[2]);

        LookPanel regionPanel = LookPanel.createVerticalBox();
        regionPanel.add(createLabel("Create a new memory location that will store"));
        regionPanel.add(createLabel("the current playback start and end times."));
        row = createRow();
        row.add(new StyledLabel("Playback Start: ").setLook(getLook()));
        field = new OffsetField(playbackStart, host.timebase, host, false, false);
        field.setEditable(false);
        row.add(field);
        row.add(new StyledLabel(" End: ").setLook(getLook()));
        field = new OffsetField(playbackEnd, host.timebase, host, false, false);
        field.setEditable(false);
        row.add(field);
        regionPanel.add(row);
        cards.add(regionPanel, LocationManager.labels[3]);

        LookPanel viewPanel = LookPanel.createVerticalBox();
        viewPanel.add(createLabel("Create a new memory location that will store"));
        viewPanel.add(createLabel("the selected properties of the Window."));
        cards.add(viewPanel, LocationManager.labels[4]);

        // Shows the current mode's card; the cards start from mode, which the constructor has
        // already validated.
        showCard();
    }

    private void showCard()
    {
        CardLayout layout = (CardLayout) (cards.getLayout());
        // CardLayout.show changes nothing if no card was added under this name, so the names used
        // here and in buildCards must stay identical.
        layout.show(cards, LocationManager.labels[mode]);
    }

    /**
     * Seeds the name from the remembered name for the mode. Modes 1 to 4 clear the key and allow
     * editing. Mode 0 locks the name and disables the key, because Ok never reads the key in that
     * mode.
     */
    private void resetFields()
    {
        nameField.setText(locations.baseName(lastNames[mode]));
        switch (mode) {
            case 0: // CD track names are not editable and take no key
                nameField.setEditable(false);
                keyField.setEnabled(false);
                break;
            case 1:
                nameField.setEditable(true);
                keyField.setStroke(null);
                keyField.setEnabled(true);
                break;
            case 2:
                nameField.setEditable(true);
                keyField.setStroke(null);
                keyField.setEnabled(true);
                break;
            case 3:
                nameField.setEditable(true);
                keyField.setStroke(null);
                keyField.setEnabled(true);
                break;
            case 4:
                nameField.setEditable(true);
                keyField.setStroke(null);
                keyField.setEnabled(true);
                break;
        }
    }

    /**
     * The action command is the label text, which actionPerformed matches against
     * LocationManager.labels to recover the mode index.
     */
    private LookPanel createModeRadio(Icon icon, String name, ButtonGroup group, boolean enabled, boolean selected)
    {
        LookPanel panel = new LookPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        StyledLabel label = new StyledLabel(icon).setLook(getLook());
        label.setEnabled(enabled);
        panel.add(label);
        RadioButton button = new RadioButton(name).setLook(getLook());
        button.setSelected(selected);
        button.setEnabled(enabled);
        button.setFocusable(false);
        button.setActionCommand(name);
        button.addActionListener(this);
        group.add(button);
        panel.add(button);
        panel.setAlignmentX(0);
        return panel;
    }

    /**
     * Registers the box in checkBoxes under its label; the 15-pixel strut indents it under the
     * mode radios.
     */
    private LookPanel createCheckBox(String name, boolean selected)
    {
        LookPanel panel = new LookPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        ColorCheckBox box = new ColorCheckBox(name).setLook(getLook());
        checkBoxes.put(name, box);
        box.setSelected(selected);
        box.setFocusable(false);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(box);
        panel.setAlignmentX(0);
        return panel;
    }

    public final void actionPerformed(ActionEvent e)
    {
        Component object = (Component) e.getSource();
        String cmd = e.getActionCommand();
        // A mode change refreshes the checkboxes, the card and the name and key fields together; a
        // command that matches no label leaves mode unchanged but still refreshes them.
        if (object instanceof RadioButton) {
            for (int i = 0; i < LocationManager.labels.length; i++) {
                if (cmd.equals(LocationManager.labels[i])) {
                    mode = i;
                    break;
                }
            }
            initDialog();
            showCard();
            resetFields();
        } else if (cmd.equals("Ok")) {
            // Saved before building the edit, so the next dialog opens in this mode with this
            // name.
            lastMode = mode;
            lastNames[mode] = nameField.getText();

            KeyStroke keyStroke = null;
            // CD tracks take no key, so in mode 0 keyStroke stays null.
            if (mode != 0) {
                keyStroke = keyField.getStroke();
            }

            switch (mode) {
                case 0: // CD track
                    // The recorded location is snapped to the nearest CD marker position before
                    // the track is added.
                    location = locations.cdTracks.getNearestMarker(location);
                    // When no more tracks can be added, an error is reported and no edit is
                    // posted, but the dialog still closes below.
                    if (locations.cdTracks.canAddTrack()) {
                        // Each mode posts a MarkerEdit subclass whose apply adds the payload to
                        // the manager and whose revert removes it.
                        TransportSession.postEdit(new MarkerEdit(this, "Create CD Track", locations, new Long(location)) {
                            public final void apply()
                            {
                                context.cdTracks.addTrack(((Long)payload).longValue(), 88200L, null, null);
                            }
                            public final void revert()
                            {
                                context.cdTracks.removeTrack(((Long)payload).longValue());
                            }
                            public final void applyEdit()
                            {
                                super.applyEdit();
                            }
                        });
                    } else {
                        new UserError(70).reportDefault();
                    }
                    break;

                case 1: // selection
                    // Modes 1, 3 and 4 make the typed name unique through the manager; mode 2
                    // passes the raw text to the Marker.
                    TransportSession.postEdit(new MarkerEdit(
                            this, "Create Marker", locations, new NamedSelectionAction(locations.uniqueName(nameField.getText()), selection, keyStroke)) {
                        public final void apply()
                        {
                            this.context.reinsertLocation((ShortcutAction) payload, -1);
                        }
                        public final void revert()
                        {
                            this.context.removeLocation((ShortcutAction) payload);
                        }
                        public final void applyEdit()
                        {
                            super.applyEdit();
                        }
                    });
                    break;

                case 2: // single marker
                    TransportSession.postEdit(new MarkerEdit(this, "Create Marker", locations,
                            new Marker(nameField.getText(), location, keyStroke, undoManager)) {
                        public Marker marker;
                        public final void apply()
                        {
                            // Replaces the payload reference with the instance the manager
                            // actually stored, looked up by the returned id, so revert can find
                            // it.
                            marker = (Marker) payload;
                            int id = this.context.addMarker(marker.name, marker.start, marker.keyStroke, -1);
                            marker = (Marker) this.context.getLocation(id);
                        }
                        public final void reapply()
                        {
                            // Adds the marker again from the stored instance's fields, then keeps
                            // the newly stored instance in its place.
                            int id = this.context.addMarker(marker.name, marker.start, marker.keyStroke, -1);
                            marker = (Marker) this.context.getLocation(id);
                        }
                        public final void revert()
                        {
                            // Searches the markers at the created marker's start time; if none
                            // exist, or none equals the stored instance, the removal throws.
                            Marker[] markers = this.context.getMarkers(marker.start);
                            if (markers.length == 0) {
                                throw new RuntimeException("While destroying previously created marker: Marker Missing.");
                            }
                            for (int i = 0; i < markers.length; i++) {
                                if (marker.equals(markers[i])) {
                                    this.context.removeLocation(markers[i]);
                                    return;
                                }
                            }

                            throw new RuntimeException("While destroying previously created marker: Marker Missing (2).");
                        }
                        public final void applyEdit()
                        {
                            marker = null;
                        }
                    });
                    break;

                case 3: // playback bounds
                    TransportSession.postEdit(new MarkerEdit(this, "Create Marker", locations,
                            new PlaybackBounds(locations.uniqueName(nameField.getText()), playbackStart, playbackEnd, keyStroke, Wavelette.session)) {
                        public final void apply()
                        {
                            this.context.reinsertLocation((ShortcutAction) payload, -1);
                        }
                        public final void revert()
                        {
                            this.context.removeLocation((ShortcutAction) payload);
                        }
                        public final void applyEdit()
                        {
                            super.applyEdit();
                        }
                    });
                    break;

                case 4: // view settings
                    // Disabled boxes still report their state, which is the initial state because
                    // the user could not toggle them.
                    boolean viz = ((ColorCheckBox) checkBoxes.get("Track Visibility")).isSelected();
                    boolean height = ((ColorCheckBox) checkBoxes.get("Track Height")).isSelected();
                    boolean mag = ((ColorCheckBox) checkBoxes.get("Track Magnification")).isSelected();
                    boolean bounds = ((ColorCheckBox) checkBoxes.get("View Bounds")).isSelected();
                    boolean autom = ((ColorCheckBox) checkBoxes.get("Automation Views")).isSelected();
                    TransportSession.postEdit(new MarkerEdit(this, "Create Marker", locations,
                            new ViewSettings(locations.uniqueName(nameField.getText()), owner, viz, height, mag, bounds, autom, keyStroke)) {
                        public final void apply()
                        {
                            this.context.reinsertLocation((ShortcutAction) payload, -1);
                        }
                        public final void revert()
                        {
                            this.context.removeLocation((ShortcutAction) payload);
                        }
                        public final void applyEdit()
                        {
                            super.applyEdit();
                        }
                    });

                    // Only the visibility state is kept for owners that are not AutomationFrames,
                    // because their other boxes started unchecked and stayed disabled.
                    trackVisibility = viz;
                    if (owner instanceof AutomationFrame) {
                        trackHeight = height;
                        trackMagnification = mag;
                        viewBounds = bounds;
                        automationViews = autom;
                    }
                    break;
            }

            // Ok closes the dialog after posting; Cancel and the window's close button close it
            // the same way without posting anything.
            hide();
            dispose();
        } else if (cmd.equals("Cancel")) {
            hide();
            dispose();
        }
    }

    private StyledLabel createLabel(String text)
    {
        StyledLabel label = new StyledLabel(text).setLook(getLook());
        label.setAlignmentX(0);
        return label;
    }

    private static LookPanel createRow()
    {
        // Left-aligned row with a 5-pixel vertical gap, used for every label-and-field line.
        LookPanel row = new LookPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        row.setAlignmentX(0);
        return row;
    }

    public final void windowOpened(WindowEvent e)
    {
    }

    /**
     * Closing the window acts like Cancel: nothing is posted and the static defaults are left
     * unchanged.
     */
    public final void windowClosing(WindowEvent e)
    {
        hide();
        dispose();
    }

    public final void windowClosed(WindowEvent e)
    {
    }

    public final void windowIconified(WindowEvent e)
    {
    }

    public final void windowDeiconified(WindowEvent e)
    {
    }

    public final void windowActivated(WindowEvent e)
    {
    }

    public final void windowDeactivated(WindowEvent e)
    {
    }
}
