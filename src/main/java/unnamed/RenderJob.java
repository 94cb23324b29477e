/*
 * Gathers what is needed to draw one playlist event of a Track2: its timing, fade bounds and
 * curves, source names, channel count, and optionally overview bytes and waveform samples. With
 * the first constructor, run later looks up the event at requestedIndex, fills the fields and
 * stores the next key in nextResult. The second constructor fills the fields at once from a whole
 * AudioRegion. When the event is targetSegment, mode 1 moves the start to its fade-in and loops
 * over the fade-in, while mode 2 moves the end to its fade-out end and loops over the fade-out.
 */
package unnamed;

public final class RenderJob implements Runnable {
	/**
	 * -1 until run reads the curves of a Fade event.
	 */
	public int fadeOutCurve = -1;
	public int fadeInCurve = -1;
	public long startTime;
	public long endTime;
	public long sampleOffset;
	public byte[][] overviewData = null;
	public float[][] waveformData = null;
	public int channelCount;
	/**
	 * Key into model.events for the event that run renders.
	 */
	public Long requestedIndex = new Long(-1L);
	/**
	 * The next key after requestedIndex, or null when none is higher.
	 */
	public Long nextResult = null;
	public boolean wantsWaveform;
	public boolean wantsOverview;
	public String sourceName;
	public String sourcePath;
	/**
	 * minTime and maxTime clip the waveform window; run also marks events starting after maxTime
	 * as out of range.
	 */
	private long minTime;
	private long maxTime;
	/**
	 * Loop and fade bounds stay -1 unless set by the target-segment modes or by a Fade event.
	 */
	public long loopStart = -1L;
	public long loopEnd = -1L;
	public long fadeInStart = -1L;
	public long fadeInEnd = -1L;
	public long fadeOutStart = -1L;
	public long fadeOutEnd = -1L;
	public boolean anchored;
	public boolean openEnd;
	public boolean atBoundary;
	public boolean inRange;
	public int segmentType;
	public boolean isTargetSegment = false;
	public Fade targetSegment;
	public int mode;
	public Track2 model;

	public RenderJob(Fade targetSegment, int mode, Track2 model, Long requestedIndex, boolean wantsWaveform, boolean wantsOverview, long minTime, long maxTime) {
		this.targetSegment = targetSegment;
		this.mode = mode;
		this.model = model;
		this.requestedIndex = requestedIndex;
		this.wantsWaveform = wantsWaveform;
		this.wantsOverview = wantsOverview;
		this.minTime = minTime;
		this.maxTime = maxTime;
	}

	/**
	 * Covers the full region from time 0; a failed sample read is logged and the allocated
	 * waveform array is kept.
	 */
	public RenderJob(Fade targetSegment, int mode, Track2 model, AudioRegion region, boolean loadOverview, boolean loadWaveform) throws UserError {
		this.targetSegment = targetSegment;
		this.mode = mode;
		this.model = model;
		AudioFile file = region.file;
		this.startTime = 0L;
		this.endTime = region.getLength();
		this.sampleOffset = region.start;
		this.channelCount = file.channels;
		this.requestedIndex = new Long(0L);
		this.sourceName = region.name;
		this.sourcePath = file.getFileName();
		this.minTime = 0L;
		this.maxTime = region.getLength();
		this.inRange = true;
		this.segmentType = 0;
		if (loadOverview) {
			this.overviewData = file.getPeaks();
		}

		if (loadWaveform) {
			long start = this.startTime;
			long end = this.endTime;
			// The region length is cast to int and must fit in one.
			int length = (int) (end - start);
			this.waveformData = new float[this.channelCount][length];

			try {
				file.readSamples(this.waveformData, this.sampleOffset, 0, length);
			} catch (UserError error) {
				if (System.out instanceof ExceptionPrintStream) {
					((ExceptionPrintStream) System.out).logThrowable(error);
				} else {
					System.out.println(error);
				}
			}
		}

	}

	public final void run() {
		// Also reads the neighbouring events, since rendering blends with the one before and the
		// one after.
		PlayListEvent event = (PlayListEvent) this.model.events.get(this.requestedIndex);
		this.nextResult = (Long) this.model.events.higherKey(this.requestedIndex);
		PlayListEvent next = this.model.getNextEvent(event);
		PlayListEvent previous = this.model.getPreviousEvent(event);
		this.startTime = event.getStart();
		this.endTime = event.getEnd();
		this.anchored = event.isAnchored();
		this.openEnd = event.isOpenEnd();
		this.atBoundary = event.isAtBoundary();
		if (event instanceof RegionInstance) {
			this.segmentType = 0;
			AudioRegion region = ((RegionInstance) event).region;
			this.sourcePath = region.file.getFileName();
			this.sourceName = region.name;
		} else {
			Fade fade = (Fade) event;
			this.segmentType = fade.fadeType;
			this.fadeInStart = fade.fadeInStart;
			this.fadeInEnd = fade.fadeInEnd;
			this.fadeOutEnd = fade.fadeOutEnd;
			this.fadeOutStart = fade.fadeOutStart;
			this.fadeInCurve = fade.fadeInCurve.asInt(0L);
			this.fadeOutCurve = fade.fadeOutCurve.asInt(0L);
		}

		this.inRange = this.startTime <= this.maxTime;
		// Out-of-range events return with only timing and source fields filled.
		if (!this.inRange) {
			return;
		} else {
			this.isTargetSegment = this.targetSegment == event;
			if (this.isTargetSegment) {
				if (this.mode == 1) {
					this.loopStart = this.startTime = this.targetSegment.fadeInStart;
					this.loopEnd = this.targetSegment.fadeInEnd;
				} else if (this.mode == 2) {
					this.endTime = this.targetSegment.fadeOutEnd;
					this.loopEnd = this.endTime;
					this.loopStart = this.targetSegment.fadeOutStart;
				}
			}

			// The side being looped has no neighbour, so mode 1 drops the previous event and mode
			// 2 drops the next.
			PlayListEvent before = this.isTargetSegment && this.mode == 1 ? null : previous;
			PlayListEvent after = this.isTargetSegment && this.mode == 2 ? null : next;
			this.channelCount = event.getChannelCount(before, after);
			if (this.wantsOverview) {
				try {
					this.overviewData = event.renderBytes(before, after);
					this.sampleOffset = event.getSampleCount();
					if (this.isTargetSegment && this.mode == 1) {
						// For the mode 1 target, this replaces the sample count with the fade-in's
						// offset from the segment start.
						this.sampleOffset = this.targetSegment.fadeInStart - this.targetSegment.startTime;
					}
				} catch (UserError error) {
					error.reportDefault();
				}
			}

			if (this.wantsWaveform) {
				// With start 100, end 500, minTime 200 and maxTime 400, rendering covers 200–400
				// with length 200; an event entirely outside the window gives length 0.
				long from = Math.max(this.startTime, this.minTime);
				long to = Math.min(this.endTime, this.maxTime);
				int length = Math.max(0, (int) (to - from));
				this.waveformData = new float[this.channelCount][length];

				try {
					event.renderSamples(this.waveformData, 0, from, length, before, after);
				} catch (UserError error) {
					error.reportDefault();
				}
			}

		}
	}

	public final String toString() {
		return "(DG:" + this.model + ". ovrv: " + this.overviewData + "; wvfm: " + this.waveformData + "  @" + this.startTime + ")";
	}
}
