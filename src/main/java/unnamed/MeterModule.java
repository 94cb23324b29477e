package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * One background operation run by an engine job, as shown in the offline operations manager: a
 * title, a message, a progress bar and, when cancellable, a cancel button. The result is 0 before
 * the job starts, 1 and 2 while it runs, 3 once completed, -1 on failure and -3 when cancelled;
 * StateCallbacks hear of every change of it.
 */
public abstract class MeterModule extends LookPanel implements ActionListener {

    public final boolean cancellable;
    /** The engine job that does the work. */
    public Callback job;
    private int result = 0;
    private final JLabel titleLabel = new JLabel(" ");
    private final JLabel messageLabel = new JLabel(" ");
    private final JProgressBar bar = new ColoredProgressBar(0, 1000);
    private final ListenerList listeners = new ListenerList();

    public MeterModule(boolean cancellable) {
        super(new BorderLayout());
        this.cancellable = cancellable;
        LookPanel labels = LookPanel.createVerticalBox();
        labels.add(titleLabel);
        labels.add(messageLabel);
        add(labels, BorderLayout.NORTH);
        bar.setIndeterminate(true);
        add(bar);
        if (cancellable) {
            ColorButton cancelButton = new ColorButton("Cancel");
            cancelButton.setFocusable(false);
            cancelButton.addActionListener(this);
            add(cancelButton, BorderLayout.EAST);
        }
    }

    /** As tall as it needs to be, however high the list of operations is. */
    public final Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    /** Name of the operation, also its help key. */
    public abstract String getOperationName();

    /** Receives each report of the engine job. */
    public abstract void handleEvent(Callback job);

    /**
     * Opens the engine job of the given type on the range start..end. A job the engine does not
     * take leaves the result at -1.
     */
    public final void initialize(int type, ConnectionProperties connection, TimeMap transport, PlaybackSettings clock, long start, long end) {
        job = new Callback(connection, null, type);
        job.client = this;
        try {
            job.connect(transport, clock, start, end);
        } catch (UserError e) {
            onError(e);
        }
    }

    public final int getResult() { return result; }

    public final void setStatus(int result) {
        this.result = result;
        MeterEvent event = new MeterEvent(this, result);
        for (Iterator i = listeners.iterator(); i.hasNext();) ((StateCallback)i.next()).onStateChanged(event);
    }

    public final void setStatus(String title, String message) {
        titleLabel.setText(title);
        messageLabel.setText(message == null ? " " : message);
    }

    /** Shows current within min..max; an empty range shows a bar still waiting. */
    public final void setProgress(long min, long current, long max) {
        bar.setIndeterminate(max <= min);
        if (max > min) bar.setValue((int)(1000 * (current - min) / (max - min)));
    }

    public final void resetProgress() { bar.setValue(0); }

    public final void updateProgressBar() { bar.repaint(); }

    public final boolean isActive() { return result >= 0 && result < 3; }

    public final boolean isFinished() { return !isActive(); }

    public final int getLevel() { return result; }

    public final void cancel() { cancelAndFinish(); }

    public void cancelAndFinish() { onCancel(); }

    public void onCancel() {
        setStatus(-3);
        setStatus(titleLabel.getText(), "Cancelled");
        if (job != null) job.cancel();
    }

    public void onError(UserError error) {
        setStatus(-1);
        if (job != null) job.cancel();
        error.report(this);
    }

    public void onFailure(String message, String title) {
        setStatus(-1);
        setStatus(title, message);
        if (job != null) job.cancel();
        OptionPane.showIndexedDialog(this, message, title, 0);
    }

    public final void actionPerformed(ActionEvent e) {
        if (isActive()) cancelAndFinish();
    }

    public final void addListener(StateCallback l) { listeners.add(l); }
    public final void removeListener(StateCallback l) { listeners.remove(l); }

    /** A small view of this operation's progress that follows the same bar. */
    public final Component createView(ComponentHelp registry, int look) {
        JProgressBar view = new ColoredProgressBar().setColorIndex(look);
        view.setModel(bar.getModel());
        registry.addHelpKey(view, getOperationName());
        return view;
    }
}
