/*
 * Places an AudioRegion at a start time on a track and answers the PlayListEvent queries by
 * delegating to the region and its audio file. Edits through cutAt and copyAt change the
 * referenced AudioRegion itself as well as this instance. Three flags, the inherited selected plus
 * lockedPrev and lockedNext, are written to XML as empty child elements and appended to toString.
 */
package unnamed;

import org.jdom.Element;

// An AudioRegion placed at a start time on a track.
public final class RegionInstance extends PlayListEvent
{
	/**
	 * Track position of the instance; renderSamples subtracts it from requested offsets to find
	 * the file position.
	 */
	public long startTime;
	public AudioRegion region;
	public boolean lockedPrev = false;
	public boolean lockedNext = false;

	//{{{ RegionInstance constructor
	public RegionInstance(AudioRegion region, long startTime)
	{
		this.startTime = startTime;
		this.region = region;
	} //}}}

	public void setSelected(boolean locked)
	{
		selected = locked;
	}

	/**
	 * Returns lockedPrev; isOpenEnd returns lockedNext, and isAtBoundary returns the inherited
	 * selected flag that toElement writes as Locked.
	 */
	public boolean isAnchored()
	{
		return lockedPrev;
	}
	public boolean isOpenEnd()
	{
		return lockedNext;
	}
	public boolean isAtBoundary()
	{
		return selected;
	}
	

	//{{{ getStart() method
	public long getStart()
	{
		return startTime;
	} //}}}

	//{{{ getLength() method
	public long getLength()
	{
		return region.getLength();
	} //}}}

	//{{{ getName() method
	public String getName()
	{
		return region.name;
	} //}}}

	//{{{ toElement() method
	public Element toElement()
	{
		Element regionInstance = new Element("RegionInstance");
		// The region is referenced by file name and region name rather than stored inline.
		regionInstance.setAttribute("File",region.file.getFileName());
		regionInstance.setAttribute("Region",region.name);
		regionInstance.setAttribute("StartTime",String.valueOf(startTime));

		// Each set flag becomes an empty child element; a missing element means the flag is false.
		if(selected)
			regionInstance.addContent(new Element("Locked"));
		if(lockedPrev)
			regionInstance.addContent(new Element("LockedPrev"));
		if(lockedNext)
			regionInstance.addContent(new Element("LockedNext"));
		return regionInstance;
	} //}}}

	public String toString()
	{
		String instance = "RegionInstance: " + startTime + " - " + this.getEnd();
		
		if(lockedPrev)
			instance = instance + " (Locked Prev) ";
		if(lockedNext)
			instance = instance + " (Locked Next) ";
		if(isAtBoundary())
			instance = instance + " (Locked) ";
		return instance;
	}

	//{{{ renderBytes() method
	public byte[][] renderBytes(PlayListEvent freshStart, PlayListEvent insertHint) throws UserError
	{
		return region.file.getPeaks();
	} //}}}

	//{{{ getSampleCount() method
	public long getSampleCount()
	{
		return region.start;
	} //}}}

	//{{{ getChannelCount() method
	public int getChannelCount(PlayListEvent freshStart, PlayListEvent insertHint)
	{
		return region.file.channels;
	} //}}}

	//{{{ renderSamples() method
	public void renderSamples(float[][] channels, int start, long off, long cnt, PlayListEvent freshStart, PlayListEvent insertHint) throws UserError
	{
		// Converts a track offset into a file position: with region.start 1000, startTime 5000 and
		// off 5200, reading starts at file sample 1200, and cnt samples are written into channels
		// from index start.
		region.file.readSamples(channels,region.start + (off - startTime),start,cnt);
	} //}}}

	//{{{ getOffset() method
	public long getOffset()
	{
		return Math.min(region.start,startTime);
	} //}}}

	//{{{ getCount() method
	public long getCount()
	{
		// Samples in the file after the region's end; a 10000-sample file with start 1000 and
		// length 3000 gives 6000.
		return region.file.numSamples - (region.start + getLength());
	} //}}}

	//{{{ cutAt() method
	public Object cutAt(long count, Object copyObject, boolean insert)
	{
		// Moves the start forward by count both on the track and within the file, so the instance
		// begins later while the audio at each remaining track position stays the same.
		startTime += count;
		region.start += count;
		return null;
	} //}}}

	//{{{ copyAt() method
	public Object copyAt(long count, Object copyObject)
	{
		// Lengthens the referenced region by count; the instance's start is unchanged.
		region.end += count;
		return null;
	} //}}}

	//{{{ addToTrack() method
	public void addToTrack(Track2 track)
	{
		// Use counts are kept by the region, per track.
		region.incrementUse(track);
	} //}}}

	//{{{ removeFromTrack() method
	public void removeFromTrack(Track2 track)
	{
		region.decrementUse(track);
	} //}}}

	//{{{ equals() method
	public boolean equals(Object o)
	{
		if(!(o instanceof RegionInstance))
			return false;
		RegionInstance other = (RegionInstance)o;
		// Two instances are equal only when they start at the same time and refer to the same
		// region object.
		if(startTime == other.startTime && region == other.region)
			return true;
		return false;
	} //}}}
}
