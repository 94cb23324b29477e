/*
 * Non-modal dialog hosting a FadeEditor for one fade, centred on the owning AutomationFrame when
 * shown. It listens to the fade, the project and its own window. Window closing, clip removal and
 * fade change all go through windowClosing, which detaches those listeners and disposes the
 * dialog. handle auditions the fade's span when the callback state is 2.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JDialog;

public final class FadeEditDialog extends JDialog implements WindowListener, ClipListener, FadeListener, ChangeHandler {
	
	// data
	private final AutomationFrame editor;
	private final FadeEditor fadeEditor;
	private final TransportSession project;
	
	// initialize
	public FadeEditDialog(AutomationFrame editor, TransportSession project, Fade fade) {
		super(editor, "Edit Fade", false);
		new Hashtable();
		new Properties();
		
		this.editor = editor;
		
		this.project = project;
		fadeEditor = new FadeEditor(editor, project, null, null);
		fadeEditor.setFade(fade);
		getContentPane().add(fadeEditor);
		
		fade.addFadeListener(this);
		project.addListener(this);
		addWindowListener(this);
		Platform.configureWindow(this);
		fadeEditor.requestFocusInWindow();
		pack();
	}
	
	// operations
	public final void show() {
		// center on owner
		int width = getWidth();
		int height = getHeight();
		int ownerX = editor.getX();
		int ownerY = editor.getY();
		int ownerWidth = editor.getWidth();
		int ownerHeight = editor.getHeight();
		
		// Offsets by half the size difference, e.g. an owner at x 100 with width 800 and a dialog
		// of width 400 gives x 300.
		setBounds(ownerX+((ownerWidth-width)/2),ownerY+(ownerHeight-height)/2,width,height);
		super.show();
	}
	
	public final void handle(Callback callback) {
		int mode = callback.state;
		PlaybackSettings audition = new PlaybackSettings(project.clock);
		// The editor's start and end fields become the roll amounts. Only state 2 starts playback,
		// from the fade's start time to its end.
		audition.setRollAmounts(fadeEditor.startField.getValue(), fadeEditor.endField.getValue());
		if (mode == 2) {
			callback.start(audition, fadeEditor.fade.startTime, fadeEditor.fade.getEnd(), false);
		}
	}
		
	
	// handle window events
	public final void windowClosing(WindowEvent e) {
		// Detaches from the fade while the editor still refers to it, then from the project, so no
		// further events reach the disposed dialog.
		if (fadeEditor.fade != null)
			fadeEditor.fade.removeFadeListener(this);
		fadeEditor.setFade(null);
		removeWindowListener(this);
		project.removeListener(this);
		hide();
		dispose();
	}
	
	public final void windowClosed(WindowEvent e) {}
	public final void windowIconified(WindowEvent e) {}
	public final void windowDeiconified(WindowEvent e) {}
	public final void windowOpened(WindowEvent e) {
		fadeEditor.requestFocusInWindow();
	}
	public final void windowDeactivated(WindowEvent e) {}
	public final void windowActivated(WindowEvent e) {}
	
	
	// handle clip events
	public final void clipAdded(TransportSession project) {}
	public final void clipMoved(TransportSession project, long oldStart) {}
	
	public final void clipChanged(TransportSession project) {}
	
	public final void clipRemoved(TransportSession project) {
		// A null event is passed; windowClosing never reads its argument.
		windowClosing(null);
		hide();
		dispose();
	}
	
	/**
	 * The fade has left its track, so the dialog closes.
	 */
	public final void fadeChanged() {
		dismiss();
	}
	
	public final void dismiss() {
		windowClosing(null);
		hide();
		dispose();
	}
	
}
