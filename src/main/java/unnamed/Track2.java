/*
 * Holds one track of a session: a playlist of events (region instances and fades) in a
 * MonitoredTreeMap keyed by each event's start time, plus mute, solo, arm and edit-softening
 * parameters and an effects chain. A track is built empty, loaded from a "Track" XML element, or
 * made as a bare named track without session or effects; toElement writes the same layout back.
 * The loading constructor adds every region and fade, runs checkConsistency, and only then loads
 * effects. Any change to an event's start must go through moveEvent or a remove and re-add so its
 * key stays correct. Fades set and clear the lock flags of the regions they meet, and
 * checkConsistency walks the playlist to check or repair overlaps and locks.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class Track2 implements ParameterListener, SelectionListener
{
	/**
	 * Of these, the shown code only uses ZERO_VALUE, as the type given by the two session-backed
	 * constructors.
	 */
	public static int NOT_SET = -1;
	public static int ZERO_VALUE = 0;
	public static int ONE_VALUE = 1;
	public static int TWO_VALUE = 2;

	/**
	 * A soften parameter holds an index into these arrays: setChoice maps a name read from XML to
	 * its index, and toElement maps the index back to a name. The defaults 2.0 and 1.0 select
	 * "Zero Crossing" and "Fade".
	 */
	public static final String[] IN_SOFTEN_TYPES = { "None", "Fade", "Zero Crossing" };
	public static final String[] OUT_SOFTEN_TYPES = { "None", "Fade" };

	// ************************************************************************
	// ************************************************************************
	// ************************** STATUS PARAMS *******************************
	// ************************************************************************
	// ************************************************************************

	// mute and solo state
	public DoubleParameter muted = new DoubleParameter();
	public DoubleParameter solo = new DoubleParameter();
	/**
	 * Counts soloing among the tracks that feed this one: parameterChanged on a feeding track adds
	 * to it, and resetSolo sets it back to 0.
	 */
	public DoubleParameter soloState = new DoubleParameter();

	public DoubleParameter armed = new DoubleParameter();
	public DoubleParameter recording = new DoubleParameter();

	// highest channel index
	// (zero based, so channel count is maxChannel + 1)
	public DoubleParameter maxChannel = new DoubleParameter();

	// source voice softening parameters
	public DoubleParameter softenEdits = new DoubleParameter(0.0);
	public DoubleParameter softenInType = new DoubleParameter(2.0);
	public DoubleParameter softenOutType = new DoubleParameter(1.0);
	public DoubleParameter softenInAmount = new DoubleParameter(30.0);
	public DoubleParameter softenOutAmount = new DoubleParameter(30.0);

	/**
	 * Each value is a PlayListEvent stored under its start time as a Long, so lookups and
	 * neighbour searches all work on start keys.
	 */
	public MonitoredTreeMap events = new MonitoredTreeMap();
	public TrackList session;
	public String name;
	public EffectsList effects;
	public final int channels;
	public final int level;
	public final int type;

	public long startTime, endTime;
	public ListenerList viewListeners = new ListenerList();
	public DoubleParameter bitDepth = new DoubleParameter();

	/**
	 * With channels 2, for example, maxChannel gets index 1. softenEdits is set before its
	 * listener is attached, so building the track does not push anything to the audio engine.
	 */
	public Track2( TrackList session, String name, int level, int channels )
	{
		this.type = ZERO_VALUE;
		this.name = name;
		this.level = level;
		this.session = session;

		this.maxChannel.setIndex( channels - 1 );
		this.channels = channels;

		this.solo.addListener( this );
		this.soloState.addListener( this );

		softenEdits.setBoolean( true );

		softenEdits.addListener( parameterListener );
		softenInType.addListener( parameterListener );
		softenOutType.addListener( parameterListener );
		softenInAmount.addListener( parameterListener );
		softenOutAmount.addListener( parameterListener );

		effects = new EffectsList( this );
	}

	/**
	 * Structural problems raise UserError 53. A failed consistency check raises UserError 118, and
	 * repair decides whether checkConsistency may fix the playlist instead.
	 */
	public Track2( TrackList session, Element e, boolean repair )
			throws UserError
	{
		this.session = session;
		this.type = ZERO_VALUE;

		if ( e == null )
			throw new UserError( 53,
					"Invalid or null element in Track Section" );

		if ( !e.getName().equals( "Track" ) )
			throw new UserError( 53,
					"Invalid Track element" );

		// A missing Level or Channels attribute reaches Integer.parseInt as null, which throws
		// NumberFormatException, so it is reported as a format error. A missing Name is stored as
		// null.
		try
		{
			// extract global playlist things
			// -----------------------------------------------------------
			this.name = e.getAttributeValue( "Name" );
			this.level = Integer.parseInt( e.getAttributeValue( "Level" ) );
			this.channels = Integer.parseInt( e
					.getAttributeValue( "Channels" ) );
			this.maxChannel.setIndex( channels - 1 );
		}

		catch ( NullPointerException npe )
		{
			throw new UserError( 53,
					"Missing Attribute in Track Section." );
		}

		catch ( NumberFormatException nfe )
		{
			throw new UserError( 53,
					"Incorrectly formatted number in Track Section." );
		}

		Element soften;
		// Without a SoftenSettings child, the field defaults stay in place: "Zero Crossing" in,
		// "Fade" out, and 30 for both amounts.
		if ( ( soften = e.getChild( "SoftenSettings" ) ) != null )
		{
			try
			{
				this.softenInType.setChoice( IN_SOFTEN_TYPES,
						soften.getChildText( "InType" ) );
				this.softenInAmount.setString( soften
						.getChildText( "InAmount" ) );
				this.softenOutType.setChoice( OUT_SOFTEN_TYPES, soften
						.getChildText( "OutType" ) );
				this.softenOutAmount.setString( soften
						.getChildText( "OutAmount" ) );
			}
			catch ( NumberFormatException nfe )
			{
				throw new UserError( 53,
						"Incorrectly formatted number in SoftenSettings section" );
			}
			catch ( NoSuchElementException nse )
			{
				// An unknown type name is expected to surface from setChoice as
				// NoSuchElementException.
				throw new UserError( 53,
						"Unknown or bad soften type" );
			}
		}

		// Unlike the first constructor, softenEdits is only turned on when a SoftenEdits marker
		// child is present.
		this.softenEdits.setBoolean( e.getChild( "SoftenEdits" ) != null );

		// ADD LISTENERS and install effects
		// after we've loaded all the booleans.
		solo.addListener( this );
		soloState.addListener( this );
		softenEdits.addListener( parameterListener );
		softenInType.addListener( parameterListener );
		softenOutType.addListener( parameterListener );
		softenInAmount.addListener( parameterListener );
		softenOutAmount.addListener( parameterListener );

		// create the effects list.
		effects = new EffectsList( this );

		// now lets go through each of the playlists in turn...
		// iterator over the playlist elements
		Element child;
		// Only elements are handled, so text content between them is skipped. Elements other than
		// RegionInstance and Fade are reported and ignored.
		for( Iterator i = e.getChildren( "PlayList" ).iterator(); i.hasNext(); )
		{
			child = ( (Element) i.next( ) );
			for( Iterator c = child.getChildren( ).iterator(); c.hasNext(); )
			{
				Object o;
				if ( !( ( o = c.next( ) ) instanceof Element ) )
					continue;

				Element oe;
				oe = ( (Element) o );
				if ( oe.getName().equals( "RegionInstance" ) )
				{
					String fileName, regionName;
					boolean lockedNext, lockedPrev;
					long startTime;

					try
					{
						fileName = oe.getAttributeValue( "File" );
						regionName = oe.getAttributeValue( "Region" );
						// The value is parsed as an int before widening, so a start beyond int
						// range fails as a mis-formatted number.
						startTime = Integer.parseInt( oe
								.getAttributeValue( "StartTime" ) );
					}
					catch ( NullPointerException npe )
					{
						throw new UserError( 53,
								"Missing or mal-formatted data in RegionInstance." );
					}
					catch ( NumberFormatException nfe )
					{
						throw new UserError( 53,
								"Mis-formatted number in RegionInstance." );
					}

					lockedNext = null != oe.getChild( "LockedNext" );
					lockedPrev = null != oe.getChild( "LockedPrev" );

					boolean selected = null != oe.getChild( "Locked" );

					// catch errors
					if ( fileName == null )
						throw new UserError( 53,
								"FileName missing from RegionInstance." );

					if ( regionName == null )
						throw new UserError( 53,
								"Region missing from RegionInstance." );

					// get the file
					AudioFile file;
					// The file is looked up by name in the global audioFileTable and the region by
					// name in that file's regions. Both must already be loaded before any track is
					// read.
					if ( ( file = (AudioFile) Wavelette.audioFileTable
							.get( fileName ) ) == null )
						throw new UserError( 53,
								"File is not in session: " + fileName );

					// get the region
					AudioRegion region;
					if ( ( region = (AudioRegion) file.regions
							.get( regionName ) ) == null )
						throw new UserError( 53,
								"Region is not in session: " + regionName );

					// okay, lets add this one....
					addRegion( region, startTime, lockedPrev, lockedNext, selected );
				}
				else if ( oe.getName().equals( "Fade" ) )
				{
					// addFade may print lock warnings here, because a region listed after the fade
					// is not in the map yet. The final lock state is settled by checkConsistency.
					Fade fade = new Fade( oe, this );
					addFade( fade );
				}
				else
					System.out.println( "WARNING: unknown element "
							+ "type in playlist: " + oe.getName() );
			}
		}

		// check that the lock, start time and end time relations are valid
		if ( !checkConsistency( repair ) )
			throw new UserError( 118,
					"Playlist " + this.name + " failed the "
							+ "consistency check." );

		// load the effects.
		this.effects.loadFromElement( e );

		// -----------------------------------------------------------------

		if ( e.getChild( "Solo" ) != null )
			solo.setBoolean( true );
		// Solo was set just before this while its listener was attached, so it also raises
		// soloState on the last effect's output voice. No listener is attached to muted.
		if ( e.getChild( "Mute" ) != null )
			this.muted.setBoolean( true );
	}

	/**
	 * This track has no session, no effects and zero channels. Methods that use effects or
	 * session, such as getLength, getMixer, getOutputVoice2 and parameterChanged, need a track
	 * from one of the other constructors.
	 */
	public Track2( String name, int type )
	{
		this.type = type;
		this.name = name;
		level = 0;
		channels = 0;
		effects = null;
		session = null;
	}

	/**
	 * Each TrackView registered through addViewListener refits its label to the new name.
	 */
	public final void setName( String name )
	{
		this.name = name;

		for( Iterator i = viewListeners.iterator(); i.hasNext(); )
			( (TrackView) ( i.next( ) ) ).updateLabel( this, name );
	}

	public final void addViewListener( TrackView view )
	{
		this.viewListeners.add( view );
	}

	/**
	 * A one-cell panel that shows a track's name, either as text shortened to the panel width or
	 * as a TextIcon. It registers itself with the track so renames reach it, and listens to its
	 * own resizes and mouse clicks.
	 */
	public static final class TrackView extends LookPanel implements MouseListener,
			ComponentListener
	{
		public final Track2 track;
		public final StyledLabel label;
		public final int leftInset, topInset;
		public final int displayMode;

		public TrackView( Track2 track, int look, boolean leftNotTop )
		{
			// display mode 1 shows the name as text
			this( track, 1, look, leftNotTop );
		}

		public TrackView( Track2 track, int displayMode, int look, boolean leftNotTop )
		{
			// The single grid cell makes the label fill the panel, so the panel width is the width
			// available for the text.
			super( new GridLayout( 1, 1 ) );
			this.track = track;
			this.displayMode = displayMode;

			label = new StyledLabel();
			label.setLook( look );
			add( label );

			// initialize label and icon.
			updateLabel( track, track.name );

			// leftNotTop - horizontal layout
			if ( leftNotTop )
			{
				this.leftInset = 2;
				this.topInset = 0;
			}
			else
			{
				this.leftInset = 0;
				this.topInset = 4;
			}

			// Sets the resting border, using the insets that were just fixed above.
			clearBorder();

			track.addViewListener( TrackView.this );
			addMouseListener( TrackView.this );
			addComponentListener( TrackView.this );
		}

		/**
		 * Swing's border arguments run top, left, bottom, right, so leftInset sets the coloured
		 * top edge and topInset the coloured left edge. The matching empty space at the bottom and
		 * right keeps the total thickness equal to clearBorder's; with leftNotTop that is 2
		 * coloured pixels on top and 2 empty pixels at the bottom.
		 */
		public final void highlight()
		{
			setBorder( BorderFactory
					.createCompoundBorder( BorderFactory.createMatteBorder(
							leftInset, topInset, 0, 0,
							TrackDragHandler.highlightColor ), BorderFactory
							.createEmptyBorder( 0, 0, leftInset, topInset ) ) );
		}

		/**
		 * The mirror of highlight: the coloured line moves to the bottom and right edges and the
		 * empty space to the top and left, so the panel keeps its size and the content does not
		 * shift.
		 */
		public final void unhighlight()
		{
			setBorder( BorderFactory
					.createCompoundBorder( BorderFactory.createMatteBorder( 0,
							0, leftInset, topInset,
							TrackDragHandler.highlightColor ), BorderFactory
							.createEmptyBorder( leftInset, topInset, 0, 0 ) ) );
		}

		public final void clearBorder()
		{
			setBorder( BorderFactory.createEmptyBorder( leftInset, topInset,
					leftInset, topInset ) );
		}

		/**
		 * In mode 1 the text is fitted to 2 pixels less than the width. Any other mode ignores the
		 * name argument and builds a TextIcon from track.name.
		 */
		public final void updateLabel( Track2 track, String name )
		{
			if ( this.displayMode == 1 )
			{
				int width = getWidth();
				if ( width == 0 )
					width = Integer.MAX_VALUE;

				label.setIcon( null );
				label.setText( TextAbbreviator.fitToWidth( name,
						( width - 2 ), label.getFontMetrics( label.getFont() ) ) );
			}
			else
			{
				label.setText( null );
				label.setIcon( new TextIcon( this, track.name, displayMode ) );
			}
		}

		// ComponentListener interface
		public final void componentResized( ComponentEvent e )
		{
			// The label is refitted on every resize, because the abbreviation depends on the
			// current width.
			updateLabel( track, track.name );
		}

		public final void componentMoved( ComponentEvent e )
		{
			updateLabel( track, track.name );
		}

		public final void componentShown( ComponentEvent e )
		{
			updateLabel( track, track.name );
		}

		public final void componentHidden( ComponentEvent e )
		{
		}

		// MouseListener interface
		public final void mouseClicked( MouseEvent e )
		{
			// Only a double click renames; the source is always this panel, since it registers
			// only itself as a mouse listener.
			if ( e.getClickCount() == 2 )
			{
				TrackView view = (TrackView) ( e.getSource() );
				TrackDragHandler.renameTrack( view, track );
			}
		}

		public final void mousePressed( MouseEvent e )
		{
		}

		public final void mouseReleased( MouseEvent e )
		{
		}

		public final void mouseEntered( MouseEvent e )
		{
		}

		public final void mouseExited( MouseEvent e )
		{
		}
	}

	public final String toString()
	{
		return name;
	}

	/**
	 * Index 0 is the first effect in the chain; getOutputVoice2 uses the last one.
	 */
	public final Effect getEffect( int index )
	{
		return (Effect) effects.get( index );
	}

	// **********************************************************************
	// *************************** ADD EVENT ******************************
	// **********************************************************************

	/**
	 * @return the added region instance. Does not check for overlaps.
	 */
	public final RegionInstance addRegion( AudioRegion region, long start,
			boolean lockedPrev, boolean lockedNext, boolean selected )
	{
		RegionInstance instance;

		// Any existing entry at this start is not checked for; overlaps are left to
		// checkConsistency. The lock flags are set before addToTrack, so the instance joins the
		// track with its final state.
		events.put( new Long(start), instance = new RegionInstance( region, start ) );
		instance.lockedPrev = lockedPrev;
		instance.lockedNext = lockedNext;
		instance.setSelected( selected );
		instance.addToTrack( this );

		return instance;
	}

	public final void addEvent( PlayListEvent e )
	{
		// Fades go through addFade so their neighbours' lock flags are updated.
		if ( e instanceof Fade )
			addFade( (Fade) e );
		else
		{
			events.put( new Long(e.getStart()), e );
			e.addToTrack( this );
		}
	}

	public final void addFade( Fade q )
	{
		// The fade is put in first, so its neighbours are found relative to its start. fadeType 3,
		// for example, sets both bit checks below.
		events.put( new Long(q.startTime), q );

		// set the previous region to locked if necessary
		// (bit 2: the fade is locked to the previous event).
		if ( ( q.fadeType & 2 ) > 0 )
		{
			try
			{
				RegionInstance ri;
				// The previous region is locked only if it ends exactly where the fade starts. A
				// non-region neighbour fails the cast and is reported instead.
				if ( ( ri = (RegionInstance) this.getPreviousEvent( q ) ) != null
						&& ri.getEnd() == q.startTime )
					ri.lockedNext = true;
				else
					System.out.println( "WARNING: could not set lock status on previous region. (may be ok on file load)" );
			}
			catch ( ClassCastException cce )
			{
				System.out
						.println( "WARNING: event prior to Fade is not Region. (may be ok on file load)" );
			}
		}

		// similarly for the next (bit 1).
		if ( ( q.fadeType & 1 ) > 0 )
		{
			try
			{
				RegionInstance ri;
				// Likewise, the next region is locked only if the fade's end equals its start.
				if ( ( ri = (RegionInstance) this.getNextEvent( q ) ) != null
						&& q.getEnd() == ri.startTime )
					ri.lockedPrev = true;
				else
					System.out.println( "WARNING: could not set lock status on next region. (Ok on file load)" );
			}
			catch ( ClassCastException cce )
			{
				System.out
						.println( "WARNING: event after Fade is not Region. (may be ok on file load)" );
			}
		}

		q.addToTrack( this );
	}

	// **********************************************************************
	// *************************** REMOVE EVENT ***************************
	// **********************************************************************

	/**
	 * @return the removed playlist event
	 */
	public final PlayListEvent removeEvent( PlayListEvent e )
	{
		// The lookup uses the event's current start, so an event whose start changed without
		// moveEvent is not found under its old key.
		return removeEventAt( new Long(e.getStart()) );
	}

	public final PlayListEvent removeEventAt( Long startTime )
	{
		PlayListEvent e;
		e = (PlayListEvent) events.remove( startTime );

		// removing a fade unlocks the regions it was locked to
		if ( e instanceof Fade )
		{
			Fade q = (Fade) e;
			PlayListEvent pe;

			// This mirrors addFade, but it clears the neighbours' flags without checking that they
			// meet the fade.
			if ( ( q.fadeType & 2 ) > 0
					&& ( pe = this.getPreviousEvent( e ) ) != null
					&& pe instanceof RegionInstance )
				( (RegionInstance) pe ).lockedNext = false;

			if ( ( q.fadeType & 1 ) > 0
					&& ( pe = this.getNextEvent( e ) ) != null
					&& pe instanceof RegionInstance )
				( (RegionInstance) pe ).lockedPrev = false;
		}

		e.removeFromTrack( this );
		return e;
	}

	// **********************************************************************
	// *************************** MOVE EVENT ***************************
	// **********************************************************************

	/**
	 * Re-keys an event whose start time has changed.
	 */
	public final void moveEvent( PlayListEvent e, long oldStartTime )
	{
		// Call this after changing e's start, passing the start it had before. The entry at the
		// old key is removed before the identity check, and a different object there raises
		// RuntimeException.
		Object oldEvt;
		oldEvt = events.remove( new Long(oldStartTime) );
		if ( e != oldEvt )
			throw new RuntimeException( "move event mismatch: " + e + " : "
					+ oldEvt );
		events.put( new Long(e.getStart()), e );
	}

	public final void clearEvents()
	{
		PlayListEvent e;
		// Each event is told it has left the track before the map is emptied.
		for( Iterator i = events.values2(); i.hasNext(); )
		{
			e = (PlayListEvent) i.next();
			e.removeFromTrack( this );
		}

		events.clear();
	}

	// **********************************************************************
	// *************************** QUERY **********************************
	// **********************************************************************

	public final boolean hasLockedEvent( long start, long end )
	{
		// If the start and end are the same, widen the range by one.
		if ( start == end )
			end++;

		// Widening keeps a zero-length query, for example 100 to 100, from becoming an empty
		// range.
		Iterator i = events.valuesInRange( new Long(start), new Long(end) );

		// The range only holds events whose start key falls in it, so an event that starts before
		// start but still covers it is found separately here.
		PlayListEvent s = findEventAt( start );
		if ( s != null && s.isAtBoundary() )
			return true;

		while( i.hasNext() )
			if ( ( (PlayListEvent) ( i.next() ) ).isAtBoundary() )
				return true;

		return false;
	}

	public final PlayListEvent getLastEvent()
	{
		Object lastKey;

		// look up the very last event
		if ( ( lastKey = events.lastKey2() ) == null )
			return null;

		return (PlayListEvent) ( events.get( lastKey ) );
	}

	public final long getLength()
	{
		// For example, if the last event ends at 48000 and an effect has an automation point at
		// 96000, the length is 96000. Each effect parameter's automation is expected to have a
		// last key.
		long max = 0;
		// effects...
		for( int i = 0; i < effects.size(); i++ )
		{
			Effect effect = this.getEffect( i );
			AutomatedParameter ap;
			for( int j = 0; j < effect.getParameters().size(); j++ )
			{
				ap = effect.getParameter( j );
				max = Math.max( max, ( ( (Long) ap.automation.lastKey2() ) )
						.longValue() );
			}
		}

		return Math.max( max, getEndTime() );
	}

	// end of the last event in the playlist
	public final long getEndTime()
	{
		// The event with the greatest start is used. While checkConsistency keeps events from
		// overlapping, no earlier event can end later.
		PlayListEvent e;

		if ( ( e = getLastEvent() ) == null )
			return 0;
		else
			return e.getEnd();
	}

	public final PlayListEvent getFirstEvent()
	{
		Object firstKey;

		// look up the very first event
		if ( ( firstKey = events.first() ) == null )
			return null;

		return (PlayListEvent) ( events.get( firstKey ) );
	}

	public final long getFirstEventTime()
	{
		PlayListEvent first;

		// An empty track gives -1 here, while getEndTime gives 0.
		if ( ( first = getFirstEvent() ) == null )
			return -1;
		else
			return first.getStart();
	}

	public final PlayListEvent getEventAt( long time )
	{
		return (PlayListEvent) ( events.get( new Long(time) ) );
	}

	/**
	 * An event at exactly time wins. Otherwise only the nearest earlier event is tested, which
	 * relies on events not overlapping. With an event from 100 to 200, time 150 finds it and time
	 * 200 does not, since the end is exclusive.
	 */
	public final PlayListEvent findEventAt( long time )
	{
		// the key that we're looking for
		Long eventKey = new Long(time);

		// trying to find the event
		PlayListEvent e = (PlayListEvent) ( events.get( eventKey ) );
		if ( e != null )
			return e;

		PlayListEvent c;

		// the max key less than the time
		// should be the only possible one
		Long prevKey = (Long) ( events.lowerKey( eventKey ) );
		if ( prevKey == null )
			return null;

		// now we test to see if the time is contained in
		// the event
		c = (PlayListEvent) ( events.get( prevKey ) );
		if ( c.getStart() <= time && c.getEnd() > time )
			return c;

		// failed.
		return null;
	}

	public final PlayListEvent getEventByKey( Long key )
	{
		if ( key == null )
			return null;

		return (PlayListEvent) ( events.get( key ) );
	}

	public final PlayListEvent getNextEvent( PlayListEvent e )
	{
		Object nextKey;

		// if we don't find any higher key, then there is no such event
		if ( ( nextKey = events.ceilingKey( new Long(e.getStart() + 1) ) ) == null )
			return null;

		return (PlayListEvent) ( events.get( nextKey ) );
	}

	public final PlayListEvent getPreviousEvent( PlayListEvent e )
	{
		Object prevKey;

		// if we don't find any lesser key
		// then there is no such event
		if ( ( prevKey = events.lowerKey( new Long(e.getStart()) ) ) == null )
			return null;

		return (PlayListEvent) ( events.get( prevKey ) );
	}

	public final PlayListEvent getEventAfter( long time )
	{
		Long key;
		// Strictly after time: an event that starts exactly at time is skipped.
		if ( ( key = (Long) events.ceilingKey( new Long(time + 1) ) ) == null )
			return null;

		return (PlayListEvent) ( events.get( key ) );
	}

	public final PlayListEvent getEventBefore( long time )
	{
		Long key;
		// Strictly before time, matching getPreviousEvent.
		if ( ( key = (Long) events.lowerKey( new Long(time) ) ) == null )
			return null;

		return (PlayListEvent) ( events.get( key ) );
	}

	public final Element toElement()
	{
		Element trackElement;

		( trackElement = new Element( "Track" ) )
				.setAttribute( "Name", name );

		trackElement.setAttribute( "Level", String.valueOf( level ) );
		trackElement.setAttribute( "Channels", String.valueOf( channels ) );

		// Solo and Mute are written as empty marker elements, because the loading constructor only
		// checks for their presence. Parameters are read at time 0.
		if ( solo.isPositive( 0l ) )
			trackElement.addContent( new Element( "Solo" ) );

		if ( muted.isPositive( 0l ) )
			trackElement.addContent( new Element( "Mute" ) );

		if ( this.level == 0 && this.softenEdits.isPositive( 0l ) )
			trackElement.addContent( new Element( "SoftenEdits" ) );

		// Softening and the playlist are written only at level 0, so a track of any other level
		// reloads with no events.
		if ( this.level == 0 )
		{
			Element softenSettings;
			( softenSettings = new Element( "SoftenSettings" ) )
					.addContent( new Element( "InType" ).addContent( IN_SOFTEN_TYPES[softenInType
							.asInt( 0l )] ) );

			softenSettings.addContent( new Element( "InAmount" )
					.addContent( String.valueOf( softenInAmount.asLong( 0l ) ) ) );

			softenSettings
					.addContent( new Element( "OutType" )
							.addContent( IN_SOFTEN_TYPES[softenOutType
									.asInt( 0l )] ) );

			softenSettings.addContent( new Element( "OutAmount" )
					.addContent( String.valueOf( softenOutAmount.asLong( 0l ) ) ) );

			trackElement.addContent( softenSettings );
		}

		if ( level == 0 )
		{
			Element playListElement = new Element( "PlayList" );
			for( Iterator i = events.values2(); i.hasNext(); )
				playListElement.addContent( ( (PlayListEvent) ( i.next() ) )
						.toElement() );

			trackElement.addContent( playListElement );
		}

		trackElement.addContent( effects.toElement() );

		return trackElement;
	}

	// **********************************************************************
	// *************************** STATE **********************************
	// **********************************************************************

	public final void setTimes( long startTime, long endTime )
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public final void resetSolo()
	{
		// This track listens to soloState, so the reset also reaches the last effect's output
		// voice through parameterChanged, unless a recalculation is running.
		soloState.setIndex( 0 );
	}

	public final Track2 getOutputVoice2()
	{
		// output voice of the last effect.
		Effect e = (Effect) ( this.effects.get( this.effects.size() - 1 ) );
		return e.getOutputVoice();
	}

	/**
	 * Instance field initializers run before constructor bodies, so this listener already exists
	 * when the constructors attach it. Any softening change reinstalls the track at its list index
	 * in the audio engine and restarts the mixer session.
	 */
	public ParameterListener parameterListener = new ParameterListener()
	{
		public Track2 track = Track2.this;

		public final void parameterChanged( ParameterChangeEvent e )
		{
			Wavelette.audioEngine.setTrackAt(
					Wavelette.trackList.indexOf( track ), track );
			getMixer().beginSession();
		}
	};

	public final void parameterChanged( ParameterChangeEvent e )
	{
		// don't notify in the middle of a recalculation...
		if ( Wavelette.trackList.recalculating )
			return;

		// return if the last effect has no output voice.
		Track2 outputVoice;
		if ( ( outputVoice = ( (Effect) ( this.effects.get
		(
		this.effects.size() - 1
		)
		) ).getOutputVoice() ) == null )
		{
			return;
		}

		// A solo change adds or removes one soloing source on the output voice. A soloState change
		// passes its own change amount down, so counts carry through chained voices: a soloed
		// track raises its output voice by 1, and that voice forwards +1 to its own output.
		if ( e.source == solo )
		{
			// set the other soloState from that value
			if ( solo.isPositive( 0l ) )
				outputVoice.soloState.increment( 1 );
			else
				outputVoice.soloState.increment( -1 );
		}
		else
			outputVoice.soloState.increment( (int) e.change );
	}

	// **********************************************************************
	// ************************ SELECTION LISTENER **************************
	// **********************************************************************

	private ListenerList editListeners = new ListenerList();

	/**
	 * Listeners hear about the edit first. Then the event map fires a change with the payload as
	 * both old and new value, so its monitors refresh.
	 */
	public final void editApplied( ReferenceHolder hold )
	{
		for( Iterator i = editListeners.iterator(); i.hasNext(); )
			( (SelectionListener) ( i.next( ) ) ).editApplied( hold );

		events.fireChange( MonitoredChangeEvent.createChanged( events,
				hold.payload, hold.payload, -1 ) );
	}

	// **********************************************************************
	// ************************ TRACK STATE *********************************
	// **********************************************************************

	public final int getMaxChannelCount()
	{
		// The largest channel count of any event, or 0 for an empty playlist.
		int max = 0;
		int l;
		for( Iterator i = events.values2(); i.hasNext(); )
			if ( ( l = ( (PlayListEvent) i.next() )
					.getChannelCount( null, null ) ) > max )
				max = l;

		return max;
	}

	public final TransportSession getMixer()
	{
		return session.project;
	}

	/**
	 * Each pass walks the playlist from the first event, tracking the previous event, its end, and
	 * whether it is open toward the next. Without repair, the first problem returns false. With
	 * repair, problems are fixed in place; a fix that deletes an event breaks out to restart from
	 * the first event. Passes are capped at ten per event, so an empty playlist returns true at
	 * once, and running out of passes also returns true.
	 */
	public final boolean checkConsistency( boolean repair )
	{
		boolean lockedPrev = false;
		long endTime = 0;
		PlayListEvent e = null;
		PlayListEvent prev = null;

		// don't do infinite loops
		int maxLoops = 10 * events.size();

		for( int i = 0; i < maxLoops; i++ )
		{
			if ( repair && i > 0 )
				System.out.println( "Fixing Playlist consistency: pass "
						+ ( i + 1 ) + " of " + ( maxLoops + 1 ) );

			// State is reset because every pass, including one restarted after a deletion, starts
			// again from the first event.
			endTime = 0;
			lockedPrev = false;
			prev = null;

			// walk the playlist from its first event
			e = this.getFirstEvent();
			while( true )
			{
				// Reaching the end with the last event still open toward a missing next one is an
				// error. A region is simply unlocked; a fade is removed and the walk restarts.
				if ( e == null )
				{
					if ( !lockedPrev )
						return true;
					if ( !repair )
						return false;
					System.out.println( "Expected lock missing. Fixing..." );
					if ( prev instanceof RegionInstance )
						( (RegionInstance) prev ).lockedNext = false;
					else
					{
						System.out.println( "\nRemoving fade." );
						this.removeEvent( (Fade) prev );
						break;
					}

					return true;
				}

				// check for overlaps
				if ( e.getStart() < endTime )
				{
					if ( !repair )
						return false;
					System.out
							.println( "Overlapping regions. Trying to fix...." );

					// 1) if we're totally overlapping, then
					// we should delete the second region
					if ( e.getEnd() <= endTime )
					{
						System.out
								.println( "\tRegions totally overlapping. Deleting second region." );
						this.removeEvent( e );
						break;
					}
					// 2) else we should trim both of them so they meet.
					else
					{
						System.out.println( "\tTrimming regions." );
						e = trimEventEnd( endTime, e );
					}
				}

				// if we're locked to our prev, make sure there is a
				// previous and the previous is locked to us
				if ( e.isAnchored() )
				{
					// An event locked to its predecessor needs a predecessor that is itself open
					// toward the next event.
					if ( prev == null || !prev.isOpenEnd() )
					{
						if ( !repair )
							return false;
						System.out
								.println( "Event locked to previous event, but there is no previous event, or "
										+ "previous event is not locked to it. Trying to fix...." );

						// if we're a region, then fix the locked status.
						if ( e instanceof RegionInstance )
						{
							System.out.println( "Unlocking region." );
							( (RegionInstance) e ).lockedPrev = false;
						}
						// if we're a fade, then we should delete.
						else if ( e instanceof Fade )
						{
							System.out.println( "Deleting fade" );
							this.removeEvent( (Fade) e );
							break;
						}
						else
							throw new RuntimeException( "Unknown event type: "
									+ e.getClass() );
					}

					// locked events must also meet
					if ( prev != null && prev.getEnd() != e.getStart() )
					{
						if ( !repair )
							return false;
						System.out
								.println( "Events are locked together, but they do not meet. Trying to fix...." );

						PlayListEvent joined;
						if ( ( joined = this.joinEvents( prev, e ) ) == null )
						{
							if ( e instanceof Fade )
							{
								System.out
										.println( "\tCan't join them. deleting fade." );
								this.removeEvent( (Fade) e );
								break;
							}
							else if ( prev instanceof Fade )
							{
								System.out
										.println( "\tCan't join them. deleting fade (prev)." );
								this.removeEvent( (Fade) prev );
								break;
							}
							else
							{
								System.out
										.println( "\tCon't join, but they're both regions. Unlocking." );
								( (RegionInstance) e ).lockedPrev = false;
								( (RegionInstance) prev ).lockedNext = false;
							}
						}
						else
							e = joined;
					}
				}

				// now check if we're supposed to be locked to the prev event
				if ( ( lockedPrev && !e.isAnchored() ) )
				{
					if ( !repair )
						return false;
					System.out.println( "Expected lock missing. Fixing..." );
					if ( prev instanceof RegionInstance )
						( (RegionInstance) prev ).lockedNext = false;
					else if ( e instanceof RegionInstance )
						( (RegionInstance) e ).lockedPrev = true;
					else
					{
						System.out.println( "\tRemoving fade." );
						this.removeEvent( (Fade) prev );
						break;
					}
				}

				// lockedPrev carries whether this event expects the next event to be locked to it.
				lockedPrev = e.isOpenEnd();
				prev = e;
				endTime = prev.getEnd();
				e = this.getNextEvent( e );
			}
		}
		return true;
	}

	/**
	 * gap is e's start minus prev's end. Example: prev ends at 1000 and e starts at 1100, a gap of
	 * 100. With e's offset at 150, e is trimmed against 1000. With offset 20 and prev's count 50,
	 * 70 < 100, so null is returned. With count 90, the third case runs.
	 */
	private PlayListEvent joinEvents( PlayListEvent prev, PlayListEvent e )
	{
		// 1) if my offset is greater than or equal to our time,
		// then just trim me
		if ( e.getOffset() >= e.getStart() - prev.getEnd() )
		{
			System.out.println( "Trimming region." );
			e = this.trimEventEnd( prev.getEnd(), e );
		}

		// 2) if the gap is too large to close, they can't be joined
		else if ( e.getOffset() + prev.getCount() < e.getStart()
				- prev.getEnd() )
		{
			return null;
		}
		else
		// 3) otherwise, there is a possibility that they can
		// be joined
		{
			System.out.println( "Trimming regions to meet." );
			// For example, gap 60 and count 50 give 50, so prev's end moves 50 and e is then
			// trimmed to prev's new end. With count 80 the end moves 60, exactly to e's start,
			// and the second trim is skipped.
			long deltaAdjust = Math.min( prev.getCount(), e.getStart()
					- prev.getEnd() );

			prev = trimEventStart( prev.getEnd() + deltaAdjust, prev );

			if ( prev.getEnd() != e.getStart() )
				e = trimEventEnd( prev.getEnd(), e );
		}

		return e;
	}

	/**
	 * delta runs from e's end to the new point; for example, end 1000 and start 1050 give 50. A
	 * region used more than once gets a new region on the same file whose end moves by delta; it
	 * replaces the instance, keeping its locks and taking the selected flag from isAtBoundary.
	 * Otherwise copyAt adjusts the existing instance or fade.
	 */
	private PlayListEvent trimEventStart( long start, PlayListEvent e )
	{
		// delta to forward from end of this event to the
		// new event
		long delta = start - e.getEnd();

		if ( e instanceof RegionInstance )
		{
			RegionInstance ri = (RegionInstance) e;
			if ( ri.region.getTotalUseCount() > 1 )
			{
				AudioRegion r = ri.region;
				r = r.file.createRegion( r.start, r.end + delta, r );
				this.removeEvent( ri );
				e = this.addRegion( r, ri.startTime, ri.lockedPrev, ri.lockedNext, ri.isAtBoundary() );
			}
			else
				// keep existing region
				ri.copyAt( delta, null );
		}
		else
		((Fade) e ).copyAt( start - e.getEnd(), null );

		return e;
	}

	private PlayListEvent trimEventEnd( long endTime, PlayListEvent e )
	{

		if ( e instanceof RegionInstance )
		{
			RegionInstance ri = (RegionInstance) e;
			// remove region before changing its start time
			this.removeEvent( ri );
			// A region in use gets a fresh copy on the same file, wrapped in a new instance, so
			// the cut does not alter the shared region.
			if ( ri.region.getTotalUseCount() > 0 )
			{
				AudioRegion r = ri.region;
				r = r.file.createRegion( r.start, r.end, r );
				ri = new RegionInstance( r, ri.startTime );
			}
			// otherwise the existing region is reused

			ri.cutAt( endTime - ri.startTime, null, false );
			this.addEvent( ri );
			e = ri;
		}
		else
		{
			Fade fade = (Fade) e;
			// remove fade before changing it
			this.removeEvent( fade );
			fade.cutAt( endTime - fade.startTime, null, false );
			// Re-adding through addFade also reapplies the fade's locks on the regions it meets.
			this.addFade( fade );
			e = fade;
		}

		return e;
	}
}
