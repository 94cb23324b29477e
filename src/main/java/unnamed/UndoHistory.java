package unnamed;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralbedor.Wavelette;

/**
 * The session's undo history and its Undo Manager window, which lists the edits with the next
 * one to undo selected. Edits perform themselves when built; posting one only records it, and
 * drops the edits that could have been redone.
 */
public final class UndoHistory extends BaseFrame implements UndoSupport
{
	public final UndoStack outputs = new UndoStack();

	/**
	 * The history position at the last saveState.
	 */
	public int savedPosition = 0;

	private final JList list = new JList();

	public final Action undoAction = new AbstractAction("Undo") {
		public final void actionPerformed(ActionEvent e) {
			outputs.undo2(1);
			Wavelette.session.beginSession();
			refresh();
		}
	};

	public final Action redoAction = new AbstractAction("Redo") {
		public final void actionPerformed(ActionEvent e) {
			outputs.redo2(1);
			Wavelette.session.beginSession();
			refresh();
		}
	};

	public UndoHistory()
	{
		super("Undo Manager", 0);
		getContentPane().add(new JScrollPane(list));
		// Choosing an entry undoes or redoes to it, so that it is the next edit to undo.
		list.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				int to = list.getSelectedIndex() + 1;
				if (e.getValueIsAdjusting() || to == 0 || to == outputs.position)
					return;
				if (to < outputs.position)
					outputs.undo2(outputs.position - to);
				else
					outputs.redo2(to - outputs.position);
				Wavelette.session.beginSession();
				refresh();
			}
		});
		setSize(300, 400);
		refresh();
	}

	public final void addEdit(MovieEdit edit)
	{
		outputs.addEdit(edit);
		Wavelette.session.beginSession();
		refresh();
	}

	/**
	 * Drops every edit, as when a session is opened or closed.
	 */
	public final void reset()
	{
		outputs.discardAll();
		savedPosition = 0;
		refresh();
	}

	public final void clear()
	{
		reset();
	}

	public final void saveState()
	{
		savedPosition = outputs.position;
	}

	/**
	 * Names the undo and redo actions after the edits they would take back or do again, and
	 * enables each only when there is such an edit.
	 */
	public final void refresh()
	{
		MovieEdit undo = outputs.peekUndo(), redo = outputs.peekRedo();
		undoAction.setEnabled(undo != null);
		undoAction.putValue(Action.NAME, undo == null ? "Undo" : undo.getUndoPresentationName());
		redoAction.setEnabled(redo != null);
		redoAction.putValue(Action.NAME, redo == null ? "Redo" : redo.getRedoPresentationName());

		Vector names = new Vector();
		// Edits that would be redone are shown in parentheses.
		for (int i = 0; i < outputs.size(); i++) {
			String name = outputs.editAt(i).getPresentationName();
			names.add(i < outputs.position ? name : "(" + name + ")");
		}
		list.setListData(names);
		list.setSelectedIndex(outputs.position - 1);
	}
}
