/*
 * Records one CD track marker move or creation on the shared track list and applies it as soon as
 * it is built. Undo and redo replay it: moves go through move in either direction, and creations
 * remove or re-add the marker and undo or redo the ripple around it.
 */
package unnamed;

/**
 * Undoable move or creation of one CD track marker. Moving keeps the track's pre gap, ISRC and
 * properties. Creating puts a track at a position and, with shiftRegions, first ripples the voice
 * there to make room for length samples.
 */
public final class CdTrackEdit extends MovieEdit
{
	private final CDTrackList tracks;
	private final long oldPosition, newPosition;
	private final RippleEdit ripple;

	public CdTrackEdit(LocationManager queue, long oldPosition, long newPosition)
	{
		this.tracks = queue.cdTracks;
		this.oldPosition = oldPosition;
		this.newPosition = newPosition;
		this.ripple = null;
		move(oldPosition, newPosition);
	}

	public CdTrackEdit(MenuFactory menus, int count, Track2 voice, TransportSession session,
	                   long location, long length, boolean shiftRegions, boolean keepLinked)
	{
		this.tracks = LocationManager.instance.cdTracks;
		// -1 marks a creation; undo, redo and getPresentationName tell a move by oldPosition >= 0.
		this.oldPosition = -1L;
		this.newPosition = location;
		this.ripple = shiftRegions && voice != null
			? new RippleEdit(menus, true, voice, session.start, location, length, keepLinked, false)
			: null;
		tracks.addTrack(location, 88200L, null, null);
	}

	private void move(long from, long to)
	{
		CdTrack track = tracks.findTrackAt(from);
		// The first track is moved in place rather than removed and added again.
		if (tracks.isFirstTrack(track)) {
			tracks.moveFirstTrack(from, to);
			return;
		}
		tracks.removeTrack(from);
		// If adding at the new position fails, the track goes back at from with its old data and
		// the error is rethrown.
		try {
			tracks.addTrack(to, track.duration, track.source, track.settings);
		} catch (RuntimeException ex) {
			tracks.addTrack(from, track.duration, track.source, track.settings);
			throw ex;
		}
	}

	public final void undo()
	{
		super.undo();
		if (oldPosition >= 0L) {
			move(newPosition, oldPosition);
			return;
		}
		// The marker goes first and the ripple is undone after it, the reverse of redo's order.
		tracks.removeTrack(newPosition);
		if (ripple != null) ripple.undo();
	}

	public final void redo()
	{
		super.redo();
		if (oldPosition >= 0L) {
			move(oldPosition, newPosition);
			return;
		}
		if (ripple != null) ripple.redo();
		tracks.addTrack(newPosition, 88200L, null, null);
	}

	public final String getPresentationName()
	{
		return oldPosition >= 0L ? "Move CD Track" : "Create CD Track";
	}

	public final void applyEdit()
	{
		if (ripple != null) ripple.applyEdit();
	}
}
