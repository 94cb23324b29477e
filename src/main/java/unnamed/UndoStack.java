/*
 * Keeps MovieEdits in order, with position dividing the edits that are done from the ones that
 * have been undone and can be redone. Undo walks backward from position and redo walks forward
 * from it. Whenever an edit leaves the stack, because it is the oldest, the stack is cleared, or a
 * new edit is added, applyEdit is called on it first.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A data structure for managing undos for recorded operations
 */
public final
class UndoStack
{
	/**
	 * Entries from 0 up to position are done; entries from position up to the end are undone and
	 * can be redone.
	 */
	private Vector edits;
	/**
	 * Public but expected to stay between 0 and the number of edits; every method here indexes
	 * edits relative to it.
	 */
	public int position;

	public UndoStack()
	{
		position = 0;
		edits = new Vector();
	}

	public UndoStack(int p)
	{
		position = 0;
		// p only sets the vector's initial capacity; the stack still starts empty.
		edits = new Vector(p);
	}

	/**
	 * Discard the oldest edits, calling applyEdit on each one discarded.
	 * Returns the number of edits actually discarded.
	 */
	public final
	int discardOldest(int number)
	{
		// Clamps the count to the stack size. The subList is a view, so clearing it removes those
		// edits from the stack itself.
		number = Math.min(number, edits.size());
		List oldEdits = edits.subList(0, number);

		for (int i = 0; i < oldEdits.size(); i++)
			{((MovieEdit) oldEdits.get(i)).applyEdit();}

		oldEdits.clear();
		// Position moves back by the number removed and stops at 0. For 5 edits at position 2,
		// discarding 3 leaves position 0.
		position -= number;

		if (position < 0)
			{position = 0;}

		return number;
	}

	public final
	void addEdit(MovieEdit edit)
	{
		System.out.println("Adding Edit: " + edit.getPresentationName());

		// Every redoable edit is applied, then the stack is truncated at position. For 5 edits at
		// position 3, edits 3 and 4 are applied and dropped, the new edit goes in at 3, and
		// position becomes 4.
		for (int i = this.position; i < edits.size(); i++)
			{((MovieEdit) edits.get(i)).applyEdit();}

		edits.setSize(position);
		edits.add(edit);
		position++;
	}

	public final
	void addEditIfNotNull(MovieEdit edit)
	{
		if (edit == null)
			{return;}

		addEdit(edit);
	}

	public final
	void undo2(int numberOfSteps) throws CannotUndoException
	{
		// the step count must lie between zero and the current position
		if (numberOfSteps > this.position || numberOfSteps < 0)
			{throw new CannotUndoException();}

		numberOfSteps = Math.min(numberOfSteps, this.position);

		// Undoes the newest first. From position 4, two steps undo the edits at 3 and then 2.
		for (int i = 0; i < numberOfSteps; i++)
		{
			System.out.println
			("undoing: " + ((MovieEdit) edits.get(this.position - i - 1)).getPresentationName());

			((MovieEdit) edits.get(this.position - i - 1)).undo();
		}

		this.position -= numberOfSteps;
	}

    public final
	void undoAll()
	{undo2(this.position);}

	public final
	void redo2(int n) throws CannotRedoException
	{
		// n must be between 0 and the number of redoable edits. The edits are redone oldest first,
		// starting at position.
		if (n > edits.size() - this.position || n < 0)
			{throw new CannotRedoException();}

		for (int i = this.position; i < n + this.position; i++)
		{
			System.out.println("redoing: " + ((MovieEdit) edits.get(i)).getPresentationName());
			((MovieEdit) edits.get(i)).redo();
		}

		this.position += n;
	}

	public final
	void redoAll()
	{redo2(this.edits.size() - this.position);}

	public final
	int size()
	{return edits.size();}

	public final
	MovieEdit editAt(int index)
	{return (MovieEdit) edits.get(index);}

	/**
	 * Applies every edit, whether done or undone, then empties the stack.
	 */
	public final
	void discardAll()
	{
		for (int i = 0; i < edits.size(); i++)
			{((MovieEdit) edits.get(i)).applyEdit();}

		edits.clear();
		this.position = 0;
	}

	public final
    MovieEdit peekUndo()
	{
		// Returns the edit the next undo would reverse, or null when nothing is done.
		if (this.position == 0)
			{return null;}

		return (MovieEdit) edits.get(this.position - 1);
	}

	public final
	MovieEdit peekRedo()
	{
		// Returns the edit the next redo would reapply, or null when none is undone.
		if (this.position < this.edits.size())
			{return (MovieEdit) edits.get(this.position);}
		return null;
	}

	public final
	void discardRedos()
	{
		// Applies and removes only the undone edits; everything before position stays.
		for (int i = this.position; i < edits.size(); i++)
			{((MovieEdit) edits.get(i)).applyEdit();}

		edits.setSize(this.position);
	}
}
