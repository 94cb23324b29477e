/*
 * Keeps CD track markers in a Vector sorted by ascending startTime, with a first track that reset
 * always creates, and enforces the spacing rules a new marker must meet. Positions are multiples
 * of 588. A start must be at least 352800 after the previous start and 352800 before the next one.
 * The next track's pre-gap start (startTime minus duration) must be at least 264600 after it. At
 * most 99 tracks exist. The valid-position searches, addTrack and the index helpers all rely on
 * the sort. The list reads and writes a CDTracks JDOM element and sends changes to weakly held
 * ChangeListeners.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

public final class CDTrackList implements ViewChangeListener {
	public SessionMetadata disc = null;
	public Vector tracks;
	
	// construction and intialization
	
	public CDTrackList(SessionMetadata disc) {
		tracks = new Vector(10,10);
		this.disc = disc;
		reset();
	}
	
	/**
	 * Always leaves exactly one track, at 0 with a pre-gap of 0, so index 0 exists after any
	 * reset.
	 */
	public final void reset() {
		tracks.clear();
		fireChange(MonitoredChangeEvent.createCleared(this));
		
		TransportSession session = disc == null ? null : disc.parent;
		CdTrack cdt = new CdTrack(0L, 0L, this, session, IsrcCode.ofSession(disc));
		tracks.add(cdt);
		fireChange(MonitoredChangeEvent.createAdded(this, cdt, 0));
	}
	
	// persistence
	
	public final Element toElement() {
		// Each Track element holds a 1-based Index and a PreGap attribute, the ISRC and properties
		// as children, and the start position as its text; fromElement reads the same layout.
		Element result = new Element("CDTracks");
		
		for (int i= 0 ; i< this.tracks.size() ; i++) {
			CdTrack track = getTrack(i);
			Element trackXml = new Element("Track");
			trackXml.setAttribute("Index",String.valueOf(i+1));
			trackXml.addContent(track.source.toElement());
			trackXml.addContent(track.settings.toElement());
			trackXml.setAttribute("PreGap",String.valueOf(track.duration));
			trackXml.addContent(String.valueOf(track.startTime));
			result.addContent(trackXml);
		}
		
		return result;
	}
		
	public final void fromElement(Element elt) throws UserError {
		try {
			// Clears before the name check, so even a rejected element empties the list.
			reset();
		
			if (!elt.getName().equals("CDTracks")) {
				throw new UserError(53, "Passed non-CDTracks Element to CDTracks: " +elt.getName());
			}
	
		
			Iterator i = elt.getChildren("Track").iterator();
			Element next;
			while (i.hasNext()) {
				try {
					next = (Element) i.next();
					long preGap = next.getAttribute("PreGap") ==null? 88200 : Long.parseLong(next.getAttributeValue("PreGap"));
					long trackStart = Long.parseLong(next.getTextTrim());
		
					TrackProperties props = new TrackProperties();
					if (next.getChild("Properties") != null) {
						props.load(next.getChild("Properties"));
					}
		
					IsrcCode isrc = null;
				
					try {
						isrc = new IsrcCode(disc, next.getChildText("ISRC"));
					} catch (RuntimeException ex){};
		
		
					// A track whose start equals its pre-gap, or that starts at 0, is taken as the
					// first track, since moveFirstTrack re-adds it with a pre-gap equal to its
					// start. Example: Start 88200 with PreGap 88200 moves the first track to
					// 88200. Once the first track has moved off 0, another such entry with a
					// nonzero start fails.
					if (trackStart != preGap && trackStart != 0L) {
						addTrack(trackStart, preGap < 88200 ? 88200 : preGap, isrc,props);
					} else {
						moveFirstTrack(0L, trackStart);
						if (isrc != null) getTrack(0).source = isrc;
						getTrack(0).settings = props;
					}
				} catch (RuntimeException ex) {
					// Any runtime failure in one entry, bad numbers included, becomes a UserError,
					// and the outer handler then clears the partial load.
					throw new UserError(53, ex, "Badly Formatted data in CDTracks section");
				}
			}
			fireChange(MonitoredChangeEvent.createMultiAdded(this));
		} catch (UserError ue) {
			reset();
			throw ue;
		} catch (NumberFormatException numex) {
			reset();
			throw new UserError(53, "Mis-formatted number in CDTracks.");
		}
	}
				
	
	// information queries
	
	public final int getTrackCount() {return tracks.size();}
	public final Iterator getTrackIterator(){ return tracks.iterator(); }
	public static long getFrameRate() {return 5512;}

	/**
	 * Constructing the edit already applies it to this list; the returned Command only holds the
	 * undo and redo snapshots.
	 */
	public final Command createAutoCreateEdit(Track2 track, long startPosition, long endPosition, 
	long offset, boolean replaceExisting) {
		return new AutoCreateTracksEdit(this, replaceExisting, track, startPosition, endPosition, offset);		
	}

	// mutators
	public final void addTrack(long position, long preGap, IsrcCode isrc, TrackProperties settings) {
		if (position < 0L) throw new RuntimeException("Can't have a track in a negative position");
		if (-1 != indexOf(position)) throw new RuntimeException("Track Exists");
		if (tracks.size() >= 99) throw new RuntimeException("Too Many Tracks");
		if (!isValidPosition(position)) throw new RuntimeException("Not a valid track position");
		if (!isPositionClear(position)) throw new RuntimeException("Track is too close to an existing track");
		// With a track before, the pre-gap is raised to at least 88200, or else shrunk so it
		// starts no earlier than 264600 after that track. Example: previous at 0, position 529200
		// and pre-gap 352800 give 176400 < 264600, so the pre-gap becomes 264600. With no track
		// before, as for the first track, the pre-gap is kept as given.
		int beforeIndex = indexBefore(position);
		if (beforeIndex >= 0 && preGap < 88200) {
			preGap = 88200;
		} else if ( beforeIndex >= 0 && position - preGap < getTrack(beforeIndex).startTime + 264600L) {
			preGap = position - (getTrack(beforeIndex).startTime + 264600L);
		}
		
		int positionIndex = beforeIndex + 1;
		
		if (isrc == null) isrc = IsrcCode.ofSession(disc);
		TransportSession session = disc == null ? null : disc.parent;
		CdTrack track = new CdTrack(position, preGap, this, session, isrc);
		if (settings != null) {
			track.settings = settings;
		}
		tracks.insertElementAt(track, positionIndex);
		fireChange(MonitoredChangeEvent.createAdded(this, track, positionIndex));
	}

	public final void removeTrack(long position) {
		int index;
		// Index 0 is refused here; an unknown position reaches removeTrackAt and throws
		// NoSuchElementException.
		if ((index = indexOf(position)) == 0) {
			throw new RuntimeException("Cannot move or remove first track.");
		}
		
		removeTrackAt(position);
	}

	private void removeTrackAt(long position) {
		int fixedIndex = indexOf(position);
		if (fixedIndex == -1) {
			throw new NoSuchElementException();
		}
		CdTrack removed = (CdTrack) tracks.remove(fixedIndex);
		CdTrack replacement = null;
		if (fixedIndex < tracks.size()) {
			replacement = getTrack(fixedIndex);
		}
		fireChange(MonitoredChangeEvent.createRemoved(this, removed, replacement, fixedIndex));
	}
	
	public final boolean isFirstTrack(CdTrack track) {
		return tracks.get(0).equals(track);
	}
		
	/**
	 * The track is removed and re-added with a pre gap equal to newPosition, so newPosition must
	 * be a multiple of 588 and clear of other tracks. Those checks run only after the removal; if
	 * one fails, the track is put back at index 0 and the exception is passed on.
	 */
	public final void moveFirstTrack(long oldPosition, long newPosition) {
		if (oldPosition == newPosition) return;
		
		int existingTrackIndex = indexOf(oldPosition);
		if (existingTrackIndex != 0) {
			throw new RuntimeException("Invalid attempt to move first track.");
		}

		if (indexOf(newPosition) != -1) {
			throw new RuntimeException("Track Exists");
		}

		CdTrack replacement = null;
		CdTrack track = (CdTrack) tracks.remove(existingTrackIndex);
		if (existingTrackIndex < tracks.size()) {
			replacement = getTrack(existingTrackIndex);
		}
		fireChange(MonitoredChangeEvent.createRemoved(this, track, replacement, existingTrackIndex));
		try {
			// Passing newPosition as the pre-gap makes the first track's pre-gap reach back to 0.
			// When no remaining track precedes newPosition, addTrack keeps that pre-gap unchanged.
			addTrack(newPosition, newPosition, track.source, track.settings);
		} catch (RuntimeException ex) {
			tracks.insertElementAt(track, existingTrackIndex);
			fireChange(MonitoredChangeEvent.createAdded(this, track, existingTrackIndex));
			throw ex;
		}
	}
	
	/**
	 * Tests whether or not the proposed location
	 * is too close to an existing track location.
	 */
	public final boolean isPositionClear(long absPosition) {
		// Looks only at tracks strictly before and strictly after; a track exactly at absPosition
		// is caught by indexOf in addTrack. Example: with only a track at 0, 352800 is clear and
		// 352212 is not.
		CdTrack toCheck = findTrackBefore(absPosition);
		if (toCheck != null) {
			if (absPosition - toCheck.startTime < 352800) {
				return false;
			}
		}
		toCheck = findTrackStartingAfter(absPosition);
		if (toCheck != null) {
			if (toCheck.startTime - toCheck.duration - absPosition < 264600) {
				return false;
			}
			if (toCheck.startTime - absPosition < 352800) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This method decides if a new track can be added to the list,
	 * as the list can have a maximum size.
	 * @return true if the track can be added, false otherwise.
	 */
	public final boolean canAddTrack() {
		return tracks.size() < 99 ? true : false;
	}

	private boolean isValidPosition(long absPosition) {
		return absPosition % 588 == 0 
		&& isPositionClear(absPosition) ? true : false;
	}
	
	/**
	 * Converts the newPreGap parameter into a value
	 * acceptable for snapping the pre gap of the "anchored"
	 * track to that value.
	 * @param anchored the track whose pre gap changes.
	 * @param newPreGap the potential new pre gap of the track.
	 * @return a pre gap aligned with the CD frame boundary
	 * that does not leave the track too close to the
	 * preceding track, or the start of the first track.
	 */
	public final long snapPreGap(CdTrack anchored, long newPreGap) {
		if (anchored.startTime <= getTrack(0).startTime) {
			return anchored.startTime;
		}
		// Rounds to the nearest multiple of 588, halves up: 100000 becomes 588*170 = 99960.
		long result = 588 * ((newPreGap + 294) / 588);
		if (result < 88200) result = 88200;
		
		CdTrack anchor = getTrack(indexBefore(anchored.startTime));
		if (anchored.startTime - result < anchor.startTime + 264600) {
			result = anchored.startTime - (anchor.startTime + 264600);
		}
		return result;
	}

	/**
	 * Finds the existing track whose start position is
	 * nearest to absPosition.
	 * @return null if absPosition is negative, otherwise
	 * the nearest track. Throws if the list is empty.
	 */
	public final CdTrack getNearestTrack(long absPosition) {
		if (absPosition < 0) return null;
		
		// beforeIndex is the last track at or before absPosition, and afterIndex the first at or
		// after, so an exact match sets both to the same track; ties go to the earlier track.
		int beforeIndex = indexNear(absPosition);
		int afterIndex;

		if ((afterIndex = indexAtOrAfter(absPosition)) == -1 && beforeIndex != -1) {
			return getTrack(beforeIndex);
		} else if (afterIndex != -1 && beforeIndex == -1) {
			return getTrack(afterIndex);
		} else if(afterIndex == -1 && beforeIndex == -1) {
			throw new RuntimeException("Empty CD Track List");
		}
	
		if (getTrack(afterIndex).startTime - absPosition 
		< absPosition - getTrack(beforeIndex).startTime) {
			return getTrack(afterIndex);
		} else {
			return getTrack(beforeIndex);
		}
	}

	/**
	 * Returns the nearest valid
	 * CD frame position for a track marker.
	 */
	public final long getNearestMarker(long absPosition) {
		if (absPosition < 0) absPosition = 0L;
		// Works from the multiple of 588 at or below absPosition. A -1 from
		// previousValidFramePosition means nothing valid lies below, so the next position wins; a
		// tie goes to the earlier one. Example: 1000 is checked from 588.
		long suspect = (absPosition / 588) * 588;
		long next = nextValidFramePosition(suspect);
		long prev = previousValidFramePosition(suspect);
		if (prev == -1) return next;
		return next - suspect < suspect - prev ? next : prev;
	}

	// nearest marker to whereToFind as if the track at aroundTrackPosition were removed
	public final long getMarkerAfterShift(long whereToFind, long aroundTrackPosition) {
		if (!hasTrackAt(aroundTrackPosition)) return getNearestMarker(whereToFind);

		// The copy has no listeners, so building and trimming it notifies no one. removeTrackAt,
		// unlike removeTrack, also removes index 0.
		CDTrackList clone = new CDTrackList(null);
		clone.moveFirstTrack(0, getTrack(0).startTime);
		for (int i = 1 ; i< tracks.size() ; i++) {
			CdTrack track = getTrack(i);
			clone.addTrack(track.startTime, track.duration, null, null);
		}
		clone.removeTrackAt(aroundTrackPosition);
		return clone.getNearestMarker(whereToFind);
	}

	public final boolean hasTrackAt(long absPosition) {
		if (-1 != indexOf(absPosition)) return true;
		return false;
	}

	public final long nextValidFramePosition(long position) {
		// Rounds up to a multiple of 588 unless the remainder is 10 or less: 600 becomes 1176, but
		// 598 becomes 588. It then jumps past any track too close before or after and searches
		// again, so the result only grows. Example: with only a track at 0, 100000 rounds to
		// 100548, is within 352800 of 0, and restarts from 352800, which is returned.
		position = (position + 577)/ 588 * 588;
		CdTrack nearest = findTrackNear(position);
		if (nearest != null && nearest.startTime + 352800 > position) {
			return nextValidFramePosition(nearest.startTime + 352800);
		}
		nearest = findTrackAfter(position);
		if (nearest != null) {
			if (nearest.startTime - nearest.duration - position < 264600) {
				return nextValidFramePosition(nearest.startTime + 264600);
			}
			if (nearest.startTime - position< 352800) {
				return nextValidFramePosition(nearest.startTime + 352800);
			}
		}
		return position;
	}
	
	public final long previousValidFramePosition(long position) {
		// Returns -1 once the search falls below 0, which callers read as no valid position. The
		// position is floored to a multiple of 588. While it is too close to the next track, that
		// track's pre-gap, or the track at or before it, it drops to the spacing limit below that
		// track and searches again. Example: with only a track at 0, 100000 floors to 99960 and
		// drops to -352800, giving -1.
		if (position < 0L) return -1L;
		position = (position / 588) * 588;
		CdTrack nearest = findTrackAfter(position);
		if (nearest != null) {
			if (nearest.startTime - 352800 < position) {
				return previousValidFramePosition(nearest.startTime - 352800);
			}
			if (nearest.startTime - nearest.duration - 264600 < position) {
				return previousValidFramePosition(nearest.startTime - nearest.duration - 264600);
			}
		}
		nearest = findTrackNear(position);
		if (nearest != null) {
			if (nearest.startTime + 352800 > position) {
				return previousValidFramePosition(nearest.startTime - 352800);
			}
		}
		return position;
	}
	
	public final CdTrack getTrack(int index) {
		return (CdTrack) tracks.get(index);
	}

	public final CdTrack findTrackAt(long absPosition) {
		int index = indexOf(absPosition);
		if (index == -1) return null;
		return (CdTrack) tracks.get(index);
	}

	private CdTrack findTrackNear(long absPosition) {
		int index = indexNear(absPosition);
		if (index == -1) return null;
		return getTrack(index);
	}
	
	private int indexNear(long absPosition) {
		
		int index;
		if ((index = indexOf(absPosition)) != -1) return index;
		
		return indexBefore(absPosition);
	}
	
	private CdTrack findTrackBefore(long absPosition) {
		int index = indexBefore(absPosition);
		if (index == -1) return null;
		return getTrack(index);
	}
	
	/**
	 * These index helpers scan linearly and rely on the sort; this one gives the last track
	 * starting strictly before absPosition, or -1.
	 */
	private int indexBefore(long absPosition) {
		
		if (tracks.size() == 0) return -1;
		
		for (int i = 0 ;i < tracks.size() ; i++) {
			if (getTrack(i).startTime >= absPosition) {
				return i-1;
			}
		}
		return tracks.size() -1;
	}

	private CdTrack findTrackAfter(long absPosition) {
		int index = indexAtOrAfter(absPosition);
		if (index == -1) return null;
		return getTrack(index);
	}
	
	private int indexAtOrAfter(long absPosition) {
		
		int index;
		if ((index = indexOf(absPosition)) != -1) return index;
		
		return indexStartingAfter(absPosition);
		
	}
	
	public final CdTrack findTrackStartingAfter(long absPosition) {
		int index = indexStartingAfter(absPosition);
		if (index == -1) return null;
		return getTrack(index);
	}

	private int indexStartingAfter(long absPosition) {
		if (tracks.size() == 0) return -1;
		
		for (int i = 0 ;i < tracks.size() ; i++) {
			if (getTrack(i).startTime > absPosition) {
				return i;
			}
		}
		return -1;
	}
	
	private int indexOf(long absPosition) {

		for (int i = 0 ;i < tracks.size() ; i++) {
			long trackPosition;
			if ((trackPosition = getTrack(i).startTime) > absPosition) {
				return -1;
			}
			if (trackPosition == absPosition) {
				return i;
			}
		}
		return -1;
	}
	
	// ViewChangeListener interface:
	
	public WeakHashMap listeners = new WeakHashMap();
	public boolean eventsEnabled = true;
	
	/**
	 * listeners is a WeakHashMap keyed by listener, so a listener held nowhere else can be
	 * collected and stop getting events.
	 */
	final public void addChangeListener(ChangeListener l) {
		listeners.put(l, null);
	}
	
	final public void stateChanged(ChangeEvent e) {
		// Forwards changes from watched objects as derived events of this list.
		fireChange(MonitoredChangeEvent.createDerived(e, this));
	}
	
	public final void fireChange(MonitoredChangeEvent evt) {
		if (!eventsEnabled) return;
		// Iterates over a copy of the keys so listeners may be added during dispatch; each entry
		// is cleared once notified.
		Object[] copy = listeners.keySet().toArray();						
		for (int i = 0 ; i< copy.length ; i++) {
			if (copy[i] != null) {
				((ChangeListener)copy[i]).stateChanged(evt);
				copy[i] = null;
			}
		}
	}

	private void suspendEvents() {
		eventsEnabled = false;
	}	
	
	private void resumeEvents() {			
		eventsEnabled = true;
		// One unknown-change event stands for every change made while events were off.
		fireChange(MonitoredChangeEvent.createUnknown(this));
	}
	
	// diagnostics
	
	public final String toString() {
		String result = "CD Tracks: \n";
		for (int i = 0 ; i< tracks.size() ; i++) {
			result += "\t[" +i+ "]\t:" +((CdTrack)tracks.get(i)).startTime+ "\n";
		}
		return result;
	}

	// builds an undoable edit moving every marker at or after startPosition by shiftAmount
	public final MovieEdit shiftMarkers(LocationManager queue, long startPosition,
			long shiftAmount, boolean forward) {

		// Starting at 1 or later keeps a first track at 0 out of the shift.
		if (startPosition < 1) startPosition = 1;
		int shiftIndex = indexAtOrAfter(startPosition);
		if (shiftIndex == -1) return null;

		suspendEvents();

		UndoStack stack = new UndoStack();
		
		if (forward) {
			CdTrack next;	
			long shifted;
			// Forward shifts queue edits from the last track back to shiftIndex. Each new start is
			// the nearest multiple of 588, halves up: 352800 shifted by 1000 is 353800, which
			// rounds to 353976.
			int i = tracks.size() - 1;
			for (;i>=shiftIndex;i--) {
				next = (CdTrack)tracks.get(i);
				
				shifted = next.startTime + shiftAmount + 294;
				shifted = (shifted / 588) * 588;
				if (shifted != next.startTime) {
					stack.addEdit(new CdTrackEdit(queue, next.startTime, shifted));
				}
			}
		} else {
			Vector forShift = new Vector();
			for (int i = shiftIndex ; i< tracks.size() ; i++) {
				forShift.add(tracks.get(i));
			}
			for (int i = 0 ; i< forShift.size() ; i++) {
				CdTrack track = (CdTrack)forShift.get(i);
				// Backward shifts clamp the target to startPosition. They then step shifted up by
				// 588 until the nearest marker, found as if this track were absent, is no earlier
				// than the target.
				long shifted = track.startTime - shiftAmount;
				if (shifted < startPosition) {
					shifted = startPosition;
				}
				long nearest;
				long target = shifted;
				for ( ; (nearest = getMarkerAfterShift(shifted, track.startTime)) < target ; shifted += 588) {
					System.out.println(shifted + " : " + nearest + " : " + track.startTime);
				}
				shifted = nearest;
				if (shifted != track.startTime) {
					stack.addEdit(new CdTrackEdit(queue, track.startTime, shifted));
				}
			}
		}
		
		resumeEvents();
		
		if (stack.size() == 0) return null;

		return new TrackEdit(queue.owner, stack, "Shift CD Track Markers");		
	}
}
