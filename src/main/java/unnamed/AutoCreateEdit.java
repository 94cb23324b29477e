/*
 * An undoable edit that adds one marker for each event start found on a set of tracks, working
 * from time zero onward. The constructor collects candidate markers from every source track and
 * sorts them by start time. It then registers them with the location manager through
 * resolveMarkers, which means the edit is already applied once it has been built. Undo removes the
 * registered markers, and redo registers them again. applyEdit drops the list of created markers.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public final class AutoCreateEdit extends MovieEdit
{
    /**
     * Holds unsorted candidates at first, and after resolveMarkers holds the Marker objects the
     * manager actually stores; applyEdit sets it to null.
     */
    public Vector created = new Vector(); // markers created by this edit
    private final Track2 [] sources;
    private final boolean useTrackName;
    private final String defaultName;
    private final boolean useEntryName;
    private final boolean includeHidden;
    private final LocationManager owner;

    public AutoCreateEdit(LocationManager owner, Track2 [] sources, boolean useTrackName, String defaultName, boolean useEntryName, boolean includeHidden)
    {
        super();

        this.owner = owner;
        this.sources = sources;
        this.useTrackName = useTrackName;
        this.defaultName = defaultName;
        this.useEntryName = useEntryName;
        this.includeHidden = includeHidden;

        for( int i=0; i< this.sources.length; i++ )
        {
            // With useEntryName set, this value is replaced by each event's own name before any
            // marker is built.
            String name = this.useTrackName ? this.sources[i].name : this.defaultName;

            // Starts from the event at time zero, or from the first event after zero when nothing
            // sits at zero.
            PlayListEvent v = this.sources[i].getEventAt(0L);
            if( v == null )
            v = this.sources[i].getEventAfter(0L);

            for( ; v != null; v = this.sources[i].getNextEvent(v) )
            {
                if(this.useEntryName)
                name = v.getName();

                // Anchored events are skipped unless includeHidden is set.
                if( this.includeHidden || !v.isAnchored() )
                this.created.add( new Marker(name, v.getStart(), null, owner.owner) );
            }
        }

        // Orders candidates by start time so markers are appended to the location list in
        // ascending time; Collections.sort is stable, so equal starts keep their track order.
        Collections.sort(this.created, new Comparator()
        {
            public final int compare( Object lhs, Object rhs )
            {
                long left = ((Marker)lhs).start;
                long right = ((Marker)rhs).start;

                if( left < right )
                return -1;
                else if( right < left )
                return 1;

                return 0;
            }
        });

        this.resolveMarkers();
    }

    private void resolveMarkers()
    {
        Marker m;
        for( int i=0; i< created.size(); i++ )
        {
            m = (Marker)created.get(i);
            // Passing -1 appends; addMarker runs the name through uniqueName, so a second "Intro"
            // is stored as "Intro 2".
            int index = this.owner.addMarker(m.name, m.start, null, -1);

            // Swaps the candidate for the stored instance so undo hands removeLocation the exact
            // object held in the tree and list.
            created.set( i, LocationManager.getLocations(owner).get(index) );
        }
    }

    public final void undo()
    {
        super.undo();

        for( Iterator it = this.created.iterator(); it.hasNext(); )
        this.owner.removeLocation( (Marker)it.next() );
    }

    public final void redo()
    {
        super.redo();

        // Re-registers each marker by name and start; the stored instances are new objects and
        // replace the entries in created again.
        this.resolveMarkers();
    }

    public final String getPresentationName()
    {
        return "Auto-create Markers";
    }

    public final void applyEdit()
    {
        this.created = null;
    }
}
