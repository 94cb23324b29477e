/*
 * Turns the registry's audio files into a new track and then gives each event on it a volume
 * level, one stage per call to step. Stage 0 builds the track. Stage 1 adds a VolumePan effect at
 * effect index 0. Stage 2 measures a peak and a mean for each event, either from rendered overview
 * bytes or from rendered samples, and turns them into levels under the chosen level mode. Stage 3
 * writes each level as automation points on parameter 0 of effect 0. The stages must run in order,
 * because each reads the track, levels and failedFiles fields left by the one before it.
 */
package unnamed;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import ralbedor.Wavelette;

/**
 * Runs the automation build in stages: step(n) does stage n (the call count) and returns 1 to run
 * the next stage on the event thread, 2 to run it in the background, and 0 after the last stage.
 * Results stay in track, levels and failedFiles.
 */
public final
class AutomationBuilder extends SlowOperation
{
	/**
	 * Source of every setting read here: the audio files, spacing, padding, session file, overview
	 * choice and level mode.
	 */
	private final ActionRegistry registry;

	public
	Track2 track;
	
	public
	double[] levels;

	public
	Vector<Object> failedFiles = new Vector<Object>();
	
	public
	AutomationBuilder(ActionRegistry registry
	, Component owner
	, String title, String op0, String op1, int min, int max)
	throws UserError
	{
		// step reports absolute progress values of 500, 1000, 1000 to 11000, and 11000 against the
		// min..max range given here.
		super(owner, title, op0, op1, min, max);
		this.registry = registry;
	}

	public final
	int step(int n) throws UserError
	{
		switch(n)
		{
		case 0:
			// Stage 0: the track's name comes from the session file's name, and the spacing and
			// padding are read at time 0L.
			track = ImportAudio.createTrack
			(ActionRegistry.getAudioFiles(registry)
			, ActionRegistry.getSpacing(registry).getValue(0L)
			, true
			, true
			, ActionRegistry.getUsePadding(registry).isPositive(0L)
			, ActionRegistry.getSessionFile(registry).getName());

			setProgressText(500, "Building Volume");
			
			return 1;

			case 1:
				// Stage 1: the effect goes in at index 0, which is the index stage 3 reads
				// automation from.
				TransportSession.postEdit(new InsertEffectCommand(track.effects, ralbedor.plugins.VolumePan.class, 0, null));
				setProgressText(1000, "Computing Automation Levels");
			return 2;

			case 2:
			{
				// Read once per run; it picks between scanning rendered bytes and rendering the
				// event's samples.
				boolean fromOverviews = ActionRegistry.getUseOverviews(registry).isPositive(0L);
				
				// Only level modes 0 and 1 compute levels. With any other mode, levels stays null,
				// and stage 3 writes no automation because it makes the same check.
				if( ActionRegistry.getLevelMode(registry).valueAt(0L) == 0
				|| ActionRegistry.getLevelMode(registry).valueAt(0L) == 1) 
				{
					int count = track.events.size();

					double peaks[] = new double[count];
					
					double means[] = new double[count];
					
					// total starts at 1, so the progress division below never divides by zero,
					// even when every event has length zero.
					long total = 1, cum = 0;
					
					int k = 0;
					
					// First pass: sums the event lengths, so that progress can be shown as a share
					// of all the audio.
					for( Iterator<Long> i = track.events.keys(); i.hasNext(); )
						{total += track.getEventByKey(i.next()).getLength();}
					
					// This label lets the sample path's error handler drop the rest of an event
					// and move on to the next one.
					events:
					for( Iterator<Long> i = track.events.keys(); i.hasNext(); ++k )
					{
						Long key = i.next();
						
						PlayListEvent event = track.getEventByKey(key);
						
						PlayListEvent prev = track.getPreviousEvent(event);
						
						PlayListEvent next = track.getNextEvent(event);
						
						peaks[k] = 0.0;
						
						means[k] = 0.0;
						
						// peak and mean level of each event, measured either on rendered bytes or on samples
						if( fromOverviews ) {
							byte b[][];
	
							// If rendering fails, the event goes into failedFiles and the loop
							// moves to the next event. The for update still advances k, so the
							// event keeps a peak and mean of 0, and cum does not grow for it.
							try {b = event.renderBytes(prev, next);}
							catch( UserError e1 ) {
									ExceptionPrintStream.printThrowable(e1);
									failedFiles.add(event);
									continue;
								}
	
							// Sample positions are divided by 100 to index the byte rows. For
							// example, a sample count of 20000 and a length of 5000 read entries
							// 200 up to, but not including, 250.
							int start = (int) (event.getSampleCount() / 100L);
							int end = (int) ((event.getSampleCount() + event.getLength()) / 100L);
	
							for( int n1 = 0; n1 < b.length; ++n1 )
								for( int m = start; m < end; ++m ) 
									{
										// Every row of b is scanned over the same entry range, and
										// the mean below is averaged over all rows.
										int byteValue = b[n1][m];
	
										// bytes are read as unsigned
										if( byteValue < 0 ) {byteValue = 256 + byteValue;}
	
										means[k] += byteValue;
	
										if( byteValue > peaks[k] ) {peaks[k] = byteValue;}
									}
	
							means[k] /= (end - start) * b.length;
							// Adds 2 and scales the peak toward 0..1. A peak byte of 253 gives
							// 255/255 = 1.0, and a peak of 0 gives about 0.0078.
							peaks[k] = (peaks[k] + 2.0) / 255.0;
							means[k] /= 255.0;
							
							cum += event.getLength();
							// Progress moves from 1000 toward 11000 in proportion to the length
							// processed; when half the total is done, it shows about 6000.
							setProgress((int) (1000L + 10000L * cum / total));
	
							// Gives other threads a turn between events while this stage runs in
							// the background.
							Thread.yield();
						} else {
							// There is one row per channel from getChannelCount, and each row is 1024
							// wide, matching the chunk cap below.
							float frames[][] = new float[event.getChannelCount(prev, next)][1024];

							for( long position = 0; position < event.getLength(); ) {
									int n1=0;

									// Takes the smaller of 1024 and what remains. A length of 2500
									// is read as chunks of 1024, 1024 and 452.
									int chunk = (int) Math.min(1024, event.getLength() - position);

									// Guards against a chunk of zero or less, so the loop cannot
									// spin without moving forward.
									if( chunk <= 0 ) {break;}

									try {event.renderSamples(frames, 0, event.getStart() + position, chunk, prev, next);}
									catch( UserError e1 ) {
											ExceptionPrintStream.printThrowable(e1);
											failedFiles.add(event);
											// Leaves this event partway through and skips its mean
											// division below; k still advances.
											continue events;
										}

									int m;
									// The peak is the largest raw sample value, not its absolute
									// value, while the mean sums absolute values across every
									// channel.
									for( ; n1 < frames.length; ++n1 ) for( m = 0; m < chunk; ++m ) {
											if( frames[n1][m] > peaks[k] ) {peaks[k] = frames[n1][m];}
											means[k] += Math.abs(frames[n1][m]);
										}

									position += chunk;
									cum += chunk;

									setProgress((int) (1000L + 10000L * cum / total));

									Thread.yield();
								}
							// Divides only when channels times length is nonzero, so an empty
							// event keeps a mean of 0.
							if( ((event.getChannelCount(prev, next) * event.getLength()) != 0) ) {
									means[k] /= (event.getChannelCount(prev, next) * event.getLength());
								}
						}
					}

					// One level per event, in the order track.events.keys() gives them; stage 3
					// walks the same keys in the same order to match levels to events.
					levels = new double[count];

					if(ActionRegistry.getLevelMode(registry).valueAt(0L) == 0) 
					{
						// peak level converted to dB of headroom, kept within 0..12
						for( k = 0; k < peaks.length; ++k ) {
								double magnitude = peaks[k];

								// A peak below 1 has a negative log. Any result that is negative,
								// NaN or infinite, as comes from a zero peak, is set to 0 by the
								// check below.
								levels[k] = -20.0 * ActionRegistry.dbScale * Math.log(magnitude);
								if( levels[k] < 0 || Double.isNaN(levels[k]) || Double.isInfinite(levels[k]) ) {
										levels[k] = 0;}

								if( levels[k] > 12 ) {levels[k] = 12;}
							}
					}
					else
					{
						// Mode 1 matches loudness: it finds the largest mean, then each event's
						// ratio is the gain that lifts its mean to that maximum.
						double maximum = 0;

						double[] ratio = new double[count];

						for( k = 0; k < levels.length; ++k )
							{if( means[k] > maximum ) {maximum = means[k];}}

						double magnitude;
						
						for( k = 0; k < levels.length; ++k )
							{ratio[k] = means[k] > 0 ? maximum / means[k] : 1.0;}

						magnitude = 0;
						// The largest boosted peak, ratio times peak. With peaks 0.5 and 0.4 and
						// ratios 1 and 2, this is 0.8.
						for( k = 0; k < levels.length; ++k )
							{if( ratio[k] * peaks[k] > magnitude ) {magnitude = ratio[k] * peaks[k];}}

						for( k = 0; k < levels.length; ++k )
							{ratio[k] *= magnitude > 0 ? 1.0 / magnitude : 1.0;}

						magnitude = 0;
						for( k = 0; k < levels.length; ++k ) {
								// magnitude is reused here to track the highest level in dB.
								levels[k] = 20 * ActionRegistry.dbScale * Math.log(ratio[k]);
								if( levels[k] > magnitude ) {magnitude = levels[k];}
							}

						// If the highest level is above 12, every level is shifted down by the
						// same amount, so the highest becomes exactly 12 and the gaps between
						// events stay the same.
						if( magnitude > 12 )
							{for( k = 0; k < levels.length; ++k )
								{levels[k] -= magnitude - 12;}}
					}
				}

				// Progress stops at 11000, the end of the range stage 2 moves through.
				setProgressText(11000, "Building Automation....");

				return 1;
			}

			// Stage 3 writes a block for each event. An event from 1000 to 5000 with level 3 gets
			// points (999, 0), (1000, 3), (4999, 3) and (5000, 0).
			case 3:
				if( ActionRegistry.getLevelMode(registry).valueAt(0L) == 0
				|| ActionRegistry.getLevelMode(registry).valueAt(0L) == 1) {	

					int t = 0;
					
					for( Iterator<Long> i = track.events.keys(); i.hasNext(); ++t ) {

							Long key = i.next();
							PlayListEvent event = track.getEventByKey(key);

							long start = event.getStart();
							long end = event.getEnd();

							// Automation of parameter 0 on effect 0, where stage 1 inserted
							// VolumePan.
							MonitoredTreeMap automation = track.getEffect(0).getParameter(0).automation;

							Vector<Object> times = new Vector<Object>();
							Vector<Object> values = new Vector<Object>();

							// The zero point just before the start is left out when the event
							// starts at time 0, or when a point already exists there.
							if( start != 0 && automation.get(new Long(start - 1)) == null ) {
									times.add(new Long(start - 1)); 
									values.add(new Double(0));
								}

							times.add(new Long(start));
							values.add(new Double(levels[t]));

							times.add(new Long(end - 1));
							values.add(new Double(levels[t])); 

							times.add(new Long(end));
							values.add(new Double(0));

							// Each vector has three slots, and only the first one of times and values is
							// filled.
							Vector<Object> blockVector = new Vector<Object>();
							blockVector.add(null);
							blockVector.add(null);
							blockVector.add(null);

							Vector<Object> xVector = new Vector<Object>();
							xVector.add(times);
							xVector.add(null);
							xVector.add(null);

							Vector<Object> yVector = new Vector<Object>();
							yVector.add(values);
							yVector.add(null);
							yVector.add(null);

							// The edit object this creates is not stored.
							new EmbeddedAutomationEdit(blockVector, xVector, yVector, track, 0, Wavelette.audioEngine);
						}
				}

				// Runs after all automation is written. If any event failed in stage 2, step
				// throws UserError 103 listing each failed event's name on its own indented line,
				// instead of returning 0.
				if(failedFiles.size()> 0)
				{
					String messageFiles = "Files:\n";
					
					for(int i =0;i < this.failedFiles.size();++ i)
					{
						messageFiles = messageFiles + "    " + ((PlayListEvent)this.failedFiles.get(i)).getName() + "\n";
					}
					
					throw new UserError(103, messageFiles);
				}
					return 0;
		}

		// Any stage number above 3 returns 0.
		return 0;
	}
}
