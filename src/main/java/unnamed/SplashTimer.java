/*
 * Waits ten minutes on its own thread, then hides and disposes the given dialog on the event
 * dispatch thread; an interrupt only ends the wait early.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class SplashTimer extends Thread {
    private final SplashDialog dialog;
    
    public SplashTimer( SplashDialog dialog, String s ){
	super(s);
	this.dialog=dialog;
    }
    public void run() {
	try {
	    Thread.sleep( 1000 * 60 * 10 ); // 10 min
	}
	catch (InterruptedException ie) {
	}
	SwingUtilities.invokeLater(new Runnable() {
		public void run(){
		    dialog.hide();
		    dialog.dispose();
		}
	    });
    }
}
