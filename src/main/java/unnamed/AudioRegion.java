/*
 * Holds a named span from start to end within an AudioFile, and counts how many tracks of each
 * type use it. Regions come either from explicit values or from a Region XML element, and
 * toElement writes that same element shape back out. Tracks call incrementUse and decrementUse as
 * they gain or drop an instance, and describeUsage reports those counts. Two regions are equal
 * when their name, file, start and end all match.
 */
package unnamed;

import org.jdom.Element;

public final class AudioRegion {
	public String name;
	public AudioFile file;
	public long start;
	public long end;
	
	/**
	 * Slot i counts uses by tracks whose type is i - 1, so only types -1 through 2 fit; any other
	 * type throws ArrayIndexOutOfBoundsException here and in the getters.
	 */
	private int[] useCounts = new int[4];

	/**
	 * The fields are assigned first; only a start equal to end is rejected, with a
	 * RuntimeException.
	 */
	public AudioRegion(AudioFile file, String name, long start, long end) {
		this.name = name;
		this.file = file;
		this.start = start;
		this.end = end;
		if(start == end) throw new RuntimeException("Size zero region not allowed.");

		useCounts[3] = useCounts[2] = useCounts[1] = useCounts[0] = 0;
	}
	
	/**
	 * Takes either a Region element or a parent whose Region child is read; a null element or a
	 * missing child gives UserError 53, and here start must be strictly below end.
	 */
	public AudioRegion(AudioFile file, Element parent) throws UserError {
		if(parent == null) 
			throw new UserError(53, "Invalid or null element in AudioFile Section");
			
		if(!parent.getName().equals("Region"))
			parent = parent.getChild("Region");

		if(parent == null) 
			throw new UserError(53, "Invalid or null element in AudioFile Section");
		
		this.file = file;
		useCounts[3] = useCounts[2] = useCounts[1] = useCounts[0] = 0;
		
		try {
			name = parent.getAttributeValue("Name");
			if(name == null) throw new UserError(53, "Missing Name attribute in Region.");
			// Long.parseLong throws NumberFormatException for a missing attribute as well as a
			// malformed one, so Start="abc" and an absent End both reach the first catch.
			start = Long.parseLong(parent.getAttributeValue("Start"));
			end = Long.parseLong(parent.getAttributeValue("End"));
			if(start >= end) throw new UserError(53, "Bad region data (" + name + "): end <= start.");
		} catch(NumberFormatException e) {
			throw new UserError(53, "Missing Attribute or Mis-formatted Number in Region " + name + ".");
		} catch(NullPointerException e) {
			throw new UserError(53, "Missing Attribute in region " + name + ".");
		}
	}

	public final void incrementUse(Track2 track) {
		int trackType = track.type;
		useCounts[trackType + 1]++;
	}
	
	public final void decrementUse(Track2 track) {
		int trackType = track.type;
		useCounts[trackType + 1]--;
	}
	
	public final int getUseCount(int trackType) {
		return useCounts[trackType + 1];
	}
	
	public final int getTotalUseCount() {
		return useCounts[0] + useCounts[1] + useCounts[2] + useCounts[3];
	}
	
	public final void setStart(long start) {
		this.start = start;
		if(start == end) throw new RuntimeException("Size zero region not allowed.");
	}
	
	public final void setEnd(long end) {
		this.end = end;
		if(start == end) throw new RuntimeException("Size zero region not allowed.");
	}
	
	public final long getLength() {
		return end - start;
	}
	
	/**
	 * Hashing on the name alone agrees with equals, since equal regions always share a name.
	 */
	public final int hashCode() {
		return name.hashCode();
	}
	
	public final boolean equals(Object other) {
		if(other instanceof AudioRegion) {
			AudioRegion otherRegion = (AudioRegion) other;
			if(name.equals(otherRegion.name) && file.equals(otherRegion.file)
				&& start == otherRegion.start && end == otherRegion.end) return true;
		}
		return false;
	}
	
	public final String describe() {
		return name + " " + start + " " + end + "\n";
	}
	
	/**
	 * Only the Track2.ZERO_VALUE count is written as Usecount; the XML constructor does not read
	 * it, so every counter starts at zero after loading.
	 */
	public final Element toElement() {
		Element result = new Element("Region");
		result.setAttribute("Name", name);
		result.setAttribute("Start", String.valueOf(start));
		result.setAttribute("End", String.valueOf(end));
		result.setAttribute("Usecount", String.valueOf(getUseCount(Track2.ZERO_VALUE)));
		return result;
	}

	public final String toString() {
		return name;
	}
	
	/**
	 * For start 0, end 480, three uses in total and one of type ZERO_VALUE, this gives "(0 - 480).
	 * Used 3 times (1 time in playlists).".
	 */
	public final String describeUsage() {
		int totalUses = getTotalUseCount();
		int playlistUses = getUseCount(Track2.ZERO_VALUE);
		
		return "(" + start + " - " + end + "). " + "Used " 
			+ totalUses + (totalUses == 1 ? " time" : " times") 
			+ " (" + playlistUses + (playlistUses == 1 ? " time" : " times") + " in playlists).";
	}
}
