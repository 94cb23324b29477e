package unnamed;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

/**
 * Undoable change to the automation points of every parameter of one effect. Each array slot maps
 * time to value for one parameter index; undo swaps the roles of the two arrays.
 */
public final class EmbeddedAutomationEdit extends MovieEdit {

    private Track2 track;
    private int effectIndex;
    private TreeMap[] newValues; //[parameter index][time], value
    private TreeMap[] oldValues; //[parameter index][time], value
    private Callback viewListener;


    // This constructor is used to transfer state from another setup object.
    public EmbeddedAutomationEdit( AutomationEdit setup, Track2 track, int effectIndex, Callback viewListener ) {

        this.track = track;
        this.effectIndex = effectIndex;
        this.viewListener = viewListener;

        // Get information about the effect and re-size the transfer arrays accordingly:
        Effect effect = track.getEffect( effectIndex );
        int paramCount = effect.getParameters().size();
        this.newValues = new TreeMap[paramCount];
        this.oldValues = new TreeMap[paramCount];


        // Populate the new values for the automation edit:
        for ( int i=0; i < paramCount; i++ ) {

            newValues[i] = new TreeMap();
            oldValues[i] = new TreeMap();

            AutomatedParameter param = effect.getParameter( i );

            // Step through the parameter's automation maps and retrieve values for all times
            // affected by the edit:
            if ( setup.affects( param ) ) {

                // The new values are read from the parameter's current automation at the times the
                // setup reports.
                long[] affectedTimes = setup.getPointIds( param );
                for ( int j=0; j < affectedTimes.length; j++ ) {
                    double value = param.valueAt( affectedTimes[j] );
                    newValues[i].put( new Long( affectedTimes[j] ), new Double( value ) );
                }

                // Now fill up values for members of oldValues that map to
                // the keys corresponding to target times:
                long[] targetTimes = setup.getTargetPoints( param );
                // targetValues runs in parallel with targetTimes and must be at least as long.
                double[] targetValues = setup.getValues( param );

                for ( int j=0; j < targetTimes.length; j++ ) {
                    oldValues[i].put( new Long( targetTimes[j] ), new Double( targetValues[j] ) );
                }


                // Add the values of every further point the setup iterates over:
                Iterator iterator = setup.getPointsIterator( param );
                Long time = null;
                while ( iterator.hasNext() ) {

                    time = ( Long ) iterator.next();
                    newValues[i].put( time, new Double( param.valueAt( time.longValue() ) ) );
                    oldValues[i].put( time, new Double ( setup.getValueAt( param, time.longValue() ) ) );
                }
            }

        }

        // Perform the automation being done:
        applyAutomation( newValues, oldValues );

    }


    /**
     * Each of the three vectors holds one entry per parameter index, either a Vector or null, and
     * needs at least paramCount entries.
     */
    public EmbeddedAutomationEdit( Vector timesCol, Vector oldTimesCol, Vector oldValuesCol, Track2 track, int effectIndex, Callback viewListener ) {

        this.track = track;
        this.effectIndex = effectIndex;
        this.viewListener = viewListener;

        Effect effect = track.getEffect( effectIndex );
        int paramCount = effect.getParameters().size();

        // Build the arrays of the form [param#][time].
        newValues = new TreeMap[paramCount];
        oldValues = new TreeMap[paramCount];

        // Forming new, filled-up transfer arrays:
        for ( int i=0; i < paramCount; i++ ) {
            newValues[i] = new TreeMap();
            oldValues[i] = new TreeMap();

            AutomatedParameter param = effect.getParameter( i );

            // Fill up the values for the new automation in newValues[i]
            Vector newTimes = ( Vector ) timesCol.get( i );

            // If, on this particular effect, no points are being changed, the value in
            // the vector will be null, just skip over that if necessary:
            if ( newTimes != null ) {


                for ( int k=0; k < newTimes.size(); k++ ) {
                    double value = param.valueAt( ( Long ) newTimes.get( k ) );
                    newValues[i].put( ( Long ) newTimes.get( k ), new Double( value ) );
                }
            }


            // Now fill up the old values:
            Vector oldTimes = ( Vector ) oldTimesCol.get( i );
            Vector oldPointValues = ( Vector ) oldValuesCol.get( i );
            // Times and values are parallel; the values must be Doubles.
            if ( oldTimes != null && oldPointValues != null ) {
                for ( int k=0; k < oldTimes.size(); k++ ) {
                    oldValues[i].put( ( Long ) oldTimes.get( k ), ( Double ) oldPointValues.get( k ) );
                }
            }
        }

        applyAutomation( newValues, oldValues );

        // Only this constructor refreshes the session after applying.
        Wavelette.session.markModified();
    }


    public final void undo() {
        super.undo();
        applyAutomation( oldValues, newValues );
    }


    public final void redo() {
        super.redo();
        applyAutomation( newValues, oldValues );
    }


    // Removes the points in the first argument, then adds the points in the second.
    private void applyAutomation( TreeMap[] toRemove, TreeMap[] toAdd ) {

        // A track missing from the list still has its points changed; only listener notification
        // is skipped.
        int trackIndex = Wavelette.trackList.indexOf( track );
        if ( trackIndex == -1 ) {
            System.out.println( "WARNING: manipulating value on non-playable track." );
        }

        // Retrieve the effect being manipulated and the number of parameters it contains.
        Effect effect = track.getEffect( effectIndex );
        int paramCount = effect.getParameters().size();

        // Loop over all parameters of this effect:
        for ( int i=0; i < paramCount; i++ ) {

            AutomatedParameter param = effect.getParameter( i );
            MonitoredTreeMap automation = param.automation;

            boolean hadZero = false;
            boolean group = false;

            // Suspend map events while applying larger groups of changes:
            if ( ( toRemove[i].size() + toAdd[i].size() ) > 3 ) {
                group = true;
                automation.disableEvents();
            }

            try {
            if ( toRemove != null && toRemove[i] != null ) {

                // Remove all points in 'toRemove' first, in case
                // there is any overlap between old and new times.

                Iterator removals = toRemove[i].keySet().iterator();
                Vector times = new Vector();
                Vector values = new Vector();
                while ( removals.hasNext() ) {
                    Long time = ( Long ) removals.next();

                    // The point at time zero is never removed; note it and skip it.
                    if ( time.longValue() == 0 ) {
                        hadZero = true;
                        continue;
                    }

                    Double removed = ( Double ) automation.remove( time );
                    // The removed value must match the stored value exactly under Double.equals,
                    // so 0.0 and -0.0 differ.
                    if ( !toRemove[i].get( time ).equals( removed ) ) {
                        throw new RuntimeException( "Automation Removal Inconsistency." );
                    }
                    times.add( time );
                    values.add( removed );
                }

                // Notify any interested listeners:
                if ( viewListener != null && trackIndex >= 0 ) {
                    viewListener.recordClear( trackIndex, effectIndex, i, times, values );
                }

            }

            
            // Add all the points specified in the affected TreeMap being acted on in 'toAdd':
            if ( toAdd != null && toAdd[i] != null ) {

                Iterator additions = toAdd[i].keySet().iterator();
                Vector times = new Vector();
                Vector values = new Vector();
                while ( additions.hasNext() ) {
                    Long time = ( Long ) additions.next();
                    Double value = ( Double ) toAdd[i].get( time );

                    // A zero point added here balances the zero point skipped during removal.
                    if ( time.longValue() == 0 && hadZero == true ) {
                        hadZero = false;
                    }

                    automation.put( time, value );

                    times.add( time );
                    values.add( value );
                }

                // Notify any interested listeners:
                if ( viewListener != null && trackIndex >= 0 ) {
                    viewListener.recordWrite( trackIndex, effectIndex, i, times, values );
                }
            }

            if ( hadZero == true ) {
                // Listeners have already been told about the removals and additions by this point.
                throw new RuntimeException( "Attempt to remove zero." );
            }
            } finally {
            if ( group == true ) { automation.enableEvents(); }
            }
        }
    }


    public final String getPresentationName() {
        return "Adjust Automation (Embedded)";
    }
    
    
    /**
     * Drops the references held for undo and redo.
     */
    public final void applyEdit() {
        // RELEASE MEMORY
        track = null;
        viewListener = null;
        oldValues = null;
        newValues = null;
    }
}
