/*
 * Window listing MeterModule panels for offline operations in a vertical box that ends with glue.
 * A checkbox decides whether adding an operation brings the window up, and a button drops finished
 * operations. The checkbox setting persists as the presence of a "hideOOM" file in the user data
 * directory. canClose, isIdle, cancelFlagged and cancelAll scan the box's current components, and
 * registered OperationListeners hear when meters are added or cleared.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;

import ralbedor.Wavelette;

public final class OfflineOperationsManager extends JFrame implements WindowListener, ActionListener {
	
	// data
	private LookPanel operationsPanel;
	private final BufferedScrollPane scrollPane;
	private final JCheckBox showManagerCheck;
	private final ListenerList listeners = new ListenerList();
	
	// initialize
	public OfflineOperationsManager() {
		super("Offline Operations Manager");
		LookPanel thisPanel = new LookPanel(new BorderLayout()).setLook(4);
		setContentPane(thisPanel);
		Image icon = Wavelette.loadIcon("xo/WindowIcon.png", "XO").getImage();
		setIconImage(icon);
		addWindowListener(this);
		scrollPane = new BufferedScrollPane();
		scrollPane.setCacheMode(1);
		scrollPane.setMinimumSize(new Dimension(372,250));
		scrollPane.setPreferredSize(new Dimension(372,250));
		operationsPanel = LookPanel.createVerticalBox();
		operationsPanel.setLook(4);
		// Trailing glue keeps the panels packed at the top; addOperation always inserts just
		// before it.
		operationsPanel.add(Box.createVerticalGlue());
		scrollPane.setViewportView(operationsPanel);
		getContentPane().add(scrollPane);
		LookPanel southPad = LookPanel.createVerticalBox();
		showManagerCheck = new ColorCheckBox("Show manager when adding new offline operation", true).setColorIndex(4);
		showManagerCheck.setFocusable(false);
		showManagerCheck.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		// Starts checked unless the hideOOM file exists.
		showManagerCheck.setSelected(shouldShowManager());
		showManagerCheck.addActionListener(this);
		southPad.add(showManagerCheck);
		ColorButton clearButton = new ColorButton("Clear Completed Operations");
		clearButton.setFocusable(false);
		clearButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		southPad.add(clearButton);
		clearButton.addActionListener(this);
		getContentPane().add("South", southPad);
		Platform.configureWindow(this);
		new AppMenuBar(Wavelette.session, this,this);
		pack();
	}
	
	/**
	 * A missing flag file means show. If the user data directory can't be reached, the UserError
	 * is logged and showing is assumed.
	 */
	private static boolean shouldShowManager() {
		try {
			File hiddenFlag = new File(Wavelette.getUserDataDirectory(), "hideOOM");
			return (!(hiddenFlag.exists()));
		}
		catch (UserError err) {
			System.out.println("WARNING: home directory settings folder not accessible.");
			return true;
		}
	}
	
	// add an Offline Operation display panel to the window
	public final void addOperation(MeterModule meterPanel, boolean permitShowWindow) {
		// Inserts before the last component, the glue: with the glue and two meters, the count is
		// 3 and the new meter lands at index 2.
		operationsPanel.add(meterPanel, operationsPanel.getComponentCount()-1);
		operationsPanel.validate();
		// The window appears only when both the checkbox and the caller permit it; listeners are
		// notified either way.
		if (showManagerCheck.isSelected() && permitShowWindow)
			show();
		notifyAdded(meterPanel);
	}
	
	// determines whether the user can close the manager window
	public final boolean canClose() {
		Component[] operations = operationsPanel.getComponents();
		for (int i=0; i<operations.length; i++) {
			if (operations[i] instanceof MeterModule) {
				MeterModule meterPanel = (MeterModule)operations[i];
				// Only operations that are both cancellable and active block closing; active
				// non-cancellable ones do not.
				if (meterPanel.cancellable && meterPanel.isActive())
					return false;
			}
		}
		return true;
	}
	
	// cancels running operations that are cancellable.
	public final void cancelFlagged() {
		Component[] operations = operationsPanel.getComponents();
		for (int i=0; i<operations.length; i++) {
			if (operations[i] instanceof MeterModule) {
				MeterModule meterPanel = (MeterModule)operations[i];
				if (meterPanel.cancellable && meterPanel.isActive())
					meterPanel.cancel();
			}
		}
	}
	
	// determines whether all offline operations are finished.
	public final boolean isIdle() {
		Component[] operations = operationsPanel.getComponents();
		for (int i=0; i<operations.length; i++) {
			if (operations[i] instanceof MeterModule) {
				MeterModule meterPanel = (MeterModule)operations[i];
				// Any active meter counts here, whether cancellable or not.
				if (meterPanel.isActive())
					return false;
			}
		}
		return true;
	}
	
	// causes all running operations (even non cancellables) to cancel.
	public final void cancelAll() {
		Component[] operations = operationsPanel.getComponents();
		for (int i=0; i<operations.length; i++) {
			if (operations[i] instanceof MeterModule) {
				MeterModule meterPanel = (MeterModule)operations[i];
				if (meterPanel.isActive())
					meterPanel.cancel();
			}
		}
	}
	
	// handle events
	public final void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// Compares against the same strings used as the button and checkbox labels.
		if (command.equals("Clear Completed Operations")) {
			Component[] operations = operationsPanel.getComponents();
			// Builds a fresh box rather than removing children. Every unfinished meter and every
			// non-meter component, the glue included, is re-added in its original order. The new
			// box is then swapped into the viewport and replaces the field, so later addOperation
			// calls use it.
			operationsPanel = LookPanel.createVerticalBox();
			operationsPanel.setLook(4);
			for (int i=0; i<operations.length; i++) {
				if (operations[i] instanceof MeterModule) {
					MeterModule meterPanel = (MeterModule)operations[i];
					if (meterPanel.isFinished())
						continue;
				}
				operationsPanel.add(operations[i]);
			}
			scrollPane.setViewportView(operationsPanel);
			notifyCleared();
		}
		
		else if (command.equals("Show manager when adding new offline operation")) {
			try {
				File hiddenFlag = new File(Wavelette.getUserDataDirectory(), "hideOOM");
				// Deleting the hideOOM file turns showing back on, and creating it turns showing
				// off. A failed delete becomes an IOException that is only logged.
				if (showManagerCheck.isSelected() && hiddenFlag.exists()) {
					if (hiddenFlag.delete() == false)
						throw new IOException("Could not delete file");
				}
				else
					hiddenFlag.createNewFile();
			}
			catch (UserError err) {
				err.report(this);
			}
			catch (IOException err) {
				System.out.println("WARNING: could not preserve OOM setting: "+err.getMessage());
			}
		}
		else {System.out.println("Offline Window: Unknown action Command: "+command);}
	}
	
	// get all offline operations (that haven't been cleared)
	public final Vector getOperations() {
		// Only MeterModule children in display order, so the glue is excluded.
		Vector rv = new Vector();
		Component[] operations = operationsPanel.getComponents();
		for (int i=0; i<operations.length; i++)
			if (operations[i] != null && operations[i] instanceof MeterModule)
				rv.add(operations[i]);
		return rv;
	}
	
	// window events
	public final void windowClosing(WindowEvent evt) {
		// Closing only hides the frame; operations keep running, and addOperation can show it
		// again.
		setVisible(false);
		hide();
	}
	public final void windowClosed(WindowEvent evt) {}
	public final void windowDeactivated(WindowEvent evt) {}
	public final void windowActivated(WindowEvent evt) {}
	public final void windowDeiconified(WindowEvent evt) {}
	public final void windowIconified(WindowEvent evt) {}
	public final void windowOpened(WindowEvent evt) {}
	
	// listeners
	public final void addListener(TransportPanel.OperationListener operationListener) {
		listeners.add(operationListener);
	}
	private void notifyAdded(MeterModule meter) {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext())
			((TransportPanel.OperationListener)iterator.next()).onMeterAdded();
	}

	/**
	 * Fires once per clear, even when no finished operation was removed.
	 */
	private void notifyCleared() {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext())
			((TransportPanel.OperationListener)iterator.next()).onMeterRemoved();
	}
	
}
