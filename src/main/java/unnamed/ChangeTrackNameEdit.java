/*
 * Renames a track as an undoable edit. The constructor applies the rename at once unless the name
 * is unchanged, and undo and redo apply it in opposite directions. Every rename goes through the
 * one helper, which updates the shared track list, fires a rename event and tells the audio
 * engine.
 */
package unnamed;

import ralbedor.Wavelette;

public final class ChangeTrackNameEdit extends MovieEdit {

    private String oldName;

    private String newName;

    public ChangeTrackNameEdit(Track2 track, String newName) {
        System.out.println("new ChangeTrackName!! (" + newName + ","
                + Wavelette.trackList.findTrack(track.name) + ")");
        System.out.println(Wavelette.trackList);
        System.out.println(track);
        this.oldName = track.name;
        this.newName = newName;
        // When the names match, nothing is applied now. Undo and redo would then rename the track
        // to the same name.
        if (oldName.equals(newName)) {
            return;
        }
        applyName(oldName, newName);
    }

    public final void undo() {
        super.undo();
        applyName(newName, oldName);
    }

    public final void redo() {
        super.redo();
        applyName(oldName, newName);
    }

    /**
     * The track is found by its current name, so undo must pass newName as the name to look up.
     * The index found here is used for the event and for the engine call alike.
     */
    private static void applyName(String oldName, String newName) {
        int index = Wavelette.trackList.indexOfTrack(oldName);
        Track2 track = (Track2) Wavelette.trackList.get(index);
        track.setName(newName);
        Wavelette.trackList
                .fireChange(MonitoredChangeEvent.createRenamed(
                		Wavelette.trackList,oldName, newName, track, index));
        Wavelette.audioEngine.renameTrack(index, oldName,
                newName);
    }

    public final String getPresentationName() {
        return "Change Track Name";
    }

    public final void applyEdit() {
        oldName = null;
        newName = null;
    }
}
