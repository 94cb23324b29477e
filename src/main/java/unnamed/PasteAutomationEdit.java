package unnamed;

import ralbedor.Wavelette;

/**
 * Undoable paste of a copy/paste buffer's automation onto a track over start..end: the automation
 * of the effect at index mode, or of every effect with mode -1. Undo puts back what was there.
 */
public final class PasteAutomationEdit extends MovieEdit {
	private final AutomationBuffer pasted = new AutomationBuffer(), replaced = new AutomationBuffer();
	private final Track2 track;
	private final long start, end;
	private final int mode;

	public PasteAutomationEdit(AutomationBuffer source, Track2 track, long start, long end, int mode) {
		this.track = track;
		this.start = start;
		this.end = end;
		this.mode = mode;
		// Copied, so a later copy into the same buffer leaves redo unchanged.
		pasted.copyFrom(source);
		replaced.captureData(track, start, end, mode, false, true);
		pasted.restoreData(track, start, end, mode, true, Wavelette.audioEngine);
	}

	public final void undo() {
		super.undo();
		replaced.restoreData(track, start, end, mode, true, Wavelette.audioEngine);
	}

	public final void redo() {
		super.redo();
		pasted.restoreData(track, start, end, mode, true, Wavelette.audioEngine);
	}

	public final String getPresentationName() {
		return "Paste Automation (Embedded)";
	}
}
