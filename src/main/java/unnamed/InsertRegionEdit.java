/*
 * Inserts an audio region into a voice as an undoable edit, together with an inner edit that
 * either makes CD tracks or clears the target span. Redo finds the region again by file name and
 * region name, and undo finds the placed instance by its position. The static builder groups
 * several such inserts, plus optional CD-track and time-shift edits, into one TrackEdit. applyEdit
 * drops the references, so undo and redo are not expected after it.
 */
package unnamed;

import ralbedor.Wavelette;

public final class InsertRegionEdit extends MovieEdit {

    private MovieEdit innerEdit;

    private String fileName;

    private String regionName;

    private int trackIndex;

    private long position;

    private Track2 voice;

    private MovieEdit sessionEndEdit = null;

    private boolean automated;

    /**
     * Builds one edit inserting regions[i] into voiceList[i] and trackIndices[i]. Entries past the
     * shortest array are ignored; any empty array returns null.
     */
    public static MovieEdit insertRegions(MenuFactory factory,
            AudioRegion[] regions, Track2[] voiceList, int[] trackIndices,
            long location, boolean createCdTracks, boolean sequential,
            boolean shiftRegions, boolean createGroup) {
        int min;
        if ((min = Math.min(Math.min(regions.length, voiceList.length),
                trackIndices.length)) == 0) {
            return null;
        }
        UndoStack undoStack = new UndoStack();
        // Each region is first placed at time 0 on its own throwaway voice. These voices are
        // emptied again at the end, after all the real edits have been created.
        Track2[] voices = new Track2[min];
        for (int i = 0; i < min; i++) {
            voices[i] = new Track2("Dummy Voice for IR",
                    Track2.NOT_SET);
            voices[i].addRegion(regions[i], 0, false, false, false);
        }

        // The longest region sets the span used for CD tracks and shifting. For example, lengths
        // of 100 and 250 give 250.
        long length = 0;
        for (int i = 0; i < min; i++) {
            length = Math.max(length, regions[i].getLength());
        }
        if (createCdTracks) {
            // A sequential insert makes one CdTrackEdit with no voice, on the first voice's
            // project. Otherwise each voice gets its own CdTrackEdit at the same location.
            if (sequential) {
                undoStack.addEdit(new CdTrackEdit(factory,
                        1,
                        null, voiceList[0].session.project, location, length,
                        false, false));
            } else {
                for (int i = 0; i < min; i++) {
                    undoStack.addEdit(new CdTrackEdit(
                            factory,
                            1,
                            voiceList[i],
                            voiceList[i].session.project,
                            location, length, false, false));
                }
            }

            // Shifting is only considered when CD tracks are being created, and a null result from
            // shiftTimes adds nothing.
            if (shiftRegions) {
                undoStack
                        .addEditIfNotNull(LocationManager.instance.shiftTimes(
                                factory, location, length, true));
            }

        }
        for (int i = 0; i < min; i++) {
            // The per-region edits are built with every option off, because CD tracks were already
            // handled above for the whole group.
            undoStack.addEdit(new InsertRegionEdit(factory, regions[i],
                    voiceList[i], trackIndices[i], location, false, false, false,
                    false));
        }
        for (int i = 0; i < min; i++) {
            voices[i].removeEvent(voices[i].getFirstEvent());
        }
        // When createGroup is set, the first voice's project is passed to TrackEdit; otherwise
        // null is passed.
        return new TrackEdit(createGroup ? voiceList[0].session.project
                : null, undoStack, "Multiple-Region Insert");
    }

    public InsertRegionEdit(MenuFactory factory, AudioRegion region,
            Track2 voice, int trackIndex, long position,
            boolean createCdTracks, boolean includeVoice, boolean shiftRegions,
            boolean includeTracks) {
        // Only voices at level 0 can receive regions; any other level throws at once.
        if (voice.level != 0) {
            throw new RuntimeException(
                    "Attempt to place region in non-level 0 voice.");
        }
        this.automated = includeTracks;

        this.position = position;
        this.regionName = region.name;
        this.fileName = region.file.getFileName();
        this.trackIndex = trackIndex;
        this.voice = voice;
        Track2 virtual = new Track2("Dummy Voice for IR", Track2.NOT_SET);
        // With includeTracks, the construction is wrapped between undoOne and redoOne on this
        // voice, the same bracket that undo and redo use when automated is set.
        if (includeTracks) {
            undoOne(this.voice);
        }

        RegionInstance au = virtual.addRegion(region, 0, false, false, false);

        // The inner edit is created before the region is placed. A CdTrackEdit gets a null voice
        // when includeVoice is set. A ClearEditEdit covers position to position plus length, for
        // example 1000 to 1500 for a length of 500, and is given -1 for a real track index or -2
        // for none.
        if (createCdTracks) {
            innerEdit = new CdTrackEdit(
                    factory,
                    1,
                    includeVoice ? null : this.voice, this.voice.session.project, position, region.getLength(), shiftRegions, false);
        } else {
            innerEdit = new ClearEditEdit(
                    new Selection(position,
                            position + region.getLength(), voice), null,  trackIndex >= 0 ? -1
                            : -2, true);
        }

        RegionInstance au2 = voice.addRegion(region, position, false, false, false);

        // A negative trackIndex keeps the region out of the audio engine, and undo and redo follow
        // the same rule.
        if (trackIndex >= 0) {
            Wavelette.audioEngine.addEvent(trackIndex, au2);
        }
        if (includeTracks) {
            this.sessionEndEdit = Wavelette.session.computeSessionEndEdit();
        }
        virtual.removeEvent(au);
        if (includeTracks) {
            redoOne(this.voice);
        }
    }

    /**
     * Undo reverses redo's order: session end, then the region, then the inner edit. It relies on
     * the placed instance still starting exactly at position.
     */
    public final void undo() {
        super.undo();
        if (sessionEndEdit != null) {
            sessionEndEdit.undo();
        }
        if (automated) {
            undoOne(voice);
        }
        RegionInstance au = (RegionInstance) voice.getEventAt(position);
        voice.removeEvent(au);
        if (trackIndex >= 0) {
            Wavelette.audioEngine.removeEvent(trackIndex, au);
        }
        innerEdit.undo();
        if (automated) {
            redoOne(voice);
        }
    }

    public final void redo() {
        super.redo();
        innerEdit.redo();
        if (automated) {
            undoOne(voice);
        }
        // The region is looked up again by its file name and region name in the global tables, so
        // both must still be registered when redo runs.
        AudioFile audioFile = (AudioFile) Wavelette.audioFileTable.get(
                fileName);
        AudioRegion region = (AudioRegion) audioFile.regions
                .get(regionName);
        RegionInstance au = voice.addRegion(region, position, false, false, false);
        if (trackIndex >= 0) {
            Wavelette.audioEngine.addEvent(trackIndex, au);
        }
        if (sessionEndEdit != null) {
            sessionEndEdit.redo();
        }
        if (automated) {
            redoOne(voice);
        }
    }

    public final String getPresentationName() {
        return "Insert Region";
    }

    /**
     * After this, voice and the names are null, so undo or redo would fail.
     */
    public final void applyEdit() {
        innerEdit.applyEdit();
        if (sessionEndEdit != null) {
            sessionEndEdit.applyEdit();
        }
        regionName = null;
        fileName = null;
        voice = null;
    }
}
