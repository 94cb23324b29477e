package unnamed;

import java.util.Collection;
import java.util.Iterator;

import ralbedor.Wavelette;

public final class DeleteRegionsEdit extends MovieEdit {

    public UndoStack edits;

    /**
     * Each region is removed as its sub-edit is built, so construction already performs the
     * deletion.
     */
    public DeleteRegionsEdit(Collection regions, boolean isTopLevel)
	throws UserError {
	if (!isTopLevel)
	    throw new RuntimeException("DeleteRegionsEdit must be top level");
	
	this.edits = new UndoStack();

	for (Iterator i = regions.iterator(); i.hasNext(); ) {
	    final AudioRegion v = (AudioRegion)i.next();
	    
	    // Rolls back regions removed earlier in this loop, so an in-use region leaves none
	    // removed.
	    if (v.getTotalUseCount() > 0) {
		edits.undoAll();
		throw new UserError(44,
				    "Attempt to remove regions that are in use.");
	    }

	    MovieEdit ve = new MovieEdit() {
		    public RegionRef region;
		    { 
			region = new RegionRef(v);
			AudioRegion v2 = region.removeRegion();
			// removeRegion must return this exact instance; otherwise both are described, what was
			// taken out is put back, the removals so far are rolled back and the edit fails.
			if (v != v2) {
			    v.describe();
			    if (v2 != null) {
				v2.describe();
				v.file.regions.put(v.name, v2);
			    }
			    DeleteRegionsEdit.this.edits.undoAll();
			    throw new UserError(44, "Attempt to remove non-existing region or region mismatch.");
			}
			Wavelette.audioEngine.removeRegion(v);
		    }
		    public void undo() {
			super.undo();
			AudioRegion v2 = region.createRegion();
			Wavelette.audioEngine.addRegion(v2);
		    }
		    public void redo() {
			super.redo();
			AudioRegion v2 = region.removeRegion();
			Wavelette.audioEngine.removeRegion(v2);
		    }
		    public String getPresentationName() {
			return "Remove Single Region (Embedded)";
		    }
		    public void applyEdit() {
			// Drops the reference once the edit is applied.
			region = null;
		    }
		};
	    
	    edits.addEdit(ve);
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
