package unnamed;

final public class RenameRegionEdit extends MovieEdit {
	public String fileName;
	public String oldName;
	public String newName;

	/**
	 * When the names are equal, nothing is renamed and fileName stays unset.
	 */
	public RenameRegionEdit(AudioFile audioFile, String oldName,
							String newName) {
		super();
		this.oldName = oldName;
		this.newName = newName;
		if (oldName.equals(newName)) {
			return;
		} else {
			// The file name is kept, so undo and redo can find the file again in the
			// audio file table.
			this.fileName = audioFile.getFileName();
			this.applyRename(audioFile, true);
		}
	}

	final public void undo() {
		super.undo();
		this.applyRename(null, false);
	}

	private void applyRename(AudioFile audioFile, boolean forward) {
		if (audioFile == null) {
			audioFile
				= ((AudioFile)
				   ralbedor.Wavelette.audioFileTable.get(this.fileName));
		}
		final AudioRegion region;
		if (forward) {
			// Events are paused before the remove and put, and then a single renamed event is
			// fired.
			audioFile.regions.pauseEvents();
			region = (AudioRegion) audioFile.regions.remove(this.oldName);
			region.name = this.newName;
			audioFile.regions.put(this.newName, region);
			audioFile.regions.fireEvent(MonitoredChangeEvent.createRenamed(audioFile.regions, this.oldName,
                                                                                           this.newName, region, -1));
		} else {
			audioFile.regions.pauseEvents();
			region = (AudioRegion) audioFile.regions.remove(this.newName);
			region.name = this.oldName;
			audioFile.regions.put(this.oldName, region);
			audioFile.regions.fireEvent(MonitoredChangeEvent.createRenamed(audioFile.regions, this.newName,
                                                                                           this.oldName, region, -1));
		}
		// The engine is given the name the region had before this step.
		ralbedor.Wavelette.audioEngine.renameRegion(audioFile,
												  (forward
												   ? this.oldName
												   : this.newName),
												  region);
	}

	final public void redo() {
		super.redo();
		this.applyRename(null, true);
	}

	/**
	 * Drops the names and the file name once the edit is final.
	 */
	final public void applyEdit() {
		this.newName = null;
		this.oldName = null;
		this.fileName = null;
	}

	final public String getPresentationName() {
		return "Rename Region";
	}
}
