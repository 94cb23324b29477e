package unnamed;

import java.util.Vector;

import ralbedor.Wavelette;

/**
 * Undoable ripple of one track at rippleStart. Extending opens width samples there: an event
 * running across the point is split, and every event from the point on moves later by width.
 * Otherwise the span rippleStart..rippleStart + width is cleared and every later event moves back
 * by width. With a menu, the memory locations it has checked ripple too.
 */
public final class RippleEdit extends MovieEdit
{
	private final Track2 track;
	private final int trackIndex;
	private final long from, delta;
	private final UndoStack edits = new UndoStack();
	private MovieEdit locationEdit;

	public RippleEdit(MenuFactory menus, boolean extending, Track2 track, long sessionStart,
	                  long rippleStart, long width, boolean keepLinked, boolean followSelection)
	{
		this.track = track;
		this.trackIndex = Wavelette.trackList == null ? -1 : Wavelette.trackList.indexOf(track);
		if (extending) {
			edits.addEdit(new ClearEditEdit(new Selection(rippleStart, rippleStart, track), null, -2, true));
			from = rippleStart;
			delta = width;
		} else {
			edits.addEdit(new ClearEditEdit(new Selection(rippleStart, rippleStart + width, track), null, -2, true));
			from = rippleStart + width;
			delta = -width;
		}
		shift(from, delta);
		if (menus != null)
			locationEdit = LocationManager.instance.shiftTimes(menus, rippleStart, width, extending);
	}

	/**
	 * Moves every event starting at or after position by amount. Regions go back before fades, so
	 * a fade locks again to the regions beside it.
	 */
	private void shift(long position, long amount)
	{
		Vector moved = new Vector();
		PlayListEvent e = track.getEventAt(position);
		for (e = e != null ? e : track.getEventAfter(position); e != null; e = track.getNextEvent(e))
			moved.add(e);
		for (int i = 0; i < moved.size(); i++) {
			e = track.removeEvent((PlayListEvent) moved.get(i));
			if (trackIndex >= 0) Wavelette.audioEngine.removeEvent(trackIndex, e);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < moved.size(); i++) {
				e = (PlayListEvent) moved.get(i);
				PlayListEvent added;
				if (pass == 0 && e instanceof RegionInstance) {
					RegionInstance ri = (RegionInstance) e;
					added = track.addRegion(ri.region, ri.startTime + amount, ri.lockedPrev, ri.lockedNext, ri.isAtBoundary());
				} else if (pass == 1 && e instanceof Fade) {
					Fade fade = new Fade(e.getStart() + amount, (Fade) e, track);
					track.addFade(fade);
					added = fade;
				} else {
					continue;
				}
				if (trackIndex >= 0) Wavelette.audioEngine.addEvent(trackIndex, added);
			}
		}
	}

	public final void undo()
	{
		super.undo();
		if (locationEdit != null) locationEdit.undo();
		shift(from + delta, -delta);
		edits.undoAll();
	}

	public final void redo()
	{
		super.redo();
		edits.redoAll();
		shift(from, delta);
		if (locationEdit != null) locationEdit.redo();
	}

	public final String getPresentationName()
	{
		return "Ripple Edit (Embedded)";
	}

	public final void applyEdit()
	{
		edits.discardAll();
		if (locationEdit != null) locationEdit.applyEdit();
		locationEdit = null;
	}
}
