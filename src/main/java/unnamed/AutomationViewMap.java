package unnamed;

import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.Wavelette;

// Maps each track to a stored effect index, kept in step with changes to the track's effects.
public final class AutomationViewMap extends WeakHashMap {


    /**
     * changeListener is a field initializer, so it is already assigned when this body runs. Only
     * tracks in the list at this moment get the listener. Weak keys let an entry vanish once its
     * track is otherwise unreachable.
     */
    public AutomationViewMap() {

        // Setup the listeners for the tracks that exist:
        for ( int i=0; i < Wavelette.trackList.size(); i++ ) {
            Wavelette.trackList.trackAt( i ).effects.addChangeListener( changeListener );
        }
    }


    public final void putTrackIndex( Track2 track, int newIndex ) {
        put( track, new Integer( newIndex ) );
    }


    // Shifts or drops the stored index when effects are added to or removed from a track.
    public ChangeListener changeListener = new ChangeListener() {

        public final void stateChanged( ChangeEvent event ) {

            MonitoredChangeEvent castEv = ( MonitoredChangeEvent ) event;
            EffectsList celEffects = ( EffectsList ) event.getSource();
            Track2 celTrack = celEffects.owner;

            switch ( castEv.type ) {
                case MonitoredChangeEvent.ChangeEvent_ADDED:
                    
                    // Tracks without a stored index ignore the event.
                    if ( get( celTrack ) == null ) return;

                    int celIndex = ( ( Integer ) get( celTrack ) ).intValue();
                    // Stored 2 with an insert at 2 becomes 3; an insert at 3 leaves 2.
                    if ( castEv.index <= celIndex ) {
                        // Inserted at or before the stored index... Shift it up:
                        put( celTrack, new Integer( celIndex + 1 ) );
                    }

                    break;


                case MonitoredChangeEvent.ChangeEvent_REMOVED:

                    if ( get( celTrack ) == null ) return;

                    int celIndex3 = ( ( Integer ) get( celTrack ) ).intValue();
                    // Stored 4 with a removal at 1 becomes 3.
                    if ( castEv.newIndex == celIndex3 ) {
                        // The stored entry itself was removed:
                        remove( celTrack );
                    } else if ( castEv.newIndex < celIndex3 ) {
                        put( celTrack, new Integer( celIndex3 - 1 ) );
                    }

                    break;


                case MonitoredChangeEvent.ChangeEvent_REORDERED:

                    throw new RuntimeException( "Elements Reordered un-handled in AutomationViewMap" );


                // Any other event drops the entry, so no stale index is kept.
                default: // all other events are conservative.

                    remove( celTrack );
            }
        }
    };

}
