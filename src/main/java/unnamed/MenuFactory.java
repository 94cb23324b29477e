package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ralbedor.Wavelette;

/**
 * The Edit menu of an edit window, which the region edits are called from: undo and redo, cut,
 * copy, paste, clear, separate, trim, rejoin and fades on the window's selection, and the ripple menu,
 * one check box a kind of memory location in the order of LocationManager.labels, telling a
 * ripple edit which kinds move with the tracks.
 */
public final class MenuFactory extends JMenu
{
	private final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[LocationManager.labels.length];

	public MenuFactory()
	{
		super("Edit");
		String ctrl = Platform.getMenuShortcutModifier();
		add(TransportSession.getUndoAction()).setAccelerator(KeyStroke.getKeyStroke(ctrl + " Z"));
		add(TransportSession.getRedoAction()).setAccelerator(KeyStroke.getKeyStroke("shift " + ctrl + " Z"));
		addSeparator();
		add(new EditAction("Cut", 0)).setAccelerator(KeyStroke.getKeyStroke(ctrl + " X"));
		add(new EditAction("Copy", 1)).setAccelerator(KeyStroke.getKeyStroke(ctrl + " C"));
		add(new EditAction("Paste", 2)).setAccelerator(KeyStroke.getKeyStroke(ctrl + " V"));
		add(new EditAction("Clear", 3));
		add(new EditAction("Separate Region", 4));
		add(new EditAction("Trim Down", 5));
		add(new EditAction("Rejoin Regions", 6));
		add(new EditAction("Create Fade", 7));
		JMenu ripple = new JMenu("Ripple Memory Locations");
		for (int i = 0; i < items.length; i++)
			ripple.add(items[i] = new JCheckBoxMenuItem(LocationManager.labels[i], true));
		add(ripple);
	}

	public final boolean isChecked(int kind)
	{
		return items[kind].isSelected();
	}

	/**
	 * Asks how a region goes onto a track at startTime, with check boxes for snap, loop and fade.
	 */
	public final PreparedEditSelection prepareInsert(long startTime, Track2 track, int index,
	                                                 int width, Component parent, String title)
	{
		JCheckBox snap = new JCheckBox("Snap"), loop = new JCheckBox("Loop"), fade = new JCheckBox("Fade");
		JOptionPane.showMessageDialog(parent, new Object[] {title, snap, loop, fade}, title,
		                              JOptionPane.QUESTION_MESSAGE);
		return new PreparedEditSelection(startTime, snap.isSelected(), loop.isSelected(), fade.isSelected());
	}

	/**
	 * One region edit on the selection of the window this menu is in, posted with the session end
	 * it leaves.
	 */
	private final class EditAction extends AbstractAction
	{
		private final int kind;

		EditAction(String name, int kind)
		{
			super(name);
			this.kind = kind;
		}

		public final void actionPerformed(ActionEvent e)
		{
			BaseWindow window = (BaseWindow) SwingUtilities.getWindowAncestor(MenuFactory.this);
			Selection selection = window.actions.selection;
			if (!selection.hasSelection())
				return;
			CopyPasteBuffers buffers = Wavelette.session.history;
			// A track edits what it shows: the automation of the effect chosen in its automation
			// menu, or with None (-1) its events and all their automation.
			Map modes = window instanceof AutomationFrame ? ((AutomationFrame) window).panels.getAutomationViews() : null;
			UndoStack edits = new UndoStack();
			CrossFadeEdit fade = null;
			try {
				switch (kind) {
				case 0:
					edits.addEdit(new MoveEdit(selection, buffers, modes, -2));
					edits.addEdit(new ClearEditEdit(selection, modes, -2, true));
					break;
				case 1:
					edits.addEdit(new MoveEdit(selection, buffers, modes, -2));
					break;
				case 2:
					// Buffer i goes onto the i-th selected track at the selection start.
					Vector tracks = selection.getTracks();
					for (int i = 0; i < buffers.bufferCount && i < tracks.size(); i++) {
						Track2 track = (Track2) tracks.get(i);
						int mode = MoveEdit.modeOf(modes, track, -2);
						if (mode < 0)
							edits.addEdit(new CopyPlaylistDataEdit(buffers.getSessionBuffer(i), -1, track,
								selection.getTrackIndex(track), 0, buffers.bufferLength, selection.start));
						if (mode != -2 && !buffers.getAutomationBuffer(i).isEmpty())
							edits.addEdit(new PasteAutomationEdit(buffers.getAutomationBuffer(i), track,
								selection.start, selection.start + buffers.bufferLength, mode));
					}
					break;
				case 3:
					edits.addEdit(new ClearEditEdit(selection, modes, -2, true));
					break;
				case 4:
					edits.addEdit(new SeparateRegionEdit(selection, false));
					break;
				case 5:
					edits.addEdit(new TrimDownEdit(new TrimSource(selection, MenuFactory.this, true, true), false));
					break;
				case 6:
					edits.addEdit(new RejoinRegionsEdit(selection));
					break;
				case 7:
					// On each track a cross fade where the selection spans the meeting point of two
					// neighbouring regions, else a fade in or out where it meets a region's start or
					// end, as CrossFadeEdit takes them; both curves "Normal".
					Vector fadeTracks = selection.getTracks();
					for (int i = 0; i < fadeTracks.size(); i++) {
						Track2 track = (Track2) fadeTracks.get(i);
						PlayListEvent first = track.findEventAt(selection.start), last = track.findEventAt(selection.end - 1);
						if (first instanceof RegionInstance && last instanceof RegionInstance && first != last) {
							if (track.getNextEvent(first) == last)
								edits.addEdit(fade = new CrossFadeEdit((RegionInstance) first, (RegionInstance) last, selection.start,
									selection.end, track, selection.getTrackIndex(track), 1, 1, false, false));
						} else if (first instanceof RegionInstance || last instanceof RegionInstance) {
							RegionInstance region = (RegionInstance) (first instanceof RegionInstance ? first : last);
							PlayListEvent previous = track.getPreviousEvent(region), next = track.getNextEvent(region);
							if (selection.start <= region.startTime && selection.end > region.startTime && selection.end < region.getEnd()
									&& (previous == null || selection.start >= previous.getEnd())
								|| selection.start > region.startTime && selection.start < region.getEnd() && selection.end >= region.getEnd()
									&& (next == null || selection.end <= next.getStart()))
								edits.addEdit(fade = new CrossFadeEdit(region, selection.start, selection.end, track,
									selection.getTrackIndex(track), 1, 1, false, false));
						}
					}
					if (edits.size() == 0)
						throw new UserError(120);
					break;
				}
			} catch (UserError error) {
				error.reportDefault();
				edits.undoAll();
				return;
			}
			if (edits.size() == 0)
				return;
			edits.addEditIfNotNull(Wavelette.session.computeSessionEndEdit());
			TransportSession.postEdit(new TrackEdit(Wavelette.session, edits, (String) getValue(NAME)));
			if (fade != null && window instanceof AutomationFrame)
				new FadeEditDialog((AutomationFrame) window, Wavelette.session,
				                   fade.getFade()).show();
		}
	}

	/**
	 * The owner of the radio items that a CycleAction steps through.
	 */
	public final class _1
	{
	}
}
