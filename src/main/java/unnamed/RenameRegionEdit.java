package unnamed;

final public class RenameRegionEdit extends MovieEdit {
	public String regionKey;
	public String oldName;
	public String newName;

	/**
	 * When the names are equal, nothing is renamed and regionKey stays unset.
	 */
	public RenameRegionEdit(AudioFile audiofile, String oldName,
							String newName) {
		super();
		this.oldName = oldName;
		this.newName = newName;
		if (oldName.equals(newName)) {
			return;
		} else {
			// The file name is kept as the key, so undo and redo can find the file again in the
			// audio file table.
			this.regionKey = audiofile.getFileName();
			this.applyRename(audiofile, true);
		}
	}

	final public void undo() {
		super.undo();
		this.applyRename(null, false);
	}

	private void applyRename(AudioFile audiofile, boolean forward) {
		if (audiofile == null) {
			audiofile
				= ((AudioFile)
				   ralbedor.Wavelette.audioFileTable.get(this.regionKey));
		}
		final AudioRegion audioregion;
		if (forward) {
			// Events are paused before the remove and put, and then a single renamed event is
			// fired.
			audiofile.regions.pauseEvents();
			audioregion = (AudioRegion) audiofile.regions.remove(this.oldName);
			audioregion.name = this.newName;
			audiofile.regions.put(this.newName, audioregion);
			audiofile.regions.fireEvent(MonitoredChangeEvent.createRenamed(audiofile.regions, this.oldName,
                                                                                           this.newName, audioregion, -1));
		} else {
			audiofile.regions.pauseEvents();
			audioregion = (AudioRegion) audiofile.regions.remove(this.newName);
			audioregion.name = this.oldName;
			audiofile.regions.put(this.oldName, audioregion);
			audiofile.regions.fireEvent(MonitoredChangeEvent.createRenamed(audiofile.regions, this.newName,
                                                                                           this.oldName, audioregion, -1));
		}
		// The engine is given the name the region had before this step.
		ralbedor.Wavelette.audioEngine.renameRegion(audiofile,
												  (forward
												   ? this.oldName
												   : this.newName),
												  audioregion);
	}

	final public void redo() {
		super.redo();
		this.applyRename(null, true);
	}

	/**
	 * Drops the names and the key once the edit is final.
	 */
	final public void applyEdit() {
		this.newName = null;
		this.oldName = null;
		this.regionKey = null;
	}

	final public String getPresentationName() {
		return "Rename Region";
	}
}
