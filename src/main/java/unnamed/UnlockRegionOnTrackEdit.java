/*
 * Clears lockedNext on a region when built, keeping only the track index and start position. Undo
 * and redo fetch the track from the global track list and the region at that position, then set or
 * clear the flag.
 */
package unnamed;

import ralbedor.Wavelette;

public final class UnlockRegionOnTrackEdit extends MovieEdit {

	public int trackIndex;
	public long position;

	public UnlockRegionOnTrackEdit(ClearEditEdit clearEditEdit, int trackIndex, RegionInstance regionInstance) {
		this.trackIndex = trackIndex;
		position = regionInstance.startTime;
		regionInstance.lockedNext = false;
	}//Constructor

	public final String getPresentationName() {
		return "Unlock Region From Next (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		RegionInstance current = (RegionInstance) Wavelette.trackList.trackAt(trackIndex).getEventAt(position);
		current.lockedNext = true;
	}//undo

	public final void redo() {
		super.redo();
		RegionInstance current = (RegionInstance) Wavelette.trackList.trackAt(trackIndex).getEventAt(position);
		current.lockedNext = false;
	}//redo

	public final void applyEdit() {}

}//UnlockRegionOnTrackEdit
