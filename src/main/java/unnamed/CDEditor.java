package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the CD tracks of the session's memory locations on a time line: each track's start
 * marker, with its pre-gap shaded before it.
 */
public final class CDEditor extends LookPanel {
    public final LocationManager model;
    public final EditorCanvas canvas;

    public CDEditor(LocationManager model) {
        super(new BorderLayout());
        this.model = model;
        canvas = new EditorCanvas();
        add(canvas);
        model.cdTracks.addChangeListener(canvas);
    }

    public final class EditorCanvas extends JComponent implements ChangeListener {
        public final Dimension getPreferredSize() {
            return new Dimension(600, 40);
        }

        public final void stateChanged(ChangeEvent e) {
            repaint();
        }

        protected final void paintComponent(Graphics g) {
            int w = getWidth(), h = getHeight();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            long length = Math.max(1, TransportSession.getEnd(model.owner));
            for (Iterator i = model.cdTracks.getTrackIterator(); i.hasNext();) {
                CdTrack t = (CdTrack) i.next();
                int x = (int) (t.startTime * w / length);
                int gap = (int) (t.duration * w / length);
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(x - gap, 0, gap, h);
                g.setColor(Color.BLACK);
                g.drawLine(x, 0, x, h);
                g.drawString(t.getLabel(), x + 2, 12);
            }
        }
    }
}
