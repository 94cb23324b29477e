package unnamed;

/**
 * An undoable and redoable 'Copy Single' operation.
 */
public final class CopySingleEmbeddedEdit extends MovieEdit {

    /**
     * Modes -1 and -2 copy playlist data into targetBuffer. Every mode except -2 snapshots and
     * recaptures targetEditor, so -1 does both.
     */
    public Track2           targetBuffer;
    public AutomationBuffer targetEditor;
    public Track2           undoBuffer = new Track2("Old Buffer for Undoing CopySingle", Track2.TWO_VALUE);
    public Track2           copyBuffer = new Track2("Copy of new Buffer", Track2.TWO_VALUE);

    public AutomationBuffer undoSnapshot = new AutomationBuffer(), redoSnapshot = new AutomationBuffer();

    // The copy operations we are composed of
    public final CopyPlaylistDataEdit copyEdit, sourceCopyEdit, restoreCopyEdit;

    public int mode;

    public CopySingleEmbeddedEdit(MoveEdit moveEdit, long start, long end, Track2 sourceTrack, int channel, Track2 targetBuffer_, AutomationBuffer targetEditor_, int mode_) {
	targetBuffer = targetBuffer_;
	targetEditor = targetEditor_;
	mode         = mode_;

	// The copy into undoBuffer is built before targetBuffer is cleared. The source copy and
	// copyBuffer capture exist only for level-0 source tracks.
	if(mode == -1 || mode == -2) {
	    copyEdit = new CopyPlaylistDataEdit(targetBuffer, -1, undoBuffer, -1, 0, 0, 0);
	    targetBuffer.clearEvents();
	    if(sourceTrack.level == 0) {
	        sourceCopyEdit = new CopyPlaylistDataEdit(sourceTrack, channel, targetBuffer, -1, start, end, 0);
	        restoreCopyEdit = new CopyPlaylistDataEdit(targetBuffer, -1, copyBuffer, -1, 0, 0, 0);
	    }
	    else {
	        sourceCopyEdit = restoreCopyEdit = null;
	    }
	}
	else {
	    sourceCopyEdit  = restoreCopyEdit = copyEdit = null;
	}
	if(mode != -2) {
	    undoSnapshot.copyFrom(targetEditor);
	    targetEditor.clear();
	    targetEditor.captureData(sourceTrack, start, end, mode, true, true);
	    redoSnapshot.copyFrom(targetEditor);
	}
    }

    public final void undo() {
	super.undo();
	// Steps run in the reverse order of redo: restoreCopyEdit, sourceCopyEdit, then clear and
	// copyEdit.
	if(mode == -1 || mode == -2) {
	    // Restore original bytes
	    if(restoreCopyEdit  != null) { restoreCopyEdit.undo(); }
	    if(sourceCopyEdit   != null) {  sourceCopyEdit.undo(); }

	    // Restore data we replaced in targetBuffer
	    targetBuffer.clearEvents();
	    copyEdit.undo();
	}
	if(mode != -2) {
	    // Restore the editor state from before the edit
	    targetEditor.clear();
	    targetEditor.copyFrom(undoSnapshot);
	}
    }
    public final void redo() {
	super.redo();
	// Mirrors undo in reverse order. The old buffer is grabbed before the clear wipes it.
	if(mode == -1 || mode == -2) {
	    // Grab whatever data we replaced in targetBuffer
	    copyEdit.redo();

	    // Replace it with the data from sourceTrack
	    targetBuffer.clearEvents();
	    if(sourceCopyEdit  != null) { sourceCopyEdit.redo(); }
	    if(restoreCopyEdit != null) { restoreCopyEdit.redo(); }
	}
	if(mode != -2) {
	    // Restore the editor state from after the edit
	    targetEditor.clear();
	    targetEditor.copyFrom(redoSnapshot);
	}
    }

    /**
     * Afterwards the buffers and snapshots are null, so undo and redo must not be called again.
     */
    public final void applyEdit() {
	// Dispose of our data, this edit will no longer be performed.
	copyBuffer.clearEvents(); undoBuffer.clearEvents();
	copyBuffer = undoBuffer    = null;
	redoSnapshot.clear();
	undoSnapshot.clear();
	undoSnapshot = redoSnapshot = null;

	if(mode == -1 || mode == -2) {
	    copyEdit.applyEdit();
	    if( sourceCopyEdit !=  null) {  sourceCopyEdit.applyEdit(); }
	    if(restoreCopyEdit != null) { restoreCopyEdit.applyEdit(); }

	    targetBuffer = null;
	}
    }
    public final String getPresentationName() { return "Copy Single (Embedded)"; }
}
