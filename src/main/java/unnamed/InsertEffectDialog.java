/*
 * Runs the insert-effect dialog: the user picks an effect, a 1-based position and a track, and Ok
 * posts an InsertEffectCommand through TransportSession. The three public constructors delegate to
 * one private constructor, whose flags decide which of the track and position boxes stay editable.
 * While open, the dialog listens to the global track list and to the effects list of each track it
 * has shown, and any change or combo-box selection rebuilds the form through initDialog; dispose
 * removes all these listeners. After an insertion, each registered EffectsPanel$6 listener
 * receives the new effect and the shared show-after-creation setting.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.EffectGui;
import ralbedor.plugins.EffectsPanel$6;
import ralbedor.plugins.InitializationPanel;

/**
 * Lets the user pick an effect, a track and a 1-based position, then posts an
 * InsertEffectCommand and passes the new effect to each registered listener.
 */
public final class InsertEffectDialog extends LookDialog implements ItemListener,
		ActionListener, ChangeListener {
	public PositionComboBox positionBox;
	public TrackComboBox trackBox;
	public EffectSelectMenu effectMenu;
	public ColorButton okButton;
	public LookPanel effectPanel;
	public Effect insertedEffect;
	private final TransportSession project;
	private final Component dialogOwner;
	/**
	 * Keyed by identity, so each effects list gets this dialog as a change listener only once, and
	 * dispose knows which lists to detach from.
	 */
	private final IdentityHashMap registeredLists = new IdentityHashMap();
	/**
	 * Set by dispose so that events arriving during or after teardown no longer rebuild the form.
	 */
	private boolean closed;

	/**
	 * display an effect setup dialog which is not bound to any effects list yet
	 */
	public InsertEffectDialog(TransportSession project,
							  Frame parentFrame, Component dialogOwner) {
		// Starts on the first track's effects with both position and track selectable, so the
		// global track list must hold at least one track.
		this(project, 0, ((Track2) Wavelette.trackList.get(0)).effects, parentFrame, dialogOwner,
				true, true);
	}

	/**
	 * display an effect setup dialog for a given position in an effect list
	 */
	public InsertEffectDialog(TransportSession project, int insertionPoint,
							  EffectsList effects, Frame parentFrame, Component dialogOwner) {
		this(project, insertionPoint, effects, parentFrame, dialogOwner, false, false);
	}

	/**
	 * display an effect setup dialog for a given effect list
	 */
	public InsertEffectDialog(TransportSession project,
							  EffectsList effects, Frame parentFrame, Component dialogOwner) {
		this(project, 0, effects, parentFrame, dialogOwner, true, false);
	}

	/**
	 * builds the dialog; the two flags decide which of position and track
	 * are left out of the title and can be chosen
	 */
	private InsertEffectDialog(TransportSession project,
							   final int insertionPoint, EffectsList effects,
							   Frame parentFrame, Component dialogOwner, boolean hidePosition, boolean noTrackName) {
		// For example, insertion point 2 on a track named Drums, with both flags false, gives
		// "Insert Effect (Drums) - 3".
		super(parentFrame, "Insert Effect"
									   + (noTrackName ? "" : (" (" + effects.owner.name + ")"))
									   + (hidePosition ? "" : (" - " + (insertionPoint + 1))));
		this.dialogOwner = dialogOwner;
		this.project = project;
		effectPanel = new LookPanel(new GridLayout(4, 2));
		getContentPane().add(effectPanel);
		effectMenu = new EffectSelectMenu(this, getLook());

		// This first box only carries the initial selection; initDialog reads it and replaces it
		// with a box sized for the selected track.
		positionBox = new PositionComboBox
			(this, this, 1, effects.size(),
			 insertionPoint + 1);
		positionBox.setColorIndex(getLook());
		// A true hidePosition leaves the box editable, while false fixes it to the position shown
		// in the title; noTrackName works the same way for the track box.
		if (!hidePosition) {
			positionBox.setEnabled(false);
		}

		trackBox = new TrackComboBox(this, this, effects.owner.name);
		trackBox.setColorIndex(getLook());
		if (!noTrackName) {
			trackBox.setEnabled(false);
		}

		Platform.configure(this);

		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent we) {
				hide();
				dispose();
			}
		});

		LookPanel buttonPanel = new LookPanel();
		getContentPane().add("South", buttonPanel);
		buttonPanel.add(okButton = new ColorButton("Ok").setLook(getLook()));
		okButton.addActionListener(this);
		okButton.setEnabled(false);
		getRootPane().setDefaultButton(okButton);
		ColorButton cancelButton;
		buttonPanel.add(cancelButton
								= new ColorButton("Cancel").setLook(getLook()));
		cancelButton.addActionListener(this);

		// Must run after trackBox and positionBox exist, because initDialog reads both.
		initDialog();

		setLocationRelativeTo(dialogOwner);
		show();

		Wavelette.trackList.addListener(this);
		// initDialog has usually registered this list already when it belongs to the selected
		// track, so put returns non-null and no second listener is added.
		if (registeredLists.put(effects, effects) == null) {
			effects.addChangeListener(this);
		}
	}

	/**
	 * Unregisters from the track list and every effects list, so a closed dialog is no longer
	 * rebuilt (and re-packed) when they change.
	 */
	public void dispose() {
		// Set first, so that events fired while listeners are being removed are ignored by
		// refreshLayoutSafely.
		closed = true;
		Wavelette.trackList.removeListener(this);
		for (Iterator i = registeredLists.keySet().iterator(); i.hasNext();)
			((EffectsList) i.next()).removeChangeListener(this);
		registeredLists.clear();
		super.dispose();
	}

	private void initDialog() {
		effectPanel.removeAll();
		EffectsList effects
			= trackBox.getSelectedTrack().effects;
		// Registers the newly selected track's list once; switching back to a track shown before
		// adds nothing.
		if (registeredLists.put(effects, effects) == null) {
			effects.addChangeListener(this);
		}
		effectPanel.add(new StyledLabel("Insert Effect ").setLook
							(getLook()));
		effectPanel.add(effectMenu);
		effectPanel.add(new StyledLabel("Before Effect # ")
							.setLook(getLook()));
		// Clamps the old choice to the new list's length; for example, position 5 becomes 3 after
		// switching to a track with 3 effects.
		int position = positionBox.getSelectedPosition();
		if (position > effects.size()) {
			position = effects.size();
		}
		boolean enabled = positionBox.isEnabled();
		// A new box is built instead of refilling the old one, and it keeps the old box's enabled
		// state. PositionComboBox adds its listener after setting the default, so building it
		// fires no event back into this method.
		positionBox = new PositionComboBox
			(this, this, 1, effects.size(), position);
		positionBox.setEnabled(enabled);
		effectPanel.add(positionBox);
		effectPanel.add(new StyledLabel("Of track")
							.setLook(getLook()));
		effectPanel.add(trackBox);
		effectPanel.add(new ParameterCheckBox("Show Effect After Creation",
											  showAfterCreationFlag).setLook(getLook()));
		effectPanel.add(LookPanel.createTransparentFiller());
		effectPanel.repaint();
		validate();
		pack();
	}

	/**
	 * The entry point for every item and change event. If rebuilding throws a
	 * NullPointerException, the dialog is closed rather than left half built.
	 */
	private void refreshLayoutSafely() {
		if (closed) {
			return;
		}
		try {
			initDialog();
		} catch (NullPointerException npex) {
			// close the dialog if the layout could not be rebuilt
			hide();
			dispose();
		}
	}

	public final void stateChanged(ChangeEvent ce) {
		refreshLayoutSafely();
	}

	public final void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Cancel")) {
			hide();
			dispose();
		} else if (ae.getActionCommand().equals("Ok")) {
			InitializationPanel initializationPanel;
			try {
				// Asks EffectGui for an optional setup panel for the chosen class or plugin and
				// the track's channels; a UserError closes this dialog and is reported against its
				// parent.
				initializationPanel
					= EffectGui.getInitializationPanel
					(effectMenu.selectedClass,
					 effectMenu.selectedPlugin,
					 trackBox.getSelectedTrack()
						 .channels,
					 3);
			} catch (UserError ue) {
				hide();
				dispose();
				ue.report(getParent());
				return;
			}

			// This dialog is closed before the setup dialog appears, but its track and position
			// boxes are still read below.
			hide();
			dispose();

			if (initializationPanel != null) {
				EffectSetupDialog setupDialog
					= new EffectSetupDialog(3);
				setupDialog.addPanel(initializationPanel);
				setupDialog.pack();
				setupDialog.setLocationRelativeTo(dialogOwner);
				// The setup dialog is modal, so show blocks until it closes and confirmed then
				// holds the answer; cancelling or closing it stops the insertion.
				setupDialog.show();
				if (!setupDialog.confirmed) {
					return;
				}
			}
			System.out.println("<----- Inserting Effect");
			System.out.println("Track   : " + trackBox.getSelectedTrack().name);
			System.out.println("Effect  : " + effectMenu.selectedClass);
			System.out.println("Position: " + (positionBox.getSelectedPosition() - 1));
			System.out.println("<-----");

			// Positions are shown 1-based and converted to the 0-based index the command takes, so
			// position 1 inserts at index 0.
			InsertEffectCommand newCommand
				= new InsertEffectCommand
				(trackBox.getSelectedTrack().effects,
				 effectMenu.selectedClass,
				 positionBox.getSelectedPosition() - 1,
				 initializationPanel);
			// The edit is posted before the listeners run, so they receive the effect the command
			// created.
			TransportSession.postEdit(newCommand);
			insertedEffect = newCommand.effect;
			for (Object effectListener : effectListeners) {
				EffectsPanel$6 el = (EffectsPanel$6)effectListener;
				el.effectInserted(insertedEffect,
								  isShowAfterCreation());
			}
		} else {
			System.out.println(ae);
		}
	}
	
	/**
	 * A modal wrapper around an effect's initialization panel. Because the default close action is
	 * disabled, closing the window goes through windowClosing, which leaves confirmed false.
	 */
	public final class EffectSetupDialog extends LookDialog
		implements ActionListener, WindowListener {
		public ColorButton okButton;
		public ColorButton cancelButton;
		public boolean confirmed = false;
		
		public EffectSetupDialog(int look) {
			super(InsertEffectDialog.this, "Setup Effect", true);
			setLook(look);
			LookPanel buttonPanel = new LookPanel();
			
			okButton = new ColorButton("Ok").setLook(look);
			okButton.addActionListener(this);
			buttonPanel.add(okButton);

			cancelButton = new ColorButton("Cancel").setLook(look);
			cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton);
			
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			getRootPane().setDefaultButton(okButton);
			
			Platform.configure(this);
			addWindowListener(this);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
	
		public final void addPanel(InitializationPanel panel) {
			getContentPane().add(panel);
			panel.setAdvancedInitializationInfo(project, this, okButton);
		}
	
		/**
		 * Either button closes the dialog; only Ok sets confirmed.
		 */
		public final void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals("Ok")) {
				confirmed = true;
			}
			hide();
			dispose();
		}
	
		public final void windowOpened(WindowEvent e) {}
		public final void windowClosing(WindowEvent e) {
			hide();
			dispose();
		}
		public final void windowClosed(WindowEvent e) {}
		public final void windowIconified(WindowEvent e) {}
		public final void windowDeiconified(WindowEvent e) {}
		public final void windowActivated(WindowEvent e) {}
		public final void windowDeactivated(WindowEvent e) {}
	}

	public final void itemStateChanged(ItemEvent ie) {
		refreshLayoutSafely();
	}

	/**
	 * A set, so a listener added twice is notified once, and the notification order is not
	 * defined.
	 */
	public HashSet effectListeners = new HashSet();

	public final void addEffectListener(EffectsPanel$6 el) {
		effectListeners.add(el);
	}

	private static boolean isShowAfterCreation() {
		return showAfterCreationFlag.isPositive(0L);
	}

	/**
	 * Static, so the checkbox choice is shared by every dialog and kept between them;
	 * isShowAfterCreation reads it when an effect is inserted.
	 */
	private static DoubleParameter showAfterCreationFlag
		= new DoubleParameter(true);

}
