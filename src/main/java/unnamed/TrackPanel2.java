/*
 * Builds the Swing view of one track: a header on the west holds view, height, magnification,
 * automation and track controls, and the centre area holds a TrackCanvas. The constructors store
 * the session (and, in full view, the project) and then call setUp. setUp creates the canvas
 * before the header because the header's menus bind to the canvas's amplitude and effectIndex
 * models. The header owns the height and full/mini view models, and every change to them rebuilds
 * its whole component tree. saveParameters and loadParameters round-trip height, view mode,
 * magnification and automation effect index through a JDOM element.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class TrackPanel2 extends JPanel
{
    /**
     * Header and canvas are public and are reached directly by the nested classes and by callers;
     * both are created in setUp.
     */
    public TrackPanel2.TrackHeader trackHeader;
    public Track2 track;
    public JPanel content;
    public TrackCanvas trackDisplay;
    /**
     * Null in mini view; every help-key registration checks for null first.
     */
    private ComponentHelp nameRegistry;
    /**
     * Panel-level model from the constructor's height argument. When it is non-null, the header
     * builds an effects TrackPanel and listens to it. When it is positive, it widens the header to
     * 180 pixels and shows that view.
     */
    private DoubleParameter heightModel;
    public final ImageIcon miniaturizeRightIcon = Wavelette.loadIcon("arrows/7x7/right.png", "Miniaturize");
    public final ImageIcon miniaturizeDownIcon = Wavelette.loadIcon("arrows/7x7/down.png", "Miniaturize");
    /**
     * Holds FULL_VIEW or MINI_VIEW; it is fixed by the constructor and read by setUp to tell
     * TrackCanvas whether it is the full view.
     */
    public int displayMode;
    
    private static final int FULL_VIEW = 0;
    private static final int MINI_VIEW = 1;
    /**
     * Stays null in mini view, so header controls that need the project fall back to transparent
     * fillers or to the TrackDragHandler label.
     */
    public AutomationFrame project = null;
    public TransportSession session;
    private static Icon heightIcon = Wavelette.loadIcon("edit/adjust_track_height.png", "Track Height");
    private static Icon zoomIcon = Wavelette.loadIcon("edit/adjust_track_magnification.png", "Track Magnification");

    /***********************************************************************************
     * Creates a full-view track panel for the given track.
     */
    public TrackPanel2(AutomationFrame project, Track2 track, TransportSession session, DoubleParameter height,
        ComponentHelp nameRegistry)
    {
        super(new BorderLayout());

        displayMode = FULL_VIEW;
        // session must be assigned before setUp, which reads session.start and session.end to build
        // the canvas.
        this.session = session;
        // Also needed before setUp, since the TrackHeader built there reads project.
        this.project = project;

        setUp(track, height, nameRegistry);
    }
    
    /***********************************************************************************
     * Creates a mini-view track panel for the given fade.
     */
    public TrackPanel2(AutomationFrame project, Fade fade, JPanel embeddedPanel,
        int index, TransportSession session, DoubleParameter height)
    {
        super(new BorderLayout());

        // As in the full-view constructor, displayMode and session must be set before setUp reads
        // them.
        displayMode = MINI_VIEW;
        this.session = session;
        // The fade's voice track is the displayed track, and no name registry is given, so no help
        // keys are registered for this panel.
        this.setUp(fade.voice, height, null);
        // Must follow setUp, which is where trackDisplay is created.
        this.trackDisplay.setEmbeddedPanel(fade, embeddedPanel, index);        
    }
    
    /***********************************************************************************
     * Stores the given models, then builds the header and the track display.
     */
    private void setUp(Track2 track, DoubleParameter heightModel,
        ComponentHelp nameRegistry)
    {
        this.track = track;
        this.nameRegistry = nameRegistry;
        this.heightModel = heightModel;
        
        if(this.track == null) {
            throw new NullPointerException();
        }

        // The canvas is built before the header because TrackHeader.rebuild binds the zoom menu to
        // trackDisplay.amplitude and AutomationMenu binds to trackDisplay.effectIndex.
        trackDisplay = new TrackCanvas(this, this.session.start, this.session.end,
            displayMode == FULL_VIEW);
        
        trackHeader = new TrackHeader();
        
        // Initialize content panel, overlay track display onto it
        content = new JPanel()
        {
            // Painted range, compared against the canvas view window; -1 means unset.
            public long paintedStart = -1;
            public long paintedEnd = -1;
            
            public TrackPanel2 owner;
            
            {
                owner = TrackPanel2.this;
            }
            
            public final void paintComponent(Graphics g)
            {
                long viewStart = owner.trackDisplay.viewStart;
                long viewEnd = owner.trackDisplay.viewEnd;
                int width = getWidth();
                
                g.setColor(getBackground());
                g.fillRect(0, 0, width, getHeight());
                
                // Clamps the painted range into the view window, then returns early when the range
                // is unset or outside the view. Example: painted 0..500 with view 100..400 becomes
                // 100..400. Only the background fill is drawn here.
                if(paintedStart < viewStart) paintedStart = viewStart;
                if(paintedEnd > viewEnd) paintedEnd = viewEnd;
                if(paintedStart > viewEnd || paintedEnd < viewStart
                    || paintedStart == -1 || paintedEnd == -1)
                    return;
            }
            
        };
        // OverlayLayout stacks children in the same area; alignment 0 on both axes pins the canvas
        // to the top-left corner.
        content.setLayout(new OverlayLayout(content));
        trackDisplay.setAlignmentX(0);
        trackDisplay.setAlignmentY(0);
        content.add(trackDisplay);

        // These are BorderLayout constraint strings: the canvas area fills the centre and the
        // header sits to its left.
        add("Center", content);
        add("West", trackHeader);
    }

    // Width of the track header: wider when the given model is set.
    public static int widthFor(Parameter m)
    {
        // Example: a model holding a positive value gives 180, while null, zero or negative gives
        // 80. TrackHeader uses this width for its preferred, minimum and maximum sizes.
        if(m != null && m.isPositive(0)) return 180;
        return 80;
    }

    /**
     * Static accessors that the nested header uses to reach the panel's fields through its owner
     * reference.
     */
    public static DoubleParameter getModel(TrackPanel2 v) { return v.heightModel; }

    public static ComponentHelp getNameRegistry(TrackPanel2 v) { return v.nameRegistry; }

    public static Icon getHeightIcon() { return heightIcon; }

    public static void nameComponentOf(TrackPanel2 v, Component c, String name)
    {
        v.nameComponent(c, name);
    }

    public static Icon getZoomIcon() { return zoomIcon; }

    /**
     * Registers a help key only when a registry was given; mini view passes null, so this does
     * nothing there.
     */
    private void nameComponent(Component c, String name)
    {
        if(nameRegistry != null) { nameRegistry.addHelpKey(c, name); }
    }
    
    /**
     * Thin delegates to the canvas; setRange always passes false as its third argument.
     */
    public final void updateTrack() { trackDisplay.refresh(); }
    public final void setRange(long start, long end) { trackDisplay.setRange(start, end, false); }
    public final void selectRange(long start, long end) { trackDisplay.setTimeRange(start, end); }
    public final void resetView() { trackDisplay.startListening(); }
    public final void repaintTrack() { trackDisplay.repaint(); }

    public final void zoomIn()
    {
        // Worked steps: 0.5 to 1.0 to 1.5 to 2.0 by adding 0.5, then 2.0 to 4.0 to 8.0 to 16.0 by
        // doubling. At 16.0 nothing changes.
        DoubleParameter amplitudeModel = trackDisplay.amplitude;

        // Raise amplitude in steps, up to a maximum of 16.0.
        if(amplitudeModel.getValue(0) < 2.0)
            {
                amplitudeModel.setDouble(amplitudeModel.getValue(0) + 0.5);
            } else {
                if(amplitudeModel.getValue(0) < 16.0)
                    amplitudeModel.setDouble(amplitudeModel.getValue(0) * 2.0);
            }
    }

    public final void zoomOut()
    {
        // Mirror of zoomIn: 16 to 8 to 4 to 2 by halving, then 2.0 to 1.5 to 1.0 to 0.5 by
        // subtracting 0.5. At exactly 2.0 the subtraction branch is taken, and at 0.5 nothing
        // changes.
        DoubleParameter amplitudeModel = trackDisplay.amplitude;

        // Lower amplitude in steps, down to a minimum of 0.5.
        if(amplitudeModel.getValue(0) > 2.0)
        {
            amplitudeModel.setDouble(amplitudeModel.getValue(0) / 2.0);
        } else {
            if(amplitudeModel.getValue(0) > 0.5)
                amplitudeModel.setDouble(amplitudeModel.getValue(0) - 0.5);
        }
    }

    public final void resetZoom()
    {
        DoubleParameter amplitudeModel = trackDisplay.amplitude;

        // Leaves the model alone when it already holds 1.0.
        if(amplitudeModel.getValue(0) != 1.0)
            amplitudeModel.setIndex(1);
    }

    /**
     * Height changes go to the header's own height model, not to the panel-level model.
     */
    public final void increaseHeight() { trackHeader.increaseHeight(); }
    public final void decreaseHeight() { trackHeader.decreaseHeight(); }
    public final void setNormalHeight() { trackHeader.setNormalHeight(); }
    
    public final Dimension getPreferredSize()
    {
        return super.getPreferredSize();
    }

    /**
     * Returns the header's full/mini model, where a positive value means full view.
     */
    public final DoubleParameter getViewModel() { return trackHeader.fullViewModel; }
    
    /**
     * Minimum and maximum both return the preferred size, so layouts cannot stretch or shrink the
     * panel beyond what its BorderLayout of header and canvas asks for.
     */
    public final Dimension getMinimumSize()
    {
        return super.getPreferredSize();
    }
    
    public final Dimension getMaximumSize()
    {
        return super.getPreferredSize();
    }

    
    public final Element saveParameters()
    {
        // Example output for a 70-pixel full-view track at 1.0x with effect 2 selected: Height 70,
        // an empty FullView marker, Magnification 1.0 and AutomationEffectNumber 2, as child
        // elements in that order.
        Element trackTemplate = new Element("TrackDisplayParameters");
        
        trackTemplate.addContent(
            new Element("Height").setText(
                Integer.toString(trackHeader.heightModel.asInt(0))));
        
        // Saves the header's view model rather than displayMode, which only records which
        // constructor built the panel.
        if(trackHeader.fullViewModel.isPositive(0)) {
            trackTemplate.addContent(new Element("FullView"));
        } else {
            trackTemplate.addContent(new Element("MiniView"));
        }

        trackTemplate.addContent(new Element("Magnification").setText(
                Double.toString(trackDisplay.amplitude.getValue(0))
            ));

        trackTemplate.addContent(new Element("AutomationEffectNumber").setText(
                Integer.toString(trackDisplay.effectIndex.asInt(0))
            ));
        
        return trackTemplate;
    }
    
    public final void loadParameters(Element source)
        throws UserError
    {
		// Rejects any other element name with error code 53 before reading any children.
		if(!source.getName().equals("TrackDisplayParameters")) {
			throw new UserError(53, "Non-TrackDisplayParameters Element: " + source.getName());
		}
		
        int height = 0;
        double zoom = 0.0;
        int effectIndex = 0;
        
        try
        {
            // A missing child makes JDOM's getChild return null and getText throw
            // NullPointerException. That exception is caught silently, so the setting keeps its
            // current value. An unparsable value prints a warning instead. Each setting is guarded
            // on its own, so one bad entry never blocks the others.
            height = Integer.parseInt(source.getChild("Height").getText());
            // Goes through setHeight, so any integer is applied, not only the preset sizes.
            trackHeader.setHeight(height);
        } catch(NumberFormatException e) {
                System.out.println("Warning: Height is not an integer");
            } catch(NullPointerException e) {}
        
        try
        {
            zoom = Double.parseDouble(source.getChild("Magnification").getText());
            trackDisplay.amplitude.setDouble(zoom);
        } catch(NumberFormatException e) {
                System.out.println("Warning: Magnification is not a Number");
            } catch(NullPointerException e) {}

        // Only the presence of MiniView is checked, so an element with neither marker loads as
        // full view. The automation view is read last.
        trackHeader.fullViewModel.setBoolean(source.getChild("MiniView") == null);

        try
            {
	    		effectIndex = Integer.parseInt(source.getChild("AutomationEffectNumber").getText());
                trackDisplay.effectIndex.setIndex(effectIndex);
            } catch(NumberFormatException e) {
                System.out.println("Warning: AutomationEffectNumber is not a Number");
            } catch(NullPointerException e) {}
    }

    // === Nested Classes ===
    final class HeightEditor extends LookPanel
        implements ParameterListener
    {
        public JTextField valueField;
        public DoubleParameter heightModel;
        
        /**
         * Works on the model it is given; the Custom Height dialog passes a copy. The slider and
         * number field share that model, and the read-only text field shows a size name for its
         * value.
         */
        public HeightEditor(DoubleParameter heightModel)
        {
            this.heightModel = heightModel;
            
            add(new ParameterSlider2(
                    0, 960, 
                    40.0, 1000.0,
                    heightModel,
                    new TwoSegmentScale(960, 
                        40.0, 1000.0,
                        480, 70.0), 
                    null, null));
            add(new LabeledNumberField(false,
                    0, 5,
                    40.0, 1000.0,
                    heightModel,
                    70.0,
                    0, null));
            add(valueField = new JTextField(11));
            valueField.setEditable(false);
            // Fills the text field once before listening, since no change event has arrived yet.
            parameterChanged(null);
            heightModel.addListener(this);
        }

        public final void parameterChanged(ParameterChangeEvent event)
        {
            // Each preset size (40, 70, 120, 240, 360, 480) gets its own name. A value between two
            // presets gets the lower preset's name prefixed with a greater-than sign. Examples:
            // 100 gives >Normal, 30 gives >Small, and 600 gives >Huge.
            int value = heightModel.asInt(0);
            
            if(value == 40) {
                valueField.setText("Small");
            } else {
                if(value < 70) {
                    valueField.setText(">Small");
                } else {
                    if(value == 70) {
                        valueField.setText("Normal");
                    } else {
                        if(value < 120) {
                            valueField.setText(">Normal");
                        } else {
                            if(value == 120) {
                                valueField.setText("Large");
                            } else {
                                if(value < 240) {
                                    valueField.setText(">Large");
                                } else {
                                    if(value == 240) {
                                        valueField.setText("Very Large");
                                    } else {
                                        if(value < 360) {
                                            valueField.setText("> Very Large");
                                        } else {
                                            if(value == 360) {
                                                valueField.setText("Very Very Large");
                                            } else {
                                                if(value < 480) {
                                                    valueField.setText("> Very Very Large");
                                                } else {
                                                    if(value == 480) {
                                                        valueField.setText("Huge");
                                                    } else {
                                                        valueField.setText(">Huge");
                                                    }}}}}}
                    }}}}}
        }
    }

    /**
     * Popup bound to the canvas's effectIndex that lists the track's automatable effects; it can
     * only be built after trackDisplay exists.
     */
    final class AutomationMenu extends ParameterPopupLabel
        implements ChangeListener
    {
        private final TrackPanel2 owner;
        
        public AutomationMenu()
        {
            super("Show/Edit Automation",
                Wavelette.loadIcon("edit/select_automation.png", "Show/Edit Automation"),
                null,
                trackDisplay.effectIndex
            );
            owner = TrackPanel2.this;
            
            // Fills the menu once, then repopulates it whenever the track's effect list fires a
            // change.
            refreshPopup();
            
            owner.track.effects.addListener(this);
        }
        
        private void refreshPopup()
        {
            String name;
            Effect e;
            
            // The None entry carries -1; every other entry carries the effect's index in the
            // track's list, so values skip numbers where effects are left out. Example: effects A,
            // Output, B, with A and B automated, give None=-1, A=0, B=2.
            addItem("None", -1.0);
            addSeparator();
            
            for(int i = 0; i < owner.track.effects.size(); i++)
            {
                e = (Effect) owner.track.effects.get(i);
                name = e.getGUIName();
                if(!name.equals("Output") && e.hasAutomatedParam())
                    addItem(e.getDisplayName(), i);
            }
            
            // Every refresh ends by setting the bound parameter to -1, the value of the None
            // entry.
            parameter.setIndex(-1);
        }
        
        public final void stateChanged(ChangeEvent e)
        {
            // Items are cleared first because refreshPopup only appends.
            clearItems();
            refreshPopup();
        }

    }

    /**
     * Left-hand header that owns the track's display height and full/mini view models. Any change
     * to them, or to the panel-level model, tears down and rebuilds its controls.
     */
    public final class TrackHeader
        extends LookPanel
        implements ActionListener, MouseListener, ParameterListener
    {
        /**
         * The default of 70 matches the Normal preset; fullViewModel starts true, which is full
         * view.
         */
        public DoubleParameter heightModel = new DoubleParameter(70.0);
        public DoubleParameter fullViewModel = new DoubleParameter(true);
        public TrackPanel trackView;

        public ParameterPopupLabel heightMenu;
        public ParameterPopupLabel zoomMenu;
        public ParameterPopupLabel automationMenu;
        
        /**
         * Mini view collapses the header to a fixed 24 pixels, whatever heightModel holds.
         */
        private int currentHeight()
        {
            return (fullViewModel.isPositive(0)) 
                ? heightModel.asInt(0) : 24;
        }
        
        /**
         * Preferred, minimum and maximum sizes are identical, so the header has a fixed size:
         * width from widthFor, height from currentHeight.
         */
        public final Dimension getPreferredSize()
        {
            return new Dimension(widthFor(getModel(owner)),
                currentHeight());
        }
        
        public final Dimension getMinimumSize()
        {
            return new Dimension(widthFor(getModel(owner)),
                currentHeight());
        }
        
        public final Dimension getMaximumSize()
        {
            return new Dimension(widthFor(getModel(owner)),
                currentHeight());
        }
        
        /**
         * Enclosing panel, kept so that anonymous listeners can reach it through getOwner.
         */
        private final TrackPanel2 owner;
        
        public TrackHeader()
        {
            super(new BorderLayout());
            
            this.owner = TrackPanel2.this;
            
            setLook(4);
            heightModel.addListener(this);
            fullViewModel.addListener(this);
            
            // The effects TrackPanel is only built when a panel-level model exists. It reads the
            // project's channel factory and effects panel.
            if(getModel(TrackPanel2.this) != null) {
                trackView = new TrackPanel(project, track.effects, project.channelFactory,
                    null, null, project.bottomBar.effectsPanel, getNameRegistry(TrackPanel2.this),
                    false,
                    7);
            }
            
            // Builds the controls before listening to the panel-level model and registering the
            // track with the project's track registry.
            rebuild();
            if(getModel(TrackPanel2.this) != null) {
                getModel(TrackPanel2.this).addListener(this);
                project.trackRegistry.register(track, fullViewModel);
            }
        }
        
        private void rebuild()
        {
            // Each rebuild discards every child and recreates it, so state held in components,
            // apart from automationMenu, does not survive a height or view change.
            removeAll();
            
            ToggleButton miniaturizeButton;            
            {
                Box b = Box.createHorizontalBox();
                // Toggle bound to fullViewModel, so clicking it flips between full and mini view
                // and leads to a rebuild.
                miniaturizeButton = new ToggleButton(owner.miniaturizeDownIcon,
                    owner.miniaturizeRightIcon, fullViewModel,
                    false, getLook());
                miniaturizeButton.setAlignmentY(0.5f);
                if(getNameRegistry(owner) != null)
                    getNameRegistry(owner).addHelpKey(miniaturizeButton,
                        "MiniaturizeTrackButton");
                b.add(miniaturizeButton);
                b.add(Box.createHorizontalStrut(3));
                
                // With a project, the name label comes from its name editor; otherwise
                // TrackDragHandler supplies it.
                LookPanel trackNameLabel =
                    (owner.project != null)
                    ? owner.project.nameEditor.createTrack(
                        owner.track, getLook())
                    : TrackDragHandler.newTrackComponent(owner.track, getLook());
                
                trackNameLabel.setAlignmentY(0.5f);
                if(getNameRegistry(owner) != null)
                    getNameRegistry(owner).addHelpKey(trackNameLabel, "TrackNameLabel");
                b.add(trackNameLabel);
                
                add(b, "North");
            }
            
            heightMenu = new ParameterPopupLabel(
                "Display Height",
                getHeightIcon(),
                null,
                heightModel
            );
            heightMenu.setBorder(null);
            nameComponentOf(owner, heightMenu, "TrackDisplayHeightPopup");
            heightMenu.addItem("Small", 40.0);
            heightMenu.addItem("Normal", 70.0);
            heightMenu.addItem("Large", 120.0);
            heightMenu.addItem("Very Large", 240.0);
            heightMenu.addItem("Very Very Large", 360.0);
            heightMenu.addItem("Huge", 480.0);
            // setNoneItemText returns the menu item shown for values outside the presets. Its text
            // is the action command that actionPerformed compares against, so renaming it stops
            // the custom dialog from opening.
            JRadioButtonMenuItem customSize = heightMenu.setNoneItemText("Custom Height");
            customSize.addActionListener(this);

            zoomMenu = new ParameterPopupLabel(
                "Display Magnification",
                getZoomIcon(),
                null,
                owner.trackDisplay.amplitude
            );
            zoomMenu.setBorder(null);
            nameComponentOf(owner, zoomMenu, "TrackDisplayMagnificationPopup");
            zoomMenu.addItem("0.5x", 0.5);
            zoomMenu.addItem("1.0x", 1.0);
            zoomMenu.addItem("1.5x", 1.5);
            zoomMenu.addItem("2.0x", 2.0);
            zoomMenu.addItem("4.0x", 4.0);
            zoomMenu.addItem("8.0x", 8.0);
            // Same pattern as height: Custom Zoom is matched by its text in actionPerformed.
            JRadioButtonMenuItem customZoom = zoomMenu.setNoneItemText("Custom Zoom");
            customZoom.addActionListener(this);

            // Mini view keeps only the top row with the toggle and name; the menus are built but
            // never added.
            if(!fullViewModel.isPositive(0)) { // MINI VIEW
                revalidate(); 
                return;
            }

            // Rows present by height: at 120 and above the effect buttons row is added, and at 70
            // and above the track-control and solo/mute rows are added. The height/zoom/automation
            // row is always added.
            final int h = currentHeight();
            
            LookPanel component = new LookPanel(new SpringLayout());

            if(h >= 120)
            {
                LookPanel topBox = new LookPanel(new GridLayout());

                {
                    JButton addEffectButton = new ColorButton(
                        Wavelette.loadIcon("edit/add_effect_to_track.png", "AddEffectToTrack"));
                    addEffectButton.setBorder(null);
                    addEffectButton.setFocusable(false);
                    
                    if(getNameRegistry(owner) != null)
                        getNameRegistry(owner).addHelpKey(addEffectButton, "AddEffectToTrack");

                    addEffectButton.addActionListener(new ActionListener()
                    {
                        private final TrackHeader header;

                        {
                            header = TrackHeader.this;
                        }
                        
                        public final void actionPerformed(ActionEvent evt)
                        {
                            // The dialog is built against this track's effects, session and
                            // project, then handed to the effects panel.
                            getOwner(header).project.bottomBar.effectsPanel.setEffectAfterInsert(
                                new InsertEffectDialog( getOwner(header).session,
                                    getOwner(header).track.effects,
                                    getOwner(header).project,
                                    (Component) evt.getSource()
                                )
                            );
                        }
                    });
                    topBox.add(addEffectButton);
                }

                {
                    JButton deleteEffectButton = new ColorButton(
                        Wavelette.loadIcon("edit/delete_effect_from_track.png", "DeleteEffectFromTrack"));
                    deleteEffectButton.setBorder(null);
                    deleteEffectButton.setFocusable(false);
                    
                    if(getNameRegistry(owner) != null)
                        getNameRegistry(owner).addHelpKey(deleteEffectButton, "DeleteEffectFromTrack");
                    
                    deleteEffectButton.addActionListener(new ActionListener()
                    {
                        private final TrackHeader header;

                        {
                            header = TrackHeader.this;
                        }
                        
                        public final void actionPerformed(ActionEvent evt)
                        {
                            TransportSession.postEditIfNotNull(
                                DeleteEffectEdit.chooseAndDelete(getOwner(header).track, (Component) evt.getSource()));
                        }
                    });
                    topBox.add(deleteEffectButton);
                }

                // Filler fills a third grid cell beside the two buttons.
                topBox.add(createTransparentFiller());
                component.add(topBox);
            }

            if(h >= 70)
            {
                LookPanel eyesBox = new LookPanel(new GridLayout());
 
                Component delete, locationsButton;
                // Without a project, the delete and memory-location slots become transparent
                // fillers, so the grids keep the same cell count.
                if(owner.project != null) {
                    delete = owner.project.createDeleteButton(owner.track);
                    nameComponentOf(owner, delete, "DeleteTrackButton");

                    LookPanel temp = new LookPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                    temp.add(Wavelette.memoryLocations.menu.createButton(
                        owner.track, this, getNameRegistry(owner)
                    ));
                    locationsButton = temp;
                } else {
                    delete = createTransparentFiller();
                    locationsButton = createTransparentFiller();
                }
                
                eyesBox.add(delete);

                {
                    // The soft/hard edit toggle appears only on tracks at level 0; other levels
                    // get a filler in its place. The header listens to the toggle for a double
                    // click.
                    if(owner.track.level == 0) {
                        ToggleButton trackEditModeButton = new ToggleButton(
                            Wavelette.loadIcon("edit/soft_edit.png", "Soft Edits"),
                            Wavelette.loadIcon("edit/hard_edit.png", "Hard Edits"),
                            owner.track.softenEdits,
                            false,
                            getLook());
                        nameComponentOf(owner, trackEditModeButton, "SoftenEditsButton");
                        trackEditModeButton.addMouseListener(this);
                        trackEditModeButton.setBorder(null);
                        eyesBox.add(trackEditModeButton);
                    } else {
                        eyesBox.add(createTransparentFiller());
                    }
                }

                eyesBox.add(
                    (owner.project != null) 
                    ? owner.project.createTrackControl(owner.track)
                    : createTransparentFiller());

                // Built here, but placed first in controlBox after eyesBox is added.
                SoloButton sButton = new SoloButton(
                        Wavelette.trackList.soloCount,
                        owner.track.solo, owner.track.soloState,
                        Wavelette.trackList.changeCount, getNameRegistry(owner));
                    
                component.add(eyesBox);

                LookPanel controlBox = new LookPanel(new GridLayout());

                controlBox.add(sButton);
    
                controlBox.add(
                    new MuteButton(
                        Wavelette.trackList,
                        Wavelette.trackList.soloCount,
                        owner.track.muted,
                        owner.track.solo, owner.track.soloState,
                        Wavelette.trackList.changeCount,
                        getNameRegistry(owner))
                );
                
                controlBox.add(locationsButton);
                component.add(controlBox);
            }

            LookPanel bottomBox = new LookPanel(new GridLayout());
            
            bottomBox.add(heightMenu);

            bottomBox.add(zoomMenu);

            // Created once and kept across rebuilds, so its listener on the track's effects list
            // is registered a single time.
            if(automationMenu == null) {
                automationMenu = owner.new AutomationMenu();
                automationMenu.setBorder(null);
                nameComponentOf(owner, automationMenu, "ShowAutomationMenu");
            }
            bottomBox.add(automationMenu);
    
            component.add(bottomBox);
    
            // The row count passed to makeCompactGrid must equal the rows added above. At 120 or
            // more there are 4 rows (effects, controls, solo/mute, menus), at 70 to 119 there are
            // 3, and below 70 there is 1. Example: height 100 gives 3 rows.
            if(h >= 120)
            {
                CompactGridLayout.makeCompactGrid(component, 4, 1, 0, 0, 0, 0);
            } else
                if(h >= 70)
                {
                    CompactGridLayout.makeCompactGrid(component, 3, 1, 0, 0, 0, 0);
                } else {
                    CompactGridLayout.makeCompactGrid(component, 1, 1, 0, 0, 0, 0);
                }
                
            LookPanel bottom = new LookPanel(new BorderLayout());
    
            bottom.add(component, "South");

            // A new MeterPanel is placed on the east side at each rebuild.
            MeterPanel m = new MeterPanel(owner.track, owner);
            add(m, "East");

    
            // When the panel-level model is positive, a 100-pixel column left of the controls
            // shows the effects TrackPanel in a scroll pane, but only at heights of 70 or more.
            if(getModel(owner) != null && getModel(owner).isPositive(0))
            {
                LookPanel panel = new LookPanel(null);
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                // All three sizes are pinned to width 100 while keeping the superclass heights.
                LookPanel growUp = new LookPanel(new GridLayout(1, 1)) {
                        public final Dimension getMinimumSize()
                        { Dimension d = super.getMinimumSize(); d.width = 100; return d; }
                        public final Dimension getPreferredSize()
                        { Dimension d = super.getPreferredSize(); d.width = 100; return d; }
                        public final Dimension getMaximumSize()
                        { Dimension d = super.getMaximumSize(); d.width = 100; return d; }
                    };
                growUp.setBorder(null);
                panel.add(growUp);

                if(heightModel.asInt(0) >= 70)
                {
                    JScrollPane scroller = new JScrollPane(trackView);
                    scroller.setBorder(null);
                    growUp.add(scroller);
                }
                panel.add(bottom);
                add(panel);
            } else {
                // Added without a constraint, which BorderLayout places in the centre.
                add(bottom);
            }

            revalidate();
        }
        
        public TrackPanel2 getOwner(TrackPanel2.TrackHeader h)
        { return h.owner; }
        
        public final void actionPerformed(ActionEvent evt)
        {
            String command = evt.getActionCommand();
            
            if(command.equals("Custom Height"))
            {
                // The dialog edits a copy, so cancelling leaves the real height untouched; only a
                // return of 0 applies it through setHeight.
                DoubleParameter paramCopy = new DoubleParameter(this.heightModel);
                
                if(OptionPane.showOptionDialogAt(
                        owner.trackDisplay,
                        new Object[] {"Custom Track Height:", owner.new HeightEditor(paramCopy)},
                        "Custom Track Height",
                        2,
                        1
                    ) == 0)
                {
                    setHeight(paramCopy.asInt(0));
                }
                
                return;
            }

            if(command.equals("Custom Zoom"))
            {
                LookPanel zoomPanel = new LookPanel();
                // Zoom is edited live on the canvas's amplitude, so the starting value is saved
                // and restored when the dialog returns 2.
                final double magnification = owner.trackDisplay.amplitude.getValue(0);
                
                zoomPanel.add(new ParameterSlider2(
                    0, 159,
                    0.1, 16.0,
                    owner.trackDisplay.amplitude,
                    null,
                    null));               
                zoomPanel.add(new LabeledNumberField(false,
                        1, 5,
                        0.1, 16.0,
                        owner.trackDisplay.amplitude,
                        1.0,
                        0, null));
                
                if(OptionPane.showOptionDialogAt(
                        owner.trackDisplay,
                        new Object[] {"Custom Track Magnification:", zoomPanel},
                        "Custom Track Magnification:",
                        2,
                        1
                    ) == 2)
                {
                    owner.trackDisplay.amplitude.setDouble(magnification);
                }

                return;
            }
            
            // Any other command is only logged.
            System.out.println("Unknown command: " + command);
        }

        public final void setHeight(int height)
        {
            // Equal values are skipped, so the model is only written when the height changes.
            if(heightModel.asInt(0) != height) heightModel.setIndex(height);
        }
        
        // Steps the height through the preset sizes.
        public final void increaseHeight()
        {
            // Presets climb 40, 70, 120, 240, 360, 480, 960; any other value doubles and is capped
            // at 1000. Examples: 100 becomes 200, 960 becomes 1000, 1000 stays 1000.
            switch(heightModel.asInt(0))
            {
                case 40:  setHeight(70);  break;
                case 70:  setHeight(120); break;
                case 120: setHeight(240); break;
                case 240: setHeight(360); break;
                case 360: setHeight(480); break;
                case 480: setHeight(960); break;
                default:
                    setHeight(Math.min(heightModel.asInt(0) * 2, 1000));
            }                
        }

        public final void decreaseHeight()
        {
            // 40 is the floor and stays, and presets step down one size. Other values halve with a
            // floor of 40. Examples: 960 becomes 480, 1000 becomes 500, 50 becomes 40.
            switch(heightModel.asInt(0))
            {
                case 40:                  break;
                case 70:  setHeight(40);  break;
                case 120: setHeight(70);  break;
                case 240: setHeight(120); break;
                case 360: setHeight(240); break;
                case 480: setHeight(360); break;
                default: setHeight(Math.max(heightModel.asInt(0) / 2, 40));
            }                
        }
        
        public final void setNormalHeight()
        {
            setHeight(70);
        }

        public final void mousePressed(MouseEvent e) { }
        public final void mouseReleased(MouseEvent e) { }
        public final void mouseEntered(MouseEvent e) { }
        public final void mouseExited(MouseEvent e) { }
        /**
         * In rebuild this listener is added only to the soft/hard edit toggle; a double click
         * there opens the track editor when a project exists.
         */
        public final void mouseClicked(MouseEvent e)
        {
            if(e.getClickCount() == 2 && owner.project != null) {
                owner.project.showTrackEditor(owner.track);
            }
        }
        
        public final void parameterChanged(ParameterChangeEvent event)
        {
            Parameter p = event.source;
            
            // Every change from the height, view or panel-level model leads to a full rebuild.
            if(p == heightModel || p== fullViewModel) {
                rebuild();
            } else {
                rebuild();
            }
        }
    }
}
