/*
 * Collects a disc's CD-Text. Session-wide values come from SessionMetadata, kept where
 * requiredFlags allows. Per-track values come from each CdTrack's settings, kept where
 * AudioFile.useTextFlags allows, giving one Properties per track in list order. hasData checks
 * whether anything is worth writing, and firstFreeTrack finds the first unused block slot.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public final class CDTextData {
	
	// data
	public final Properties wholeCdText;
	public final Vector trackTexts;
	public final CDTextBlockInfo[] tracks;
	
	// initialize
	public CDTextData(SessionMetadata metadata, CDTrackList trackList) {
		wholeCdText = new Properties();
		trackTexts = new Vector();
		final Hashtable sessionProperties = metadata.sessionProperties;
		tracks = metadata.copyCdTextBlocks();
		
		// transfer the session-wide properties
		for (int i=0; i<SessionMetadata.cdTextKeys.length; i++) {
			final Object value = sessionProperties.get(SessionMetadata.cdTextKeys[i]);
			// Key i in cdTextKeys pairs with requiredFlags[i]; null values are skipped because
			// Properties rejects a null value.
			if (SessionMetadata.requiredFlags[i] && value != null)
				wholeCdText.put(SessionMetadata.cdTextKeys[i], value);
		}
		
		// transfer the track data
		for (int i=0; i<trackList.getTrackCount(); i++) {
			final Properties trackProperties = new Properties();
			final CdTrack track = trackList.getTrack(i);
			for (int j=0; j<AudioFile.metadataTags.length; j++) {
				final Object value = track.settings.get(AudioFile.metadataTags[j]);
				if (AudioFile.useTextFlags[j] && value != null)
					trackProperties.put(AudioFile.metadataTags[j], value);
			}
			// Position in trackTexts matches the track's index in trackList.
			trackTexts.add(trackProperties);
		}
	}
	
	public final String toString() {
		String returnString = "CD Text Data:\n";
		returnString += "Whole CD: "+wholeCdText+"\n";
		for (int i=0; i<trackTexts.size(); i++)
			returnString += "\tTrack "+i+"\t: "+ (Hashtable)trackTexts.get(i)+"\n";
		return returnString;
	}
	
	/**
	 * Session values count only when they differ from their defaultValues entry. Track values are
	 * filtered by writeTextFlags rather than useTextFlags, and count only when non-empty.
	 */
	public final boolean hasData() {
		for (int i=0; i<SessionMetadata.cdTextKeys.length; i++) {
			final String nextProperty = wholeCdText.getProperty(SessionMetadata.cdTextKeys[i]);
			if (nextProperty != null && !(nextProperty.equals(SessionMetadata.defaultValues[i])))
				return true;
		}
		for (int i=0; i<trackTexts.size(); i++) {
			final Properties trackProperties = (Properties)trackTexts.get(i);
			for (int j=0; j<AudioFile.metadataTags.length; j++) {
				if (!(AudioFile.writeTextFlags[j]))
					continue;
				String data = trackProperties.getProperty(AudioFile.metadataTags[j]);
				if (data!= null && !(data.equals("")))
					return true;
			}
		}
		return false;
	}
	
	public final int firstFreeTrack() {
		for (int i=0; i<tracks.length; i++) {
			if (tracks[i] == null)
				return i;
		}
		// A null entry marks a free slot; with none, e.g. three filled blocks, the result is 3,
		// one past the end.
		return tracks.length;
	}
	
}
