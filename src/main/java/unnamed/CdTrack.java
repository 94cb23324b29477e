/*
 * A CD track entry that also acts as a shortcut action: it keeps a start position, a duration and
 * its owning list, and takes its label and keypad text from its position in that list. Triggering
 * it starts transport playback from its start. The label, keystroke and XML element are fixed, so
 * their setters or getters throw.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class CdTrack extends ShortcutAction { 
   public long startTime;
   public long duration;
   public TrackProperties settings=new TrackProperties();
   public CDTrackList trackList;
   public TransportSession sequencer;
   
   public IsrcCode source;
   
   public CdTrack(
     long startTime,long duration,CDTrackList trackList,
     TransportSession sequencer,IsrcCode source
   ) { 
     super(0);
     this.startTime=startTime;
     this.duration=duration;
     this.trackList=trackList;
     this.sequencer=sequencer;
     this.source=source;
   }
   
   public final String getLabel() { 
     // The number is the 1-based list position padded to two digits: index 0 gives "Track 01",
     // index 9 gives "Track 10", and a track missing from the list gets "Track 00".
     int tno=1 + trackList.tracks.indexOf(this);
     if (tno > 9) 
          return "Track "+tno;
     else return "Track 0"+tno;
   }
   
   public final void setLabel(String value) {
     throw new RuntimeException("Can't change CD Track Name.");
   }
   
   public final KeyStroke getKeyStroke() {              
     return null; 
   }
   
   public final void setKeyStroke(KeyStroke stroke) {
     // Only null is accepted, matching getKeyStroke, which reports none.
     if (stroke != null) 
       throw new RuntimeException("Can't set keystroke for CDTrack.");
   }
   
   public final String getKeyStrokeText() {
     // Uses the same numbering as getLabel, so the third track reads as the modifier name then "
     // kpd 03".
     int tno=1 + trackList.tracks.indexOf(this);
     String modifier=Platform.getModifierName();
     if (tno > 9)
       return modifier+" kpd "+tno;          
     else
       return modifier+" kpd 0"+tno;     
   }
   
   public final Element toXml() {
     throw new RuntimeException("Should not ask for CDTrack Element.");
   }
   
   public final void actionPerformed(ActionEvent event) {
     // If the current bounds end lies past this track's start, play from the start to that end
     // with false; otherwise play to the session end with true.
     long end=TransportSession.getStateBus().boundsEnd; 
     if (end > startTime)  
       TransportSession.getStateBus().start(
         Wavelette.session.clock,startTime,end,false
       ); 
     else  
       TransportSession.getStateBus().start(
         Wavelette.session.clock,startTime,Wavelette.session.end,true
       ); 
   }  
   
   public final boolean equals(Object ob) {
     if (ob instanceof CdTrack) {
       CdTrack other=(CdTrack) ob;
       // Equality needs only the same start time and equal lists; duration and source are ignored.
       if (other.startTime != this.startTime
         || ! other.trackList.equals(this.trackList)
       ) return false;
       else
         return true;
     } else {
       return false;
     }
   }
   
   public final long getPosition() {
     return startTime;
   } 
   
   public final long getDuration() {
     return -1L;
   }
   
   public final void setDuration(long frames) {
     this.duration=frames;
     // The list is told of the change with this track's index, so observers can update that entry.
     trackList.fireChange(
       MonitoredChangeEvent.createChanged(
         trackList,this, this,trackList.tracks.indexOf(this)
       )
     );
   } 
   
   public final byte[] readBytes(int offset) {
     return source.toBytes(offset);
   } 
   
   /**
    * Builds a new IsrcCode from the held source rather than handing out the stored object.
    */
   public final IsrcCode copySource() {
     return new IsrcCode(source);
   }
}
