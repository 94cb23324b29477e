/*
 * Builds a non-modal dialog that shows the master's description lines, a burner and speed chooser,
 * a test-only box and a status line, then burns the master on the chosen drive. The drive panel
 * starts a capability check as soon as it is built and adds burners to its list as the check
 * reports them. Choosing a burner refills the speed list. Burn passes the burner, speed and
 * real-or-test flag to the master and locks the button; Cancel stops a burn that has started and
 * closes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

/**
 * Burn options for one CD master: the burner and speed, and whether to burn for real or only
 * test with the laser off. The burn's reports show in its status line while it runs.
 */
public final class BurnerDialog extends LookDialog implements ActionListener
{
	private final MasterBurner master;
	private final DrivePanel drivePanel;
	private final ColorCheckBox testBox;
	private final StyledLabel statusLabel;
	private final ColorButton burnButton, cancelButton;
	/**
	 * Set only after master.burn returns without error, so Cancel cancels only a burn that really
	 * started; it stays null otherwise.
	 */
	private DiscBurner burning = null;

	/**
	 * Lists the burners that the engine reports, and the speeds of the chosen one.
	 */
	public static final class DrivePanel extends LookPanel
	{
		/**
		 * Told when a burner capability check has delivered, failed or been reset.
		 */
		public interface CapabilityListener
		{
			public void capabilitiesChanged(BurnerCapabilityThread thread);
		}

		public final StyledComboBox driveCombo = new StyledComboBox();
		public final StyledComboBox speedCombo = new StyledComboBox();
		public final BurnerCapabilityThread check;
		// Held here because the check keeps its listeners weakly.
		private final CapabilityListener listener = new CapabilityListener() {
			public final void capabilitiesChanged(BurnerCapabilityThread thread) {
				// A failed or reset check carries no list, and the combo keeps the burners it
				// already holds.
				if (thread.burnerList == null)
					return;
				for (int i = 0; i < thread.burnerList.size(); i++) {
					DiscBurner burner = (DiscBurner) thread.burnerList.get(i);
					// Drives are matched by device, so a repeated report adds no duplicate; drives
					// that can't burn are never listed.
					if (burner.isBurner && indexOf(burner) < 0)
						driveCombo.addItem(burner);
				}
			}
		};

		public DrivePanel(Window owner, ConnectionProperties engine, int look)
		{
			super(new java.awt.GridLayout(2, 2, 4, 4));
			setLook(look);
			add(new StyledLabel("Burner: ").setLook(look));
			add(driveCombo);
			add(new StyledLabel("Speed: ").setLook(look));
			add(speedCombo);
			driveCombo.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) { updateSpeeds(); }
			});
			check = new BurnerCapabilityThread(engine, owner, -1);
			// The listener is added before start, so the running check can't deliver a report
			// before it is listening.
			check.addListener(listener);
			check.start();
		}

		private int indexOf(DiscBurner burner)
		{
			for (int i = 0; i < driveCombo.getItemCount(); i++) {
				DiscBurner item = (DiscBurner) driveCombo.getItemAt(i);
				if (item.device.equals(burner.device))
					return i;
			}
			return -1;
		}

		/**
		 * The chosen burner's speeds, fastest selected.
		 */
		public final void updateSpeeds()
		{
			speedCombo.removeAllItems();
			DiscBurner burner = getBurner();
			if (burner == null)
				return;
			Vector speeds = burner.speeds;
			for (int i = 0; i < speeds.size(); i++)
				speedCombo.addItem(speeds.get(i));
			// Selects the last listed speed; with no speeds the index is -1, which leaves nothing
			// selected.
			speedCombo.setSelectedIndex(speeds.size() - 1);
		}

		public final DiscBurner getBurner()
		{
			return (DiscBurner) driveCombo.getSelectedItem();
		}

		public final int getSpeed()
		{
			Integer speed = (Integer) speedCombo.getSelectedItem();
			// With no selection, for example an empty speed list or no burner yet, the speed falls
			// back to 1.
			return speed == null ? 1 : speed.intValue();
		}
	}

	public BurnerDialog(Window owner, MasterBurner master)
	{
		// Only a Frame owner becomes the parent; false makes the dialog non-modal, so the owner
		// stays usable during a burn.
		super(owner instanceof Frame ? (Frame) owner : null, "Burn CD", false);
		this.master = master;
		LookPanel center = new LookPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		String [] lines = master.describe();
		for (int i = 0; i < lines.length; i++)
			center.add(new StyledLabel(lines[i]).setLook(getLook()));
		center.add(drivePanel = new DrivePanel(owner, master.engine, getLook()));
		center.add(testBox = new ColorCheckBox("Test only (laser off)", false).setColorIndex(getLook()));
		center.add(statusLabel = new StyledLabel(" ").setLook(getLook()));
		getContentPane().add(center);

		LookPanel bottom = new LookPanel();
		bottom.add(cancelButton = new ColorButton("Cancel").setColorIndex(getLook()));
		bottom.add(burnButton = new ColorButton("Burn").setColorIndex(getLook()));
		cancelButton.addActionListener(this);
		burnButton.addActionListener(this);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(burnButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton) {
			if (burning != null)
				burning.cancelBurn();
			// Closes even when no burn was started.
			dispose();
			return;
		}
		DiscBurner burner = drivePanel.getBurner();
		if (burner == null) {
			setStatus("No burner has been found yet.");
			return;
		}
		try {
			// An unticked test box means a real burn, so burn gets true. If it throws UserError,
			// burning stays null and Burn stays enabled for another try.
			master.burn(burner, drivePanel.getSpeed(), !testBox.isSelected());
			burning = burner;
			burnButton.setEnabled(false);
			setStatus(testBox.isSelected() ? "Testing..." : "Burning...");
		} catch (UserError ue) {
			ue.report(this);
		}
	}

	public final void setStatus(final String message)
	{
		// Queued on the event thread, so the burn's reports can set the status from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() { statusLabel.setText(message); }
		});
	}
}
