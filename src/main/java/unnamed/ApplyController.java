package unnamed;

import java.io.PrintWriter;

import javax.swing.JDialog;

/**
 * Window of an operation that ApplyProgressTask runs in two phases: apply, then save through the
 * writer, which the task closes at the end.
 */
public abstract class ApplyController extends JDialog {

    protected PrintWriter writer;

    /** Applies the work, reporting progress between from and to percent. */
    protected abstract void apply(ApplyProgressTask task, int from, int to) throws UserError;

    /** Saves the result through the writer, reporting progress between from and to percent. */
    protected abstract void save(ApplyProgressTask task, int from, int to) throws UserError;

    public static void applyPhase(ApplyController controller, ApplyProgressTask task, int from, int to) throws UserError {
        controller.apply(task, from, to);
    }

    public static void savePhase(ApplyController controller, ApplyProgressTask task, int from, int to) throws UserError {
        controller.save(task, from, to);
    }

    public static PrintWriter getWriter(ApplyController controller) {
        return controller.writer;
    }
}
