/*
 * Trims each selected track down to the selection. An event running past the end has its end cut
 * back, and one starting before the start and running into it loses its head. Each cut is a
 * TrimRegionEdit in one UndoStack, optionally followed by a session-end edit. Undo and redo replay
 * the stack between MovieEdit.undoAll and redoAll on the same tracks. The constructor uses the
 * same bracket, and finally runs redoAll even when a trim throws.
 */
package unnamed;

/* TrimDownEdit - Undoable,Trim Down (Chop out the bits outside of the selection) */
final public class TrimDownEdit extends MovieEdit {
	final public long start;
	final public long end;
	final public UndoStack edits;
	final public java.util.Vector tracks;
	final public MovieEdit sessionEndEdit;
	final public Selection selection;

	public TrimDownEdit(TrimSource source, boolean updateSessionEnd) throws UserError {
		super();
		this.tracks
			= new java.util.Vector(source.selection.getTracks());
		MovieEdit.undoAll(this.tracks);
		try {
		this.start = source.selection.start;
		this.end = source.selection.end;
		this.edits
			= new UndoStack(source.selection.getTracks().size() * 2 + 1);
		this.selection = new Selection(source.selection, true);
		long newStart = this.start;
		long newEnd = this.end;
		final java.util.Iterator iterator
			= source.selection.iterateTracks();
		while (iterator.hasNext()) {
			final Track2 track = (Track2) iterator.next();
			final PlayListEvent endEvent
				= track.getEventBefore(this.end);
			// For example, end 1000 and an event ending at 1200 give an end delta of -200.
			if (endEvent != null && endEvent.getEnd() > this.end) {
				this.edits
					.addEdit
					(new TrimRegionEdit(source.menus, 0L,
										this.end - endEvent.getEnd(),
										endEvent, track,
										(source.selection.getTrackIndex
										 (track)),
										(source.selection.getTracks().size()
										 == 1) && source.trimStart,
										((source.selection.getTracks().size()
										  == 1)
										 && source.trimEnd),
										false));
			}
			final PlayListEvent startEvent
				= track.getEventBefore(this.start);
			if (startEvent != null
				&& startEvent.getEnd() > this.start) {
				// The kept span starts earlier by the cut, e.g. start 500, end 1000 and an event
				// from 300 give a cut of 200 and bounds 300 to 800, used only for one track with
				// trimStart.
				newEnd -= this.start - startEvent.getStart();
				newStart -= this.start - startEvent.getStart();
				this.edits
					.addEdit
					(new TrimRegionEdit((source.menus),
										this.start - startEvent.getStart(),
										0L, startEvent, track,
										(source.selection.getTrackIndex
										 (track)),
										(source.selection.getTracks().size()
										 == 1) && source.trimStart,
										((source.selection.getTracks().size()
										  == 1)
										 && source.trimEnd),
										false));
			}
		}
		if (this.selection.getTracks().size() == 1 && source.trimStart) {
			this.selection.setBounds(newStart, newEnd);
		}
		this.selection.restoreSingleEvent();
		} finally {
			MovieEdit.redoAll(this.tracks);
		}
		if (updateSessionEnd) {
			this.sessionEndEdit = ralbedor.Wavelette.session.computeSessionEndEdit();
		} else {
			this.sessionEndEdit = null;
		}
	}

	final public void undo() {
		super.undo();
		// The session end is undone first here and redone last in redo.
		if (this.sessionEndEdit != null) {
			this.sessionEndEdit.undo();
		}
		MovieEdit.undoAll(this.tracks);
		this.edits.undoAll();
		MovieEdit.redoAll(this.tracks);
	}

	final public void redo() {
		super.redo();
		MovieEdit.undoAll(this.tracks);
		this.edits.redoAll();
		MovieEdit.redoAll(this.tracks);
		if (this.sessionEndEdit != null) {
			this.sessionEndEdit.redo();
		}
	}

	final public String getPresentationName() {
		return "Trim Down";
	}

	final public void applyEdit() {
		this.edits.discardAll();
		if (this.sessionEndEdit != null) {
			this.sessionEndEdit.applyEdit();
		}
		this.tracks.clear();
		this.selection.clear();
	}
}
