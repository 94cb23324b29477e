/*
 * Builds the Windows menu of a session frame, where each item forwards to actionPerformed, which
 * picks the window to open from the item's text. The menu listens to the session as a ClipListener
 * and is enabled only while a session is open; the constructor sets that state at once from
 * isOpened. Clicks do nothing while no session is open.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import ralbedor.Wavelette;

public final class WindowsMenu extends JMenu implements ActionListener, ClipListener {

    public TransportSession host;
    public Frame frame;

    public WindowsMenu(TransportSession sess, Frame f) {
	super("Windows");
	frame = f;
	host = sess;

	// The modifier name is joined into KeyStroke text, so if it is "ctrl" New Edit Window gets
	// "shift ctrl E".
	String ctrl = Platform.getMenuShortcutModifier();

	JMenuItem item = new JMenuItem("Edit Window");
	item.addActionListener(this);
	item.setAccelerator(KeyStroke.getKeyStroke(ctrl + " E"));
	add(item);

	item = new JMenuItem("New Edit Window");
	item.addActionListener(this);
	item.setAccelerator(KeyStroke.getKeyStroke("shift " + ctrl + " E"));
	add(item);

	item = new JMenuItem("Mix Window");
	item.addActionListener(this);
	item.setAccelerator(KeyStroke.getKeyStroke(ctrl + " M"));
	add(item);

	item = new JMenuItem("New Mix Window");
	item.addActionListener(this);
	item.setAccelerator(KeyStroke.getKeyStroke("shift " + ctrl + " M"));
	add(item);

	item = new JMenuItem("Movie Window");
	item.addActionListener(this);
	add(item);

	item = new JMenuItem("Transport Window");
	item.addActionListener(this);
	add(item);
	
	addSeparator();

	item = new JMenuItem("Memory Locations Manager");
	item.addActionListener(this);
	add(item);
	
	item = new JMenuItem("Offline Operations Manager");
	item.addActionListener(this);
	add(item);
	
	if (Platform.needsPreferencesMenuItem()) {
	    item = new JMenuItem("Preferences...");
	    item.addActionListener(this);
	    add(item);
	}

	// These two entries are actions made by Wavelette, not items wired to this listener, so
	// actionPerformed never sees them.
	add(Wavelette.createPlaybackSettingsAction(f, host));
	
	add(Wavelette.createSessionSetupAction(f, host));

	item = new JMenuItem("Session Metadata");
	item.addActionListener(this);
	add(item);

	setMnemonic(KeyEvent.VK_W);

	item = new JMenuItem("Undo Manager");
	item.addActionListener(this);
	add(item);
	
	host.addListener(this);

	// clipAdded and clipRemoved ignore their argument; here they only set the initial enabled
	// state.
	if (host.isOpened()) clipAdded(host); else clipRemoved(host);
    }
    
    public void actionPerformed(ActionEvent e) {
	if (!TransportSession.isOpened()) return;

	String action = e.getActionCommand();

	// Commands are the item labels, so renaming a menu item means changing the matching string
	// here too.
	if (action.equals("Edit Window") ||
	    action.equals("Mix Window")) {
	    boolean edit = true;
	    if (action.equals("Mix Window")) edit = false;
	    // The two fixed items go through BaseWindow.showWindow, edit true for Edit Window and
	    // false for Mix Window, while the New items always build a fresh frame.
	    BaseWindow.showWindow(edit, host);
	} 
	else if (action.equals("New Edit Window")) {
	    new AutomationFrame(true, host).show();
	}
	else if (action.equals("New Mix Window")) {
	    new MixWindow(true, host).show();
	}
	else if (action.equals("Movie Window")) {
	    new MovieFrame(host).show();
	}
	else if (action.equals("Transport Window")) {
	    Wavelette.getTransport().show();
	}
	else if (action.equals("Memory Locations Manager")) {
	    MemoryLocationsManager.instance.show();
	    MemoryLocationsManager.instance.toFront();
	}
	else if (action.equals("Session Metadata")) {
	    host.sessionTracker.showDialog(frame);
	}
	else if (action.equals("Undo Manager")) {
	    TransportSession.showTransport();
	}
	else if (action.equals("Offline Operations Manager")) {
	    Wavelette.backgroundOperations.show();
	    Wavelette.backgroundOperations.toFront();
	}
	else if (action.equals("Preferences...")) {
	    Wavelette.settings.showPreferencesDialog(frame);
	}
    }

    public void clipAdded(TransportSession clip) {
	setEnabled(true);
    }
    public void clipRemoved(TransportSession clip) {
	setEnabled(false);
    }
    /**
     * Changes to the session and moves within it leave the menu untouched.
     */
    public void clipChanged(TransportSession clip) { }
    public void clipMoved(TransportSession clip, long pos) { }
    
};
