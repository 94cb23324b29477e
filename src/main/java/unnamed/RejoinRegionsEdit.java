/*
 * Merges two adjacent region instances on each selected track back into one. The constructor first
 * checks every track: the events at the selection's start and end must be neighbouring
 * RegionInstances from the same file, with no gap between the audio they play. It then records
 * child edits on its own UndoStack. These clear the end event and any fade locked to it, extend
 * the start event over the cleared span, and add a copy of the fade again. undo and redo replay
 * that stack between the same undoAll and redoAll calls on the track vector.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

import ralbedor.Wavelette;

public final class RejoinRegionsEdit extends MovieEdit {
	private final UndoStack undoManager;
	private final Vector regions;
	
	public RejoinRegionsEdit(Selection selection) throws UserError {
		regions = selection.getTracks();

		// Every change below happens between undoAll and redoAll on the selected tracks, the same
		// bracket undo and redo use.
		undoAll(regions);
		
		long start = selection.start;
		long end = selection.end;

		undoManager = new UndoStack(selection.getTracks().size() * 2);
		
		Iterator iterator = selection.iterateTracks();
		Track2 track;
		PlayListEvent startEvent2, endEvent2;
		
		RegionInstance[] oldStartEvents = new RegionInstance[selection.getTracks().size()];
		RegionInstance[] oldEndEvents = new RegionInstance[selection.getTracks().size()];
		
		try {
			for(int i = 0; i < oldStartEvents.length; i++) {
				track = (Track2) iterator.next();
				startEvent2 = track.findEventAt(start);
				endEvent2 = track.findEventAt(end);
				// The end event must directly follow the start event; anything else, or a
				// non-region event, gives UserError 68.
				if(startEvent2 == null || endEvent2 == null || startEvent2 != track.getPreviousEvent(endEvent2)) 
					throw new UserError(68);
				if(!(startEvent2 instanceof RegionInstance) || !(endEvent2 instanceof RegionInstance))
					throw new UserError(68);
				oldStartEvents[i] = (RegionInstance) startEvent2;
				oldEndEvents[i] = (RegionInstance) endEvent2;
				
				if(oldStartEvents[i].region.file != oldEndEvents[i].region.file) throw new UserError(69);
				// Offsets must match in the file and on the timeline: region starts 0 and 400 with
				// instance starts 1000 and 1400 differ by 400 each and pass.
				if(oldEndEvents[i].region.start - oldStartEvents[i].region.start !=
					oldEndEvents[i].startTime - oldStartEvents[i].startTime)
					throw new UserError(69);
			}
		} catch(UserError ue) {
			// A failed check restores the tracks and rethrows, leaving no edit behind.
			undoManager.undoAll();
			undoManager.discardAll();
			redoAll(selection.getTracks());
			throw ue;
		}
		

		iterator = selection.iterateTracks();
		Fade fade;
		for(int i = 0; i < oldEndEvents.length; i++) {
			track = (Track2) iterator.next();
			fade = null;
			// A fade is removed and added again only when it is locked to the end event.
			if(oldEndEvents[i].lockedNext) fade = (Fade) track.getNextEvent(oldEndEvents[i]);
			
			long oldEnd = oldEndEvents[i].getEnd();
			undoManager.addEdit(new ClearEditEdit(new Selection(oldEndEvents[i].startTime, oldEndEvents[i].getEnd(), track), null, -2, true));

			if(fade != null)
				undoManager.addEdit(new ClearEditEdit(new Selection(fade.startTime, fade.getEnd(), track), null, -2, true));

			// Trims the start instance by the old end minus its own end: if it ends at 1000 and
			// the end instance ends at 1500, it grows by 500.
			undoManager.addEdit(new TrimRegionEdit(null, 0, oldEnd - oldStartEvents[i].getEnd(), 
				oldStartEvents[i], track, selection.getTrackIndex(track), false, false, false));

			if(fade != null) {
				final Fade fadeCopy = fade;
				final Track2 fadeTrack = track;
				// Applies itself at construction, in the initializer block, adding a fade copy to
				// the track and the audio engine. It keeps a second copy so redo can build a fresh
				// fade.
				undoManager.addEdit(new MovieEdit() {
						public long startTime;
						public Fade redoFade;
						public Track2 editTrack;
						public int trackIndex;
						
						{
							editTrack = fadeTrack;
							Fade fade = new Fade(startTime = fadeCopy.startTime, fadeCopy, fadeTrack);
							redoFade = new Fade(startTime, fadeCopy, fadeTrack);
							fadeTrack.addEvent(fade);
							Wavelette.audioEngine.addEvent(trackIndex = Wavelette.trackList.indexOf(fadeTrack), fade);
						}
						public void undo() {
							super.undo();
							// The fade is found again by its start time, which serves as the
							// track's event key.
							Fade fade = (Fade) editTrack.removeEventAt(new Long(startTime));
							Wavelette.audioEngine.removeEvent(trackIndex, fade);
						}
						public void redo() {
							super.redo();
							Fade fade = new Fade(startTime = redoFade.startTime, redoFade, editTrack);
							editTrack.addEvent(fade);
							Wavelette.audioEngine.addEvent(trackIndex, fade);
						}
						public String getPresentationName() {
							return "Reinsert Fade Edit (Embedded)";
						}
						public void applyEdit() {
							editTrack = null;
							redoFade = null;
						}
					}
				);
			}
		}
		redoAll(regions);
	}
	
	/**
	 * The child stack is replayed inside the undoAll and redoAll bracket on the stored tracks,
	 * matching how the constructor applied it.
	 */
	public final void undo() {
		super.undo();
		undoAll(regions);
		undoManager.undoAll();
		redoAll(regions);
	}
	
	public final void redo() {
		super.redo();
		undoAll(regions);
		undoManager.redoAll();
		redoAll(regions);
	}
	
	public final String getPresentationName() {
		return "Rejoin Regions";
	}
	
	/**
	 * Commits the edit by discarding the child stack and releasing the track list.
	 */
	public final void applyEdit() {
		undoManager.discardAll();
		regions.clear();
	}
}
