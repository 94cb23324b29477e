/*
 * Keeps a session's memory locations (CD tracks, markers, named selections, playback bounds and
 * views) and builds the undoable edits that change them. CD tracks live in their own list, and
 * every other location sits in an ordered list. Next to that list are a name map that keeps labels
 * distinct and a key-stroke map mirrored in the global key bindings. Markers are also indexed in a
 * tree keyed by start time, whose value is either one Marker or a Vector of markers sharing that
 * time. insertLocation, addMarker and removeLocation keep these structures in step. The edits
 * locate their targets by list index, so the list order at undo and redo must match the order when
 * the edit was made. Changes to the CD track list or the location list are forwarded to registered
 * listeners as derived events.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class LocationManager implements ViewChangeListener, ChangeListener
{
    public static LocationManager instance;

    // static data
    public static final ImageIcon [] icons =
    {
        Wavelette.loadIcon( "memory/CD24.png", "CD Track" ),
        Wavelette.loadIcon( "memory/Selection24.png", "Selection" ),
        Wavelette.loadIcon( "memory/Marker24.png", "Marker" ),
        Wavelette.loadIcon( "memory/PlayBounds24.png", "Playback Bounds" ),
        Wavelette.loadIcon( "memory/View24.png", "View" )
    };
    public static final ImageIcon blankIcon = Wavelette.loadIcon( "memory/Blank24.png", "No Selection" );
    /**
     * Index order here matches the menu items tested in shiftTimes: 0 CD track, 1 selection, 2
     * marker, 3 playback bounds, 4 view.
     */
    public static final String [] labels =
    {
        "CD Track",
        "Selection",
        "Marker",
        "Playback Bounds",
        "View",
    };
    public static final String [] names =
    {
        "CDTrack",
        "Selection",
        "Marker",
        "PlaybackBounds",
        "View", // array pos 4
    };
    /**
     * Maps each bound KeyStroke to the location that currently owns it; whenever an entry is added
     * here, the key is also registered with KeyBindings.
     */
    private MonitoredHashtable keyStrokes = new MonitoredHashtable();

    /**
     * CD tracks are not in locations; removeLocation and saveToElement handle them separately.
     */
    public CDTrackList cdTracks;

    /*
    map of marker positions (Long -> Marker, or a Vector of Markers
    sharing the same position) for retrieving markers in ascending
    sample order.
    */
    private MonitoredTreeMap markerTree = new MonitoredTreeMap();

    /*
    Name -> Location map. Used to avoid duplicate names.
    */
    private Hashtable locationsByName = new Hashtable();

    /*
    every memory location except CD tracks (Markers, Selections,
    Playback Bounds, Views) in list order.
    */
    private MonitoredList locations = new MonitoredList();

    public final TransportSession owner;
    /**
     * Only the keys are used; being weak, registration does not keep a listener reachable.
     */
    public WeakHashMap listeners = new WeakHashMap();

    /**
     * When false, fireChanged drops events instead of forwarding them.
     */
    public boolean fireEvents = true;
    
    /**
     * Subscribes to both lists so any change to them reaches stateChanged and is forwarded.
     */
    public LocationManager(TransportSession o)
    {
        this.owner = o;

        this.cdTracks = new CDTrackList(owner.sessionTracker);
        this.cdTracks.addChangeListener(this);
        this.locations.addChangeListener(this);
    }

    /**
     * Listens to key-stroke map changes, which is separate from registerListener, whose listeners
     * get the forwarded location events.
     */
    public final void addListener(ChangeListener l)
    {
        this.keyStrokes.addChangeListener(l);
    }

    /**
     * Empties every structure and unregisters each bound key from KeyBindings; entries are removed
     * through the iterator so the map can be changed while it is walked, and entries with no
     * action are dropped without unregistering.
     */
    public final void clear()
    {
        cdTracks.reset();
        markerTree.clear();
        locationsByName.clear();

        locations.clear();
        
        Iterator it = keyStrokes.keySet().iterator();
        while( it.hasNext() )
        {
            KeyStroke k = (KeyStroke)it.next();
            ShortcutAction action = (ShortcutAction)keyStrokes.get(k);
            if( action == null )
            {
                it.remove();
                continue;
            }

            KeyBindings.unregister(k);
            
            it.remove();
        }
    }

    public final void load(Element e)
    throws UserError
    {
        // Clearing first makes load replace the current locations rather than merge with them.
        clear(); // avoid redundant locations

        if(!e.getName().equals("MemoryLocations"))
        {
            throw new UserError(53,
                "Passed non-CDTracks Element to CDTracks: "+e.getName());
        }

        List children = e.getChildren();
        Iterator it = children.iterator();
        Element temp;
        String childName;
        String location;
        KeyStroke key;

        try{
            while(it.hasNext())
            {
                temp = (Element)it.next();
                childName = temp.getName();

                // general process
                location = uniqueName(temp.getChildText("Name"));
                // The name was passed through uniqueName above; a missing Name child gives "",
                // which is never stored in the name map.
                key = null;
                // KeyStroke.getKeyStroke returns null for a string it cannot parse, so a bad key
                // text leaves the location unbound.
                if( temp.getChildText("KeyStroke") != null )
                key = KeyStroke.getKeyStroke(temp.getChildText("KeyStroke"));
    
                // CDTracks is read by the CD track list itself; the name and key computed above
                // are not used for it.
                if("CDTracks".equals(childName))
                this.cdTracks.fromElement(temp);
                else if("View".equals(childName))
                this.insertLocation(new ViewSettings(temp, location, key), -1);
                else if("Marker".equals(childName))
                {
                    String pos = temp.getChildText("Position");
                    if( pos == null )
                    throw new UserError( 53, "Missing Position in Marker.");
                    // Markers are appended in document order, which matches the order
                    // saveToElement writes.
                    this.addMarker(location, Long.parseLong(pos), key, -1);
                }
                else if("PlaybackBounds".equals(childName))
                {
                    String start = temp.getChildText("Start");
                    if( start == null )
                    throw new UserError( 53, "Missing Start in Playback Bounds.");

                    long s = Long.parseLong( start );

                    String end = temp.getChildText("End");
                    if( end == null )
                    throw new UserError( 53, "Missing End in Playback Bounds.");

                    long e2 = Long.parseLong( end );

                    this.addPlaybackBounds( location, s, e2, key );
                }
                else if("Selection".equals(childName))
                {
                    // A selection is nested two levels deep: Selection, then SelectionData, then
                    // Selection.
                    temp = temp.getChild("SelectionData");
                    if(temp == null)
                    throw new UserError( 53, "Missing SelectionData in Selection.");

                    temp = temp.getChild("Selection");
                    if( temp == null )
                    throw new UserError( 53, "Missing Selection in SelectionData.");

                    Selection sel = new Selection();
                    sel.fromElement(temp);
                    this.addSelection( location, sel, key );
                }
                else
                {
                    // Unknown children are reported and skipped, so the rest of the file still
                    // loads.
                    System.out.println(
                    "WARNING: Unrecognized element in MemoryLocations: "+childName+". Ignoring.");
                }
            }
        }
        catch(NumberFormatException ne)
        {
            // Any unparsable number aborts the load; locations added before the bad element stay
            // in place because clear already ran.
            throw new UserError(53, ne, "Badly Formatted Number.");
        }
    }

    /**
     * Writes the CD tracks first and then each location's XML in list order, so a later load
     * rebuilds the same list order.
     */
    public final Element saveToElement()
    {
        Element out = new Element("MemoryLocations");

        out.addContent(this.cdTracks.toElement());
        for( int i=0; i< this.locations.size(); i++ )
        out.addContent( ((ShortcutAction)this.locations.get(i)).toXml() );

        return out;
    }

    /**
     * Walks the marker tree between the two keys and returns markers one at a time, expanding each
     * Vector slot into its members; nextMarker calls this with a null end.
     */
    public final Iterator iterateRange(Long start, Long end)
    {
        final Iterator markers = markerTree.valuesInRange(start, end);
        // flattens Vectors of markers sharing a position
        return new Iterator()
        {
            // current data Vector if we have one
            public Iterator pending = null;
            // True while either the tree or the current Vector still has items.
            public final boolean hasNext()
            {
                if( markers.hasNext() )
                return true;
                if( pending != null && pending.hasNext() )
                return true;
                return false;
            }

            // Drains the current Vector first; if the next tree value is a Vector, it starts
            // iterating it and recurses to return its first member, so the slots 10:A and 20:[B,C]
            // yield A, B, C.
            public final Object next()
            {
                if( pending != null && pending.hasNext() )
                return pending.next();

                pending = null;
                Object obj = markers.next();
                if( obj instanceof Vector )
                {
                    // pending data
                    pending = ((Vector)obj).iterator();
                    return this.next();
                }
                return obj;
            }

            public final void remove()
            {
                if( pending != null )
                pending.remove();
                markers.remove();
            }
        };
    }

    /**
     * Builds the marker under a unique name and files it in the tree: an empty slot takes the
     * Marker, a Marker slot becomes a Vector of two, and a Vector slot grows. Returns the marker's
     * index in the location list.
     */
    public final int addMarker( String name, long start, KeyStroke key, int pos )
    {
        Long l = new Long(start); // avoids autoboxing
        Marker m = new Marker( uniqueName(name), start, key, this.owner );

        Object obj = this.markerTree.get(l);
        if( obj == null )
        this.markerTree.put( l, m );
        else if( obj instanceof Vector)
        ((Vector)obj).add( m ); // add into structure
        else
        {
            // old stuff that isn't a vector
            Vector pending = new Vector();
            pending.add( obj );
            pending.add( m );
            this.markerTree.put( l, pending );
        }

        // Also records the marker in the name map and list; the key is bound only if one was
        // given.
        return this.insertLocation( m, pos );
    }

    /**
     * Building the AutoCreateEdit already adds the markers; postEdit only records it for undo.
     * placeholders is passed as includeHidden.
     */
    public final void autoCreateMarkers(Track2 [] in, boolean trackName, boolean eventName, String name, boolean placeholders)
    {
        TransportSession.postEdit(new AutoCreateEdit(this, in, trackName, name, eventName, placeholders));
    }

    /**
     * Finds the marker after in: the next member when in shares its slot and is not last,
     * otherwise the first marker from in.start + 1 on, or null. For the slot 20:[B,C], B gives C
     * and C gives the first marker after 20. Throws NullPointerException when nothing is filed at
     * in.start.
     */
    public final Marker nextMarker(Marker in)
    {
        Object marks =  this.markerTree.get(new Long(in.start));
        if( marks == null )
        throw new NullPointerException();
        if( marks instanceof Marker || ( (Vector)marks ).lastElement() == in)
        {
            // look for markers AFTER the passed one
            Iterator replace = iterateRange(new Long(in.start + 1L), null);
            if( replace.hasNext() )
            return (Marker)replace.next();
            else
            return null; // return null if no more markers
        }

        // the next marker sharing this position
        int ind = ((Vector)marks).indexOf(in);
        return (Marker)( (Vector)marks ).get(ind + 1);
    }

    /**
     * Returns an empty array, a single marker, or every marker sharing that exact time, in slot
     * order.
     */
    public final Marker[] getMarkers(long time)
    {
        Object marks =  this.markerTree.get(new Long(time));
        if( marks == null )
        return new Marker[0];
        else if( marks instanceof Marker )
        return new Marker[]{ (Marker)marks };
        else
        {
            Marker[] result = new Marker[ ((Vector)marks).size() ];
            ((Vector)marks).toArray(result);
            return result;
        }
    }

    /**
     * For a shared slot, returns its last member when the slot lies before time and its first
     * member otherwise, so time 25 against 20:[B,C] gives C.
     */
    public final Marker nearestMarker(long time)
    {
        Object marks = this.findNearest(time);
        if( marks == null )
        return null;

        // we found SOMETHING
        if( marks instanceof Marker )
        return (Marker)marks;
        else
        {
            Vector mlist = (Vector)marks;
            if( ((Marker)mlist.get(0)).start < time )
            return (Marker)mlist.lastElement();
            else
            return (Marker)mlist.get(0);
        }
    }

    /**
    @return either a Vector or a Marker
    */
    private Object findNearest(long time)
    {
        // used to search for markers near a time
        if( time < 0L )
        return null;

        // Compares the distance to the key below (lowerKey) and the key at or above (ceilingKey);
        // a tie picks the lower one. With keys 10 and 30, time 20 gives 10 and time 21 gives 30;
        // an exact hit gives distance 0 to the upper key, so it wins.
        Long find = new Long(time);

        Long lowest = (Long)this.markerTree.lowerKey(find);
        Long highest = (Long)this.markerTree.ceilingKey(find);

        // no markers
        if(highest == null && lowest == null)
        return null;
        else if(highest==null)
        return this.markerTree.get(lowest);
        else if(lowest==null)
        return this.markerTree.get(highest);
        else if(time - lowest > highest - time)
        return this.markerTree.get(highest);
        else
        return this.markerTree.get(lowest);
    }

    /**
     * Counts only the location list, so CD tracks are not included; getLocation indexes the same
     * list.
     */
    public final int size2()
    {
        return locations.size();
    }

    public final ShortcutAction getLocation(int index)
    {
        return (ShortcutAction)this.locations.get(index);
    }

    /**
     * Sets a CD track's ISRC from text as an undoable edit. The edit is applied in its instance
     * initializer, which runs after the field initializers, so oldIsrc captures the value before
     * it is replaced. The track is found again by its index in the CD track list, and undo and
     * redo each install a new IsrcCode built from the value they kept, firing a change event for
     * that index.
     */
    public final MovieEdit changeIsrc(CdTrack track, String isrcText)
    {
        /**
        @param track the track with the old ISRC
        @param isrcText the unparsed new data for setting up a new ISRC
        */
        final CdTrack target = track;
        return new MovieEdit()
        {
            public IsrcCode oldIsrc = new IsrcCode(target.source);
            public IsrcCode newIsrc;
            public int index = cdTracks.tracks.indexOf(target);
            {
                target.source = new IsrcCode(owner.sessionTracker, isrcText);
                newIsrc = new IsrcCode(target.source);
                cdTracks.fireChange(MonitoredChangeEvent
                .createChanged(cdTracks, target, target, index));
            }
            public final void undo()
            {
                super.undo();
                CdTrack t = cdTracks.getTrack(index);
                t.source = new IsrcCode(oldIsrc);
                cdTracks.fireChange(MonitoredChangeEvent
                .createChanged(cdTracks, t, t, index));
            }
            public final void redo()
            {
                super.redo();
                CdTrack t = cdTracks.getTrack(index);
                t.source = new IsrcCode(newIsrc);
                cdTracks.fireChange(MonitoredChangeEvent
                .createChanged(cdTracks, t, t, index));
            }
            public final String getPresentationName()
            {
                return "Change ISRC";
            }
            public final void applyEdit()
            {
                newIsrc = null;
                oldIsrc = null;
            }
        };
    }

    /**
     * Renames a location as an undoable edit applied at construction; oldName is read in its
     * initializer before applyName runs, so it holds the label from before the rename.
     */
    public final MovieEdit renameLocation(ShortcutAction target, String requestedName)
    {
        /**
        Can't have multiple Memory Locations sharing a name.
        */
        final ShortcutAction X = target;
        return new MovieEdit()
        {
            public String oldName = X.getLabel();
            // The name is made unique once, unless it is the location's own, so undo and redo swap
            // exactly these two strings.
            public String newName = requestedName != null && requestedName.equals(oldName) ? requestedName : uniqueName(requestedName);
            // Resolves the target by list index on each undo and redo, not by object.
            public LocationRef K = new LocationRef(LocationManager.this, X);

            { applyName(oldName, newName); }

            // Moves the name-map entry from the old label to the new one, sets the label, and
            // fires a renamed event carrying the list index; empty labels are never mapped, so
            // they are skipped on both sides.
            private void applyName( String oldName, String newName )
            {
                ShortcutAction lk = K.getLocation();

                if( !oldName.equals("") ) // can't remove ""
                getNameMap(LocationManager.this).remove(oldName);

                lk.setLabel(newName);

                if( !newName.equals("") )
                getNameMap(LocationManager.this).put(newName, lk);

                getLocations(LocationManager.this).fireChange(MonitoredChangeEvent.createRenamed(this, oldName, newName, lk, K.index));
            }
            public final void undo()
            {
                super.undo();
                applyName(newName, oldName);
            }
            public final void redo()
            {
                super.redo();
                applyName(oldName, newName);
            }
            public final String getPresentationName()
            {
                return "Change Memory Location Name";
            }
            public final void applyEdit()
            {
                newName = null; oldName = null;
                K = null;
            }
        };
    }

    /**
     * Detaches a location from every structure and returns its former list index so
     * reinsertLocation can put it back. For a marker, its tree slot shrinks: [B,C] losing B
     * becomes the plain Marker C again, and a single marker removes the whole slot. A CD track is
     * removed from the CD track list by start time and -1 is returned without touching keys, names
     * or the list. The name entry is removed only when it maps to this same location.
     */
    public final int removeLocation(ShortcutAction in)
    {
        if(in instanceof Marker)
        {
            long start = ((Marker)in).start;
            Long tS = new Long(start);
            Object o = this.markerTree.get(tS); // may be a Marker or Vector of Markers

            /*
            remove the given Marker object from the markers
            sharing its start time
            */
            if(o instanceof Vector)
            {
                Vector v = (Vector)o;
                v.remove(in);
                if(v.size()==0)
                {
                    System.out.println(
                    "WARNING: empty Marker vector in tree after removal.");
                    this.markerTree.remove(tS);
                }
                else if(v.size()==1)
                this.markerTree.put(tS, v.get(0)); // unwrap the last remaining marker
            }
            else
            this.markerTree.remove(tS);
        }
        else if(in instanceof CdTrack) // CD tracks live in their own list
        {
            this.cdTracks.removeTrack(((CdTrack)in).startTime);

            // Force failure of caller
            return -1;
        }

        // remove keyShortcut to avoid stale listeners
        KeyStroke k = in.getKeyStroke();
        if( k != null )
        {
            keyStrokes.remove(k);
            KeyBindings.unregister(k);
        }

        String label = in.getLabel();
        if( label != null && !label.equals("") )
        {
            if(in.equals( locationsByName.get(label) ))
            locationsByName.remove(label);
            else
            {
                System.out.println("WARNING: unmatched Memory Location name "+label+
                " when trying to removeMemoryLocaiton. Ignoring.");
            }
        }

        int ind = this.locations.indexOf(in);
        this.locations.remove(ind);
        return ind;
    }

    /**
     * Puts a location back at a given index, usually one returned by removeLocation. Markers are
     * refused because insertLocation does not file them in the marker tree, and CD tracks because
     * they are kept outside this list.
     */
    public final int reinsertLocation(ShortcutAction in, int pos)
    {
        if( in instanceof CdTrack || in instanceof Marker)
        throw new RuntimeException("Unacceptable type in reinsertMemoryLocation: "+in.getClass());

        return this.insertLocation( in, pos );
    }

    /**
     * Registers a location's label, key stroke and list position. The label overwrites any current
     * holder in the name map, so callers pass names already made unique. A key already owned by
     * another location is taken from it, and the map then points to the new owner. Passing -1
     * appends and returns the new last index; otherwise the location is inserted at pos.
     */
    private int insertLocation(ShortcutAction location, int pos)
    {
        String locationName = location.getLabel();
        KeyStroke key = location.getKeyStroke();

        // getLabel must not return null here.
        if( !locationName.equals("") )
        this.locationsByName.put(locationName, location);

        if(key != null)
        {
            // put listener for keystroke for initial registry
            KeyBindings.register(key, key.toString(), location, true);

            // removing stale memory location
            ShortcutAction existing = (ShortcutAction)this.keyStrokes.get(key);
            if( existing != null )
            existing.setKeyStroke(null);

            this.keyStrokes.put( key, location );
        }

        if( pos == -1 )
        {
            this.locations.add(location);
            pos = this.locations.size() - 1;
        }
        else
        {
            this.locations.insertAt( location, pos );
        }

        return pos;
    }

    /**
    @param menu what menu we called from
    */
    public final MovieEdit shiftTimes(MenuFactory menu, long rippleStart, long rippleWidth, boolean contiguous)
    {
        // Shifts the locations whose type is checked in menu around a ripple at rippleStart. When
        // contiguous is set, material of rippleWidth is inserted and positions after the point
        // move forward. Otherwise a span of that width is removed: positions past the span move
        // back, and positions inside it collapse to rippleStart. Returns one TrackEdit holding all
        // the sub-edits, or null when nothing moves.
        if( rippleStart < 0 )
        throw new RuntimeException("start < 0 when rippling Memory locations.");

        // Each sub-edit applies its change when it is built, so adding it here only records it for
        // undo.
        UndoStack edit = new UndoStack();

        // dont worry about markers at rippleStart being moved when rippling backwards.
        // this is an undefined operation.

        if(menu.isChecked(0))
        {
            edit.addEditIfNotNull(this.cdTracks.shiftMarkers(this, rippleStart, rippleWidth, contiguous));
        }

        for( int i=0; i< this.locations.size(); i++ )
        {
            ShortcutAction location = (ShortcutAction)this.locations.get(i);

            if( location instanceof Marker && menu.isChecked(2) )
            {
                Marker m = (Marker)location;
                // Markers use >=, so a marker exactly at rippleStart moves, whereas the range ends
                // below use >.
                if(contiguous)
                {
                    if(m.start >= rippleStart)
                    edit.addEdit(new MarkerEdit(this, m, m.start + rippleWidth, false));
                }
                else if(m.start >= rippleStart)
                {
                    // if it'll be too far go to start
                    if(m.start - rippleWidth < rippleStart)
                    edit.addEdit(new MarkerEdit(this, m, rippleStart, false));
                    else
                    edit.addEdit(new MarkerEdit(this, m, m.start - rippleWidth, false));
                }
            }
            else if( location instanceof NamedSelectionAction &&
            menu.isChecked(1) )
            {
                edit.addEditIfNotNull(shiftSelectionTime((NamedSelectionAction)location, rippleStart, rippleWidth, contiguous));
            }
            else if( location instanceof PlaybackBounds
            && menu.isChecked(3) )
            {
                edit.addEditIfNotNull(shiftPlaybackBounds((PlaybackBounds)location, rippleStart, rippleWidth, contiguous));
            }
            else if( location instanceof ViewSettings
            && menu.isChecked(4) )
            {
                edit.addEditIfNotNull(shiftViewTime((ViewSettings)location, rippleStart, rippleWidth, contiguous));
            }
        }


        // The refresh edit is added last, so the unknown-change event it fires when built comes
        // after every shift has been applied; undo and redo fire it again.
        if( edit.size() > 0 )
        {
            edit.addEdit(new MovieEdit()
            {
                { refresh(); }
                private void refresh()
                {
                    getLocations(LocationManager.this).fireChange(MonitoredChangeEvent.createUnknown(getLocations(LocationManager.this)));
                }
                public final void undo()
                {
                    super.undo();
                    refresh();
                }
                public final void redo()
                {
                    super.redo();
                    refresh();
                }
                public final void applyEdit() {}
                public final String getPresentationName(){ return ""; }
            });
            return new TrackEdit(owner, edit, "Shift Memory Location Time Edit");
        }

        return null;
    }

    /**
     * Applies the ripple rule to both ends of a view. For example, with rippleStart 100 and width
     * 50 (not contiguous), a view 80–200 becomes 80–150 and a start of 120 becomes 100. Returns
     * null if neither end changes, otherwise an edit that sets the new ends when built and finds
     * the view again by list index.
     */
    private MovieEdit shiftViewTime(ViewSettings target, long rippleStart, long rippleWidth, boolean contiguous)
    {
        long oldStart = target.start;
        long oldEnd = target.end;
        long sta = target.start;
        long fin = target.end;

        if(contiguous)
        {
            // move view over intact
            if(sta > rippleStart)
            sta += rippleWidth;
            if(fin > rippleStart)
            fin += rippleWidth;
        }
        else
        {
            // contract view or pull it back
            if(sta > rippleStart + rippleWidth)
            sta -= rippleWidth;
            else if(sta > rippleStart)
            sta = rippleStart;

            if(fin > rippleStart + rippleWidth)
            fin -= rippleWidth;
            else if(fin > rippleStart)
            fin = rippleStart;
        }

        final long finalStart = sta; final long finalEnd = fin;
        if(finalStart==oldStart && finalEnd==oldEnd)
        return null; // nothing changed, no edit needed

        final int index = this.locations.indexOf(target);
        return new MovieEdit()
        {
            private ViewSettings getView()
            {
                return (ViewSettings)getLocations(LocationManager.this).get(index);
            }
            {
                getView().start = finalStart;
                getView().end = finalEnd;
            }
            public final void undo()
            {
                super.undo();
                getView().start = oldStart;
                getView().end = oldEnd;
            }

            public final void redo()
            {
                super.redo();
                getView().start = finalStart;
                getView().end = finalEnd;
            }

            public final void applyEdit()
            {
            }

            public final String getPresentationName()
            {
                return "Shift View Time Edit";
            }
        };
    }

    /**
     * Same arithmetic as shiftViewTime, applied to the start and end of a playback bounds location
     * that is found by list index.
     */
    private MovieEdit shiftPlaybackBounds(PlaybackBounds target, long rippleStart, long rippleWidth, boolean contiguous)
    {
        long oldStart = target.start;
        long oldEnd = target.end;
        long sta = target.start;
        long fin = target.end;

        if(contiguous)
        {
            // move bounds over intact
            if(sta > rippleStart)
            sta += rippleWidth;
            if(fin > rippleStart)
            fin += rippleWidth;
        }
        else
        {
            // contract bounds or pull them back
            if(sta > rippleStart + rippleWidth)
            sta -= rippleWidth;
            else if(sta > rippleStart)
            sta = rippleStart;

            if(fin > rippleStart + rippleWidth)
            fin -= rippleWidth;
            else if(fin > rippleStart)
            fin = rippleStart;
        }

        final long finalStart = sta; final long finalEnd = fin;
        if(finalStart==oldStart && finalEnd==oldEnd)
        return null; // nothing changed, no edit needed

        final int index = this.locations.indexOf(target);
        return new MovieEdit()
        {
            private PlaybackBounds getBounds()
            {
                return (PlaybackBounds)getLocations(LocationManager.this).get(index);
            }
            {
                getBounds().start = finalStart;
                getBounds().end = finalEnd;
            }
            public final void undo()
            {
                super.undo();
                getBounds().start = oldStart;
                getBounds().end = oldEnd;
            }

            public final void redo()
            {
                super.redo();
                getBounds().start = finalStart;
                getBounds().end = finalEnd;
            }

            public final void applyEdit()
            {
            }

            public final String getPresentationName()
            {
                return "Shift Plyback Bounds Time Edit";
            }
        };
    }

    /**
     * Same arithmetic as shiftViewTime, applied through the selection's setBounds.
     */
    private MovieEdit shiftSelectionTime(NamedSelectionAction target, long rippleStart, long rippleWidth, boolean contiguous)
    {
        long oldStart = target.selection.start;
        long oldEnd = target.selection.end;
        long sta = oldStart;
        long fin = oldEnd;

        if(contiguous)
        {
            // move selection over intact
            if(sta > rippleStart)
            sta += rippleWidth;
            if(fin > rippleStart)
            fin += rippleWidth;
        }
        else
        {
            // contract selection or pull it back
            if(sta > rippleStart + rippleWidth)
            sta -= rippleWidth;
            else if(sta > rippleStart)
            sta = rippleStart;

            if(fin > rippleStart + rippleWidth)
            fin -= rippleWidth;
            else if(fin > rippleStart)
            fin = rippleStart;
        }

        final long finalStart = sta; final long finalEnd = fin;
        if(finalStart==oldStart && finalEnd==oldEnd)
        return null; // nothing changed, no edit needed

        final int index = this.locations.indexOf(target);
        return new MovieEdit()
        {
            private NamedSelectionAction getAction()
            {
                return (NamedSelectionAction)getLocations(LocationManager.this).get(index);
            }
            {
                getAction().selection.setBounds(finalStart, finalEnd);
            }

            public final void undo()
            {
                super.undo();
                getAction().selection.setBounds(oldStart, oldEnd);
            }

            public final void redo()
            {
                super.redo();
                getAction().selection.setBounds(finalStart, finalEnd);
            }

            public final void applyEdit()
            {
            }

            public final String getPresentationName()
            {
                return "Shift Selection Time Edit";
            }
        };
    }

    /**
     * Moves a key stroke onto a location as an undoable edit, or returns null when the key is
     * unchanged (both null or equal). If another location holds the new key, it loses it, and
     * replaced remembers that location by index so undo can give the key back.
     */
    public final MovieEdit changeKeyStroke(ShortcutAction X, final KeyStroke key)
    {
        // nothing to do if the key-stroke doesn't change
        KeyStroke oldKey = null;
        if( (oldKey = X.getKeyStroke()) == null && key == null)
        return null;
        else if(oldKey != null && oldKey.equals( key ) )
        return null;

        final KeyStroke ks1 = oldKey;
        final ShortcutAction target = X;
        return new MovieEdit()
        {
            public LocationRef ref = new LocationRef(LocationManager.this, target);

            // location that held the new key-stroke before this edit, if any
            public LocationRef replaced;

            public KeyStroke oldKey;
            public KeyStroke newKey;

            {
                oldKey = ks1;
                newKey = key;
                
                // [1]. unbind the old key
                if(oldKey != null)
                {
                    KeyBindings.unregister(oldKey);
                    getKeyStrokeMap(LocationManager.this).remove(oldKey);
                }

                // [2]. take the new key away from its current occupant
                if( newKey != null && null != getKeyStrokeMap(LocationManager.this).get(newKey) )
                {
                    replaced = new LocationRef(LocationManager.this, (ShortcutAction)getKeyStrokeMap(LocationManager.this).get(newKey));
                    ((ShortcutAction)getKeyStrokeMap(LocationManager.this).get(newKey)).setKeyStroke(null);
                }

                // [3]. give the new key to the target
                target.setKeyStroke(newKey);

                // [4]. if we have a key, put it in the map and bind it in KeyBindings
                if( newKey != null )
                {
                    getKeyStrokeMap(LocationManager.this).put(newKey, target);
                    KeyBindings.register(newKey, newKey.toString(), target, true);
                }
                
                // The session is flagged modified each time the binding changes, including undo
                // and redo.
                Wavelette.session.markModified();
            }
            public final void undo()
            {
                super.undo();

                // For example, A holds F1, B holds F2, and F2 is given to A. Undo gives F1 back to
                // A, drops and unbinds F2, and rebinds F1. Step 5 then returns F2 to B, and it
                // must come after steps 1 and 3, which clear F2.
                ShortcutAction x = ref.getLocation();

                // [0]. restore the old key on the target
                x.setKeyStroke(oldKey);

                // [1]. remove the new key from the map
                if(newKey != null)
                getKeyStrokeMap(LocationManager.this).remove(newKey);

                // [2]. map the old key back to the target
                if( oldKey != null )
                getKeyStrokeMap(LocationManager.this).put(oldKey, x);

                // [3]. unbind the new key
                if(newKey != null)
                KeyBindings.unregister(newKey);

                // [4]. rebind the old key
                if(oldKey != null)
                KeyBindings.register(oldKey, oldKey.toString(), x, true);

                // [5]. give the new key back to its previous occupant
                if( replaced != null )
                {
                    ShortcutAction y = replaced.getLocation();
                    y.setKeyStroke( newKey );
                    getKeyStrokeMap(LocationManager.this).put(newKey, y);
                    KeyBindings.register(newKey, newKey.toString(), y, true);
                }
                
                Wavelette.session.markModified();
            }
            public final void redo()
            {
                super.redo();
                // Redo does not refresh replaced; it takes the new key from whichever location
                // holds it at redo time.
                ShortcutAction x = ref.getLocation();

                // [1] unbind the old key
                if(oldKey != null)
                {
                    KeyBindings.unregister(oldKey);
                    getKeyStrokeMap(LocationManager.this).remove(oldKey);
                }

                // [2] take the new key away from its current occupant
                if( newKey != null && null != getKeyStrokeMap(LocationManager.this).get(newKey) )
                ((ShortcutAction)getKeyStrokeMap(LocationManager.this).get(newKey)).setKeyStroke(null);

                // [3] put new key into object and map and KeyBindings
                x.setKeyStroke(newKey);
                if(newKey != null)
                {
                    getKeyStrokeMap(LocationManager.this).put(newKey, x);
                    KeyBindings.register(newKey, newKey.toString(), x, true);
                }
                
                Wavelette.session.markModified();
            }

            public final String getPresentationName()
            {
                return "Change Memory Location Key-stroke";
            }

            // Releases references once the edit is final; undo and redo cannot run after this.
            public final void applyEdit()
            {
                replaced = null;
                ref = null;
                newKey = null;
                oldKey = null;
            }
        };
    }

    /**
     * Both helpers append to the end of the list and are used by load.
     */
    private void addSelection(String name, Selection in, KeyStroke key)
    {
        name = uniqueName(name);

        this.insertLocation( new NamedSelectionAction(name, in, key), -1 );
    }

    private void addPlaybackBounds(String name, long start, long end, KeyStroke key)
    {
        name = uniqueName(name);

        this.insertLocation( new PlaybackBounds(name, start, end, key, this.owner), -1);
    }

    /**
     * Returns "" for a null or empty name and returns a free name as it is. A taken name first
     * loses a trailing " number" and is then counted up from 2. With "Verse" and "Verse 2" taken,
     * asking for "Verse 2" strips it to "Verse" and returns "Verse 3". A leading space at index 0
     * is not treated as a suffix separator.
     */
    public final String uniqueName(String name)
    {
        if(name == null || name.equals(""))
        return "";

        if(locationsByName.get(name) == null)
        return name;

        int i=0;
        /*
        If there's a trailing number (ending "space then number"),
        remove the number and figure out the "proper" name.
        */
        if( (i = name.lastIndexOf(' ')) > 0 && name.substring(i).matches(" [0-9]+") )
        // ends in " #number"
        name = name.substring(0, i);

        String temp = name;

        int val = 2;
        // count up until the name is unused
        while( locationsByName.get(name) != null )
        name = temp +" "+val++;

        return name;
    }

    /**
     * Unlike uniqueName, this strips the numeric suffix even when the given name is free, so
     * "Chorus 4" gives "Chorus" when "Chorus" is unused.
     */
    public final String baseName(String in)
    {
        if(in == null || in.equals(""))
        return "";

        String name = in;
        
        int i=0;
        /*
        If there's a trailing number (ending "space then number"),
        remove the number and figure out the "proper" name.
        */
        if( (i = in.lastIndexOf(' ')) > 0 && name.substring(i).matches(" [0-9]+") )
        // ends in " #number"
        name = name.substring(0, i);

        String temp = name;
        if(locationsByName.get(name) == null)
        return temp;

        int val = 2;
        // count up until the name is unused
        while( locationsByName.get(name) != null )
        name = temp +" "+val++;

        return name;
    }

    /**
     * Returns a new Vector of the playback bounds in list order.
     */
    public final Vector getPlaybackBounds()
    {
        Vector result = new Vector();
        for( int i=0; i< this.locations.size(); i++ )
        {
            if( this.locations.get(i) instanceof PlaybackBounds )
            result.add( this.locations.get(i) );
        }
        return result;
    }

    /**
     * The value is unused, so the weak map serves as a weak set.
     */
    public final void registerListener(ChangeListener l)
    {
        this.listeners.put(l, null);
    }

    /**
     * Events from both the CD track list and the location list arrive here and are re-sent with
     * this manager as their source.
     */
    public final void stateChanged(ChangeEvent e)
    {
        // Singular receiver of events
        fireChanged( MonitoredChangeEvent.createDerived(e, this) );
    }

    /**
     * Dispatches over a snapshot of the keys, so listeners may register during dispatch; null keys
     * are skipped.
     */
    private void fireChanged(MonitoredChangeEvent event)
    {
        if(this.fireEvents == false)
        return;
        
        Object [] l = listeners.keySet().toArray();
        for( int i=0; i < l.length; i++ )
        {
            if( l[i] != null )
            {
                ((ChangeListener)l[i]).stateChanged(event);
                l[i] = null;
            }
        }
    }

    // accessors to private data fields for the edit classes
    public static MonitoredList getLocations(LocationManager obj){ return obj.locations; }
    /**
     * These return the live structures, so edits that change them directly must keep the list,
     * name map and key map in step themselves, as renameLocation and changeKeyStroke do.
     */
    public static Hashtable getNameMap(LocationManager obj){ return obj.locationsByName; }
    public static MonitoredHashtable getKeyStrokeMap(LocationManager obj){ return obj.keyStrokes; }
}
