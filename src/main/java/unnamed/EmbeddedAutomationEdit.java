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
                    double celVal = param.valueAt( affectedTimes[j] );
                    newValues[i].put( new Long( affectedTimes[j] ), new Double( celVal ) );
                }

                // Now fill up values for members of oldValues that map to
                // the keys corresponding to target times:
                long[] targ_times = setup.getTargetPoints( param );
                // oldvals runs in parallel with targ_times and must be at least as long.
                double[] oldvals = setup.getValues( param );

                for ( int ito=0; ito < targ_times.length; ito++ ) {
                    oldValues[i].put( new Long( targ_times[ito] ), new Double( oldvals[ito] ) );
                }


                // Add the values of every further point the setup iterates over:
                Iterator iterator = setup.getPointsIterator( param );
                Long celFrame = null;
                while ( iterator.hasNext() ) {

                    celFrame = ( Long ) iterator.next();
                    newValues[i].put( celFrame, new Double( param.valueAt( celFrame.longValue() ) ) );
                    oldValues[i].put( celFrame, new Double ( setup.getValueAt( param, celFrame.longValue() ) ) );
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

            AutomatedParameter para = effect.getParameter( i );

            // Fill up the values for the new automation in newValues[i]
            Vector celTimesCol = ( Vector ) timesCol.get( i );

            // If, on this particular effect, no points are being changed, the value in
            // the vector will be null, just skip over that if necessary:
            if ( celTimesCol != null ) {


                for ( int k=0; k < celTimesCol.size(); k++ ) {
                    double celVal = para.valueAt( ( Long ) celTimesCol.get( k ) );
                    newValues[i].put( ( Long ) celTimesCol.get( k ), new Double( celVal ) );
                }
            }


            // Now fill up the old values:
            Vector oldTimesColCel = ( Vector ) oldTimesCol.get( i );
            Vector oldValuesColCel = ( Vector ) oldValuesCol.get( i );
            // Times and values are parallel; the values must be Doubles.
            if ( oldTimesColCel != null && oldValuesColCel != null ) {
                for ( int k=0; k < oldTimesColCel.size(); k++ ) {
                    oldValues[i].put( ( Long ) oldTimesColCel.get( k ), ( Double ) oldValuesColCel.get( k ) );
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
    private void applyAutomation( TreeMap[] core, TreeMap[] basis ) {

        // A track missing from the list still has its points changed; only listener notification
        // is skipped.
        int celTrackIndex = Wavelette.trackList.indexOf( track );
        if ( celTrackIndex == -1 ) {
            System.out.println( "WARNING: manipulating value on non-playable track." );
        }

        // Retrieve the effect being manipulated and the number of parameters it contains.
        Effect safeEffect = track.getEffect( effectIndex );
        int paramCount = safeEffect.getParameters().size();

        // Loop over all parameters of this effect:
        for ( int i=0; i < paramCount; i++ ) {

            AutomatedParameter para = safeEffect.getParameter( i );
            MonitoredTreeMap dynamicMap = para.automation;

            boolean hadZero = false;
            boolean group = false;

            // Suspend map events while applying larger groups of changes:
            if ( ( core[i].size() + basis[i].size() ) > 3 ) {
                group = true;
                dynamicMap.disableEvents();
            }

            try {
            if ( core != null && core[i] != null ) {

                // Remove all points in 'core' first, in case
                // there is any overlap between old and new times.

                Iterator removeIter = core[i].keySet().iterator();
                Vector vetTimes = new Vector();
                Vector vetValues = new Vector();
                while ( removeIter.hasNext() ) {
                    Long celTime = ( Long ) removeIter.next();

                    // The point at time zero is never removed; note it and skip it.
                    if ( celTime.longValue() == 0 ) {
                        hadZero = true;
                        continue;
                    }

                    Double dh = ( Double ) dynamicMap.remove( celTime );
                    // The removed value must match the stored value exactly under Double.equals,
                    // so 0.0 and -0.0 differ.
                    if ( !core[i].get( celTime ).equals( dh ) ) {
                        throw new RuntimeException( "Automation Removal Inconsistency." );
                    }
                    vetTimes.add( celTime );
                    vetValues.add( dh );
                }

                // Notify any interested listeners:
                if ( viewListener != null && celTrackIndex >= 0 ) {
                    viewListener.recordClear( celTrackIndex, effectIndex, i, vetTimes, vetValues );
                }

            }

            
            // Add all the points specified in the affected TreeMap being acted on in 'basis':
            if ( basis != null && basis[i] != null ) {

                Iterator additIter = basis[i].keySet().iterator();
                Vector vetTimes = new Vector();
                Vector vetValues = new Vector();
                while ( additIter.hasNext() ) {
                    Long ilsTime = ( Long ) additIter.next();
                    Double celVal = ( Double ) basis[i].get( ilsTime );

                    // A zero point added here balances the zero point skipped during removal.
                    if ( ilsTime.longValue() == 0 && hadZero == true ) {
                        hadZero = false;
                    }

                    dynamicMap.put( ilsTime, celVal );

                    vetTimes.add( ilsTime );
                    vetValues.add( celVal );
                }

                // Notify any interested listeners:
                if ( viewListener != null && celTrackIndex >= 0 ) {
                    viewListener.recordWrite( celTrackIndex, effectIndex, i, vetTimes, vetValues );
                }
            }

            if ( hadZero == true ) {
                // Listeners have already been told about the removals and additions by this point.
                throw new RuntimeException( "Attempt to remove zero." );
            }
            } finally {
            if ( group == true ) { dynamicMap.enableEvents(); }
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
