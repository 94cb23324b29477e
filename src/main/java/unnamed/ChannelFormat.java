package unnamed;

/**
 * <p>A channel format is an input-set of channels and an output-set of
 * channels used in some operation.</p>
 * <p>Only the total number of channels in and out is used in this implementation.</p>
 */
public final class ChannelFormat {
	
	public String name;
	public int channelsIn, channelsOut;
		
	/**
	 * Only the name and the two channel counts are stored.
	 */
	public ChannelFormat(String name0, int channelsIn0, int channelsOut0, int channelsInEffectDomain0, float[] zoomRatios0) {
		name = name0;
		channelsIn = channelsIn0;
		channelsOut = channelsOut0;
	}

	public ChannelFormat(String name0, int channelsIn0, int channelsOut0, int channelsInEffectDomain0, float zoomRatiosIn0, float zoomRatiosOut0) {
		name = name0;
		channelsIn = channelsIn0;
		channelsOut = channelsOut0;
	}
	
	/**
	 * e.g. "Stereo: 2 Channels in, 2 Channels out. ", with a trailing space.
	 */
	public final String toString() {
		return name + ": " + channelsIn + " Channels in, " + channelsOut + " Channels out. ";
	}

}
