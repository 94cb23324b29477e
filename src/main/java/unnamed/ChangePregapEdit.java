/*
 * Changes one CD track's pre-gap. The constructor snaps the requested gap and applies it at once.
 * Undo and redo pass the stored old and new values to applyPregap in opposite order.
 */
package unnamed;

public final class ChangePregapEdit extends MovieEdit {

	public long trackIndex, oldPregap, newPregap;
  private final CDEditor owner;

	public ChangePregapEdit(CDEditor owner, CdTrack selectedTrack, long gap) {
    this.owner = owner;
		trackIndex = selectedTrack.startTime;
		oldPregap = selectedTrack.duration;

		// The requested gap is snapped first. If the snapped value equals the current duration,
		// nothing is applied.
		newPregap = owner.model.cdTracks.snapPreGap(selectedTrack, gap);
		if (newPregap == oldPregap) return;

		applyPregap(oldPregap, newPregap);
	}//Constructor

	public final String getPresentationName() {
		return "Change CD Track Pre-Gap";
	}//getPresentationName

	public final void undo() {
		super.undo();
		applyPregap(newPregap, oldPregap);
	}//undo

	public final void redo() {
		super.redo();
		applyPregap(oldPregap, newPregap);
	}//redo

	public final void applyEdit() {}

	private void applyPregap(long expected, long value) {
		CdTrack track;

		// On every call the track is looked up again by the stored trackIndex. Its duration must
		// equal the expected value, or the edit throws rather than overwrite it.
		if ((track = owner.model.cdTracks.findTrackAt(trackIndex)).duration != expected) {
			throw new RuntimeException("Pregap mismatch/inconsistency while changing.");
		} else {
			track.setDuration(value);
		}
	}//applyPregap
}//ChangePregapEdit
