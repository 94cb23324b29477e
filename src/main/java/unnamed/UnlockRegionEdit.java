/*
 * Clears lockedPrev on a region when built. Undo and redo find the region again by its start
 * position on the stored track, then set or clear the flag.
 */
package unnamed;

public final class UnlockRegionEdit extends MovieEdit {

	public long position;
	public Track2 track;

	public UnlockRegionEdit(ClearEditEdit clearEditEdit, Track2 track, RegionInstance regionInstance) {
		this.track = track;
		position = regionInstance.startTime;
		regionInstance.lockedPrev = false;
	}//Constructor

	public final String getPresentationName() {
		return "Unlock Region From Next (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		RegionInstance current = (RegionInstance) track.getEventAt(position);
		current.lockedPrev = true;
	}//undo

	public final void redo() {
		super.redo();
		RegionInstance current = (RegionInstance) track.getEventAt(position);
		current.lockedPrev = false;
	}//redo

	public final void applyEdit() {}

}//UnlockRegionEdit
