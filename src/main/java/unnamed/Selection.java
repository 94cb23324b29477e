/*
 * Holds the current edit selection: a time range from start to end and the tracks it covers,
 * ordered by their index in their session. For an event selection it also holds the one selected
 * event, and the type field tells these states apart. validate and pruneTracks reconcile the track
 * list with the sessions. checkSingleEvent turns an event selection back into a plain range once
 * the event no longer matches. Most queries validate first, so reading can reorder or empty the
 * list. toElement and fromElement store the selection by track names.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import org.jdom.Element;

import ralbedor.Wavelette;

public final
class Selection {

// Constants

    public static final String[] typeNames = {"No Selection", "Region", "Samples"};

// Members

    public              int type;

    /**
     * insertTrack keeps this list in ascending session index without duplicates, and validate
     * rebuilds it when that order or an index has gone stale.
     */
    private final       Vector  tracks;
    /**
     * Mirror of tracks for set lookups. pruneTracks refills it only while tracks is non-empty and
     * removes tracks whose session no longer contains them.
     */
    private final       HashSet trackSet;

    /**
     * selectEvent, snapToEvents and fromElement set this together with type 1; dropSingleEvent,
     * clear and the range setters reset it to null.
     */
    public PlayListEvent selectedEvent = null;
    /**
     * Both are -1 when nothing is selected. The range setters keep them at zero or above, with
     * start not after end.
     */
    public long          end           = -1;
    public long          start         = -1;

// Constructors

    public Selection() {
        super();
        type = 0;

        tracks = new Vector();
        trackSet = new HashSet();
    }

    public Selection( Selection s, boolean perm ) {
        this();
        copyFrom( s, perm );
    }

    public Selection( long nStart, long nEnd, Track2 track ) {
        this();
        type = 0;

        // setRangeOnTrack sets type 2, so this constructor yields a range selection on the one
        // track.
        setRangeOnTrack( nStart, nEnd, track );
    }

    public Selection( PlayListEvent event, Track2 track ) {
        this();
        selectEvent( event, track );
    }

// Public Methods

    public final void selectEvent( PlayListEvent event, Track2 track ) {
        // Range and track come from the event itself. checkSingleEvent keeps the selection while
        // the event still spans start to end and is the one found at start on that track.
        type = 1;
        start = event.getStartTime();
        end = event.getEndTime();
        selectedEvent = event;
        tracks.clear();
        tracks.add( track );

        pruneTracks();
    }

    /**
     * Replaces the tracks with those of col, in col's order, then lets validate sort them and,
     * with perm, drop tracks whose index is -1. Every element of col must be a Track2.
     */
    public final void setRange( long st, long ed, Collection col, boolean perm ) {
        type = 2;

        // The order of these two shouldn't matter that much...
        if ( st < 0 )
            st = 0;
        if ( ed < 0 )
            ed = 0;
        // Example: st 10 and ed -3 become 10 and 0 after clamping, then swap to 0 and 10.
        if ( st > ed ) {
            long tmp = ed;
            ed = st;
            st = tmp;
        }

        start = st;
        end = ed;

        selectedEvent = null;


        tracks.clear();

        Iterator i = col.iterator();

        while ( i.hasNext() ) {
            tracks.add( ( Track2 )i.next() );
        }

        validate( perm );

        pruneTracks();
    }

    /**
     * Applies the same normalisation as setRange to a single track, but skips validate, so a track
     * outside any session is kept.
     */
    public final void setRangeOnTrack( long st, long ed, Track2 track ) {
        type = 2;

        // The order of these two shouldn't matter that much...
        if ( st < 0 )
            st = 0;
        if ( ed < 0 )
            ed = 0;
        if ( st > ed ) {
            long tmp = ed;
            ed = st;
            st = tmp;
        }

        start = st;
        end = ed;

        selectedEvent = null;

        tracks.clear();
        tracks.add( track );

        pruneTracks();
    }

    /**
     * Selects nStart..nEnd on the tracks already selected. origin tells where the change came
     * from; it is not used here.
     */
    public final void setSelection( long nStart, long nEnd, boolean perm, int origin ) {
        // The copy is needed because setRange clears tracks before reading col; passing tracks
        // itself would leave the selection with no tracks.
        setRange( nStart, nEnd, new Vector( tracks ), perm );
    }

    /**
     * Changes only the range and type; the tracks stay as they are and nothing is validated.
     */
    public final void setBounds( long nStart, long nEnd ) {
        type = 2;

        // The order of these two shouldn't matter that much...
        if ( nStart < 0 )
            nStart = 0;
        if ( nEnd < 0 )
            nEnd = 0;
        if ( nStart > nEnd ) {
            long swap = nEnd;
            nEnd = nStart;
            nStart = swap;
        }

        start = nStart;
        end = nEnd;

        selectedEvent = null;
    }

    /**
     * The track list becomes this object's own list holding the same Track2 objects, and the
     * selected event is shared with s.
     */
    public final void copyFrom( Selection s, boolean perm ) {
        type = s.type;
        start = s.start;
        end = s.end;
        selectedEvent = s.selectedEvent;
        tracks.clear();
        tracks.addAll( s.tracks );

        pruneTracks();
        validate( perm );
    }

    private void pruneTracks() {
        if ( tracks.size() > 0 ) {
            trackSet.clear();
            trackSet.addAll( tracks );
        }

        // Tracks with no session stay in the set; only those whose session no longer contains them
        // are removed.
        for ( Iterator i = trackSet.iterator(); i.hasNext(); ) {
            final Track2 t;
            if ( ( ( t = ( Track2 )i.next() ).session != null ) &&
                    !t.session.contains( t ) )
                i.remove();
        }
    }

    /**
     * Leaves the list alone while each track's index is at least the previous one and its session
     * still holds it at that index. A track with no session passes with index -1. The first
     * failure rebuilds the whole list: indexes 0, 3, 2 fail at 2 and are reinserted as 0, 2, 3.
     */
    public final void validate( boolean perm ) {
        int max = Integer.MIN_VALUE;
        // Rebuild the track list as soon as a track is out of order or its index is stale.
        for ( Iterator it = tracks.iterator(); it.hasNext(); ) {
            final Track2 t = ( Track2 )it.next();
            int k = computeTrackIndex( t );
            if ( k < max || !( ( t.session == null && k <= 0 ) || ( k >= 0 && t.session != null &&
                    k < t.session.size() && t.session.trackAt( k ) == t ) ) ) {
                rebuildTracks( perm );
                break;
            }

            max = k;
        }

        // An emptied list also clears the range and type; otherwise an event selection is checked
        // against its event.
        if ( tracks.size() == 0 )
            clear();
        else
            checkSingleEvent();
    }

    /**
     * Reinserts from a copy so insertTrack sorts afresh. With perm, tracks whose index is -1,
     * because they have no session or are not in it, are dropped. Without perm they are kept and
     * sort ahead of every indexed track.
     */
    private void rebuildTracks( boolean perm ) {
        Vector v = new Vector( tracks );
        tracks.clear();
        Iterator i = v.iterator();
        while ( i.hasNext() ) {
            final Track2 t;
            int index = computeTrackIndex( ( t = ( Track2 )i.next() ) );
            if ( index != -1 || !perm )
                insertTrack( t );
        }
    }

    public final void clear() {
        tracks.clear();
        start = end = -1;
        selectedEvent = null;
        type = 0;
    }


    public final boolean isEventSelection() {
        if ( type == 1 )
            return true;
        return false;
    }

    public final boolean hasSelection() {
        if ( type == 0 )
            return false;
        return true;
    }

    /**
     * A cleared selection gives 0, since both ends are -1.
     */
    public final long getLength() {
        return end - start;
    }

    /**
     * Returns the internal set itself, so changes made by the caller change the selection.
     */
    public final Set getTrackSet() {
        pruneTracks();
        return trackSet;
    }

    /**
     * Validates with perm true, which drops tracks outside any session, then returns the internal
     * list itself.
     */
    public final Vector getTracks() {
        validate( true );
        return tracks;
    }

    public final Iterator iterateTracks() {
        validate( true );
        return tracks.iterator();
    }

    public final boolean containsTrack( Track2 track ) {
        validate( true );
        return tracks.contains( track );
    }

    public final int getTrackIndex( Track2 track ) {
        validate( true );
        return computeTrackIndex( track );
    }

    private final WeakHashMap indexCache = new WeakHashMap();
    /**
     * Returns -1 for a track with no session; otherwise the result comes from the session's
     * indexOf, which is -1 when the session does not hold the track.
     */
    private int computeTrackIndex( Track2 track ) {
        if ( track.session == null )
            return -1;

        final TrackList session = track.session;
        int index = 0;
        Integer val;

        if ( ( val = ( Integer ) indexCache.get( track ) ) != null ) {
            if ( ( index = val.intValue() ) == -1 ||
                    session.size() >= index ||
                    session.get( index ) != track ) {

                if ( ( index = session.indexOf( track ) ) == -1 )
                    indexCache.remove( track );
                else
                    indexCache.put( track, val );
            }
        } else {
            if ( ( index = session.indexOf( track ) ) == -1 )
                indexCache.remove( track );
            else
                indexCache.put( track, val );
        }

        return index;
    }

    /**
     * Shifts the range by offset and asks each track for a locked event in it: start 100, end 200
     * and offset 50 check 150 to 250. Stops at the first track that has one.
     */
    public final boolean intersects( long offset ) {

        for ( Iterator i = getTracks().iterator(); i.hasNext(); ) {
            final Track2 t = ( Track2 ) i.next();

            if ( t.hasLockedEvent( start + offset, end + offset ) )
                return true;
        }

        return false;
    }

    public final boolean hasEvents() {
        for ( Iterator i = getTracks().iterator(); i.hasNext(); ) {
            final Track2 t = ( Track2 ) i.next();
            if ( t.level > 0 )
                return true;
        }

        return false;
    }

    /**
     * For each track, an event at the shifted start counts at once. An event returned by
     * getEventAfter or findEventAt counts only if it starts before the shifted end.
     */
    public final boolean hasEventAt( long offset ) {
        for ( Iterator i = getTracks().iterator(); i.hasNext(); ) {
            final Track2 t = ( Track2 ) i.next();
            if ( null != t.getEventAt( start + offset ) )
                return true;

            PlayListEvent e;
            if ( ( null != ( e = t.getEventAfter( start + offset ) ) ) &&
                    e.getStartTime() < end + offset )
                return true;

            if ( ( null != ( e = t.findEventAt( start + offset ) ) ) &&
                    e.getStartTime() < end + offset )
                return true;
        }

        return false;
    }

    /**
     * Walks each validated track's events in getNextEvent order, one track after another. cursor
     * and limit copy start and end when the iterator is made, so later changes to the selection do
     * not affect it. Unlike hasEventAt, an event starting exactly at end is included.
     */
    public final Iterator eventIterator() { return new Iterator() {
        public Iterator trackIterator = getTracks().iterator();
        public Track2 currentTrack = null;
        public PlayListEvent nextEvent = null;
        public long cursor = start;
        public long limit = end;

        {
            // Primes the first event so hasNext answers correctly before the first call to next.
            advance();
        }

        public final boolean hasNext() {
            if ( null == nextEvent )
                return false;

            return true;
        }

        public final Object next() {
            Object next = nextEvent;
            advance();

            return next;
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }

        // On a new track the first event comes from findEventAt, then getEventAt, then
        // getEventAfter if it starts by limit. A track with none recurses to the next, so call
        // depth grows with the number of such tracks.
        private void advance() {
            if ( null == nextEvent ) {
                if ( !trackIterator.hasNext() )
                    return;

                currentTrack = ( Track2 ) trackIterator.next();
                if ( null != ( nextEvent = currentTrack.findEventAt( cursor ) ) )
                    return;

                if ( null != ( nextEvent = currentTrack.getEventAt( cursor ) ) )
                    return;

                if ( ( null != ( nextEvent = currentTrack.getEventAfter( cursor ) ) ) &&
                        nextEvent.getStartTime() <= limit )
                    return;

                nextEvent = null;
                advance();
            } else {
                nextEvent = currentTrack.getNextEvent( nextEvent );
                if ( ( null != nextEvent ) && nextEvent.getStartTime() <= limit )
                    return;

                nextEvent = null;
                advance();
            }
        }
    }; }


    /**
     * Validates, then inserts in index order. Even a track already present turns an event
     * selection into a range, since insertTrack drops the event before its duplicate check.
     */
    public final void addTrack( Track2 track ) {
        validate( true );
        insertTrack( track );
    }

    private void insertTrack( Track2 track ) {
        if ( isEventSelection() )
            dropSingleEvent();

        // The new track goes before the first listed track with a greater index and after any with
        // an equal one: with indexes 0, 2, 5, a track at 3 lands at position 2.
        int index = computeTrackIndex( track );
        Track2 t;

        int i = 0;
        for ( ; i < tracks.size(); i++ ) {
            t = ( Track2 ) tracks.get( i );
            if ( t == track )
                return;

            if ( index < computeTrackIndex( t ) )
                break;
        }

        tracks.add( i, track );

        pruneTracks();
    }

    /**
     * The event stays selected only with exactly one track, event start and end equal to the
     * range, and getEventAt(start) on that track returning it; otherwise the selection becomes a
     * plain range.
     */
    public final void checkSingleEvent() {
        if ( type != 1 )
            return;

        if ( tracks.size() != 1 ) {
            dropSingleEvent();
            return;
        }

        Iterator i = tracks.iterator();
        Track2 t = ( Track2 ) i.next();

        if ( selectedEvent.getStartTime() != start ||
                selectedEvent.getEndTime() != end ) {
            dropSingleEvent();
            return;
        }

        PlayListEvent e = t.getEventAt( start );
        if ( e != selectedEvent )
            dropSingleEvent();
    }

    private void dropSingleEvent() {
        if ( !isEventSelection() )
            return;
        type = 2;
        selectedEvent = null;
    }

    /**
     * Returns true if the event selection still holds. It also returns true when the single
     * track's event at start ends exactly at end, in which case that event is selected again.
     */
    public final boolean restoreSingleEvent() {
        checkSingleEvent();

        if ( type == 1 )
            return true;

        if ( tracks.size() == 1 ) {
            final Track2 t = ( Track2 ) tracks.get( 0 );
            final PlayListEvent e = t.getEventAt( start );
            if ( e == null )
                return false;

            if ( e.getEndTime() == end ) {
                selectEvent( e, t );
                return true;
            }
        }

        return false;
    }


    /**
     * An empty selection just copies s. Otherwise tracks new to this selection are appended and
     * the range widens to cover both; the first change of any kind turns an event selection into a
     * range. Appended tracks may break index order until the next validate.
     */
    public final void merge( Selection s ) {
        if ( type == 0 ) {
            copyFrom( s, true );
        } else if ( s.type != 0 ) {
            boolean fresh = true;

            for ( int i = 0; i < s.tracks.size(); i++ ) {
                if ( !tracks.contains( s.tracks.get( i ) ) ) {
                    if ( fresh ) {
                        dropSingleEvent();
                        fresh = false;
                    }

                    tracks.add( s.tracks.get( i ) );
                }
            }

            if ( s.start < start ) {
                if ( fresh ) {
                    dropSingleEvent();
                    fresh = false;
                }

                start = s.start;
            }

            if ( s.end > end ) {
                if ( fresh ) {
                    dropSingleEvent();
                    fresh = false;
                }

                end = s.end;
            }
        }
    }

    public final boolean equals( Object o ) {
        return matches( o, true );
    }

    /**
     * With perm, range, tracks, selected event and type must all match; without it, only range and
     * tracks. Track lists compare in order through Vector.equals.
     */
    public final boolean matches( Object o, boolean perm ) {
        if ( o instanceof Selection ) {
            Selection s = ( Selection ) o;

            if ( perm ) {
                if ( s.start == start &&
                        s.end == end &&
                        s.tracks.equals( tracks ) &&
                        ( s.selectedEvent == null ? selectedEvent == null
                                : s.selectedEvent.equals( selectedEvent ) ) &&
                        s.type == type )
                    return true;
            } else {
                if ( s.start == start &&
                        s.end == end &&
                        s.tracks.equals( tracks ) )
                    return true;
            }
        }

        return false;
    }

    /**
     * iterateTracks validates, so printing can reorder or drop tracks, or clear the selection when
     * none remain.
     */
    public final String toString() {
        String ret = start + " : " + end;
        ret += "( ";

        Iterator i;
        for ( i = iterateTracks(); i.hasNext(); ) {
            Track2 t = ( Track2 ) i.next();
            ret += t.name + "[" + computeTrackIndex( t ) + "]";
            ret += ", ";
        }

        ret += " )";

        return ret;
    }

    /**
     * An empty selection gives a bare Selection element. Otherwise one SingleSelectionBlock holds
     * a Track element per track name, Start, End, the type name and, for an event selection, the
     * event's own element.
     */
    public final Element toElement() {
        Element element = new Element( "Selection" );

        if ( type != 0 ) {
            Element sb = new Element( "SingleSelectionBlock" );
            Iterator i = iterateTracks();

            while ( i.hasNext() ) {
                Track2 t = ( Track2 ) i.next();
                sb.addContent( new Element( "Track" ).setText( t.name ) );
            }

            sb.addContent( new Element( "Start" )
                           .setText( String.valueOf( start ) ) );
            sb.addContent( new Element( "End" )
                           .setText( String.valueOf( end ) ) );
            sb.addContent( new Element( "Type" )
                           .setText( typeNames[ type ] ) );

            if ( isEventSelection() )
                sb.addContent( selectedEvent.toElement() );

            element.addContent( sb );
        }

        return element;
    }

    public final void fromElement( Element element ) throws UserError {
        if ( !element.getName().equals( "Selection" ) )
            throw new UserError( 53, "Not a Selection Element: "
                                 + element.getName() );

        // Cleared first, so a missing block or any failure below leaves an empty selection rather
        // than a partial one.
        clear();
        try {
            int index;
            Element sb = element.getChild( "SingleSelectionBlock" );

            if ( sb == null )
                return;


            start = Long.parseLong( sb.getChildText( "Start" ) );
            end = Long.parseLong( sb.getChildText( "End" ) );

            // A reversed Start and End are swapped, but unlike the range setters no clamping to
            // zero happens.
            if ( start > end ) {
                long tmp = end;
                end = start;
                start = tmp;
            }

            // A type name matching none of typeNames leaves type 0 from clear.
            String t = sb.getChildText( "Type" );
            for ( int k = 0; k < 3; k++ ) {
                if ( typeNames[ k ].equals( t ) ) {
                    type = k;
                    break;
                }
            }

            // insertTrack turns type 1 into 2 as soon as a track is inserted. The loaded type is
            // therefore kept and restored below, but only when exactly one track and a
            // RegionInstance child are present.
            int loadedType = type;
            Iterator i = sb.getChildren( "Track" ).iterator();
            String trackName;

            while ( i.hasNext() ) {
                trackName = ( ( Element ) i.next() ).getText();

                if ( trackName == null ) {
                    throw new NullPointerException();
                }

                // A missing name, or one not in Wavelette.trackList, throws NullPointerException;
                // the handler below turns it into a warning and an empty selection.
                if ( ( index = Wavelette.trackList.indexOfTrack( trackName ) ) == -1 ) {
                    throw new NullPointerException();
                }

                insertTrack( ( Track2 ) Wavelette.trackList.get( index ) );
            }

            if ( loadedType == 1 && tracks.size() == 1
                    && sb.getChild( "RegionInstance" ) != null )
                type = 1;

            if ( type == 1 && tracks.size() == 1 ) {
                Element ri = sb.getChild( "RegionInstance" );
                String fName = ri.getAttributeValue( "File" );
                String rName = ri.getAttributeValue( "Region" );
                // Reached only when a RegionInstance exists, since type 1 with one track is
                // restored only then. A missing StartTime makes parseInt throw
                // NumberFormatException, handled as a mis-formatted number.
                int sTime = Integer.parseInt( ri.getAttributeValue( "StartTime" ) );

                if ( fName == null )
                    throw new NullPointerException( "FileName missing from RegionInstance." );

                if ( rName == null )
                    throw new NullPointerException( "Region missing from RegionInstance." );

                AudioFile f = ( AudioFile ) Wavelette.audioFileTable.get( fName );
                if ( f == null )
                    throw new NullPointerException( "File is not in session: " + fName );

                AudioRegion r = ( AudioRegion ) f.regions.get( rName );
                if ( r == null )
                    throw new NullPointerException( "Region is not in session: " + rName );

                // Start must equal StartTime and the region's length must equal the range: start
                // 1000 and end 1500 need a region of length 500.
                if ( sTime != start )
                    throw new NullPointerException( "startTime mismatch" );

                if ( r.getLength() != end - start )
                    throw new NullPointerException( "length mismatch" );

                // The event at StartTime on the one track becomes the selected event; finding none
                // there fails the whole load.
                selectedEvent = ( ( Track2 ) tracks.get( 0 ) )
                                .getEventAt( sTime );
                if ( selectedEvent == null )
                    throw new NullPointerException( "No event at startTime" );
            }
        } catch ( NumberFormatException N ) {
            System.out.println( "Warning: Mis-formatted number in Selection" );
            clear();
        } catch ( NullPointerException NPE ) {
            System.out.println( "Warning: Mis-formatted data in Selection. Ignoring Entire Section." );
            System.out.println( "Details: " + NPE.getMessage() );
            clear();
        }
    }

    /**
     * Takes the largest channel count among RegionInstance events, from the first event found at
     * or after start through each event starting by end. The result is at least 1: channels of 1
     * and 2 give 2, and no event gives 1.
     */
    public final int getMaxLayer( Track2 track ) {
        int max = 1;

        PlayListEvent e;
        if ( ( e = track.findEventAt( start ) ) == null )
            e = track.getEventAt( start );
        if ( e == null )
            e = track.getEventAfter( start );

        if ( e == null )
            return max;

        while ( e != null && e.getStartTime() <= end ) {
            if ( e instanceof RegionInstance ) {
                max = Math.max( max,
                                ( ( RegionInstance ) e ).region.file.channels );
            }
            e = track.getNextEvent( e );
        }

        return max;
    }

    /**
     * Drops any event selection, then works through the tracks. For each, start moves back to the
     * start of the event found there, stepping back over anchored events. end moves to the end of
     * the event at its last position, stepping forward over boundary events. Each track works on
     * the range left by the ones before.
     */
    public final void snapToEvents() {
        validate( true );
        dropSingleEvent();

        for ( Iterator i = getTracks().iterator(); i.hasNext(); ) {
            final Track2 t = ( Track2 ) i.next();
            PlayListEvent e1, e2;

            if ( ( e1 = t.getEventAt( start ) ) == null )
                e1 = t.findEventAt( start );

            if ( e1 != null ) {
                while ( e1.isAnchored() )
                    e1 = t.getPreviousEvent( e1 );

                start = e1.getStartTime();
            }

            // Looks up end - 1 for a non-empty range, e.g. 99 for end 100, and end itself for an
            // empty one.
            if ( ( e2 = t.findEventAt( ( end > start ) ? end - 1 : end ) ) != null ) {
                while ( e2.isAtBoundary() )
                    e2 = t.getNextEvent( e2 );

                end = e2.getEndTime();
            }

            // When both lookups give the same event it becomes the selected event; when both found
            // none, the type becomes 0.
            if ( e1 == e2 ) {
                if ( e1 == null )
                    type = 0;
                else {
                    type = 1;
                    selectedEvent = e1;
                }
            }
        }
    }

    /**
     * Gives a new range selection with the same start and end on the given track only; any
     * selected event is not carried over.
     */
    public final Selection copyForTrack( Track2 track ) {
        Selection retVal = new Selection();
        retVal.setRangeOnTrack( start, end, track );

        return retVal;
    }

}
