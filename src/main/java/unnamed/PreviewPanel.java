/*
 * Lists an edit window's selection as four caption and value rows, filled in by refresh from the
 * frame's actions.selection. The constructor only builds the rows, so the value labels stay empty
 * until refresh runs. The get methods give the section's key, its label text and icon, and an
 * empty set of top-panel objects.
 */
package unnamed;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.Icon;

import ralbedor.Wavelette;

/**
 * Lower panel section of an edit window that shows what is selected there: the tracks, start,
 * end and length of the selection, in samples.
 */
public final class PreviewPanel extends SectionPanel {
    public final AutomationFrame frame;
    private final StyledLabel label = new StyledLabel("Selection");
    private final StyledLabel tracks = new StyledLabel();
    private final StyledLabel start = new StyledLabel();
    private final StyledLabel end = new StyledLabel();
    private final StyledLabel length = new StyledLabel();

    public PreviewPanel(EffectEditorPanel2 lowerPanel, AutomationFrame frame) {
        // Four rows of two columns: each caption added below is followed by its value label, so
        // the order of the adds fills the grid row by row.
        super(lowerPanel, new GridLayout(4, 2), null);
        this.frame = frame;
        add(new StyledLabel("Tracks: ").setLook(getLook()));
        add(tracks.setLook(getLook()));
        add(new StyledLabel("Start: ").setLook(getLook()));
        add(start.setLook(getLook()));
        add(new StyledLabel("End: ").setLook(getLook()));
        add(end.setLook(getLook()));
        add(new StyledLabel("Length: ").setLook(getLook()));
        add(length.setLook(getLook()));
    }

    public final String getKey() { return "Preview"; }
    public final String getLabelText() { return "Selection"; }
    public final Icon getLabelIcon() { return Wavelette.loadIcon("xo/selection.dark.png", "Selection"); }
    public final Component[] getTopPanelObjects() { return new Component[0]; }
    public final StyledLabel getLabel() { return label; }

    /**
     * Reads the frame's selection again.
     */
    public final void refresh() {
        Selection s = frame.actions.selection;
        // With no selection the tracks row reads None and the three numbers are blanked, so values
        // from an earlier selection don't linger.
        if (!s.hasSelection()) {
            tracks.setText("None");
            start.setText("");
            end.setText("");
            length.setText("");
            return;
        }
        StringBuffer names = new StringBuffer();
        for (Iterator i = s.iterateTracks(); i.hasNext();) {
            // A separator goes before every name but the first, so two tracks named A and B give
            // "A, B".
            if (names.length() > 0)
                names.append(", ");
            names.append(((Track2) i.next()).name);
        }
        tracks.setText(names.toString());
        start.setText(String.valueOf(s.start));
        end.setText(String.valueOf(s.end));
        length.setText(String.valueOf(s.getLength()));
    }
}
