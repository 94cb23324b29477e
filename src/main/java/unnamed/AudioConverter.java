/*
 * Converts an audio file by exporting it through QuickTime on a low-priority background thread,
 * and reports the outcome only through the given progress handler. The thread opens the source as
 * a movie and reads its metadata, which it passes to progress.onComplete. It then rejects any
 * track with a fixed sample data format, picks the first matching exporter that accepts the movie,
 * optionally loads bundled export settings for the new sample rate, and exports to the target. At
 * the end it sets progress.phase: 2 on success, 4 on cancellation, 3 on failure. The failure case
 * also makes an error callback. readMetadataIlst walks the raw "meta" bytes with findAtom, and
 * readMetadataAtoms is the fallback that reads each metadata code as text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.UserData;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.util.QTHandle;
import quicktime.util.QTUtils;

/**
 * 	Converts audio files by exporting them through QuickTime
 * 	on a background thread.
 */
public final class AudioConverter {

	/**
	 * Returns as soon as the thread starts. A newRate of 0 keeps the exporter's own settings,
	 * 44100 or 48000 selects a bundled settings resource, and any other value ends in phase 3 with
	 * an IOException.
	 */
	public static void convertFile(final File source, final File target, final File tempFile, 
                					final MovieProgressHandler progress, final double newRate)
    {
		Thread convert = new Thread() {
			public final void run()
            {
				// Errors are recorded here instead of thrown, so that the cleanup and phase
				// reporting after the try block always run.
				QTException		qte		= null;
				IOException		ioex	= null;
				
				try {
					// convert qtfile to movie
					final QTFile qtf			= new QTFile(source);
					final QTFile qtExportFile	= new QTFile(target);
					
					final OpenMovieFile	omf		= OpenMovieFile.asRead(qtf);
					final Movie	movie;
					// The file handle is closed whether or not loading the movie succeeds.
					try {
						movie					= Movie.fromFile(omf);
					} finally {
						omf.close();
					}
					
					// metadata
					UserData userData = null;
					// A QTException from getUserData skips metadata entirely. The handler is
					// called only when at least one property was found.
					try {
						userData = movie.getUserData();
						TrackProperties props = null;
						
						try {
							// The returned text is discarded. The call only probes for "meta" user
							// data: if it exists, the ilst parser is used; if it throws, the
							// per-code atom reader is used instead.
							userData.getTextAsString(QTUtils.toOSType("meta"), 1, 32767);
							props = readMetadataIlst(userData);
						} catch (QTException e) {
							props = readMetadataAtoms(userData);
						}
						
						if (props != null && props.size() > 0 && progress != null) {
							progress.onComplete(props);
						}
					} catch (QTException e1) { }

					// copy-protect status
					for (int i = 1; i <= movie.getTrackCount(); i++)
                    {
						try {
							final Media media = movie.getTrack(i).getMedia();

							for (int j = 1; j <= media.getSampleDescriptionCount(); j++)
                            {
								// Any sample description of any track with this exact data format
								// aborts the conversion. A StdQTException while checking one track
								// is printed, and the loop moves on to the next track.
								if (media.getSampleDescription(j).getDataFormat() == 1685220723)
									throw new IOException("The content of this file appears to be " +
                                                          "copy-protected.");
							}
						} 
                        catch (StdQTException e1) {
							System.out.println("WARNING: Problem checking copy-protect status of file: ");
							ExceptionPrintStream.printThrowable(e1);
						}
					}
					
					ComponentDescription searchComp;
					
					// first exporter component of this type and subtype that accepts the movie
					searchComp = new ComponentDescription(1936746868,
											 			  1095321158,
											 			  0, 0, 0);
					ComponentIdentifier exporter = null;
					MovieExporter exptr = null;
					
					// find continues searching after the previous result, starting from the first
					// match when it is null. The loop leaves exptr as the first exporter whose
					// validate accepts the movie, or null when none does.
					while ((exporter = ComponentIdentifier.find(exporter, searchComp)) != null) {
						exptr = new MovieExporter(exporter);
						
						if (exptr.validate(movie, null)) {
							break; 
						}
						else exptr = null;
					}
					
					if (exptr == null) 
						throw new IOException("No appropriate QuickTime Exporter found.");
					
					// export settings
					if (newRate != 0) {
						String expSettingsName;
						// This is an exact double comparison, so only the literal values 44100.0
						// and 48000.0 select a settings file.
						if (newRate == 44100.0) expSettingsName = "16,44kHz,s.atoms";
						else if (newRate == 48000.0) expSettingsName = "16,48kHz,s.atoms";
						else 	throw new IOException("Sample rate not supported: " + newRate);
						
						URL expSettingsFile = ClassLoader.getSystemResource(
													"conversionSettings/" + expSettingsName);
						InputStream expSettingsIS = expSettingsFile.openStream();
						ByteArrayOutputStream expSettingsOS = new ByteArrayOutputStream();
						byte[] expSettingsBuf = new byte[4096];
						int expSettingsRead;
						// The resource is read in 4096-byte chunks until read returns -1. The
						// whole file is then wrapped in a QTHandle and turned into an
						// AtomContainer for the exporter.
						while ((expSettingsRead = expSettingsIS.read(expSettingsBuf)) != -1)
							expSettingsOS.write(expSettingsBuf, 0, expSettingsRead);
						expSettingsIS.close();
						byte[] expSettingsData = expSettingsOS.toByteArray();
						QTHandle expSettingsHandle = new QTHandle(expSettingsData);
						exptr.setExportSettingsFromAtomContainer(
									AtomContainer.fromQTHandle(expSettingsHandle));
					}
					
					// export
					if (progress != null) exptr.setProgressProc(progress);
					
					try {
						// Exports the whole movie, from time 0 to its duration. A
						// NullPointerException is rewrapped as a QTException so that it is
						// reported through onQuickTimeError.
						exptr.toFile(qtExportFile, movie, null, 0, movie.getDuration());
					} catch (NullPointerException ex) {
						throw new QTException(ex.toString());
					}
					
					// Runs only after a successful export, passing the target and the temp file to
					// BackupFile.
					BackupFile	bf		= new BackupFile(target);
					bf.backup(tempFile, null);
					
				} catch (QTException e1) {
					qte		= e1;
					
				} catch (IOException e1) {
					ioex	= e1;
				}
				
				// Success needs both no recorded exception and no cancellation. Otherwise the
				// partial target and the temp file are deleted before the phase is set.
				if ((qte == null) && (ioex == null) && !progress.isCancelled()) {
					progress.phase = 2;
				} else {
					if (target.exists()) target.delete();
					if (tempFile.exists()) tempFile.delete();
					
					if(progress.isCancelled()) {
						progress.phase = 4;
					} else {
						progress.phase = 3;

						if (qte != null) {
							progress.onQuickTimeError(qte);
						}
						else if (ioex != null) {
							progress.onFailure(ioex);
						}
						else progress.onFailure(new RuntimeException(
								"Unknown state converting audio file."));
					}
				}
			}
		};
		// The worker is stored in the handler only after start, so progress.worker is set once the
		// thread is already running.
		convert.setPriority(Thread.MIN_PRIORITY);
		convert.start();
		progress.worker		= convert;
	}
	
    /**
     * metadataCodes and metadataTags are parallel arrays indexed together. A zero code is skipped,
     * and a code whose text is missing throws a QTException that simply leaves that tag unset.
     */
    public static TrackProperties readMetadataAtoms(UserData userData) {
        TrackProperties props = new TrackProperties();
        
        for(int i = 0; i < AudioFile.metadataCodes.length; i++) {			
        	String value;
        	if (AudioFile.metadataCodes[i] != 0) {
        		try {
	        		value = userData.getTextAsString(AudioFile.metadataCodes[i], 
	            								1, 32767);
	        		props.setProperty(AudioFile.metadataTags[i], value);
	        	} catch (QTException e) {}
        	}
        }
        
        return props;
    }
    
    /**
     * Always returns a properties object, which is empty when the meta data, its bytes or the ilst
     * atom are missing. Each child atom of ilst whose type is a known metadata code becomes one
     * property.
     */
    public static TrackProperties readMetadataIlst(UserData userData) {
    	TrackProperties props = new TrackProperties();
    	
    	final int META = QTUtils.toOSType("meta");
    	final int ILST = QTUtils.toOSType("ilst");
    	
    	try {
    		QTHandle h;
    		if ((h = userData.getData(META, 1)) == null) return props; 
    		
    		byte[] bytes;
    		if ((bytes = h.getBytes()) == null) return props;
    		
    		AtomInfo parentAtom;
    		// The search for the ilst atom starts at byte offset 4 of the meta data.
    		parentAtom = findAtom(bytes, 4, ILST);
    		if (parentAtom == null) return props;
    		
    		AtomInfo metaAtom;
    		// Adding 8 skips the ilst atom's own 4-byte size and 4-byte type header. The children
    		// are read only up to the end of ilst.
    		int position = parentAtom.position + 8;
    		int end = parentAtom.position + parentAtom.size;
    		
    		while (position < end) {
    			metaAtom = findAtom(bytes, position, -1);
    			// A child that would run past the end of ilst stops the walk, so children are
    			// never read outside their parent.
    			if (metaAtom == null || metaAtom.position + metaAtom.size > end) break;
    			
    			int index = AudioFile.indexOfMetadataCode(metaAtom.type);
    			if (index != -1 && metaAtom.size >= 24) {
    				// The first 24 bytes of each child are skipped, and the rest is the value. For
    				// example, a child of size 40 yields 16 bytes copied from position+24 and
    				// decoded with the platform default charset.
    				byte[] valueBytes = new byte[metaAtom.size - 24];
    				System.arraycopy(bytes, metaAtom.position + 24, valueBytes, 0, valueBytes.length);
    				
    				String value = new String(valueBytes);
    				props.setProperty(AudioFile.metadataTags[index], value);
    			}
    			
    			position = metaAtom.position + metaAtom.size;
    		}
    	} catch (QTException e) {}
    	
    	return props;
    }
    
    /**
     * Scans forward from offset and returns the first atom with a plausible size whose type equals
     * type; -1 matches any type. Returns null when none is found. Because of the loop bound, an
     * atom starting within the last 8 bytes is never examined.
     */
    private static AtomInfo findAtom(byte[] bytes, int offset, int type) {
    	AtomInfo atomInfo = null;
    	int position = offset;

    	while (position < (bytes.length - 8)) {
    		byte[] sizeBytes = new byte[4];
    		System.arraycopy(bytes, position, sizeBytes, 0, 4);
    		// BigInteger reads the 4 bytes as a signed big-endian number, so a size with the high
    		// bit set comes out negative and is rejected below.
    		BigInteger sizeBigInt = new BigInteger(sizeBytes);
    		long size = sizeBigInt.longValue();
    		
    		// A size under 8 cannot even hold the header, and a size running past the array cannot
    		// be valid. In either case the scan resyncs one byte at a time.
    		if (size <= 7 || (position + size) > bytes.length) {
    			System.out.println("bogus atom size "+size);
    			position++;
    			continue;
    		}
    		
    		byte[] typeBytes = new byte[4];
    		System.arraycopy(bytes, position + 4, typeBytes, 0, 4);
    		int typeInt = QTUtils.toOSType(new String(typeBytes));
    		
    		if (type == typeInt || type == -1) {
    			atomInfo = new AtomInfo(position, (int) size, typeInt);
				break;
			}
    		
			// A non-matching atom is skipped whole. For example, an atom at 10 with size 30 leads
			// to the next check at 40.
			position += size;
    	}
    	
    	return atomInfo;
    }
  
}
