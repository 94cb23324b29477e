/*
 * Copies playlist events, which are region instances and fades, from one level-0 track onto
 * another as an undoable edit. When the channel is zero or more, the copies are also registered
 * with the shared audio engine. The constructor picks a mode from the three times. If all three
 * are zero, it clears the target and copies the whole source. If the start equals the end, it
 * clears only up to the end of the target's first event. Any other range clears the target span
 * and copies through copyBoundary. The clearing lives in the ClearEditEdit held in nextEdit, so
 * undo and redo replay it alongside the copy. Regions trimmed at the range edges are kept in
 * firstRegion and lastRegion, so redo reuses them and undo removes them.
 */
package unnamed;

import java.util.Iterator;

import ralbedor.Wavelette;

public final class CopyPlaylistDataEdit extends MovieEdit
{
	public ClearEditEdit	nextEdit;
	public RegionRef		firstRegion;
	public RegionRef		lastRegion	= null;
	public long				sourceStart, sourceEnd, targetStart;
	public Track2			sourceTrack, targetTrack;
	public int				channel;

	public CopyPlaylistDataEdit(Track2 sourceTrack, int sourceChannel, Track2 destTrack, int destChannel, long srcStart, long srcEnd, long destStart)
	{

		firstRegion = null;
		this.targetStart = destStart;
		this.sourceStart = srcStart;
		this.sourceEnd = srcEnd;
		this.sourceTrack = sourceTrack;
		this.targetTrack = destTrack;
		this.channel = destChannel;

		// Both tracks must be level 0; otherwise both are printed and construction fails before
		// any clearing or copying.
		if (sourceTrack.level != 0 || destTrack.level != 0)
		{
			System.out.println("Source: " + sourceTrack.name + " : " + sourceTrack.level);
			System.out.println("Target: " + destTrack.name + " : " + destTrack.level);
			throw new RuntimeException("Attempt to copy playlist data to/from non-level 0 voice.");
		}

		nextEdit = null;

		// Whole-track mode is chosen when source start, source end and target start are all zero.
		if (srcStart == 0l && srcEnd == 0l && destStart == 0l)
		{
			PlayListEvent event;

			if (destTrack.events.size() != 0)
			{
				// The target is cleared from 0 to its end time; an empty target gets no clear
				// edit, so nextEdit stays null.
				nextEdit = new ClearEditEdit(new Selection(0, destTrack.getEndTime(), destTrack), null, -2, true);
			}
			boolean start = true;
			for (Iterator iter = sourceTrack.events.values2(); iter.hasNext();)
			{
				if ((event = (PlayListEvent) iter.next()) instanceof RegionInstance)
				{
					RegionInstance sourceInstance = (RegionInstance) event;
					// Locks are copied except the first event's locked-prev and the last event's
					// locked-next, so the copy is not tied to anything outside itself.
					RegionInstance instance = destTrack.addRegion(sourceInstance.region, sourceInstance.startTime, sourceInstance.lockedPrev && !start, sourceInstance.lockedNext && iter.hasNext(), false);
					// A negative channel skips registering with the audio engine.
					if (channel >= 0)
						Wavelette.audioEngine.addEvent(channel, instance);
				}
				else if (event instanceof Fade)
				{
					Fade additive = new Fade(event.getStart(), (Fade) event, destTrack);
					destTrack.addFade(additive);
					if (channel >= 0)
						Wavelette.audioEngine.addEvent(channel, additive);
				}
				else
					throw new RuntimeException("Unknown PlaylistEventType: " + event.getClass());
				start = false;
			}
		}
		else if (srcStart == srcEnd)
		{
			// In the empty-range mode nothing is copied; only the span from 0 to the end of the
			// target's first event is cleared.
			if (destTrack.events.size() != 0)
			{
				PlayListEvent event = destTrack.getEventByKey((Long) destTrack.events.first());
				nextEdit = new ClearEditEdit(new Selection(0, event.getEnd(), destTrack), null, -2, true);
			}
		}
		else
		{
			// The clear covers exactly the source length at the target, e.g. source 100..250
			// pasted at 1000 clears 1000..1150.
			nextEdit = new ClearEditEdit(new Selection(destStart, destStart + sourceEnd - srcStart, destTrack), null, -2, true);
			copyBoundary();
		}
	}

	/**
	 * Copies source events overlapping sourceStart..sourceEnd to the target, shifted by
	 * targetStart minus sourceStart. A region crossing the start is trimmed to begin at
	 * sourceStart, a region crossing the end is trimmed to end at sourceEnd, a fade crossing the
	 * start is skipped, and a fade crossing the end stops the copy.
	 */
	private void copyBoundary()
	{
		PlayListEvent event;

		// Copying starts at the event covering sourceStart, or else the next one; with neither
		// there is nothing to copy.
		if ((event = sourceTrack.findEventAt(sourceStart)) == null)
			event = sourceTrack.getEventAfter(sourceStart);

		if (event == null)
			return;

		RegionInstance previous = null;
		boolean first = false;
		if (event.getStart() < sourceStart)
		{
			if (event instanceof Fade)
				event = sourceTrack.getNextEvent(event);
			else if (event instanceof RegionInstance)
			{
				RegionInstance sourceNote = (RegionInstance) event;
				AudioRegion region = null;
				// The first run builds the trimmed region; redo gets it back through firstRegion
				// instead of building a new one.
				if (firstRegion == null)
				{
					// The trimmed region starts sourceStart minus startTime into the source
					// region, e.g. region 0..500 placed at 100 with sourceStart 150 gives 50..500;
					// a range of 150..300 then cuts it to 50..200.
					region = sourceNote.region.file.createRegion(sourceNote.region.start + sourceStart - sourceNote.startTime, sourceNote.region.end, sourceNote);
					if (region.end - region.start > sourceEnd - sourceStart)
						region.setEnd(region.start + (sourceEnd - sourceStart));
					firstRegion = new RegionRef(region);
				}
				else
					region = firstRegion.createRegion();

				Wavelette.audioEngine.addRegion(region);

				boolean lockedNext = sourceNote.lockedNext;
				// The first copy lands at targetStart, unlocked to its predecessor, but keeps the
				// source's locked-next.
				RegionInstance instance = targetTrack.addRegion(region, targetStart, false, lockedNext, false);
				if (channel >= 0)
					Wavelette.audioEngine.addEvent(channel, instance);
				previous = instance;
				first = true;
				event = sourceTrack.getNextEvent(event);
			}
			else
				throw new RuntimeException("Unknown PlaylistEvent Type");
		}

		while (event != null)
		{
			// An event starting at or past sourceEnd ends the copy, and the last copied region is
			// unlocked from the event that was not copied.
			if (event.getStart() >= sourceEnd)
			{
				if (previous != null)
					previous.lockedNext = false;
				break;
			}
			else if (event.getEnd() <= sourceEnd)
			{
				if (event instanceof Fade)
				{
					Fade additive = new Fade(targetStart + event.getStart() - sourceStart, (Fade) event, targetTrack);
					targetTrack.addFade(additive);
					Wavelette.audioEngine.addEvent(channel, additive);
					previous = null;
					first = true;
				}
				else if (event instanceof RegionInstance)
				{
					// An event keeps its anchoring only if something was already copied before it,
					// since first is false until then.
					RegionInstance instance = targetTrack.addRegion(((RegionInstance) event).region, targetStart + event.getStart() - sourceStart, event.isAnchored() && first, event.isOpenEnd(), false);
					Wavelette.audioEngine.addEvent(channel, instance);
					previous = instance;
					first = true;
				}
				else
					throw new RuntimeException("Unknown Playlist Event type in CopyPlaylistData: " + event.getClass());
				event = sourceTrack.getNextEvent(event);
			}
			else
			{
				if (event instanceof Fade)
				{

					// A fade crossing the end is not copied; if it is anchored, the previous copy
					// loses its locked-next.
					if (previous != null && event.isAnchored())
						previous.lockedNext = false;
					break;
				}
				else if (event instanceof RegionInstance)
				{
					RegionInstance sourceNote = (RegionInstance) event;
					AudioRegion region = null;
					if (lastRegion == null)
					{
						// The end works out to region.start minus startTime plus sourceEnd, e.g.
						// region 0..500 at startTime 200 with sourceEnd 400 becomes 0..200, ending
						// at timeline 400.
						region = sourceNote.region.file.createRegion(sourceNote.region.start, sourceNote.region.end - (sourceNote.region.end + sourceNote.startTime - sourceNote.region.start - sourceEnd), sourceNote);
						lastRegion = new RegionRef(region);
					}
					else
						region = lastRegion.createRegion();

					Wavelette.audioEngine.addRegion(region);
					// locked-next is false because whatever follows in the source is not copied.
					RegionInstance instance = targetTrack.addRegion(region, targetStart + sourceNote.startTime - sourceStart, event.isAnchored() && first, false, false);
					Wavelette.audioEngine.addEvent(channel, instance);

				}
				else
					throw new RuntimeException("Unknown Playlist Event type in CopyPlaylistData: " + event.getClass());
				// An event crossing the end is always the last one copied.
				return;
			}

		}
	}

	public final void undo()
	{
		super.undo();

		// In whole-track mode every target event is taken out of the engine and the track, then
		// the clear is undone to bring back the old contents.
		if (sourceStart == 0l && sourceEnd == 0l && targetStart == 0l)
		{
			for (Iterator iter = targetTrack.events.values2(); iter.hasNext();)
				Wavelette.audioEngine.removeEvent(channel, (PlayListEvent) iter.next());
			targetTrack.clearEvents();
			if (nextEdit != null)
				nextEdit.undo();
		}
		else if (sourceStart == sourceEnd)
		{
			if (nextEdit != null)
				nextEdit.undo();
		}
		else
		{
			PlayListEvent event;
			// Copies are found from targetStart and removed while they start before the end of the
			// pasted span.
			if ((event = targetTrack.getEventAt(targetStart)) == null)
				event = targetTrack.getEventAfter(targetStart);

			while (event != null && event.getStart() < targetStart + sourceEnd - sourceStart)
			{
				targetTrack.removeEvent(event);
				Wavelette.audioEngine.removeEvent(channel, event);
				event = targetTrack.getNextEvent(event);
			}
			AudioRegion region;
			// Trimmed edge regions are detached from their RegionRef and the engine; the refs
			// still hold them for a later redo.
			if (firstRegion != null)
			{
				region = firstRegion.removeRegion();
				Wavelette.audioEngine.removeRegion(region);
			}
			if (lastRegion != null)
			{
				region = lastRegion.removeRegion();
				Wavelette.audioEngine.removeRegion(region);
			}
			// In range mode nextEdit is always set, and undoing it restores what the paste
			// cleared.
			nextEdit.undo();
		}

	}

	public final void redo()
	{
		super.redo();

		if (sourceStart == 0l && sourceEnd == 0l && targetStart == 0l)
		{
			if (targetTrack.events.size() != 0)
				nextEdit.redo();
			for (Iterator iter = sourceTrack.events.values2(); iter.hasNext();)
			{
				PlayListEvent event;
				if ((event = (PlayListEvent) iter.next()) instanceof Fade)
				{
					Fade additive = new Fade(event.getStart(), (Fade) event, targetTrack);
					targetTrack.addFade(additive);
				}
				else if (event instanceof RegionInstance)
				{
					// Unlike the constructor, redo copies the anchored and open-end flags straight
					// from each event.
					RegionInstance instance = targetTrack.addRegion(((RegionInstance) event).region, event.getStart(), event.isAnchored(), event.isOpenEnd(), false);
					Wavelette.audioEngine.addEvent(channel, instance);
				}
				else
					throw new RuntimeException("Unknown PlaylistEvent type: " + event.getClass());
			}
		}
		else if (sourceStart == sourceEnd)
		{
			if (nextEdit != null)
				nextEdit.redo();
		}
		else
		{
			// The clear runs before the copy so the pasted events are not wiped; copyBoundary
			// reuses the stored edge regions.
			nextEdit.redo();
			copyBoundary();
		}
	}

	public final String getPresentationName()
	{
		return "Copy Playlist Data (Embedded)";
	}

	/**
	 * Commits the nested clear and drops every reference, so the edit holds no tracks or regions
	 * afterwards.
	 */
	public final void applyEdit()
	{
		if (nextEdit != null)
			nextEdit.applyEdit();
		nextEdit = null;
		lastRegion = null;
		firstRegion = null;
		sourceTrack = null;
		targetTrack = null;

	}
}
