/*
 * Models one fade event on a track: a fade-out of the region that ends at its start, a fade-in of
 * the region that starts at its end, or both as a cross-fade, with bit 1 of fadeType marking the
 * fade-in part and bit 2 the fade-out part. Instances come from explicit bounds, a shifted copy of
 * another fade or a parsed XML element, and each constructor ends by registering the fade as
 * listener on its two curve parameters. Curve changes and the setters notify the audio engine, and
 * they and the cut and copy edits notify change listeners, which also drops the cached peak
 * envelopes. Rendering mixes samples or peak bytes of the neighbouring regions, weighted by
 * fadeOutGain and fadeInGain.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.jdom.Element;

import ralbedor.Wavelette;

/**
 * A fade in, fade out or cross-fade between regions on a track.
 */
public final class Fade extends PlayListEvent implements ParameterListener {

	/**
	 * Indices into this array are the values held by fadeInCurve and select the branch in
	 * fadeInGain; the XML form stores the name, and indexOfOption maps it back, giving -1 for an
	 * unknown name.
	 */
	public static final String[] fadeInCurveNames = { "Off", "Normal",
			"Linear", "Smooth Curve", "Zero Crossing", "Fast" };

	/**
	 * Each icon path is built from the name at the same index, so entry i always belongs to
	 * fadeInCurveNames[i].
	 */
	public static final ImageIcon[] fadeInIcons = {
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[0] + ".png",
					fadeInCurveNames[0]),
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[1] + ".png",
					fadeInCurveNames[1]),
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[2] + ".png",
					fadeInCurveNames[2]),
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[3] + ".png",
					fadeInCurveNames[3]),
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[4] + ".png",
					fadeInCurveNames[4]),
			Wavelette.loadIcon("fade/fadein/" + fadeInCurveNames[5] + ".png",
					fadeInCurveNames[5]) };

	/**
	 * Index 4 is Fast here, whereas index 4 of the fade-in list is Zero Crossing, so fadeOutGain
	 * and fadeInGain number their cases separately.
	 */
	public static final String[] fadeOutCurveNames = { "Off", "Normal",
			"Linear", "Smooth Curve", "Fast" };

	/**
	 * Same layout as fadeInIcons: entry i is loaded from the name at fadeOutCurveNames[i].
	 */
	public static final ImageIcon[] fadeOutIcons = {
			Wavelette.loadIcon("fade/fadeout/" + fadeOutCurveNames[0] + ".png",
					fadeOutCurveNames[0]),
			Wavelette.loadIcon("fade/fadeout/" + fadeOutCurveNames[1] + ".png",
					fadeOutCurveNames[1]),
			Wavelette.loadIcon("fade/fadeout/" + fadeOutCurveNames[2] + ".png",
					fadeOutCurveNames[2]),
			Wavelette.loadIcon("fade/fadeout/" + fadeOutCurveNames[3] + ".png",
					fadeOutCurveNames[3]),
			Wavelette.loadIcon("fade/fadeout/" + fadeOutCurveNames[4] + ".png",
					fadeOutCurveNames[4]) };

	// Start and end time of the whole event on the track

	public long startTime;
	/**
	 * getLength is endTime minus startTime, and the XML constructor rejects an endTime that is not
	 * after startTime.
	 */
	private long endTime;

	/**
	 * Starts at 1.0, the position of Normal in fadeInCurveNames; the fade listens to this
	 * parameter, so a change reaches parameterChanged.
	 */
	public DoubleParameter fadeInCurve = new DoubleParameter(1.0);
	/**
	 * In this class only the copy constructor adds to it, one new DoubleParameter per entry of the
	 * source fade.
	 */
	public Vector fadeInSegments = new Vector();

	/**
	 * Same role as fadeInCurve, read as an index into fadeOutCurveNames.
	 */
	public DoubleParameter fadeOutCurve = new DoubleParameter(1.0);
	public Vector fadeOutSegments = new Vector();

	// Bounds of the fade in and fade out parts

	public long fadeInStart;
	/**
	 * All four bounds are absolute track times like startTime; the gain functions add startTime to
	 * their relative position before comparing.
	 */
	public long fadeOutStart;
	public long fadeInEnd;
	public long fadeOutEnd;

	// Original region boundaries - -1 if undefined

	public long originalRegionEnd;
	/**
	 * Written to XML only when non-negative; cutAt and copyAt reset them to -1 once they fall
	 * outside the shifted range.
	 */
	public long originalRegionStart;

	public Track2 voice; // track on which the Fade is organized

	/**
	 * Fade listeners are told only from removeFromTrack, while changeListeners hear every edit.
	 */
	private ListenerList fadeListeners = new ListenerList();

	// bit 1: has a fade in part, bit 2: has a fade out part
	public int fadeType;

	/**
	 * Indexed directly by fadeType, so 1 gives FadeIn, 2 FadeOut and 3 CrossFade; entry 0 means no
	 * part, which the XML constructor rejects.
	 */
	public static final String[] fadeTypeCodes = { "", "FadeIn", "FadeOut",
			"CrossFade" };
	/**
	 * Indexed by fadeType in getName, in the same order as fadeTypeCodes.
	 */
	public static final String[] fadeTypeLabels = { "", "Fade In", "Fade Out",
			"Cross Fade" };

	/**
	 * Constructor - copy of an existing fade, shifted to a new start time
	 */
	public Fade(long startTime, Fade f, Track2 voice) {
		// Every absolute bound moves by the same delta: a source fade at 1000 with fadeInEnd 1400
		// copied to 3000 gets delta 2000 and fadeInEnd 3400.
		this.startTime = startTime;
		this.voice = voice;
		fadeType = f.fadeType;
		long timeDelta = startTime - f.startTime;
		fadeInStart = f.fadeInStart + timeDelta;
		fadeOutStart = f.fadeOutStart + timeDelta;
		fadeInEnd = f.fadeInEnd + timeDelta;
		fadeOutEnd = f.fadeOutEnd + timeDelta;
		endTime = f.endTime + timeDelta;
		// A missing origin (-1) stays -1 instead of being shifted into a real-looking time.
		originalRegionEnd = (f.originalRegionEnd < 0) ? -1
				: f.originalRegionEnd + timeDelta;
		originalRegionStart = (f.originalRegionStart < 0) ? -1
				: f.originalRegionStart + timeDelta;
		// copyFrom fills this fade's own parameter objects, so the copy and the source keep
		// separate curves and listeners.
		fadeInCurve.copyFrom(f.fadeInCurve);
		fadeOutCurve.copyFrom(f.fadeOutCurve);
		selected = false;

		for (int i = 0; i < f.fadeInSegments.size(); i++) {
			fadeInSegments.add(new DoubleParameter((DoubleParameter) f.fadeInSegments
					.get(i)));
		}
		for (int i = 0; i < f.fadeOutSegments.size(); i++) {
			fadeOutSegments.add(new DoubleParameter(
					(DoubleParameter) f.fadeOutSegments.get(i)));
		}
		updateCurves();
	}

	/**
	 * Constructor - derived from explicit parameters
	 */
	public Fade(long startTime, long endTime, Track2 voice,
			RegionInstance fadeInRegion, long originalRegionEnd,
			RegionInstance fadeOutRegion, long originalRegionStart,
			int fadeInType, int fadeOutType) {
		// Negative origin arguments are normalized to -1, the value the rest of the class tests
		// for.
		this.startTime = startTime;
		this.endTime = endTime;
		this.voice = voice;
		fadeType = 0;
		this.originalRegionEnd = (originalRegionEnd < 0) ? -1
				: originalRegionEnd;
		this.originalRegionStart = (originalRegionStart < 0) ? -1
				: originalRegionStart;

		// The region passed as fadeInRegion sets bit 2, the fade-out part, and fadeOutRegion sets
		// bit 1, the fade-in part; the checks below require fadeInRegion to end at startTime and
		// fadeOutRegion to start at endTime.
		if (fadeInRegion != null)
			fadeType |= 2;
		if (fadeOutRegion != null)
			fadeType |= 1;

		// Until narrowed below, the fade-out part starts at the fade start and the fade-in part
		// ends at the fade end.
		fadeOutStart = this.startTime;
		fadeInEnd = this.endTime;

		if (fadeInRegion != null) {
			// The MIN is for the case where the Fade includes the entire
			// fade in region
			fadeOutEnd = Math.min(this.endTime, fadeInRegion.getEnd()
					+ fadeInRegion.getCount());

			// Check origin
			if (fadeOutStart != fadeInRegion.getEnd())
				throw new RuntimeException("Invalid Fade (A): " + toString());
		} else {
			fadeOutEnd = this.endTime;
		}

		if (fadeOutRegion != null) {
			// The fade-in cannot begin before the nominal start of the following region, its
			// startTime minus its offset; a region at 900 with offset 200 and a fade start of 600
			// give fadeInStart 700.
			fadeInStart = Math.max(this.startTime, fadeOutRegion.startTime
					- fadeOutRegion.getOffset());

			// Check origin
			if (this.fadeInEnd != fadeOutRegion.startTime)
				throw new RuntimeException("Invalid Fade (B): " + toString());
		} else {
			fadeInStart = this.startTime;
		}

		fadeInCurve.setIndex(fadeInType);
		fadeOutCurve.setIndex(fadeOutType);
		selected = false;

		// A fade with one part is trimmed to that part: fade-out only ends at fadeOutEnd, fade-in
		// only starts at the fadeInStart computed above.
		if (fadeType == 2)
			this.endTime = fadeOutEnd;
		if (fadeType == 1)
			this.startTime = fadeInStart;

		updateCurves();
	}

	/**
	 * Constructor - derived from a xml description
	 */
	public Fade(Element e, Track2 voice) throws UserError {
		this.voice = voice;
		// An element with another name fails with code 44; every content error below uses code 53.
		if (!e.getName().equals("Fade"))
			throw new UserError(44,
					"Non-Fade Element passed to Fade");

		Element fadeIn = e.getChild("FadeIn");
		Element fadeOut = e.getChild("FadeOut");
		String type;

		// The type comes from which child elements exist; the Type attribute that toElement writes
		// is not read back.
		fadeType = 0;
		if (fadeIn != null)
			fadeType |= 1;
		if (fadeOut != null)
			fadeType |= 2;

		if (fadeType == 0){
			throw new UserError(53,
					"Fade does not contain Fade in or Fade out information.");
		}

		try {
			startTime = Long.parseLong(e.getAttributeValue("StartTime"));
			endTime = Long.parseLong(e.getAttributeValue("EndTime"));
		} catch (NumberFormatException ex) {
			throw new UserError(53,
					"Badly formatted number in Fade In");
		}

		if (endTime <= startTime)
			throw new UserError(53,
					"Fade data is inconsistent");

		// Every bound not supplied by a present child stays -1, so a fade-in-only fade keeps its
		// fade-out bounds at -1.
		fadeOutEnd = fadeInEnd = fadeOutStart = fadeInStart = originalRegionEnd = originalRegionStart = -1;

		// Fade in information
		if (fadeIn != null) {
			if ((type = fadeIn.getAttributeValue("Type")) == null)
				throw new UserError(53,
						"Missing Fade In Type");

			// An unknown Type name yields -1 from indexOfOption, which is passed to setIndex as
			// is.
			fadeInCurve.setIndex(indexOfOption(type, fadeInCurveNames));

			try {
				// A missing Start or End attribute hands null to Long.parseLong, which throws
				// NumberFormatException and so also ends as a UserError.
				fadeInStart = Long.parseLong(fadeIn.getAttributeValue("Start"));
				fadeInEnd = Long.parseLong(fadeIn.getAttributeValue("End"));
				String s;
				if ((s = fadeIn
						.getAttributeValue("OriginalRegionStartLocation")) != null)
					originalRegionStart = Long.parseLong(s);
			} catch (NumberFormatException ex) {
				throw new UserError(53,
						"Badly formatted number in Fade In");
			}

			if (fadeInEnd < fadeInStart)
				throw new UserError(53,
						"Fade in data is inconsistent");

			// The fade-in must lie inside the fade: with StartTime 100 and EndTime 500, a Start of
			// 50 or an End of 600 fails.
			if ((fadeInStart < startTime)
					|| (fadeInEnd > endTime))
				throw new UserError(53,
						"Fade in data is inconsistent with Fade Data");

			if ((originalRegionStart != -1)
					&& ((originalRegionStart < startTime) || (originalRegionStart > endTime)))
				throw new UserError(53,
						"Fade in origin data is inconsistent with Fade Data");
		}

		// Fade out information
		if (fadeOut != null) {
			if ((type = fadeOut.getAttributeValue("Type")) == null)
				throw new UserError(53,
						"Missing Fade Out Type");

			fadeOutCurve.setIndex(indexOfOption(type, fadeOutCurveNames));

			try {
				fadeOutStart = Long.parseLong(fadeOut
						.getAttributeValue("Start"));
				fadeOutEnd = Long
						.parseLong(fadeOut.getAttributeValue("End"));
				String s;
				if ((s = fadeOut
						.getAttributeValue("OriginalRegionEndLocation")) != null)
					originalRegionEnd = Long.parseLong(s);
			} catch (NumberFormatException ex) {
				throw new UserError(53,
						"Badly formatted number in Fade Out");
			}

			if (fadeOutEnd < fadeOutStart)
				throw new UserError(53,
						"Fade out data is inconsistent");

			if ((fadeOutStart < startTime)
					|| (fadeOutEnd > endTime))
				throw new UserError(53,
						"Fade out data is inconsistent with Fade Data");

			if ((originalRegionEnd != -1)
					&& ((originalRegionEnd < startTime) || (originalRegionEnd > endTime)))
				throw new UserError(53,
						"Fade out origin data is inconsistent with Fade Data");
		}

		// With both origins present, the fade-in origin may not precede the fade-out origin:
		// originalRegionStart 300 with originalRegionEnd 400 fails, 400 with 300 passes.
		if ((originalRegionEnd != -1) && (originalRegionStart != -1)
				&& (originalRegionStart < originalRegionEnd))
			throw new UserError(53,
					"Fade out/in origin data is inconsistent");

		updateCurves();
	}

    /**
     * Called at the end of each constructor, so each instance registers once on each of its
     * curves.
     */
    private void updateCurves(){
        fadeInCurve.addListener(this);
        fadeOutCurve.addListener(this);
    }

    /**
     * Passes 1 to the audio engine for a fade-in change, while notifyFadeOutChanged passes 2,
     * matching the fadeType bits.
     */
    private void notifyFadeInChanged(){
        // The cached track index is checked against Wavelette.trackList before it is handed to the
        // engine.
        refreshVoiceIndex();
        Wavelette.audioEngine.notifyChanged(
                voiceIndex, this, 1);
    }

    private void notifyFadeOutChanged(){
        refreshVoiceIndex();
        Wavelette.audioEngine.notifyChanged(
                voiceIndex, this, 2);
    }

	/**
	 * Any event whose source is not fadeInCurve counts as a fade-out change, since the fade
	 * registers only on its two curves.
	 */
	public final void parameterChanged(ParameterChangeEvent e){
        if (e.source == fadeInCurve){
            notifyFadeInChanged();
        }
        else{
            notifyFadeOutChanged();
        }
        notifyChangeListeners();
	}

	private ListenerList changeListeners = new ListenerList();

	/**
	 * Each listener gets editApplied with a ReferenceHolder around this fade; addToTrack registers
	 * the owning track here.
	 */
	public final void addChangeListener(SelectionListener l) {
		changeListeners.add(l);
	}

	public final void removeChangeListener(SelectionListener l) {
		changeListeners.remove(l);
	}

	/**
	 * Drops the cached envelopes before telling listeners, so a listener that redraws through
	 * renderBytes gets peaks for the new bounds.
	 */
	private void notifyChangeListeners() {
		clearEnvelopeCache();
		ReferenceHolder h = new ReferenceHolder(this);

		Iterator it = changeListeners.iterator();

		while (it.hasNext()) {
			((SelectionListener) it.next()).editApplied(h);
		}
	}

    /**
     * Cached position of voice in Wavelette.trackList, -1 until first looked up.
     */
    private int voiceIndex = -1;
    private void refreshVoiceIndex(){
        // Looked up again when the cache is 0 or below, past the list end, or no longer points at
        // voice, so index 0 is always looked up again; indexOf gives -1 when the track is not
        // listed.
        if (voiceIndex <= 0 || voiceIndex >= Wavelette.trackList.size()
                || Wavelette.trackList.get(voiceIndex) != voice){
            voiceIndex = Wavelette.trackList.indexOf(voice);
        }
    }

	// PlayListEvent

	public final boolean isAnchored() {
		// True when the fade has a fade-out part (bit 2); renderSamples reads from prev only in
		// this case.
		return (fadeType == 2)
				|| (fadeType == 3);
	}

	public final boolean isOpenEnd() {
		// True when the fade has a fade-in part (bit 1); renderSamples reads from next only in
		// this case.
		return (fadeType == 1)
				|| (fadeType == 3);
	}

	public final boolean isAtBoundary() {
		// Reports the selected flag, which every constructor sets to false and toElement writes as
		// Locked content.
		return selected;
	}

	public final long getStart() {
		return startTime;
	}

	public final long getLength() {
		return endTime - startTime;
	}

	/**
	 * Clamps x to the range startTime to fadeInEnd and, with a fade-in part, not before the next
	 * region's nominal start: startTime 1000, fadeInEnd 1500 and a next region at 1200 with
	 * region.start 100 give min 1100, so 1050 becomes 1100.
	 */
	public final long constrainFadeInStart(long x) {
		if (x < startTime)
			x = startTime;
		if (x > fadeInEnd)
			x = fadeInEnd;

		// Without a fade in part there is no region to check against

		if ((fadeType & 1) == 0)
			return x;

		// The event after the fade on the track is taken as the region being faded in.
		RegionInstance following = (RegionInstance) voice.getNextEvent(this);

		// Nominal start time of the region

		long min = following.startTime - following.region.start;

		if (x < min)
			x = min;

		return x;
	}

	/**
	 * Each setter stores the clamped value, then informs the audio engine and the change
	 * listeners, which also clears the envelope cache.
	 */
	public final void setFadeInStart(long x) {
		fadeInStart = constrainFadeInStart(x);

		notifyFadeInChanged();
		notifyChangeListeners();
	}

	/**
	 * Keeps the fade-in end between fadeInStart and the inherited getEnd().
	 */
	public final long constrainFadeInEnd(long x) {
		if (x < fadeInStart)
			x = fadeInStart;
		if (x > getEnd())
			x = getEnd();

		return x;
	}

	public final void setFadeInEnd(long x) {
		fadeInEnd = constrainFadeInEnd(x);

		notifyFadeInChanged();
		notifyChangeListeners();
	}

	/**
	 * Bounded only by startTime and fadeOutEnd; no region limit applies, unlike the fade-in start.
	 */
	public final long constrainFadeOutStart(long x) {
		if (x < startTime)
			x = startTime;
		if (x > fadeOutEnd)
			x = fadeOutEnd;

		return x;
	}

	public final void setFadeOutStart(long x) {
		fadeOutStart = constrainFadeOutStart(x);

		notifyFadeOutChanged();
		notifyChangeListeners();
	}

	/**
	 * Clamps x to fadeOutStart to getEnd() and, with a fade-out part and a previous region, to
	 * where that region's file runs out: a region at 0 with region.start 200 in a 5000-sample file
	 * gives max 4800.
	 */
	public final long constrainFadeOutEnd(long x) {
		if (x < fadeOutStart)
			x = fadeOutStart;
		if (x > getEnd())
			x = getEnd();

		// Without a fade out part there is no region to check against

		if ((fadeType & 2) == 0)
			return x;

		RegionInstance preceding = (RegionInstance) voice.getPreviousEvent(this);

		// May be null when there is no such region

		if (preceding == null)
			return x;

		// Nominal end time of the region

		long max = preceding.startTime + preceding.region.file.numSamples
				- preceding.region.start;

		if (x > max)
			x = max;
		return x;
	}

	public final void setFadeOutEnd(long x) {
		fadeOutEnd = constrainFadeOutEnd(x);

		notifyFadeOutChanged();
		notifyChangeListeners();
	}

	// Get an XML description of the event
	public final Element toElement() {
		// Writes the attributes and children the XML constructor reads back; the selected flag
		// becomes the text content Locked.
		Element rc;

		(rc = new Element("Fade")).setAttribute("Type", fadeTypeCodes[fadeType]);
		rc.setAttribute("StartTime", String.valueOf(startTime));
		rc.setAttribute("EndTime", String.valueOf(endTime));
		if (selected)
			rc.addContent("Locked");

		// The curve index is turned back into its name so the XML constructor can find it again
		// through indexOfOption.
		if ((fadeType & 1) > 0) {
			Element fadeIn;
			(fadeIn = new Element("FadeIn")).setAttribute("Type",
					fadeInCurveNames[fadeInCurve.asInt(0)]);
			fadeIn.setAttribute("Start", String.valueOf(fadeInStart));
			fadeIn.setAttribute("End", String.valueOf(fadeInEnd));
			if (originalRegionStart >= 0)
				fadeIn.setAttribute("OriginalRegionStartLocation",
						String.valueOf(originalRegionStart));
			rc.addContent(fadeIn);
		}

		if ((fadeType & 2) > 0) {
			Element fadeOut;
			(fadeOut = new Element("FadeOut")).setAttribute("Type",
					fadeOutCurveNames[fadeOutCurve.asInt(0)]);
			fadeOut.setAttribute("Start", String.valueOf(fadeOutStart));
			fadeOut.setAttribute("End", String.valueOf(fadeOutEnd));
			if (originalRegionEnd >= 0)
				fadeOut.setAttribute("OriginalRegionEndLocation",
						String.valueOf(originalRegionEnd));
			rc.addContent(fadeOut);
		}

		return rc;
	}

	public final String getName() {
		return fadeTypeLabels[fadeType];
	}

	// Fade specific

	public final void addFadeListener(FadeListener l) {
		fadeListeners.add(l);
	}

	public final void removeFadeListener(FadeListener l) {
		fadeListeners.remove(l);
	}

	/**
	 * Calls fadeChanged on each fade listener; in this class that happens only from
	 * removeFromTrack.
	 */
	private void notifyFadeListeners() {
		Iterator it = fadeListeners.iterator();

		while (it.hasNext()) {
			((FadeListener) it.next()).fadeChanged();
		}
	}

	/**
	 * Linear search returning the first match or -1; a null s never matches because equals is
	 * called on the list entry.
	 */
	private static int indexOfOption(String s, String[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(s))
				return i;
		}

		return -1;
	}

	public final String toString() {
		// Shows the fade-out span before the fade-in span; the explicit constructor puts this text
		// in its exception messages.
		return "Fade: " + startTime + " - " + endTime + " | " + fadeOutStart
				+ " > " + fadeOutEnd + " | " + fadeInStart + "<" + fadeInEnd;
	}

	/**
	 * One slot per neighbour code 0 to 3 from renderBytes; null means not computed yet.
	 */
	private byte[][][] cachedEnvelopes = { null, null, null, null };

	/**
	 * Code is 0 with no neighbours, 1 with only leftPl, 2 with only rightPl and 3 with both; each
	 * envelope is computed once and the cached array itself is returned until the cache is
	 * cleared.
	 */
	public final byte[][] renderBytes(PlayListEvent leftPl,
			PlayListEvent rightPl) throws UserError {

		// Envelopes are cached per combination of present neighbours

		int code = ((leftPl == null) ? 0 : 1) | ((rightPl == null) ? 0 : 2);
		if (cachedEnvelopes[code] == null) {
			cachedEnvelopes[code] = computeEnvelope(leftPl, rightPl);
		}

		return cachedEnvelopes[code];
	}

	// Clear all cached envelopes
	private void clearEnvelopeCache() {
		for (int i = 0; i < 4; i++)
			cachedEnvelopes[i] = null;
	}

	/**
	 * Return the number of channels of the event
	 * 
	 * @param leftPl
	 *            the region instance on the left side: used only if the fade
	 *            has a fade out part
	 * @param rightPl
	 *            the region instance on the right side: used only if the fade
	 *            has a fade in part
	 */
	public final int getChannelCount(PlayListEvent leftPl, PlayListEvent rightPl) {
		// Larger channel count of the neighbours that take part, or 0 when none does; a cross-fade
		// from a stereo left region to a mono right region gives 2.
		int channels = 0;

		if ((leftPl != null) && ((fadeType & 2) > 0))
			channels = ((RegionInstance) leftPl).region.file.channels;
		if ((rightPl != null) && ((fadeType & 1) > 0))
			channels = Math
					.max(channels, ((RegionInstance) rightPl).region.file.channels);
		return channels;
	}

	/**
	 * Builds one peak byte per channel for every 100 samples of the fade, summing faded-out left
	 * peaks and faded-in right peaks.
	 */
	private byte[][] computeEnvelope(PlayListEvent leftPl, PlayListEvent rightPl)
			throws UserError {
		RegionInstance prev, next;
		byte[][] prevPeaks = null;
		byte[][] nextPeaks = null;
		int channels = 0;
		long prevOffset = 0;
		long nextOffset = 0;

		// Normalize connections
		if ((fadeType & 1) == 0)
			rightPl = null;
		if ((fadeType & 2) == 0)
			leftPl = null;

		if (leftPl != null) {
			AudioFile af = (prev = (RegionInstance) leftPl).region.file;
			// prevOffset is the left file position lined up with this fade's startTime:
			// region.start 500, region startTime 2000 and fade startTime 3000 give 1500.
			prevOffset = prev.region.start
					- (prev.startTime - startTime);
			prevPeaks = af.getPeaks();
			channels = af.channels;
		}

		if (rightPl != null) {
			AudioFile af = (next = (RegionInstance) rightPl).region.file;
			nextOffset = next.region.start
					- (next.startTime - startTime);
			nextPeaks = af.getPeaks();
			channels = Math.max(channels, af.channels);
		}

		// One entry per 100 samples plus one; the cast comes before the division, so length 250
		// gives 3 entries for samples 0, 100 and 200.
		byte[][] rc = new byte[channels][1 + (int) getLength() / 100];
		int prevIndex, nextIndex;
		double v;

		for (int i = 0; i < 1 + (int) getLength() / 100; i++) {
			for (int c = 0; c < channels; c++) {
				prevIndex = nextIndex = -1;
				// A single peak row feeds every output channel, while a multi-channel source feeds
				// only the channels it has.
				if (prevPeaks != null) {
					if (prevPeaks.length == 1)
						prevIndex = 0;
					else if (c < prevPeaks.length)
						prevIndex = c;
					else
						prevIndex = -1;
				}
				if (nextPeaks != null) {
					if (nextPeaks.length == 1)
						nextIndex = 0;
					else if (c < nextPeaks.length)
						nextIndex = c;
					else
						nextIndex = -1;
				}

				// See if this is a valid segment

				v = 0;
				// Peak index i is shifted by the file offset in units of 100 samples, and
				// positions past the file end add nothing.
				if ((prevIndex != -1)
						&& (i + (int) (prevOffset / 100) < prevPeaks[prevIndex].length)) {
					// The peak byte is read unsigned by masking with 0xff, then scaled by the gain
					// at fade sample i*100.
					v = fadeOutGain(i * 100)
							* (0xff & prevPeaks[prevIndex][i
									+ (int) (prevOffset / 100)]);
				}

				if ((nextIndex != -1) && (i + (int) (nextOffset / 100) >= 0)
						&& (i + (int) (nextOffset / 100) < nextPeaks[nextIndex].length)) {
					v += fadeInGain(i * 100)
							* (0xff & nextPeaks[nextIndex][i
									+ (int) (nextOffset / 100)]);
				}

				// Both sides together can exceed 255; clamping v to 254.5 makes the rounded value
				// exactly 255.
				if (v + 0.5 > 0xff)
					v = 0xff - 0.5;

				rc[c][i] = (byte) (0xff & (int) (v + 0.5));
			}
		}

		return rc;
	}

	/**
	 * x is relative to startTime; the gain is 0 before the fade-in span and 1 after it, and inside
	 * x is rebased to fadeInStart for the chosen curve, so Linear with span 200 and rebased x 50
	 * gives 0.25.
	 */
	private double fadeInGain(long x) {
		double interval = fadeInEnd - fadeInStart;

		if (x + startTime > fadeInEnd)
			return 1;
		if (x + startTime < fadeInStart)
			return 0;
		x -= fadeInStart - startTime;
		switch (fadeInCurve.asInt(0)) {
		case 0:
			return 0;
		case 1:
			// Normal rises as a quarter cosine from cos(pi/2) = 0 at the span start to cos(0) = 1
			// at its end, about 0.707 at the midpoint.
			return (float) Math.cos(Math.PI / 2.0 * (1 - x / interval));
		case 2:
			return x / interval;
		case 3:
			// Smooth Curve is a raised cosine: 0 at the start, 0.5 at the midpoint, 1 at the end.
			return 1.0f - (1.0f + (float) Math.cos(Math.PI * x / interval))
					/ 2.0f;
		case 4:
			// Index 4, Zero Crossing, keeps full gain across the span.
			return 1;
		case 5:
			// Fast rises linearly over the first 30 samples whatever the span length, so x 15
			// gives 0.5.
			if (x <= 30)
				return x / 30.0;
			else
				return 1;
		}
		// Reached for any index without a case, such as -1 from an unknown curve name.
		return 0;
	}

	/**
	 * Mirror of fadeInGain: 1 before fadeOutStart, 0 after fadeOutEnd, and inside the span the
	 * curve falls from 1 toward 0.
	 */
	private double fadeOutGain(long x) {
		double interval = fadeOutEnd - fadeOutStart;

		if (x + startTime > fadeOutEnd)
			return 0;
		if (x + startTime < fadeOutStart)
			return 1;
		x -= fadeOutStart - startTime;
		switch (fadeOutCurve.asInt(0)) {
		case 0:
			return 0;
		case 1:
			// Normal: 1 at the span start, about 0.707 halfway, 0 at the end.
			return Math.cos(Math.PI / 2.0 * (x / interval));
		case 2:
			return 1 - x / interval;
		case 3:
			return (1.0f + (float) Math.cos(Math.PI * x / interval)) / 2.0f;
		case 4:
			// Fast keeps full gain until the last 30 samples, then drops linearly: 15 samples
			// before the end gives 0.5.
			if (interval - x <= 30)
				return (interval - x) / 30.0;
			return 1;
		}
		return 0;
	}

	/**
	 * A fade holds no samples of its own; renderSamples takes everything from its neighbours.
	 */
	public final long getSampleCount() {
		return 0;
	}

	/**
	 * Load samples into the passed buffer
	 */
	public final void renderSamples(float[][] data, int dataIndex,
			long sourceStart, long count, PlayListEvent prev,
			PlayListEvent next) throws UserError {

		// Writes count mixed samples into data from dataIndex on, where sourceStart is the track
		// time of the first one; prev supplies the fade-out side and next the fade-in side.
		long prevOffset, nextOffset;
		RegionInstance prevRegion, nextRegion;

		int channels = data.length;
		int samplesPerChannel = data[0].length;
		float[][] prevData = null;
		float[][] nextData = null;

		// With prev region.start 500, prev startTime 2000, fade startTime 3000 and sourceStart
		// 3100, prevOffset is 1500 and the read starts at file position 1600.
		if (isAnchored() && (prev != null)) {
			AudioFile af = (prevRegion = (RegionInstance) prev).region.file;
			prevOffset = prevRegion.region.start
					- (prevRegion.startTime - startTime);
			// readOffset is the previous file's position for sourceStart. prevCount is shortened
			// so the read stops at the file's end; the samples after it stay zero.
			long readOffset = prevOffset + sourceStart - startTime;
			long prevCount = count;
			if (prevCount + readOffset > af.numSamples)
				prevCount = af.numSamples - readOffset;
			// When the read position is at or past the file end, prevData stays null and the
			// fade-out side adds nothing.
			if (prevCount > 0) {
				prevData = new float[channels][samplesPerChannel];
				af.readSamples(prevData, readOffset, dataIndex, prevCount);
			}
			channels = Math.max(channels, af.channels);
		}

		if (isOpenEnd() && (next != null)) {
			AudioFile af = (nextRegion = (RegionInstance) next).region.file;
			nextOffset = nextRegion.region.start
					- (nextRegion.startTime - startTime);
			long readOffset = nextOffset + sourceStart - startTime;
			// readOffset is negative when the fade-in begins before the next file has audio; the
			// first -readOffset slots are skipped, so readOffset -40 with count 100 reads 60
			// samples into dataIndex+40 onward.
			if (readOffset + count > 0) {
				nextData = new float[channels][samplesPerChannel];
				long offset = 0;
				if (readOffset < 0)
					offset = -readOffset;

				af.readSamples(nextData, readOffset + offset,
						(int) (dataIndex + offset), count - offset);
			}
			channels = Math.max(channels, af.channels);
		}

		int prevIndex, nextIndex;
		float v;

		// The gain position for slot i is its fade-relative sample, sourceStart - startTime + (i -
		// dataIndex).
		for (int i = dataIndex; i < dataIndex + count; i++) {
			for (int c = 0; c < channels; c++) {
				prevIndex = nextIndex = -1;
				// Same channel mapping as computeEnvelope: a one-channel source feeds every output
				// channel.
				if (prevData != null) {
					if (prevData.length == 1)
						prevIndex = 0;
					else if (c < prevData.length)
						prevIndex = c;
					else
						prevIndex = -1;
				}
				if (nextData != null) {
					if (nextData.length == 1)
						nextIndex = 0;
					else if (c < nextData.length)
						nextIndex = c;
					else
						nextIndex = -1;
				}

				// See if this is a valid segment

				v = 0;
				if (prevIndex != -1) {
					v = (float) (fadeOutGain((int) (sourceStart - startTime
							+ i - dataIndex)) * prevData[prevIndex][i]);
				}

				if (nextIndex != -1) {
					v += (float) (fadeInGain((int) (sourceStart - startTime
							+ i - dataIndex)) * nextData[nextIndex][i]);
				}

				// Every slot in the range is overwritten, with 0 where neither side contributes.
				data[c][i] = v;
			}
		}
	}

	public final long getOffset() {
		// With only a fade-in part the offset is the next event's offset less this fade's length;
		// otherwise it is the previous event's length minus 1.
		if (fadeType == 1) {
			return voice.getNextEvent(this).getOffset() - getLength();
		} else {
			return voice.getPreviousEvent(this).getLength() - 1;
		}
	}

	public final long getCount() {
		// With only a fade-out part the count is the previous event's count less this fade's
		// length; otherwise it is the next event's length minus 1.
		if (fadeType == 2) {
			return voice.getPreviousEvent(this).getCount() - getLength();
		} else {
			return voice.getNextEvent(this).getLength() - 1;
		}
	}

	/**
	 * Moves the fade start by x, or with a Snapshot in o restores that state; either way it
	 * returns a Snapshot of the state before the call, so passing the result back undoes the edit.
	 */
	public final Object cutAt(long x, Object o, boolean linkRegions) {
		// The Snapshot field initializers read this fade now, before any change below.
		Snapshot s = new Snapshot();
		PlayListEvent next = voice.getNextEvent(this);

		if (o != null) {
			((Snapshot) o).restoreTo(this);
		} else {
			// Limit a negative shift to the offset unless regions are linked

			long min = -getOffset();
			// Without linked regions a backward move stops at -getOffset(): with offset 500, x
			// -800 becomes -500.
			if ((x < 0) && (x < min) && (!linkRegions))
				x = min;

			// The Fade time relative to the playlist can change
			long oldStartTime = startTime;
			startTime += x;

			// Keep the fade bounds at or after the new start
			if (fadeInStart < startTime)
				fadeInStart = startTime;

			if (fadeOutStart < startTime)
				fadeOutStart = startTime;

			if (fadeInEnd < startTime)
				fadeInEnd = startTime;

			if (fadeOutEnd < startTime)
				fadeOutEnd = startTime;

			// A fade-out start that sat at the old start follows the start, also on a backward
			// move where the clamps above left it alone.
			if (oldStartTime == fadeOutStart)
				fadeOutStart = startTime;

			if (oldStartTime == fadeInStart) {
				fadeInStart = startTime;

				// Keep the fade in within the nominal start of the next event
				if (isOpenEnd()) {
					// The fade-in start may not precede the next event's start minus its offset.
					long offset = next.getOffset();
					if (fadeInStart < next.getStart() - offset)
						fadeInStart = next.getStart() - offset;
				}
			}

			// Keeps fadeInEnd from lying before fadeInStart after the adjustments above.
			if (fadeInEnd < fadeInStart)
				fadeInEnd = fadeInStart;

			// Origins now before the fade start are dropped to -1.
			if (originalRegionStart < startTime)
				originalRegionStart = -1;
			if (originalRegionEnd < startTime)
				originalRegionEnd = -1;
		}
		clearEnvelopeCache();
		notifyChangeListeners();
		return s;
	}

	/**
	 * Moves the fade end by x with the same snapshot-and-restore contract as cutAt; bounds past
	 * the new end are pulled back.
	 */
	public final Object copyAt(long x, Object o) {
		Snapshot s = new Snapshot();

		if (o != null) {
			((Snapshot) o).restoreTo(this);
		} else {
			long oldEndTime = endTime;

			endTime += x;

			// Clamp all fade bounds to the new end

			if (fadeInEnd > endTime)
				fadeInEnd = endTime;

			if (fadeInStart > endTime)
				fadeInStart = endTime;

			if (fadeOutEnd > endTime)
				fadeOutEnd = endTime;

			if (fadeOutStart > endTime)
				fadeOutStart = endTime;

			// On a forward move the clamps above leave ends at oldEndTime, so they follow the new
			// end within the limits of constrainFadeOutEnd and constrainFadeInEnd.
			if (oldEndTime == fadeOutEnd) {
				fadeOutEnd = constrainFadeOutEnd(endTime);
			}

			if (oldEndTime == fadeInEnd) {
				fadeInEnd = constrainFadeInEnd(endTime);
			}

			// Origins now past the fade end are dropped to -1.
			if (originalRegionStart > endTime)
				originalRegionStart = -1;
			if (originalRegionEnd > endTime)
				originalRegionEnd = -1;
		}
		clearEnvelopeCache();
		notifyChangeListeners();
		return s;
	}

	public final void addToTrack(Track2 track) {
		// The track must be the fade's own voice; it then hears every edit through the change
		// listener list.
		if (track != voice)
			throw new RuntimeException("Voice inconsistency (1)");
		addChangeListener(track);
	}

	public final void removeFromTrack(Track2 track) {
		// Unregisters the track, then tells the fade listeners, the only place they are notified.
		if (track != voice)
			throw new RuntimeException("Voice inconsistency (2)");
		removeChangeListener(track);
		notifyFadeListeners();
	}

	// Draw an icon for the given curve type

	public static final double sin45Degrees = Math.sin(Math.PI / 4);

	/**
	 * Draws a glyph for index 0 to 4 into a box of the given size, nothing for other indices;
	 * cases 1 and 3 size an ellipse so a 45 degree arc ends at a chosen point.
	 */
	public static void drawFadeInIcon(Graphics2D g, Dimension size,
			int iconType) {
		int y;

		y = (size.height >> 1) - 1;

		switch (iconType) {
		case 0: // No fade
			g.drawLine(size.width >> 3, y, size.width - (size.width >> 2), y);
			g.drawLine(size.width >> 3, size.height >> 3, size.width >> 3,
					y);
			break;
		case 1:
			double d;
			// The ellipse is centred on the left edge with its top at 0, so the arc is at (0,0) at
			// 90 degrees and at (dx/2, dy/2) at 45 degrees, here (width, height), since
			// ellipseWidth/2*sin45 = dx/2 and ellipseHeight/2*(1-sin45) = dy/2.
			double dx = size.width * 2;
			double dy = size.height * 2;
			d = dx / sin45Degrees;
			int ellipseWidth = (int) Math.round(d);
			d = dy / (1.0 - sin45Degrees);
			int ellipseHeight = (int) Math.round(d);
			g.drawArc(-(ellipseWidth / 2), 0, ellipseWidth, ellipseHeight, 45,
					45);
			break;
		case 2:
			g.drawLine(0, 0, size.width, size.height);
			break;
		case 3:
			// With dx and dy at full size the first arc ends at the centre, and the second, from
			// 225 to 270 degrees on an ellipse centred on the right edge, runs from the centre to
			// (width, height), forming an S.
			dx = size.width;
			dy = size.height;
			d = dx / sin45Degrees;
			ellipseWidth = (int) Math.round(d);
			d = dy / (1.0 - sin45Degrees);
			ellipseHeight = (int) Math.round(d);
			g.drawArc(-(ellipseWidth / 2), 0, ellipseWidth, ellipseHeight, 45,
					45);
			g.drawArc(size.width - (ellipseWidth / 2), size.height
					- ellipseHeight, ellipseWidth, ellipseHeight, 225, 45);
			break;
		case 4:
			g.drawLine(size.width >> 3, size.height >> 3,
					size.width - (size.width >> 2), size.height >> 3);
			g.drawLine(size.width - (size.width >> 2), size.height >> 3,
					size.width - (size.width >> 3), size.height >> 1);
			break;
		}
	}

	/**
	 * Mirror of drawFadeInIcon with arcs centred on the right edge: case 1 runs from (width, 0) at
	 * 90 degrees to (0, height) at 135 degrees; indices 0 to 5 draw, others draw nothing.
	 */
	public static void drawFadeOutIcon(Graphics2D g, Dimension size,
			int iconType) {
		int y;

		y = (size.height >> 1) - 1;

		switch (iconType) {
		case 0:
			// No fade
			g.drawLine(size.width / 10, y, size.width - (size.width / 5), y);
			g.drawLine(size.width - (size.width / 5), size.height / 10,
					size.width - (size.width / 5), y);
			break;
		case 1:
			double d;
			double dx = size.width * 2;
			double dy = size.height * 2;

			d = dx / sin45Degrees;
			int ellipseWidth = (int) Math.round(d);
			d = dy / (1.0 - sin45Degrees);
			int ellipseHeight = (int) Math.round(d);

			g.drawArc(size.width - (ellipseWidth / 2), 0, ellipseWidth,
					ellipseHeight, 90, 45);
			break;
		case 2:
			g.drawLine(0, size.height, size.width, 0);
			break;
		case 3:
			dx = size.width;
			dy = size.height;

			d = dx / sin45Degrees;
			ellipseWidth = (int) Math.round(d);
			d = dy / (1.0 - sin45Degrees);
			ellipseHeight = (int) Math.round(d);

			g.drawArc(size.width - (ellipseWidth / 2), 0, ellipseWidth,
					ellipseHeight, 90, 45);
			g.drawArc(-(ellipseWidth / 2), size.height - ellipseHeight,
					ellipseWidth, ellipseHeight, 270, 45);
			break;
		case 4:
			g.drawLine(size.width / 10, size.height / 10, size.width
					- (size.width / 5), size.height / 10);
			g.drawLine(size.width / 10, size.height / 10, size.width / 10,
					size.height / 2);
			// Two crossing 8-pixel strokes make an X at the foot of the vertical line at width/10.
			g.drawLine(size.width / 10 - 4, size.height / 2, size.width / 10
					+ 4, size.height / 2 + 8);
			g.drawLine(size.width / 10 + 4, size.height / 2,
					size.width / 10 - 4, size.height / 2 + 8);
			break;
		case 5:
			g.drawLine(size.width / 5, size.height / 10, size.width
					- (size.width / 10), size.height / 10);
			g.drawLine(size.width / 5, size.height / 10, size.width / 10,
					size.height / 2);
			break;
		}
	}

	// Snapshot and restore of the fade bounds

    public static long readStartTime(Fade fade) { return fade.startTime; }
    /**
     * Static read and write access to the eight time fields, used by Snapshot; each write returns
     * the value it stored.
     */
    public static long readEndTime(Fade fade) { return fade.endTime; }
    public static long readFadeInStart(Fade fade) { return fade.fadeInStart; }
    public static long readFadeInEnd(Fade fade) { return fade.fadeInEnd; }
    public static long readFadeOutStart(Fade fade) { return fade.fadeOutStart; }
    public static long readFadeOutEnd(Fade fade) { return fade.fadeOutEnd; }
    public static long readOriginalRegionStart(Fade fade) {
        return fade.originalRegionStart;
    }
    public static long readOriginalRegionEnd(Fade fade) {
        return fade.originalRegionEnd;
    }

    public static long writeStartTime(Fade fade, long value) {
        return fade.startTime = value;
    }
    public static long writeEndTime(Fade fade, long value) {
        return fade.endTime = value;
    }
    public static long writeFadeInStart(Fade fade, long value) {
        return fade.fadeInStart = value;
    }
    public static long writeFadeInEnd(Fade fade, long value) {
        return fade.fadeInEnd = value;
    }
    public static long writeFadeOutStart(Fade fade, long value) {
        return fade.fadeOutStart = value;
    }
    public static long writeFadeOutEnd(Fade fade, long value) {
        return fade.fadeOutEnd = value;
    }
    public static long writeOriginalRegionStart(Fade fade, long value) {
        return fade.originalRegionStart = value;
    }
    public static long writeOriginalRegionEnd(Fade fade, long value) {
        return fade.originalRegionEnd = value;
    }


	/**
	 * Captures the eight time fields through its field initializers when created, and restoreTo
	 * writes them back; curves, fadeType, selected and segments are not part of it.
	 */
	private final class Snapshot {
        public final long startTime = readStartTime(Fade.this);
        public final long endTime = readEndTime(Fade.this);
        public final long fadeInStart = readFadeInStart(Fade.this);
        public final long fadeInEnd = readFadeInEnd(Fade.this);
        public final long fadeOutStart = readFadeOutStart(Fade.this);
        public final long fadeOutEnd = readFadeOutEnd(Fade.this);
        public final long originalRegionStart =
                readOriginalRegionStart(Fade.this);
        public final long originalRegionEnd =
                readOriginalRegionEnd(Fade.this);
		/**
		 * Writes into the fade passed in; cutAt and copyAt pass the same fade the snapshot was
		 * taken from.
		 */
		public final void restoreTo(Fade theFade) {
            writeStartTime(theFade, startTime);
            writeEndTime(theFade, endTime);
            writeFadeInStart(theFade, fadeInStart);
            writeFadeInEnd(theFade, fadeInEnd);
            writeFadeOutStart(theFade, fadeOutStart);
            writeFadeOutEnd(theFade, fadeOutEnd);
            writeOriginalRegionStart(theFade, originalRegionStart);
            writeOriginalRegionEnd(theFade, originalRegionEnd);
		}
        
	}
}
