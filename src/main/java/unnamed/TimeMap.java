/*
 * Holds a project's timing settings and converts sample positions to and from four display forms:
 * raw samples, bars and beats, timecode and time span. Each form has a zero reference of its own
 * (timecodeZero, barsAndBeatsStart, wallClockZero) that is applied unless a conversion is asked to
 * be absolute. Every change goes through setAll, setDisplayMode or load, each of which calls
 * fireChanged. That informs registered listeners and, if notifyOnChange is set, restarts the
 * global session. The settings are read from and written to a TimeMap XML element whose child
 * names must match between load and toXml.
 */
package unnamed;

import java.util.Iterator;

import org.jdom.Element;

import ralbedor.Wavelette;

/**
 * The TimeMap class maintains information about the overall timing
 * of a project.
 */

public final class TimeMap implements ParameterListener {

	/**
	 * Names written to XML for timecodeType; the index order matches the switch cases in
	 * toTimecode and fromTimecode.
	 */
	private static final String[] timecodeNames = new String[] {"30ND", "29DF", "25FPS", "24FPS"};
	/**
	 * XML names for sampleRateIndex: index 0 is 44100 Hz and index 1 is 48000 Hz, as in
	 * getSampleRate.
	 */
	private static final String[] sampleRateNames = new String[] {"44100", "48000"};

	/**
	 * Labels for display, in the same index order as the XML names.
	 */
	public static final String[] timecodeLabels = new String[] {"30 ND", "29 DF", "25 FPS", "24 FPS"};
	public static final String[] sampleRateLabels = new String[] {"44100", "48000"};
	
	/**
	 * Picks the formatTime branch: 0 samples, 1 bars and beats, 2 timecode, 3 time span; the
	 * constructor overwrites this initial 0.
	 */
	public int timebase = 0;
	
	/** Zero reference of the time span display. */
	public long wallClockZero;
	
	/** Zero reference of the timecode display. */
	public long timecodeZero;
	
	/**
	 * Index into timecodeNames.
	 */
	public int timecodeType;
	
	public int timeSigNumerator;
	public int timeSigDenominator;
	
	public double baseTempo;
	
	/**
	 * Sample offset of bar zero, subtracted in toBarsBeats and added in fromBarsBeats unless
	 * absolute.
	 */
	public long barsAndBeatsStart = 0;
	
	/**
	 * Values other than 0 or 1 make getSampleRate fall back to 44100, the time span methods throw,
	 * and fromBarsBeats return 0.
	 */
	public int sampleRateIndex;
	
	public boolean notifyOnChange;
	
	/**
	 * @param notifyOnChange set true to also notify the global session
	 * whenever the values in here change.
	 */
	public TimeMap(boolean notifyOnChange) {
		// Set before resetToDefaults, because the change fired there already reads this flag.
		this.notifyOnChange = notifyOnChange;
		resetToDefaults();
	}
	
	public final void resetToDefaults() {
		// The saved default is looked up by label; an unknown label gives -1 and falls back to 3,
		// the time span display.
		timebase = OffsetField.indexOfLabel(
			Wavelette.settings.getProperty("Default Timebase")
		);
		if(timebase == -1) timebase = 3;
		// Defaults: zero offsets, timecode type 0, sample rate index 0 (44100 Hz), tempo 120 and
		// 4/4.
		setAll(0, 0, 0, 0, 0, 120, 4, 4);
	}
	
	public final void load(Element element) throws UserError {
		// Fields start from defaults; on any parse problem the catches below reset them again
		// before throwing.
		resetToDefaults();
		Element self = element.getChild("TimeMap");
		try {
			String s;
			// A missing child makes getChildText return null, so equals throws
			// NullPointerException and lands in the missing-data handler; an unknown name throws
			// UserError, which escapes both catches.
			if((s=self.getChildText("TimecodeType")).equals(timecodeNames[0])) timecodeType = 0;
			else if(s.equals(timecodeNames[1])) timecodeType = 1;
			else if(s.equals(timecodeNames[2])) timecodeType = 2;
			else if(s.equals(timecodeNames[3])) timecodeType = 3;
			else throw new UserError(53, "Invalid Timecode Type: "+s);
			
			if((s=self.getChildText("SampleRate")).equals(sampleRateNames[0])) sampleRateIndex = 0;
			else if(s.equals(sampleRateNames[1])) sampleRateIndex = 1;
			else throw new UserError(53, "Unknown Sample Rate: "+s);
			
			// Parsed as int even though the fields are long, so larger values fail as
			// mis-formatted; parseInt on a missing child also throws NumberFormatException.
			wallClockZero = Integer.parseInt(self.getChildText("WallClockZero" ));
			timecodeZero  = Integer.parseInt(self.getChildText("TimecodeZero"  ));
			
			int display;
			if((display=OffsetField.indexOfName(s=self.getChildText("DefaultDisplay"))) == -1) {
				throw new UserError(53, "Unknown Time Base: "+s);
			}
			timebase = display;
			
			barsAndBeatsStart = Long.parseLong(self.getChildText("BarsAndBeatsStart"));
			
			int where;
			// For "3/4", where is 1, giving numerator 3 and denominator 4; a missing slash is
			// raised as NumberFormatException so the same handler reports it.
			if((where=(s=self.getChildText("BaseTimeSignature")).indexOf('/')) == -1) {
				throw new NumberFormatException("Time Signature must contain a \"/\"");
			}
			timeSigNumerator   = Integer.parseInt(s.substring(0, where));
			timeSigDenominator = Integer.parseInt(s.substring(where + 1));
			
			// parseDouble on a missing child throws NullPointerException, so it is reported as
			// missing data.
			baseTempo = Double.parseDouble(self.getChildText("BaseTempo"));
		}
		catch(NullPointerException e) {
			resetToDefaults();
			throw new UserError(53, "Missing data in TimeMap Section.");
		}
		catch(NumberFormatException e) {
			resetToDefaults();
			throw new UserError(53, "Mis-formatted Number in TimeMap Section.");
		}
		// Fires only after every field has parsed.
		fireChanged();
	}

	public final Element toXml() {
		Element element = new Element("TimeMap");

		Element that = new Element("TimecodeType");
		element.addContent(that);
		that.setText(timecodeNames[timecodeType]);

		element.addContent(that = new Element("SampleRate"));
		that.setText(sampleRateNames[sampleRateIndex]);
		
		element.addContent(that = new Element("WallClockZero"));
		that.setText(String.valueOf(wallClockZero));

		element.addContent(that = new Element("TimecodeZero"));
		that.setText(String.valueOf(timecodeZero));

		element.addContent(that = new Element("DefaultDisplay"));
		// The display mode is written through OffsetField.displayLabels, while load resolves it
		// with OffsetField.indexOfName.
		that.setText(OffsetField.displayLabels[timebase]);

		element.addContent(that = new Element("BarsAndBeatsStart"));
		that.setText(String.valueOf(barsAndBeatsStart));

		element.addContent(that = new Element("BaseTimeSignature"));
		that.setText(timeSigNumerator+"/"+timeSigDenominator);

		element.addContent(that = new Element("BaseTempo"));
		that.setText(String.valueOf(baseTempo));

		return element;
	}
	
	/**
	 * Built from a fresh, non-notifying map, so it carries the default settings, including the
	 * configured default timebase.
	 */
	public static Element defaultXml() {
		TimeMap map = new TimeMap(false);
		return map.toXml();
	}
	
	private ListenerList listeners = new ListenerList();
	
	public final void addListener(TimeMapListener l) {
		listeners.add(l);
	}
	
	public final void removeListener(TimeMapListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Listeners are told first; the session restart happens only when notifyOnChange is set and a
	 * session exists.
	 */
	private void fireChanged() {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()) {
			((TimeMapListener) iterator.next()).timeMapChanged(this);
		}
		if(notifyOnChange && Wavelette.session != null) {
			Wavelette.session.beginSession();
		}
	}
	
	/**
	 * Copies everything setAll takes; timebase is not copied. Listeners receive one notification.
	 */
	public final void copyFrom(TimeMap source) {
		setAll(
			source.wallClockZero,
			source.timecodeZero,
			source.timecodeType,
			source.sampleRateIndex, 
			source.barsAndBeatsStart,
			source.baseTempo,
			source.timeSigNumerator,
			source.timeSigDenominator
		);
	}
	
	/**
	 * Stores the values without range checks and fires a single change after all eight are set.
	 */
	public final void setAll(
		long wallClockZero, long timecodeZero, int timecodeType,
		int sampleRateIndex, long barsAndBeatsStart, double baseTempo, int
		timeSigNumerator, int timeSigDenominator
	){
		this.wallClockZero                     = wallClockZero;
		this.timecodeZero                      = timecodeZero;
		this.timecodeType                      = timecodeType;
		this.sampleRateIndex                   = sampleRateIndex;
		this.barsAndBeatsStart                 = barsAndBeatsStart;
		this.baseTempo                         = baseTempo;
		this.timeSigNumerator                  = timeSigNumerator;
		this.timeSigDenominator                = timeSigDenominator;
		
		fireChanged();
	}
	
	public final void setDisplayMode(int timebase) {
		this.timebase = timebase;
		fireChanged();
	}
	
	/**
	 * Formats in the current display mode; with timebase 3 at 48000 Hz, absolute sample 96000
	 * becomes a 0:00:02.000 span. Any mode outside 0 to 3 yields "ERROR---".
	 */
	public final String formatTime(long sample, boolean absolute) {
		switch(timebase) {
			case 0: { // sample offset
				return String.valueOf(sample);
			}
			case 1: { // bars and beats
				return toBarsBeats(sample, absolute, true).toDisplayString();
			}
			case 2: { // timecode
				boolean df = (timecodeType == 1);
				return toTimecode(sample, absolute).toDisplayString(df);
			}
			case 3: { // time span
				return toTimeSpan(sample, absolute).getVersionString();
			}
		}
		return "ERROR---";
	}
	
	/**
	 * Subscribes to the parameter; parameterChanged then uses its integer value as the new display
	 * mode, which fires a change.
	 */
	public final void acceptVisitor(DoubleParameter h) {h.addListener(this);}
	public final void parameterChanged(ParameterChangeEvent e) {
		setDisplayMode(e.source.asInt(0));
	}
	
	/**
	 * An unknown index is reported and 44100 is used so callers still get a rate.
	 */
	public final int getSampleRate() {
		switch(sampleRateIndex) {
			case 0: return 44100;
			case 1: return 48000;
		}
		new UserError(44, "Unknown sample rate. Using 44100").reportDefault();
		return 44100;
	}
	
	/**
	 * 48000 samples at index 1 give 1000000000; unlike getSampleRate, an unknown index throws.
	 */
	public final long samplesToNanos(long sampleCount) {
		if(sampleRateIndex == 0)
			return (long) (sampleCount / 44100.0 * 1000000000.0);
		if(sampleRateIndex == 1)
			return (long) (sampleCount / 48000.0 * 1000000000.0);
		throw new RuntimeException("Unknown sample rate");
	}
	
/***************************
 * Translation Functions   *
 ***************************/
	
	/**
	 * Convert from sampleCount to timecodeTime format.
	 *
	 * @param sampleCount the position in the timeline.
	 * @param absolute if true, the sampleCount is measured from zero;
	 * otherwise it is measured from timecodeZero.
	 */
	
	public final Timecode toTimecode(long sampleCount, boolean absolute) {
		
		long zero = absolute ? 0 : timecodeZero;
		// The sign is taken here because the frame count below is turned into a magnitude.
		boolean negative = (sampleCount - zero < 0);
		
		int sampleRate = getSampleRate();
		long frames;
		
		Timecode result = new Timecode();
		
		switch(timecodeType) {
		case 0: // 30nd
			// At 48000 Hz and 25 fps a
			// frame is 1920 samples, so sample 4000 is frame 2 with 160 samples left over, and
			// subframes = round(100*160/1920) = 8.
			frames = (long) ((sampleCount - zero) / (sampleRate / 30.0));
			// Subframes are hundredths of a frame, rounded; at 48000 Hz and 30 fps a frame is 1600
			// samples, so sample 4000 gives frame 2 with 800 left over, 50 subframes.
			result.subframes = (int) Math.round((100.0 * (sampleCount - (frames * (sampleRate / 30.0)  + zero))) / (sampleRate / 30.0));
			break;
		case 1: // 29.97df
			// At 48000 Hz one 29.97 fps frame is about 1601.6 samples, so frames are counted in
			// real time, not by label.
			frames = (long) ((sampleCount - zero) / (sampleRate / 29.97002997002997));
			result.subframes = (int) Math.round((100.0 * (sampleCount - (frames * (sampleRate / 29.97002997002997) + zero))) / (sampleRate / 29.97002997002997));
			break;
		case 2: // 25 Fps
			frames = (long) ((sampleCount - zero) / (sampleRate / 25.0));
			result.subframes = (int) Math.round((100.0 * (sampleCount - (frames * (sampleRate / 25.0) + zero))) / (sampleRate / 25.0));
			break;
		case 3: // 24 Fps
			frames = (long) ((sampleCount - zero) / (sampleRate / 24.0));
			result.subframes = (int) Math.round((100.0 * (sampleCount - (frames * (sampleRate / 24.0) + zero))) / (sampleRate / 24.0));
			break;
		default:
			new UserError(44, "unknown time-code type or sample rate in TimeMap.calculateTimeCode()").reportDefault();
			return result;
		}
		// Rounding can reach a whole frame, which is carried into the frame count.
		if(result.subframes == 100) {
			result.subframes = 0;
			frames++;
		}
		if(result.subframes == -100) {
			result.subframes = 0;
			frames--;
		}
		// The fields hold a magnitude; the sign goes to result.negative at the end.
		if((frames < 0) || (result.subframes < 0)) {
			frames = -frames;
			result.subframes = -result.subframes;
		}
		switch(timecodeType) {
		case 0: // 30nd
			// 108000 frames per hour and 1800 per minute at 30 fps.
			result.hours   = (int) (frames / 108000);
			result.minutes = ((int) (frames / 1800)) % 60;
			result.seconds = ((int) (frames / 30  )) % 60;
			result.frames  = ((int) frames) % 30;
			break;
		case 1: // 29.97df
			// 107892 frames per hour and 17982 per ten minutes in drop-frame counting.
			result.hours = (int) (frames / 107892);
			frames -= (result.hours * 107892);
			// Minutes are first set in whole tens; subtracting minutes * 1798.2 frames removes
			// those ten-minute blocks exactly.
			result.minutes = ((int) (frames / 17982)) * 10;
			frames -= (result.minutes * 107892 / 60);
			// The first minute of each ten-minute block keeps all 1800 frame numbers.
			if(frames < 1800) {
				result.seconds = (int) (frames / 30);
				result.frames  = (int) (frames % 30);
			}else{
				// Each later minute holds 1798 frames, and the +2 below skips the two dropped
				// labels: frame count 1800 becomes 00:01:00;02.
				result.minutes  += 1;
				frames       -= 1800;
				result.minutes  += (int) (frames / 1798.0);
				frames += 2 - ((int) (frames / 1798.0))*1798;
				result.seconds  = (int) (frames / 30);
				result.frames   = (int) (frames % 30);
			}
			break;
		case 2: // 25 fps
			// 90000 frames per hour at 25 fps.
			result.hours   = (int) (frames / 90000);
			result.minutes = ((int) (frames / 1500)) % 60;
			result.seconds = ((int) (frames / 25  )) % 60;
			result.frames  = ((int) frames) % 25;
			break;
		case 3: // 24fps
			// 86400 frames per hour at 24 fps.
			result.hours   = (int) (frames / 86400);
			result.minutes = ((int) (frames / 1440)) % 60;
			result.seconds = ((int) (frames / 24)) % 60;
			result.frames = ((int) frames) % 24;
			break;
		default:
			new UserError(44, "Unknown Timecode Type in TimeMap.calculateTimeCode()").reportDefault();
			return result;
		}
	result.negative = negative;
	return result;
	}

	/**
	 * Convert from timecodeTime to sampleCount format
	 * @see #fromTimecode(Timecode, boolean)
	 */
	
	public final long fromTimecode(Timecode time) {
		// Measured from timecodeZero.
		return fromTimecode(time, false);
	}
	
	/**
	 * Converts from timecodeTime to sampleCount format
	 * @param time a timecode value to convert: must be
	 * non-null.
	 * @param absolute if true, the result is measured from zero;
	 * otherwise timecodeZero is added.
	 * @see #toTimecode(long, boolean)
	 */

	public final long fromTimecode(Timecode time, boolean absolute) {
		double samplesPerFrame = 0;
		int sampleRate = getSampleRate();
		long sampleCount = 0;
		long start = absolute ? 0 : timecodeZero;
		switch(timecodeType) {
		case 0: // 30nd
			// Whole hours, minutes and seconds are exact sample counts; frames and subframes are
			// fractions of a second, rounded once by the +.5 (15 frames at 30 fps and 48000 Hz add
			// 24000).
			sampleCount += (long) time.hours * (3600 * sampleRate);
			sampleCount += (long) time.minutes * (60 * sampleRate);
			sampleCount += (long) time.seconds * sampleRate;
			sampleCount += (long) (time.frames * (sampleRate / 30.0) + time.subframes * sampleRate / 3000.0 + .5);
			break;
		case 1: // 29.97df
			// 17982 frames per 10 minutes
			{
				// sampleCount holds a frame count in this branch until it is converted to samples
				// further down.
				sampleCount = 107892 * time.hours;
				
				// Whole ten-minute blocks are added only for positive minutes.
				if(time.minutes >= 10) sampleCount += (time.minutes / 10) * 17982;
				
				// A minute past a ten-minute boundary first adds the full 1800-frame minute at the
				// start of the block.
				if(Math.abs(time.minutes) % 10 != 0) {
					if(time.minutes > 0) sampleCount += 1800;
					else sampleCount -= 1800;
				}
				
				// Each further minute in the block adds 1798 frames.
				for(int i = 1; i < Math.abs(time.minutes) % 10; i++) {
					if(time.minutes > 0) sampleCount += 1798;
					else sampleCount -= 1798;
				}
				
				if((Math.abs(time.minutes) % 10)==0) {
					sampleCount += 30 * time.seconds + time.frames;
				}else{
					sampleCount += 30 * time.seconds;
					// Two is taken off the frame label for the dropped numbers; when seconds are 0
					// the result is clamped at zero, so 00:01:00;02 gives 1800 frames, the inverse
					// of toTimecode.
					if(time.seconds != 0) sampleCount += time.frames - 2;
					else{
						sampleCount += Math.max(0, time.frames - 2);
					}
				}
				// At 48000 Hz samplesPerFrame is about 1601.6.
				samplesPerFrame = sampleRate * 1.0 / 29.97002997002997;
				// Frames and subframes are turned into samples together and rounded once.
				sampleCount = (long) (sampleCount * samplesPerFrame + time.subframes / 100.0 * samplesPerFrame + .5);
			}
			break;
		case 2: // 25fps
			sampleCount += (long) time.hours * (3600 * sampleRate);
			sampleCount += (long) time.minutes * (60 * sampleRate);
			sampleCount += (long) time.seconds * sampleRate;
			sampleCount += (long) (time.frames * (sampleRate / 25.0) + time.subframes * sampleRate / 2500.0 + .5);
			break;
		case 3: // 24fps
			sampleCount += (long) time.hours * (3600 * sampleRate);
			sampleCount += (long) time.minutes * (60 * sampleRate);
			sampleCount += (long) time.seconds * sampleRate;
			sampleCount += (long) (time.frames * (sampleRate / 24.0) + time.subframes * sampleRate / 2400.0 + .5);
			break;
		default:
			new UserError(44, "Unknown timecode type in TimeMap.calculateTimeCode()").reportDefault();
			return 0;
		}
	 	// The magnitude gets its sign before the zero reference is added.
	 	return start + (time.negative ? -1 : 1) * sampleCount;
	}
	
	/**
	 * Convert from sampleCount to barsBeats format
	 * @see #fromBarsBeats(SamplePosition, boolean)
	 */
	
	public final SamplePosition toBarsBeats(long sampleCount, boolean absolute, boolean roundValue) {
		SamplePosition position = new SamplePosition();
		if(!absolute) sampleCount -= barsAndBeatsStart;
		double beatsAtTime = 0.0;
		if(sampleRateIndex == 0) beatsAtTime = sampleCount / (44100.0 * 60.0) * baseTempo * 96;
		else if(sampleRateIndex == 1) beatsAtTime = sampleCount / (48000.0 * 60.0) * baseTempo * 96;
		// roundValue rounds to the nearest tick; otherwise the value is truncated toward zero.
		long fractionalBeats = roundValue ? Math.round(beatsAtTime) : (long) beatsAtTime;
		position.bar = fractionalBeats / 96 / timeSigNumerator;
		// Integer division truncates toward zero, so negative positions step back one bar: -1 tick
		// in 4/4 gives bar -1, beat 3, tick 95.
		if(beatsAtTime < 0) position.bar--;
		fractionalBeats -= position.bar * timeSigNumerator*96;
		position.beat = (int) (fractionalBeats / 96);
		fractionalBeats -= position.beat * 96;
		position.tick = (int) fractionalBeats;
		// An exact negative bar multiple overshoots: -384 ticks gives bar -2 and beat 4, which is
		// carried to bar -1, beat 0.
		if(position.beat == timeSigNumerator){
			position.beat = 0;
			position.bar++;
		}
	return position;
	}
	
	/**
	 * Convert from barsBeats to sampleCount format.
	 *
	 * @param sample the position in bars, beats and ticks.
	 * @param absolute if false, barsAndBeatsStart is added to the
	 * resulting sample position.
	 * @see #toBarsBeats(long, boolean, boolean)
	 */
	
	public final long fromBarsBeats(SamplePosition sample, boolean absolute) {
		// This total is in beats, with ticks as 1/96 of a beat.
		double beats = sample.bar * timeSigNumerator + sample.beat + sample.tick/96.0;
		// Inverse of toBarsBeats: bar 1 in 4/4 at 120 bpm and 48000 Hz is 4 beats, which is 2 s,
		// or 96000 samples; an unknown rate returns 0 without the offset.
		long time = 0;
		if(sampleRateIndex == 0) {
			time = Math.round((beats / baseTempo) * 60.0 * (44100));
		} else if(sampleRateIndex == 1) {
			time = Math.round((beats / baseTempo) * 60.0 * (48000));
		} else return 0;
		if(!absolute){time += barsAndBeatsStart;}
		return time;
	}
	
	/**
	 * Convert from sampleCount to timeSpan format
	 * @see #fromTimeSpan(VersionNumber, boolean)
	 * @see #toBarsBeats(long, boolean, boolean)
	 * @see #toTimecode(long, boolean)
	 */
	 
	public final VersionNumber toTimeSpan(long sampleCount, boolean absolute) {
		// Relative spans are measured from wallClockZero.
		if(!absolute) sampleCount -= wallClockZero;
		double actualSeconds = 0;
		if(sampleRateIndex == 0) {
			actualSeconds = sampleCount / 44100.0;
		} else if(sampleRateIndex == 1) {
			actualSeconds = sampleCount / 48000.0;
		} else{
			throw new RuntimeException("Unknown Sample Rate");
		}
		boolean negative = false;
		if(actualSeconds < 0) {
			negative = true;
			actualSeconds = -actualSeconds;
		}
		// The sign is removed first, so the parts below are magnitudes; at 48000 Hz, 3672000
		// samples is 76.5 s, giving 0 h, 1 min, 16 s and 500 ms.
		int hours = (int) (actualSeconds / 3600.0);
		actualSeconds -= hours*60*60;
		int minutes = (int) (actualSeconds / 60.0);
		actualSeconds -= minutes*60;
		int seconds = (int) actualSeconds;
		actualSeconds -= seconds;
		int milis = (int) (actualSeconds * 1000 + 0.5);
		// Rounding can give 1000 ms, which is clamped to 999 rather than carried into the seconds.
		if(milis == 1000) milis = 999;
		VersionNumber time = new VersionNumber();
		time.negative = negative;
		time.major = hours;
		time.minor = minutes;
		time.revision = seconds;
		time.build = milis;
		return time;
	}
	
	/**
	 * Convert from timeSpan to sampleCount format
	 * @see #toTimeSpan(long, boolean)
	 * @see #fromBarsBeats(SamplePosition, boolean)
	 * @see #fromTimecode(Timecode, boolean)
	 */
	
	public final long fromTimeSpan(VersionNumber timeSpan, boolean absolute) {
		// The magnitude is truncated to whole samples and negated when negative is set;
		// 0:01:16.500 at 48000 Hz gives 3672000.
		long start = absolute ? 0 : wallClockZero;
		long samples = 0;
		if(sampleRateIndex == 0) {
			samples = (long) ((timeSpan.major * 60L * 60L + timeSpan.minor * 60L + timeSpan.revision + timeSpan.build/1000.0) * 44100.0);
		} else if(sampleRateIndex == 1) {
			samples = (long) ((timeSpan.major * 60L * 60L + timeSpan.minor * 60L + timeSpan.revision + timeSpan.build/1000.0) * 48000.0);
		} else throw new RuntimeException("Unknown sample rate");
		if(timeSpan.negative) samples = -samples;
		return start + samples;
    }

	/**
	 * Only index 1, the 29.97 type, counts as drop frame.
	 */
	public static boolean isDropFrame(int timeCodeType) {
		if(timeCodeType == 1) return true;
		return false;
	}

}
