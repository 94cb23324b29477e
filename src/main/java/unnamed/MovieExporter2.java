package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.util.QTHandle;
import quicktime.util.QTUtils;

import ralbedor.Wavelette;

/**
 * The audio placed into the movie before export is hard-coded to be fl64, rather than anything else
 */
public final class MovieExporter2 {
	
	/**
	 * Construct a movie exporter and present an interface for choosing settings.
	 * @param movieFile the movie to be loaded as a starting point, if it is a QuickTime import
	 * @param mode 0: choose an export component, 1: QuickTime movie, 2: AAC, 3: iPod video
	 */
	public MovieExporter2(TransportSession session, ConnectionProperties connectionProperties, MovieFile movieFile, final int mode) {
		// don't do anything at all if there are no tracks
		if (Wavelette.trackList.size() == 0) {
			OptionPane.showIndexedDialog(
				null,
				"You must create a track before exporting a movie.",
				"Create a Track",
				0);
			return;
		}
		// true when the starting movie came from a QuickTime import; the
		// settings chosen are then remembered separately from the defaults.
		boolean loadedFromMovie = false;
		// file name extension for the exported file
		String suffix = null;
		int sampleRate;
		int channels;
		QTHandle output;	// to stick output into while we process it
		try {
			sampleRate = session.transport.getSampleRate();
			channels = Wavelette.session.mode;
			
			// fl64 is 8 bytes per sample
			final int bytesPerSample = 8;
			
			// allocate output now that we know how big these are
			output = new QTHandle(new byte[bytesPerSample * channels * sampleRate]);
			
			Movie movie = null;
			
			// two possible sources for a new movie: copy of old one, or new one
			if ((movieFile != null) && (movieFile instanceof QuickTimeImporter)) {
				// the movie importer can dump in its audio for us!
				movie = ((QuickTimeImporter) movieFile).loadMovie();
				loadedFromMovie = true;
			}
			
			if (movie == null)
				movie = new Movie();
			// select whole of newly-loaded movie
			movie.setSelection(0, movie.getDuration());
			// copy new movie into empty one
			Movie finishedMovie = movie.copySelection();
			
			// create track and media to put audio
			Track track = finishedMovie.addTrack(0f, 0f, 1.0f);
			Media media = new SoundMedia(track, sampleRate, new DataRef(output));
			media.beginEdits();
			
			// sample description
			int type = QTUtils.toOSType("fl64");
			SoundDescription desc = new SoundDescription(type);
			desc.setNumberOfChannels(channels);
			// Sample size is in bits, 8 bytes giving 64.
			desc.setSampleSize(bytesPerSample * 8);
			desc.setSampleRate(sampleRate);
			
			// add samples in a block
			media.addSample(output, 0, output.getSize(), 1, desc, sampleRate, 0);
			media.endEdits();
			
			// add media into track & close media
			track.insertMedia(0, 0, media.getDuration(), 1.0f);
			
			// now we know movie is not empty, export it.
			MovieExporter exporter = null;
			// QuickTime movie export ('MooV')
			if (1 == mode) {
				exporter = new MovieExporter(1299148630);
			}
			// otherwise, let the user choose one of the installed export components
			else if (0 == mode) {
				// ask for quicktime movie export components ('spit')
				final ComponentDescription desc0 = new ComponentDescription(1936746868);
				ComponentIdentifier id = null;
				final Vector options = new Vector();
				// Passing the previous result continues the search, so this visits every matching
				// component until find returns null.
				while ((id = ComponentIdentifier.find(id, desc0)) != null) {
					// not every export component can handle this movie, so check
					// that the movie can be exported by it.
					try {
						final MovieExporter temp = new MovieExporter(id);
						// Only exporters that accept this movie are offered; ones that fail to
						// open are skipped by the catch.
						if (temp.validate(finishedMovie, null)) {
							options.addElement(
								new ExporterChoice(
									this,
									id.getInfo().getName() + ": " + id.getInfo().getInformationString(),
									id));
						}
					}
					catch (StdQTException e) {
						// do nothing: skip exporters that can't be used
					}
				}
				
				if (options.size() == 0) throw new UserError(101, "No QT Exporters found.");
				// The remembered index can exceed the list when fewer exporters validate this
				// time; fall back to the first.
				if (selectedExporter >= options.size()) selectedExporter = 0;
				final ExporterChoice choice = (ExporterChoice) OptionPane.showInputDialog(
					null,
					"Choose Exporter",
					"Choose Exporter",
					3,
					null,
					options.toArray(),
					options.get(selectedExporter));
				// Cancelling the chooser ends the export with nothing saved.
				if (choice == null) return;
				// Static, so the next mode 0 export preselects this choice.
				selectedExporter = options.indexOf(choice);
				exporter = new MovieExporter(choice.identifier);
			}
			else if (2 == mode) {
				final ComponentIdentifier id =
					ComponentIdentifier.find(
						null,
						new ComponentDescription(
							1936746868,
							QTUtils.toOSType("M4V "),
							QTUtils.toOSType("appl"),
							0,
							0)
					);
				if (id == null) throw new IOException("QuickTime AAC Exporter could not be found: you may need to check your QuickTime installation.");
				exporter = new MovieExporter(id);
				// AAC settings always go to the default table, and the source movie is not passed
				// to the export operation.
				loadedFromMovie = false;
				suffix = ".m4a";
			}
			else if (3 == mode) {
				final ComponentIdentifier id =
					ComponentIdentifier.find(
						null,
						new ComponentDescription(
							1936746868,
							QTUtils.toOSType("M4V "),
							QTUtils.toOSType("appl"),
							0,
							0)
					);
				if (id == null) throw new IOException("QuickTime video podcast exporter could not be found: you may need to check your QuickTime installation.");
				exporter = new MovieExporter(id);
				try {
					suffix = QTUtils.fromOSType(exporter.getExportFileNameExtension()).replaceAll(" ", "");
				}
				catch (StdQTException e) {
					// Used when the exporter cannot report its own extension.
					suffix = ".m4v";
				}
			}
			else {
				throw new RuntimeException("Unknown exporter type");
			}
				
			// configure the exporter. saved settings, and whatever
			// the user wants to do
			if (1 == mode || 0 == mode) {
				ExportSettings settings;
				final ExporterKey key = new ExporterKey(exporter);
				if (loadedFromMovie) {
					// get the last settings used from the persistent list
					settings = (ExportSettings) movieSettings.get(key);
				}
				else {
					settings = (ExportSettings) defaultSettings.get(key);
				}
				// if there were previous settings, use them this time.
				if (settings != null) {
					exporter.setExportSettingsFromAtomContainer(AtomContainer.fromQTHandle(new QTHandle(settings.settingsData)));
				}

				// show user config dialog
				boolean cancelled;
				try {
					cancelled = exporter.doUserDialog(finishedMovie, null, 0, finishedMovie.getDuration());
					if (cancelled) return;
				}
				catch (StdQTException e) {
					// Only this one error code is let through; any other is rethrown and reported
					// as error 101 below.
					if (e.errorCode() == -2147450878) {
						// this error is tolerated: carry on with the export
					}
					else {
						throw e;
					}
				}
				try {
					// take out spaces, especially in AAC
					suffix = QTUtils.fromOSType(exporter.getExportFileNameExtension()).replaceAll(" ", "");
				}
				catch (StdQTException e) {
					// leave the suffix unset
				}
			}
				
			// Read after the dialog, so these include the user's changes.
			final AtomContainer settings = exporter.getExportSettingsFromAtomContainer();
				
			// use resolved extension to puzzle out the output file
			final BounceParametersPanel panel =
				new BounceParametersPanel(
					session,
					false,
					false,
					"Export",
					new String[] { exporterNames[mode] },
					exporterNames[mode],
					new String[] { suffix });
			final ConnectionProperties connection = new ConnectionProperties(connectionProperties); 
			connection.setXOengineName(panel.getAudioEngine());
			final BackupFile p = BounceExport.chooseFile(null, panel);
				
			// if customer cancels file selection, go away
			if (p == null) return;
			
			// remember the chosen settings for the next export
			if (loadedFromMovie) {
				final ExporterKey key = new ExporterKey(exporter);
				movieSettings.put(
					key,
					new ExportSettings(this, settings.getBytes()));
			}
			else {
				defaultSettings.put(
					new ExporterKey(exporter),
					new ExportSettings(this, settings.getBytes()));
			}
			
			new UserError(82).run();

			// start export into file
			Wavelette.backgroundOperations.addOperation(
				new ExportOperationProgressBar(
					session,
					loadedFromMovie ? movieFile : null,
					p,
					settings.getBytes(),
					translateProperties(session.sessionTracker.sessionProperties),
					exporter.getInfo().getType(),
					exporter.getInfo().getSubType(),
					exporter.getInfo().getManufacturer(),
					exporter.getInfo().getFlags(),
					false,
					channels,
					connection,
					0,
					panel.getStartSample(),
					panel.getEndSample(),
					panel.getEndSample() == session.end,
					panel.isOpenInItunes()),
				true);
		}
		catch (final UserError err) {
			// Every failure is reported here; nothing is thrown out of the constructor.
			err.report(null);
		}
		catch (final QTException e) {
			new UserError(101, e).report(null);
		}
		catch (final IOException e) {
			new UserError(101, e).report(null);
		}
	}
	
	private static final String[] exporterNames =
		new String[] {
			"QuickTime",
			"QuickTime Movie",
			"AAC",
			"iPod Video File"
		};
	
	public static int selectedExporter = 0;
	
	/**
	 * Private implementation of exporter settings persistence.
	 */
	private static Hashtable movieSettings = new Hashtable();
	private static Hashtable defaultSettings = new Hashtable();
	
	/**
	 * Hash key identifying an export component by its description.
	 */
	private static final class ExporterKey {
		public final int type;
		public final int subType;
		public final int manufacturer;
		public final int flags;
		
		ExporterKey(final MovieExporter exporter) throws QTException {
			type = exporter.getInfo().getType();
			subType = exporter.getInfo().getSubType();
			manufacturer = exporter.getInfo().getManufacturer();
			flags = exporter.getInfo().getFlags();
		}
		
		/**
		 * Sums the four fields that equals compares, so equal keys always share a hash; overflow
		 * just wraps.
		 */
		public final int hashCode() {
			return type + subType + manufacturer + flags;
		}
		
		public final boolean equals(final Object that) {
			if (that instanceof ExporterKey) {
				final ExporterKey other = (ExporterKey) that;
				if (type == other.type && subType == other.subType && manufacturer == other.manufacturer && flags == other.flags) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Keeps only keys with a known, nonzero metadata code, re-keyed by that code's big-endian
	 * bytes; others are dropped with a warning.
	 */
	private static TrackProperties translateProperties(final TrackProperties c) {
		final TrackProperties c1 = new TrackProperties();
		Enumeration keys = c.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			int code;
			if (((code = AudioFile.indexOfMetadataTag(key)) != -1) && (AudioFile.metadataCodes[code] != 0)) {
				c1.put(
					AudioFile.toBigEndianBytes(AudioFile.metadataCodes[code]),
					c.get(key));
			}
			else {
				System.out.println("WARNING: Property not found: " + key);
			}
		}
		return c1;
	}
}
