/*
 * Moves either the start or the end of one playlist event by a delta as an undoable edit; asking
 * for both throws. The deltas are first clamped to the event's offset, count and length, and for
 * an anchored start or open end also to the neighbouring event. The work is queued in an
 * UndoStack, either as paired TrimHelpers that move the boundary shared with the neighbour, or as
 * a ripple or clearing edit plus a TrimHelper for the event. With followSelection, building, undo
 * and redo all run between undoOne and redoOne on the track.
 */
package unnamed;

final public class TrimRegionEdit extends MovieEdit {
	/**
	 * Not final because an extending ripple on the start adds the extension to it before the event
	 * is looked up again.
	 */
	public long start;
	final public long end;
	final public boolean trimmingStart;
	final public boolean trimmingEnd;
	public Track2 track;
	final public UndoStack edits;
	final public boolean followSelection;
	final public Selection selection;

	public TrimRegionEdit(MenuFactory menus, long startDelta, long endDelta,
                          PlayListEvent region, Track2 track, int trackIndex,
                          boolean ripple, boolean keepLinked, boolean followSelection) {
		super();
		this.edits = new UndoStack(5);
		this.followSelection = followSelection;
		if (startDelta != 0L && endDelta != 0L) {
			throw new RuntimeException("Attempt to trim start and end");
		}
		if (-startDelta > region.getOffset()) {
			// The start can reach back by at most the event's offset, e.g. offset 50 and delta -80
			// become -50.
			startDelta = -region.getOffset();
		}
		if (endDelta > region.getCount()) {
			endDelta = region.getCount();
		}
		if (endDelta < 0L && -endDelta > region.getLength()) {
			// Shrinking by more than the length leaves one unit, e.g. length 100 and end delta
			// -150 become -99; a head cut is limited the same way.
			endDelta = -region.getLength() + 1L;
		}
		if (startDelta > 0L && startDelta > region.getLength()) {
			startDelta = region.getLength() - 1L;
		}
		this.trimmingStart = startDelta != 0L && region.isAnchored();
		this.trimmingEnd = endDelta != 0L && region.isOpenEnd();
		if (this.trimmingStart && startDelta < 0L) {
			final PlayListEvent playlistevent
				= track.getPreviousEvent(region);
			// The new start must stay past the previous event's start, e.g. start 1000, previous
			// start 900 and delta -150 become -99, giving 901.
			if (region.getStart() + startDelta <= playlistevent.getStart()) {
				startDelta = playlistevent.getStart() - region.getStart() + 1L;
			}
		}
		if (this.trimmingEnd && endDelta > 0L) {
			final PlayListEvent playlistevent
				= track.getNextEvent(region);
			if (region.getEnd() + endDelta >= playlistevent.getEnd()) {
				endDelta = playlistevent.getEnd() - region.getEnd() - 1L;
			}
		}
		this.start = region.getStart();
		this.end = region.getEnd();
		this.track = track;
		if (followSelection) {
			this.undoOne(track);
		}
		// The event is fetched again at the recorded start, and the selection begins as its bounds
		// moved by the deltas.
		PlayListEvent playlistevent = track.getEventAt(this.start);
		this.selection
			= new Selection(playlistevent.getStart() + startDelta,
							playlistevent.getEnd() + endDelta, track);
		if (this.trimmingStart) {
			final PlayListEvent previousEvent
				= track.getPreviousEvent(playlistevent);
			if (playlistevent instanceof Fade) {
				// The event's start and the previous event's end shift by the same delta; for a
				// Fade the neighbour is trimmed first, otherwise the event is.
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  previousEvent,
												  0L, startDelta));
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  playlistevent,
												  startDelta, 0L));
			} else {
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  playlistevent,
												  startDelta, 0L));
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  previousEvent,
												  0L, startDelta));
			}
		} else if (this.trimmingEnd) {
			final PlayListEvent nextEvent
				= track.getNextEvent(playlistevent);
			if (playlistevent instanceof Fade) {
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  nextEvent,
												  endDelta, 0L));
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  playlistevent, 0L,
												  endDelta));
			} else {
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  playlistevent, 0L,
												  endDelta));
				this.edits.addEdit(new TrimHelper(track, trackIndex,
												  nextEvent,
												  endDelta, 0L));
			}
		} else {
			boolean addTrim = true;
			long newStart = this.start;
			long newEnd = this.end;
			if (startDelta != 0L) {
				// For example, start 1000, end 2000 and delta -100 give a ripple of 100 at 1000,
				// this.start 1100 and newEnd 2100. A positive delta sets addTrim false, so no
				// TrimHelper follows the ripple.
				if (ripple) {
					final boolean extending = startDelta < 0L;
					this.edits
						.addEdit((new RippleEdit
								  (menus, extending,
								   track,
								   track.session.project.start,
								   this.start,
								   extending ? -startDelta : startDelta,
								   keepLinked, false)));
					if (extending) {
						this.start += -startDelta;
						playlistevent = track.getEventAt(this.start);
					} else {
						playlistevent = track.getEventAt(this.start);
						addTrim = false;
					}
					newEnd += -startDelta;
				} else {
					if (startDelta < 0L) {
						// Without ripple, extending the start first clears the span it will cover,
						// from start+delta to start.
						this.edits
							.addEdit(new ClearEditEdit
									 (new Selection
										  (this.start + startDelta,
										   this.start, track),
									  null, -2, true));
					}
					newStart += startDelta;
				}
			}
			if (endDelta != 0L) {
				if (ripple) {
					final boolean extending = endDelta > 0L;
					this.edits
						.addEdit((new RippleEdit
								  (menus, extending,
								   track,
								   track.session.project.start,
								   extending ? this.end : this.end + endDelta,
								   extending ? endDelta : -endDelta,
								   keepLinked, false)));
					newEnd += endDelta;
					playlistevent = track.getEventAt(this.start);
					if (!extending) {
						addTrim = false;
					}
				} else {
					if (endDelta > 0L) {
						this.edits.addEdit
							(new ClearEditEdit
							 (new Selection(this.end,
											this.end + endDelta, track),
							  null, -2, true));
					}
					newEnd += endDelta;
				}
			}
			if (addTrim) {
				this.edits
					.addEdit(new TrimHelper(track, trackIndex,
											playlistevent, startDelta,
											endDelta));
			}
			this.selection.setBounds(newStart, newEnd);
		}
		this.selection.restoreSingleEvent();
		if (followSelection) {
			this.edits.addEditIfNotNull(ralbedor.Wavelette.session
											.computeSessionEndEdit());
		}
		if (followSelection) {
			this.redoOne(track);
		}
	}

	final public void undo() {
		super.undo();
		if (this.followSelection) {
			this.undoOne(this.track);
		}
		this.edits.undoAll();
		if (this.followSelection) {
			this.redoOne(this.track);
		}
	}

	final public void redo() {
		super.redo();
		if (this.followSelection) {
			this.undoOne(this.track);
		}
		this.edits.redoAll();
		if (this.followSelection) {
			this.redoOne(this.track);
		}
	}

	final public String getPresentationName() {
		return "Trim Region";
	}

	final public void applyEdit() {
		this.edits.discardAll();
		this.track = null;
	}
}
