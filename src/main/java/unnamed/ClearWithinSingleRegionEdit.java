/*
 * Clears start..end inside one region. If the region does not begin at start, it is first split
 * there. The piece covering end - 1 is then trimmed at its start by end - start, or removed if it
 * ends at or before end. Redo runs the split and then the main edit, and undo runs them in
 * reverse.
 */
package unnamed;

public final class ClearWithinSingleRegionEdit extends MovieEdit {
	public SeparateRegionEdit prefixEdit = null;
	public MovieEdit mainEdit;

	public ClearWithinSingleRegionEdit(ClearEditEdit clearEditEdit, long start, long end, RegionInstance regionToProcess, Track2 track, int trackIndex) {
		RegionInstance endRegion;

		System.out.println("Clear within Single");

		if (regionToProcess.startTime != start) {
			prefixEdit = new SeparateRegionEdit(clearEditEdit, start, regionToProcess, track, trackIndex);
		}

		// For example, a piece starting at 200 with length 400 ends at 600. For end 500 that lies
		// past end, so the piece is trimmed rather than removed.
		if ((endRegion = (RegionInstance) track.findEventAt(end - 1)).getLength() + endRegion.startTime > end) {
			mainEdit = new TrimRegionEdit(null, end - start, 0L, endRegion, track, trackIndex, false, false, false);
		} else {
			mainEdit = new RemoveRegionEdit(clearEditEdit, track, trackIndex, endRegion, false);
		}
	}//Constructor

	public final String getPresentationName() {
		return "Clear Within Single Region Edit (Embedded)";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		mainEdit.undo();
		if (prefixEdit != null) prefixEdit.undo();
	}//undo

	public final void redo() {
		super.redo();
		if (prefixEdit != null) prefixEdit.redo();
		mainEdit.redo();
	}//redo

	public final void applyEdit() {
		mainEdit.applyEdit();
		mainEdit = null;
		if (prefixEdit != null) prefixEdit.applyEdit();
		prefixEdit = null;
	}//applyEdit
}//ClearWithinSingleRegionEdit
