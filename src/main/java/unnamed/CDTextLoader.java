package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads the CDTextAndSubcodeData XML file of a directory and extracts the UPC, the per-track codes and the {@link CDTextData}.
 */
public final class CDTextLoader {

    /**
     * All three results are cleared first, so a missing file or a reported UserError leaves them
     * null rather than holding an earlier load's data.
     */
    public final void load(File location) {
        Element root;
        SessionMetadata metaData;
        boolean hasCodeData, isZerodUpcA;
        CDTrackList trackList;
        discId = null;
        trackCodes = null;
        cdText = null;
        try {
            // Null only when the file does not exist.
            if((root=readXml(location))==null) return;
            // Created even without a SessionMetaData element because CDTrackList and CDTextData
            // both take it.
            metaData = new SessionMetadata(null);
            if(root.getChild("SessionMetaData") != null) {
                metaData.load(root.getChild("SessionMetaData"));
                discId = metaData.getUpcData();
                if(discId != null) {
                    isZerodUpcA = true;
                    // (byte)48 is ASCII '0'; a UPC of only '0' digits, or an empty one, is treated
                    // as absent.
                    for(int i = 0; i < discId.length; ++i) {if(discId[i] != (byte)48) {isZerodUpcA = false;break;}}
                    if(isZerodUpcA) discId = null;
                }
            }
            trackList = new CDTrackList(metaData);
            if(root.getChild("CDTracks") != null) {
                trackList.fromElement(root.getChild("CDTracks"));
                trackCodes = new byte[trackList.getTrackCount()][12];
                hasCodeData = false;
                for(int i = 0; i < trackList.getTrackCount(); ++i) {
                    trackCodes[i] = trackList.getTrack(i).readBytes(i);
                    if(trackCodes[i] != null) {
                        isZerodUpcA = true;
                        // Each code must have at least 12 bytes; it counts as empty when these
                        // positions are all '0', and the other positions are not checked.
                        for(int ii: new int[] {2, 3, 4, 7, 8, 9, 10, 11}) {
                            if(trackCodes[i][ii] != (byte)48) {isZerodUpcA = false;break;}
                        }
                        if(isZerodUpcA) trackCodes[i] = null;
                        else            hasCodeData = true;
                    }
                }
                // If no track has code data, the whole array is null rather than all-null entries.
                if(!hasCodeData) trackCodes = null;
            }
            cdText = new CDTextData(metaData, trackList);
            if(!cdText.hasData()) cdText = null;
        } catch(UserError e) {
            e.report(null);
        }
    }

    /**
     * Returns null only for a missing file; parse and other I/O failures become UserError 11.
     */
    private static Element readXml(File location) throws UserError {
        File xml;
        Document document;
        xml = new File(location, "CDTextAndSubcodeData");
        try {
            document = new SAXBuilder(false).build(xml);
        } catch(JDOMException e) {
            throw new UserError(11, e);
        } catch(FileNotFoundException e1) {
            return null;
        } catch(IOException e2) {
            throw new UserError(11, e2);
        }
        return document.getRootElement();
    }

    /**
     * UPC represented as an array of ASCII digits; null if none was found or it is all zeros.
     */
    public byte[] discId = null;
    /**
     * Array entries correspond to individual tracks and contain each track's code data; null entries have no code data. Can be null.
     */
    public byte[][] trackCodes = null;
    /**
     * Contains all of the CD-Text data found in the file. Can be null.
     */
    public CDTextData cdText = null;
}
