package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the CD tracks of the session's memory locations on a time line: each track's start
 * marker, with its pre-gap shaded before it. It shows while the session has CD tracks besides the
 * first, and a drag of a pre-gap's left edge changes that pre-gap as an undoable edit.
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
        canvas.addMouseListener(canvas.dragger);
        setVisible(model.cdTracks.getTrackCount() > 1);
    }

    public final class EditorCanvas extends JComponent implements ChangeListener {
        /**
         * A press within 3 pixels of a pre-gap's left edge takes hold of that track; the release
         * sets its pre-gap to reach back to the release point, snapped, and posts the edit.
         */
        public final MouseAdapter dragger = new MouseAdapter() {
            private CdTrack held;

            public final void mousePressed(MouseEvent e) {
                held = null;
                for (Iterator i = model.cdTracks.getTrackIterator(); i.hasNext();) {
                    CdTrack t = (CdTrack) i.next();
                    if (Math.abs(toX(t.startTime) - toX(t.duration) - e.getX()) <= 3) held = t;
                }
            }

            public final void mouseReleased(MouseEvent e) {
                if (held == null) return;
                ChangePregapEdit edit = new ChangePregapEdit(CDEditor.this, held, held.startTime - e.getX() * length() / getWidth());
                held = null;
                if (edit.newPregap != edit.oldPregap) TransportSession.postEdit(edit);
            }
        };

        private long length() {
            return Math.max(1, TransportSession.getEnd(model.owner));
        }

        private int toX(long time) {
            return (int) (time * getWidth() / length());
        }

        public final Dimension getPreferredSize() {
            return new Dimension(600, 40);
        }

        public final void stateChanged(ChangeEvent e) {
            CDEditor.this.setVisible(model.cdTracks.getTrackCount() > 1);
            repaint();
        }

        protected final void paintComponent(Graphics g) {
            int w = getWidth(), h = getHeight();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            for (Iterator i = model.cdTracks.getTrackIterator(); i.hasNext();) {
                CdTrack t = (CdTrack) i.next();
                int x = toX(t.startTime);
                int gap = toX(t.duration);
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(x - gap, 0, gap, h);
                g.setColor(Color.BLACK);
                g.drawLine(x, 0, x, h);
                g.drawString(t.getLabel(), x + 2, 12);
            }
        }
    }
}
