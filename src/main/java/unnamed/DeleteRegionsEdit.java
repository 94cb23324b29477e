/*
 * Deletes a set of audio regions as one undoable edit made of one embedded child edit per region,
 * kept on an inner UndoStack. Each child removes its region from its file and from the audio
 * engine as it is built, so the deletion itself happens in the constructor. Undo and redo of the
 * whole edit replay the stack, and applyEdit discards it.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

import ralbedor.Wavelette;

public final class DeleteRegionsEdit extends MovieEdit {

    public UndoStack edits;

    public DeleteRegionsEdit(Collection regions, boolean isTopLevel)
	throws UserError {
	// Only top-level use is supported; anything else fails with a RuntimeException before any
	// region is touched.
	if (!isTopLevel)
	    throw new RuntimeException("DeleteRegionsEdit must be top level");
	
	this.edits = new UndoStack();

	for (Iterator i = regions.iterator(); i.hasNext(); ) {
	    final AudioRegion audioRegion = (AudioRegion)i.next();
	    
	    // A region still in use aborts the whole deletion: children already on the stack are
	    // undone before the UserError is thrown.
	    if (audioRegion.getTotalUseCount() > 0) {
		edits.undoAll();
		throw new UserError(44,
				    "Attempt to remove regions that are in use.");
	    }

	    MovieEdit edit = new MovieEdit() {
		    public RegionRef region;
		    { 
			region = new RegionRef(audioRegion);
			AudioRegion removed = region.removeRegion();
			// removeRegion must return this exact instance; otherwise both are described, what was
			// taken out is put back, the removals so far are rolled back and the edit fails.
			if (audioRegion != removed) {
			    audioRegion.describe();
			    if (removed != null) {
				removed.describe();
				audioRegion.file.regions.put(audioRegion.name, removed);
			    }
			    DeleteRegionsEdit.this.edits.undoAll();
			    throw new UserError(44, "Attempt to remove non-existing region or region mismatch.");
			}
			Wavelette.audioEngine.removeRegion(audioRegion);
		    }
		    public void undo() {
			super.undo();
			AudioRegion restored = region.createRegion();
			Wavelette.audioEngine.addRegion(restored);
		    }
		    public void redo() {
			super.redo();
			AudioRegion removed = region.removeRegion();
			Wavelette.audioEngine.removeRegion(removed);
		    }
		    public String getPresentationName() {
			return "Remove Single Region (Embedded)";
		    }
		    public void applyEdit() {
			region = null;
		    }
		};
	    
	    edits.addEdit(edit);
	}
    }

    public void undo() {
	super.undo();
	edits.undoAll();
    }
  
    public void redo() {
	super.redo();
	edits.redoAll();
    }
  
    public String getPresentationName() {
	return "Delete Regions";
    }
  
    public void applyEdit() {
	edits.discardAll();
    }
};
