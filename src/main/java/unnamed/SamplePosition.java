package unnamed;

public final class SamplePosition {
	public long sample = 0;
	public int beat = 0;
	public int tick = 0;
	
	public final boolean equals(Object other) {
		if(other instanceof SamplePosition) {
			SamplePosition otherPos = (SamplePosition) other;
			if(sample != otherPos.sample) return false;
			if(beat != otherPos.beat) return false;
			if(tick != otherPos.tick) return false;
			return true;
		}
		return false;
	}
	
	public final String toString() {
		return new StringBuffer().append("Internal rep: ")
			.append(sample).append("|").append(beat).append("|").append(tick)
			.append(".  Displayed as: ")
			.append(toDisplayString()).toString();
	}
	
	/**
	 * Sample and beat are shown one-based and tick as is. Sample 0, beat 0, tick 5 gives "1-1-5",
	 * and sample -3 gives "-2-1-5".
	 */
	public final String toDisplayString() {
		if(sample + 1 < 0)
			return new StringBuffer().append("-").append(-(sample + 1)).append("-").append(beat + 1).append("-").append(tick).toString();
		else
			return new StringBuffer().append(sample + 1).append("-").append(beat + 1).append("-").append(tick).toString();
	}
}
