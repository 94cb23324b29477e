package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import ralbedor.plugins.Effect;

/**
 * Draws one track's events between viewStart and viewEnd, the selected time range, and the
 * automation of the effect chosen in effectIndex (-1 for none) through an AutomationCanvas laid
 * over it. amplitude scales the drawn event bodies.
 */
public final class TrackCanvas extends JComponent implements ChangeListener, ParameterListener {
    public final TrackPanel2 owner;
    public long viewStart, viewEnd;
    public long selectionStart = -1, selectionEnd = -1;
    public final DoubleParameter amplitude = new DoubleParameter(1.0);
    public final DoubleParameter effectIndex = new DoubleParameter(-1.0);
    public final AutomationCanvas automation;
    public final boolean fullView;
    private Fade embeddedFade;
    private JPanel embeddedPanel;
    private boolean listening = false;
    private long pressTime;

    public TrackCanvas(TrackPanel2 owner, long start, long end, boolean fullView) {
        this.owner = owner;
        this.fullView = fullView;
        automation = new AutomationCanvas(this);
        addMouseListener(automation);
        addMouseMotionListener(automation);
        // Without automation shown, a drag selects a time range on the track and a click selects
        // the event under it, or the point; with Shift the tracks already selected stay selected.
        MouseInputAdapter selector = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) {
                pressTime = automation.getPosition(e.getX(), true);
            }
            public void mouseDragged(MouseEvent e) {
                select(new Selection(pressTime, automation.getPosition(e.getX(), true), TrackCanvas.this.owner.track), e);
            }
            public void mouseClicked(MouseEvent e) {
                PlayListEvent event = TrackCanvas.this.owner.track.findEventAt(pressTime);
                select(event == null ? new Selection(pressTime, pressTime, TrackCanvas.this.owner.track)
                    : new Selection(event, TrackCanvas.this.owner.track), e);
            }
        };
        addMouseListener(selector);
        addMouseMotionListener(selector);
        setRange(start, end, false);
        setOpaque(true);
        startListening();
    }

    /**
     * The view never shrinks below one sample. With notify the change is shown at once.
     */
    public final void setRange(long start, long end, boolean notify) {
        viewStart = start;
        viewEnd = Math.max(end, start + 1);
        if (notify)
            refresh();
        else
            repaint();
    }

    private void select(Selection selection, MouseEvent e) {
        if (owner.project == null || getAutomatedEffect() != null)
            return;
        if (e.isShiftDown())
            for (Iterator i = owner.project.actions.selection.iterateTracks(); i.hasNext();)
                selection.addTrack((Track2) i.next());
        owner.project.actions.setSelection(selection);
    }

    public final void setTimeRange(long start, long end) {
        selectionStart = start;
        selectionEnd = end;
        repaint();
    }

    /**
     * In mini view the canvas shows one fade, and repaints the panel that embeds it.
     */
    public final void setEmbeddedPanel(Fade fade, JPanel panel, int index) {
        embeddedFade = fade;
        embeddedPanel = panel;
        setRange(fade.getStart(), fade.getEnd(), true);
    }

    public final void refresh() {
        revalidate();
        repaint();
        if (embeddedPanel != null)
            embeddedPanel.repaint();
    }

    public final void startListening() {
        if (listening)
            return;
        listening = true;
        owner.track.events.addChangeListener(this);
        amplitude.addListener(this);
        effectIndex.addListener(this);
        refresh();
    }

    public final void stopListening() {
        if (!listening)
            return;
        listening = false;
        owner.track.events.removeChangeListener(this);
        amplitude.removeListener(this);
        effectIndex.removeListener(this);
        repaint();
    }

    public final void stateChanged(ChangeEvent e) {
        repaint();
    }

    public final void parameterChanged(ParameterChangeEvent e) {
        repaint();
    }

    /**
     * x position of a time in the current view; times outside the view map outside 0..width.
     */
    public final int timeToX(long time) {
        return (int) ((time - viewStart) * (double) getWidth() / (viewEnd - viewStart));
    }

    public final Effect getAutomatedEffect() {
        int i = effectIndex.asInt(0);
        if (i < 0 || i >= owner.track.effects.size())
            return null;
        return owner.track.getEffect(i);
    }

    /**
     * The header sets the row's height and the canvas fills it, so the canvas asks for none; a
     * height read from the header would stay cached in the overlay and keep a row from shrinking.
     */
    public final Dimension getPreferredSize() {
        return new Dimension(400, 0);
    }

    protected final void paintComponent(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (selectionStart >= 0 && selectionEnd > selectionStart) {
            g.setColor(new Color(0xcc, 0xdd, 0xff));
            g.fillRect(timeToX(selectionStart), 0, timeToX(selectionEnd) - timeToX(selectionStart), h);
        }
        int body = (int) Math.min(h - 2, Math.max(4, h / 2 * amplitude.getValue(0)));
        for (Iterator i = owner.track.events.values2(); i.hasNext();) {
            PlayListEvent event = (PlayListEvent) i.next();
            if (event.getEnd() < viewStart || event.getStart() > viewEnd)
                continue;
            if (embeddedFade != null && event != embeddedFade)
                continue;
            int x0 = timeToX(event.getStart()), x1 = timeToX(event.getEnd());
            g.setColor(event.selected ? new Color(0x66, 0x88, 0xcc) : new Color(0x99, 0xbb, 0xee));
            g.fillRect(x0, (h - body) / 2, Math.max(1, x1 - x0), body);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x0, (h - body) / 2, Math.max(1, x1 - x0), body);
            drawOverview(g, event, Math.max(x0, 0), Math.min(x1, w), h / 2, body / 2);
            g.drawString(event.getName(), x0 + 3, Math.min(h - 3, 12));
        }
        Effect effect = getAutomatedEffect();
        if (effect != null)
            automation.paintParameters(g, effect, w, h);
    }

    /**
     * The event's waveform from its overview (one peak byte per 100 samples, 253 full scale), the
     * loudest channel at each x, drawn around the middle line.
     */
    private void drawOverview(Graphics g, PlayListEvent event, int from, int to, int middle, int half) {
        RenderJob job = new RenderJob(null, 0, owner.track, new Long(event.getStart()), false, true, viewStart, viewEnd);
        job.run();
        if (job.overviewData == null)
            return;
        for (int x = from; x < to; x++) {
            long time = viewStart + (long) (x * (double) (viewEnd - viewStart) / getWidth());
            int index = (int) ((job.sampleOffset + time - event.getStart()) / 100), peak = 0;
            for (int c = 0; c < job.overviewData.length; c++)
                if (index >= 0 && index < job.overviewData[c].length)
                    peak = Math.max(peak, job.overviewData[c][index] & 0xff);
            g.drawLine(x, middle - peak * half / 253, x, middle + peak * half / 253);
        }
    }
}
