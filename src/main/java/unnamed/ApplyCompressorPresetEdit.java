/*
 * Records and applies a compressor preset change as one undoable edit. The constructor works out
 * the old and new preset indexes from the change event, then sets every effect parameter to the
 * preset's values, collecting those parameter edits in a private UndoStack. Undo and redo replay
 * that stack and restore the matching preset index. Each of these steps runs with the panel's
 * updating flag set.
 */
package unnamed;

import ralbedor.plugins.Compressor;

public final class ApplyCompressorPresetEdit extends MovieEdit {

    private final ParameterChangeEvent event;

    private final Compressor.CompressorPanel compressor;

    public int oldIndex;

    public int newIndex;

    public UndoStack snapshot;

    public ApplyCompressorPresetEdit(Compressor.CompressorPanel panel,
            ParameterChangeEvent event) {
        this.compressor = panel;
        this.event = event;
        // The event carries the preset's new value and the delta, so the old index is new minus
        // change; for example, a new index of 3 with a change of 2 gives an old index of 1.
        this.oldIndex = event.source.asInt(0) - (int) event.change;
        this.newIndex = event.source.asInt(0);
        this.snapshot = new UndoStack();
        compressor.updating = true;
        int index = compressor.preset.asInt(0);
        double[] presetValues;
        // A null preset row leaves the snapshot empty, so undo and redo then only move the preset
        // index. The row needs at least as many values as the effect has parameters.
        if ((presetValues = Compressor.presetValues[index]) != null) {
            for (int i = 0; i < compressor.effect.getParameters().size(); i++) {
                snapshot.addEdit(compressor.effect.getParameter(i).createEdit(
                        presetValues[i]));
            }
        }
        compressor.updating = false;
    }

    public final void undo() {
        super.undo();
        compressor.updating = true;
        // Undo restores the parameters before the index, and redo sets the index before the
        // parameters, so the two run in mirrored order.
        snapshot.undoAll();
        compressor.preset.setIndex(oldIndex);
        compressor.updating = false;
    }

    public final void redo() {
        super.redo();
        compressor.updating = true;
        compressor.preset.setIndex(newIndex);
        snapshot.redoAll();
        compressor.updating = false;
    }

    public final String getPresentationName() {
        return "Apply Compressor Preset";
    }

    public final void applyEdit() {
        this.snapshot.discardAll();
    }
}
