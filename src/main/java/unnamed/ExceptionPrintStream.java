/*
 * Nested output is handled by two flags, inThrowable and inPrintln, that control which writes pass
 * through while a throwable is being logged and reported.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream used in place of System.out: throwables printed through it are
 * written with their stack trace and reported as uncaught exceptions.
 */
public final class ExceptionPrintStream extends PrintStream {
  private boolean inPrintln = false;
  private boolean inThrowable = false;

  public ExceptionPrintStream(OutputStream out) {
    super(out);
  }

  /**
   * A Throwable is printed as its toString line, logged again with its stack trace, flushed, then
   * reported through UserError code 44.
   */
  public final synchronized void println(Object o) {
    if (inThrowable) { super.println(o); return; }
    // Any println arriving while a report is still in progress is dropped, so reporting cannot
    // recurse through this stream.
    if (inPrintln) return;
    inPrintln = true;
    super.println(o);
    if (!inThrowable && (o instanceof Throwable)) {
      logThrowable((Throwable)o);
      super.flush();
      new UserError(44, (Throwable)o, "Uncaught Exception.").reportDefault();
    }
    inPrintln = false;
  }

  /**
   * printStackTrace writes through this stream; inThrowable lets those lines go straight to output
   * instead of being reported again.
   */
  public final synchronized void logThrowable(Throwable t) {
    inThrowable = true;
    super.println(t.toString());
    t.printStackTrace(this);
    inThrowable = false;
  }

  /**
   * When System.out is another kind of stream, only the throwable's toString line is printed.
   */
  public static void printThrowable(Throwable t) {
    if (System.out instanceof ExceptionPrintStream) {
      ((ExceptionPrintStream)System.out).logThrowable(t);
    } else { System.out.println(t); }
  }

  public static void printCallStack() {
    if (System.out instanceof ExceptionPrintStream) {
      ((ExceptionPrintStream)System.out).logThrowable(new Throwable());
    } else { System.out.println(new Throwable()); }
  }
}
