/*
 * An undoable edit that moves one track to a new position, both in the audio engine and in the
 * global track list, and keeps effect outputs in step. The constructor performs the move at once
 * between suspend and resume of the given TrackList. It then records every effect's output-index
 * edit in an UndoStack. Undo reverts those edits and moves the track back; redo moves it again and
 * reapplies them. applyEdit discards the recorded edits and drops the list reference.
 */
package unnamed;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class ReorderTracksEdit extends MovieEdit
{

    private int fromIndex; // original index of track
    private int toIndex; // index of track after move
    private UndoStack outputs; // edits to keep track destinations up-to-date
    private TrackList tracks;

    public ReorderTracksEdit(TrackList tracks, int fromIndex, int toIndex, boolean isUndoEvent)
    {
        super();

        this.fromIndex = fromIndex;
        this.tracks = tracks;

        // Only top-level edits are accepted; a false flag throws.
        if (!isUndoEvent) {
            throw new RuntimeException("Reordering tracks must always be top-level");
        }

        this.toIndex = toIndex;
        // toIndex names a slot before removal, so a downward move shifts it by one. For example,
        // moving index 1 to 4 in five tracks stores 3, and the track lands just before the one
        // that was at index 4.
        if (toIndex > fromIndex) {
            this.toIndex--;
        }

        // Update the outputs of every track's effects.
        for (int i = 0; i < Wavelette.trackList.size(); i++) {
            Track2 track = Wavelette.trackList.trackAt(i);
            for (int j = 0; j < track.effects.size(); j++) {
                Effect e = track.getEffect(j);
                e.updateOutput();
            }
        }

        tracks.suspend();

        moveTrack(fromIndex, this.toIndex);

        // Record the output index edits for every effect.
        outputs = new UndoStack();
        for (int i = 0; i < Wavelette.trackList.size(); i++) {
            Track2 track = Wavelette.trackList.trackAt(i);
            for (int j = 0; j < track.effects.size(); j++) {
                Effect e = track.getEffect(j);
                outputs.addEditIfNotNull(e.updateOutputIndexEdit());
            }
        }

        tracks.resume();
    }

    public final void undo()
    {
        super.undo();

        tracks.suspend();

        // Undo runs in the reverse order of redo: the output edits are undone before the track
        // moves back.
        outputs.undoAll();
        moveTrack(toIndex, fromIndex);

        tracks.resume();
    }

    public final void redo()
    {
        super.redo();
        tracks.suspend();
        moveTrack(fromIndex, toIndex);
        outputs.redoAll();
        tracks.resume();
    }

    private static void moveTrack(int fromIndex, int toIndex)
    {

        Wavelette.suspendAudioEngine();
        Wavelette.audioEngine.moveTrack(fromIndex, toIndex);

        // TrackList change
        Wavelette.trackList.disableEvents();
        Object source = Wavelette.trackList.remove(fromIndex);
        Object after;
        // after is the track that now fills the vacated index, or null when the moved track was
        // last; both go into the reordered event.
        if ((fromIndex) < (Wavelette.trackList.size())) {
            after = Wavelette.trackList.get(fromIndex);
        } else {
            after = null;
        }
        Wavelette.trackList.add(toIndex, source);
        Wavelette.trackList.enableAndFire(MonitoredChangeEvent.createReordered(Wavelette.trackList, after, source, fromIndex, toIndex));

        // Resume.
        Wavelette.resumeAudioEngine();
    }

    public final String getPresentationName()
    {
        return "Reorder Tracks";
    }

    public final void applyEdit()
    {
        outputs.discardAll();
        tracks = null;
    }
}
