package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

import ralbedor.Wavelette;

/**
 * The edit window: one TrackPanel2 per track, in trackList order, beside the session's regions
 * and above the lower panel that holds the effect editor, the preview and the fade editor. The
 * time range shown and the selection (actions.selection) are the same on every track.
 */
public final class AutomationFrame extends BaseWindow implements ChangeListener, ComponentDecorator, ClipListener {

    /**
     * Positive while the track headers show their channel strip column.
     */
    public final DoubleParameter showStrips;
    public final TrackPanelList panels = new TrackPanelList();
    public final TrackRegistry trackRegistry = new TrackRegistry();
    public final SelectionHistory history = new SelectionHistory();
    /**
     * The ripple menu; it also asks how recorded regions go onto tracks.
     */
    public final MenuFactory editor = new MenuFactory();
    public final RegionPanel regionPanel = new RegionPanel();
    public final BorderlessSplitPane splitPane;
    public final TrackDragHandler nameEditor;
    private final JScrollPane trackScroller;

    public AutomationFrame(boolean showStrips, TransportSession ac) {
        super("Edit Window", ac);
        this.showStrips = new DoubleParameter(showStrips);
        bottomBar.addListener(this);
        buildViewMenu();
        trackScroller = new JScrollPane(panels);
        trackScroller.getVerticalScrollBar().setUnitIncrement(10);
        // Audio files dropped on the tracks are imported into the session.
        panels.setTransferHandler(new ImportAudioTransferHandler(session));
        nameEditor = new TrackDragHandler(this, Wavelette.session, trackScroller,
                                          new ScrollRepeater(null, trackScroller), true);
        panels.setRange(Wavelette.session.start, TransportSession.getEnd(Wavelette.session));
        rebuildTrackPanels();
        getContentPane().add(BorderLayout.NORTH, new TransportPanel(null, true, help, this,
                                                                    bottomBar.effectsPanel, 3, 3));
        // The session's CD tracks and their pre-gaps show above the tracks.
        JPanel tracks = new JPanel(new BorderLayout());
        tracks.add(new CDEditor(LocationManager.instance), BorderLayout.NORTH);
        tracks.add(trackScroller);
        splitPane = new BorderlessSplitPane(JSplitPane.HORIZONTAL_SPLIT, tracks, regionPanel);
        splitPane.setResizeWeight(1.0);
        JPanel main = new JPanel(new BorderLayout());
        main.add(splitPane);
        main.add(bottomBar, BorderLayout.SOUTH);
        getContentPane().add(main);
        TransportSession.getTracks().addListener(this);
        session.addListener(this);
        pack();
        Platform.configureWindow(this, panels);
    }

    private void buildViewMenu() {
        Vector menus = new Vector();
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new ParameterCheckBox2("Show Channel Strips", showStrips));
        menus.add(viewMenu);
        menus.add(editor);
        JMenu trackMenu = new JMenu("Track");
        String[] names = {"New Track...", "Select All", "Select To End", "Select From First Event",
                          "Extend To Last End", "Select Regions", "Snap Selection", "Show Regions"};
        java.awt.event.ActionListener[] commands = {actions.newTrackAction, actions.selectAllAction,
            actions.selectToEndAction, actions.selectFromFirstEventAction, actions.extendToLastEndAction,
            actions.selectRegionsAction, actions.snapSelectionAction, actions.showPanelAction};
        for (int i = 0; i < names.length; i++)
            trackMenu.add(new javax.swing.JMenuItem(names[i])).addActionListener(commands[i]);
        menus.add(trackMenu);
        new AppMenuBar(Wavelette.session, this, null, menus);
    }

    /**
     * Discards the panels and builds one per track in trackList order.
     */
    private void rebuildTrackPanels() {
        panels.removeAll();
        panels.trackPanels.clear();
        GridBagConstraints row = new GridBagConstraints();
        row.gridx = 0;
        row.fill = GridBagConstraints.HORIZONTAL;
        row.weightx = 1.0;
        for (int i = 0; i < Wavelette.trackList.size(); i++) {
            TrackPanel2 tp = new TrackPanel2(this, (Track2) Wavelette.trackList.get(i), Wavelette.session,
                                             showStrips, help);
            tp.setRange(panels.start, panels.end);
            panels.trackPanels.add(tp);
            panels.add(tp, row);
        }
        // The glue takes the spare height, so the tracks stay packed at the top.
        row.weighty = 1.0;
        panels.add(Box.createVerticalGlue(), row);
        panels.revalidate();
        panels.repaint();
    }

    /**
     * Any change to the track list rebuilds the panels; the selection is shown again on them.
     */
    public final void stateChanged(ChangeEvent e) {
        WeakHashMap heights = panels.getTrackHeights(), magnifications = panels.getTrackMagnifications();
        WeakHashMap automationViews = panels.getAutomationViews();
        rebuildTrackPanels();
        panels.setTrackHeights(heights);
        panels.setTrackMagnifications(magnifications);
        panels.setAutomationViews(automationViews);
        applySelection(actions.selection, false);
    }

    /**
     * The tracks show the whole session, and follow its start and end.
     */
    public final void clipChanged(TransportSession s) {
        panels.setRange(s.start, TransportSession.getEnd(s));
    }

    public final void clipMoved(TransportSession s, long oldStart) {
        clipChanged(s);
    }

    public final void clipAdded(TransportSession s) {
        clipChanged(s);
    }

    public final void clipRemoved(TransportSession s) {}

    public final void decorate(JComponent sender) {
        validate();
        repaint();
    }

    /**
     * Makes s the window's selection and marks its range on the tracks it covers. With scroll the
     * shown range is widened to hold it.
     */
    public final void applySelection(Selection s, boolean scroll) {
        if (s != actions.selection) {
            actions.setSelection(s);
            return;
        }
        Selection selection = actions.selection;
        for (int i = 0; i < panels.trackPanels.size(); i++) {
            TrackPanel2 tp = (TrackPanel2) panels.trackPanels.get(i);
            if (selection.hasSelection() && selection.containsTrack(tp.track))
                tp.selectRange(selection.start, selection.end);
            else
                tp.selectRange(-1, -1);
        }
        if (scroll && selection.hasSelection()
                && (selection.start < panels.start || selection.end > panels.end))
            panels.setRange(Math.min(selection.start, panels.start), Math.max(selection.end, panels.end));
        if (bottomBar.previewPanel != null)
            bottomBar.previewPanel.refresh();
        bottomBar.previewControl.setFade(selection.selectedEvent instanceof Fade ? (Fade) selection.selectedEvent : null);
    }

    /**
     * A button that asks, then removes the track from the session.
     */
    public final Component createDeleteButton(final Track2 track) {
        ColorButton b = new ColorButton(Wavelette.loadIcon("edit/delete_track.png", "Delete Track"));
        b.setBorder(null);
        b.setFocusable(false);
        b.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                if (OptionPane.showConfirmDialog(AutomationFrame.this,
                        "Delete the track \"" + track.name + "\"?", "Delete Track", 0) != 0)
                    return;
                final int index = Wavelette.trackList.indexOf(track);
                Wavelette.trackList.remove(track);
                Wavelette.updateAudioEngine();
                TransportSession.postEdit(new MovieEdit() {
                    public void undo() {
                        super.undo();
                        Wavelette.trackList.add(index, track);
                        Wavelette.updateAudioEngine();
                    }
                    public void redo() {
                        super.redo();
                        Wavelette.trackList.remove(track);
                        Wavelette.updateAudioEngine();
                    }
                    public String getPresentationName() {
                        return "Delete Track";
                    }
                });
            }
        });
        return b;
    }

    /**
     * The record arm toggle of a track.
     */
    public final Component createTrackControl(Track2 track) {
        ToggleButton b = new ToggleButton(Wavelette.loadIcon("edit/record_off.png", "Record Enable"),
                                          Wavelette.loadIcon("edit/record_on.png", "Record Enable"),
                                          track.armed, false, 4);
        b.setBorder(null);
        return b;
    }

    public final void showTrackEditor(Track2 track) {
        TrackDragHandler.renameTrack(this, track);
    }

    /**
     * Maps each track to whether its panel is in mini view.
     */
    public final WeakHashMap getMiniStates() {
        WeakHashMap states = new WeakHashMap();
        for (Iterator i = ListenerList.iteratorFor(trackRegistry); i.hasNext();) {
            Track2 t = (Track2) i.next();
            states.put(t, new Boolean(!((DoubleParameter) trackRegistry.get(t)).isPositive(0)));
        }
        return states;
    }

    public final void setMiniStates(WeakHashMap states) {
        for (Iterator i = ListenerList.iteratorFor(states); i.hasNext();) {
            Track2 t = (Track2) i.next();
            DoubleParameter fullView = (DoubleParameter) trackRegistry.get(t);
            if (fullView != null)
                fullView.setBoolean(!((Boolean) states.get(t)).booleanValue());
        }
    }

    /**
     * The base window element plus TrackViews: each track's display parameters, in track order.
     */
    public final Element toElement() {
        Element result = super.toElement();
        Element views = new Element("TrackViews");
        for (int i = 0; i < panels.trackPanels.size(); i++)
            views.addContent(panels.trackPanels.get(i).saveParameters());
        result.addContent(views);
        return result;
    }

    /**
     * Saved track views are applied in order and stop when either side runs out.
     */
    public final void loadTrackViews(Element source) throws UserError {
        Element views = source.getChild("TrackViews");
        if (views == null)
            return;
        Iterator j = views.getChildren("TrackDisplayParameters").iterator();
        for (int i = 0; i < panels.trackPanels.size() && j.hasNext(); i++)
            panels.trackPanels.get(i).loadParameters((Element) j.next());
    }

    public final void disposeWindow() {
        TransportSession.getTracks().removeListener(this);
        session.removeListener(this);
        getContentPane().removeAll();
        panels.removeAll();
        panels.trackPanels.clear();
        setJMenuBar(null);
    }

    /**
     * Keeps the last selection recorded before the window's view changes.
     */
    public static final class SelectionHistory {
        public Selection last;

        public final void recordSelection(Selection s) {
            last = new Selection(s, true);
        }
    }

    /**
     * The session's audio files and their regions, beside the tracks.
     */
    public static final class RegionPanel extends LookPanel {
        public final RegionView regionView = new RegionView();

        public RegionPanel() {
            super(new BorderLayout());
            add(new FileTreePanel(regionView));
        }
    }

    public static final class RegionView extends JTree {
        public RegionView() {
            super(Wavelette.treeModel);
            setRootVisible(true);
        }

        /**
         * Selects the nodes of the given regions, and shows the first.
         */
        public final void selectRegions(Vector regions) {
            Vector paths = new Vector();
            Enumeration nodes = ((DefaultMutableTreeNode) getModel().getRoot()).depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                Object node = nodes.nextElement();
                if (node instanceof RegionTreeNode && regions.contains(((RegionTreeNode) node).region))
                    paths.add(new TreePath(((DefaultMutableTreeNode) node).getPath()));
            }
            setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
            if (paths.size() > 0)
                scrollPathToVisible((TreePath) paths.get(0));
        }
    }

    /**
     * Holds each track's full-view flag, so views can read and set mini states.
     */
    public static final class TrackRegistry extends WeakHashMap {
        public final void register(Track2 track, DoubleParameter fullView) {
            put(track, fullView);
        }
    }

    /**
     * The column of track panels, with the time range they all show and the per-track view state
     * that memory locations save and restore.
     */
    public static final class TrackPanelList extends LookPanel {
        public final Vector<TrackPanel2> trackPanels = new Vector<TrackPanel2>();
        public long start, end;
        public int mode;

        /**
         * Each track takes the full width (a GridBagLayout fills beyond the panels' fixed maximum
         * size), at its own height.
         */
        public TrackPanelList() {
            super(new GridBagLayout());
            setLook(4);
        }

        public final long getStart() { return start; }
        public final long getEnd() { return end; }

        public final void setRange(long start, long end) {
            this.start = start;
            this.end = end;
            for (int i = 0; i < trackPanels.size(); i++)
                trackPanels.get(i).setRange(start, end);
        }

        /**
         * Mode 1 marks tracks whose imported audio is still arriving; every track is redrawn.
         */
        public final void setMode(int mode) {
            this.mode = mode;
            for (int i = 0; i < trackPanels.size(); i++)
                trackPanels.get(i).updateTrack();
        }

        public final WeakHashMap getTrackHeights() {
            WeakHashMap m = new WeakHashMap();
            for (int i = 0; i < trackPanels.size(); i++)
                m.put(trackPanels.get(i).track, new Integer(trackPanels.get(i).trackHeader.heightModel.asInt(0)));
            return m;
        }

        public final void setTrackHeights(WeakHashMap m) {
            for (int i = 0; i < trackPanels.size(); i++) {
                Integer h = (Integer) m.get(trackPanels.get(i).track);
                if (h != null)
                    trackPanels.get(i).trackHeader.setHeight(h.intValue());
            }
        }

        public final WeakHashMap getTrackMagnifications() {
            WeakHashMap m = new WeakHashMap();
            for (int i = 0; i < trackPanels.size(); i++)
                m.put(trackPanels.get(i).track, new Double(trackPanels.get(i).trackDisplay.amplitude.getValue(0)));
            return m;
        }

        public final void setTrackMagnifications(WeakHashMap m) {
            for (int i = 0; i < trackPanels.size(); i++) {
                Double d = (Double) m.get(trackPanels.get(i).track);
                if (d != null)
                    trackPanels.get(i).trackDisplay.amplitude.setDouble(d.doubleValue());
            }
        }

        public final WeakHashMap getAutomationViews() {
            AutomationViewMap m = new AutomationViewMap();
            for (int i = 0; i < trackPanels.size(); i++)
                m.putTrackIndex(trackPanels.get(i).track, trackPanels.get(i).trackDisplay.effectIndex.asInt(0));
            return m;
        }

        public final void setAutomationViews(WeakHashMap m) {
            for (int i = 0; i < trackPanels.size(); i++) {
                Integer e = (Integer) m.get(trackPanels.get(i).track);
                if (e != null)
                    trackPanels.get(i).trackDisplay.effectIndex.setIndex(e.intValue());
            }
        }
    }
}
