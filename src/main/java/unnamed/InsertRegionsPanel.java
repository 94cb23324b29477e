/*
 * Builds the options panel shown when inserting several regions or files. A list shows the items,
 * and check boxes and a combo are bound to DoubleParameter fields that the caller reads afterwards
 * through the getters. A card panel switched by the sequential option holds the option controls.
 * The panel listens to the CD-tracks parameter so that the padding check box is only enabled while
 * CD tracks are being created.
 */
package unnamed;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;

public final class InsertRegionsPanel extends LookPanel implements
        ParameterListener {

    /**
     * Each flag is a DoubleParameter tied to a control and read as a boolean through
     * isPositive(0).
     */
    private DoubleParameter sequentialInsert = new DoubleParameter(false);

    private DoubleParameter createCdTracks = new DoubleParameter(false);

    private DoubleParameter usePadding = new DoubleParameter(true);

    private DoubleParameter spacing = new DoubleParameter(0.5);

    private final ParameterCheckBox paddingCheckbox;

    private final ItemListPanel regionList;

    public InsertRegionsPanel(Object[] items, String title) {
        super(null);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        StyledLabel label = new StyledLabel(
                "<html><body width=\"500\"><strong>" + title
                        + "</strong></body></html>");
        label.setLook(3);
        label.setAlignmentX(LEFT_ALIGNMENT);
        add(label);
        ParameterCheckBox sequentialInsertCheckBox;
        (sequentialInsertCheckBox = new ParameterCheckBox(
                "Insert sequentially onto a single track", sequentialInsert))
                .setLook(3);
        sequentialInsertCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        sequentialInsertCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
        add(sequentialInsertCheckBox);
        LookPanel panel = LookPanel.createVerticalBox();
        regionList = new ItemListPanel(false, null);
        // Null items are dropped before the list is filled.
        Vector names = new Vector(items.length);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                names.add(items[i]);
            }
        }
        regionList.setItems(names);
        regionList.setAlignmentX(LEFT_ALIGNMENT);
        // File items are shown by their bare name, not their full path; any other item keeps the
        // default rendering.
        regionList.setCellRenderer(new DefaultListCellRenderer() {
            public final Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                if (value instanceof File) {
                    return super.getListCellRendererComponent(list,
                            ((File) value).getName(), index, isSelected,
                            cellHasFocus);
                } else {
                    return super.getListCellRendererComponent(list, value,
                            index, isSelected, cellHasFocus);
                }
            }

        });
        panel.add(regionList);
        ParameterCheckBox cdTracks;
        (cdTracks = new ParameterCheckBox("Create New CD Tracks", createCdTracks))
                .setLook(3);
        cdTracks.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(cdTracks);
        // This listener, together with the parameterChanged(null) call at the end of the
        // constructor, keeps the padding box enabled only while CD tracks are on, so it starts out
        // disabled.
        createCdTracks.addListener(this);
        paddingCheckbox = new ParameterCheckBox("Use Padding", usePadding);
        paddingCheckbox.setLook(3);
        paddingCheckbox.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(paddingCheckbox);
        LookPanel spacingBox;
        (spacingBox = new LookPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)))
                .add(new StyledLabel("Time between regions: ")
                        .setLook(3));
        // The spacing choice is built by ImportAudio.createGainChoice, bound to spacing, whose
        // default is 0.5 seconds.
        ParameterComboBox combo = ImportAudio.createGainChoice(spacing);
        spacingBox.setAlignmentX(LEFT_ALIGNMENT);
        spacingBox.add(combo);
        spacingBox.add(new StyledLabel("Sec.")
                .setLook(3));
        panel.add(spacingBox);

        // The label follows createCdTracks and switches between a blank spacer of three line
        // breaks and the note about markers.
        ParameterValueLabel label2 = new ParameterValueLabel(new String[] {
                "<html><body><br></br><br></br><br></br></body></html>",
                "<html><p>Existing CD Tracks and other markers will be cleared or rippled, depending on your edit settings.</p></html>" },
                createCdTracks);
        label2.setLook(3);
        label2.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(label2);
        JComponent[] panels;
        (panels = new JComponent[2])[0] = new LookPanel();
        panels[1] = panel;
        CardParameterPanel cardPanel = new CardParameterPanel(panels,
                sequentialInsert);
        cardPanel.setAlignmentX(LEFT_ALIGNMENT);
        add(cardPanel);
        parameterChanged(null);
    }

    public final double getSpacing() {
        return spacing.getValue(0);
    }

    public final boolean isSequentialInsert() {
        return sequentialInsert.isPositive(0);
    }

    public final boolean isCreateCdTracks() {
        return createCdTracks.isPositive(0);
    }

    public final boolean isUsePadding() {
        return usePadding.isPositive(0);
    }

    /**
     * Both getters return the same regionList.items list.
     */
    public final MonitoredList getSelectedItems() {
        return regionList.items;
    }

    public final MonitoredList getSelectedTracks() {
        return regionList.items;
    }

    public final void parameterChanged(ParameterChangeEvent event) {
        paddingCheckbox.setEnabled(createCdTracks.isPositive(0));
    }
}
