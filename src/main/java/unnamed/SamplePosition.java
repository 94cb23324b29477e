/*
 * Holds a musical position as a zero-based bar, beat and tick triple, with value equality over all
 * three fields and one-based text for display.
 */
package unnamed;

public final class SamplePosition {
	public long bar = 0;
	public int beat = 0;
	public int tick = 0;
	
	public final boolean equals(Object other) {
		if(other instanceof SamplePosition) {
			SamplePosition otherPos = (SamplePosition) other;
			if(bar != otherPos.bar) return false;
			if(beat != otherPos.beat) return false;
			if(tick != otherPos.tick) return false;
			return true;
		}
		return false;
	}
	
	/**
	 * Shows both forms, so bar 0, beat 0, tick 5 prints "Internal rep: 0|0|5.  Displayed as:
	 * 1-1-5".
	 */
	public final String toString() {
		return new StringBuffer().append("Internal rep: ")
			.append(bar).append("|").append(beat).append("|").append(tick)
			.append(".  Displayed as: ")
			.append(toDisplayString()).toString();
	}
	
	/**
	 * Bar and beat are shown one-based and tick as is. Bar 0, beat 0, tick 5 gives "1-1-5",
	 * and bar -3 gives "-2-1-5".
	 */
	public final String toDisplayString() {
		if(bar + 1 < 0)
			return new StringBuffer().append("-").append(-(bar + 1)).append("-").append(beat + 1).append("-").append(tick).toString();
		else
			return new StringBuffer().append(bar + 1).append("-").append(beat + 1).append("-").append(tick).toString();
	}
}
