/*
 * Keeps the record-arm state for a set of tracks and drives one clickable arm button per track.
 * Clicks on a ChannelButton ask the state bus to start or stop channel recording and write the
 * result to track.armed, which the button listens to in order to swap its icon. Level-0 tracks
 * also update the shared armed flag and insertCount, and fireChanged tells registered
 * TransportPanels about each change. When the state bus reports a position state of 1 or less,
 * every button is disarmed. insertFile turns a finished recording into an InsertRegionEdit and
 * sets the track's channel recording again. reset is the only method that registers the model with
 * the state bus, so position callbacks arrive only after a reset.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;

import ralbedor.Wavelette;

public final class RecordingChannelModel implements PositionListener 
{    
    /**
     * Supplies channelFormats and the selected index that getChannelCount reads.
     */
    private DitherOption session ;
    /**
     * Holds every ChannelButton made by createButton, so that reset and positionChanged can disarm
     * them all; null entries are skipped.
     */
    private ListenerList buttons = new ListenerList() ;
    
    /**
     * Counts the level-0 tracks armed by clicks. It goes up in nextInsert and down in
     * previousInsert, and also down in insertFile when re-arming fails. When a disarm click brings
     * it to 0, armed and recording are cleared.
     */
    private int insertCount = 0 ;
    
    /**
     * Becomes true once a level-0 arm succeeds; setRecordArmed can set recording only while this
     * is true.
     */
    public boolean armed = false ;
    public boolean recording = false ;
    
    /**
     * Passed to BaseWindow.findFrame in insertFile to find the editor frame for this session.
     */
    private final TransportSession host ;

    // Entry 0 is the default bit depth, filled in from the settings.
    private static int[] bitDepths = new int[] {
        16,
        8,
        16,
        24,
        32
    } ;
    
    /**
     * Matches bitDepths index for index, and track.bitDepth holds an index into both. For example,
     * index 3 shows "24" and records at 24 bits, while index 0 uses the default that
     * loadDefaultBitDepth loads.
     */
    public static final String[] bitDepthLabels = new String[] {
        "<Default>", "8", "16", "24", "32"
    } ;

    /**
     * Holds TransportPanels only, because fireChanged casts each entry to that type.
     */
    public ListenerList changeListeners = new ListenerList() ;


    /**
     * Loaded once when the class initializes and shared by all buttons, which compare these icons
     * by identity to skip redundant setIcon calls.
     */
    private static final Icon 
    recordOnIcon = Wavelette.loadIcon( "edit/record_on.png", "Record Enable" ), 
    recordOffIcon = Wavelette.loadIcon( "edit/record_off.png", "Record Enable" ),
    inputOnIcon = Wavelette.loadIcon( "edit/input_on.png", "Input Enable" ), 
    inputOffIcon = Wavelette.loadIcon( "edit/input_off.png", "Input Enable" ) ;

    /**
    *   Constructs the model.
    */
    public RecordingChannelModel( DitherOption session, TransportSession host ) {
        this.host = host ;
        this.session = session ;
    }
     
    /**
    *   Sets recording condition.  Does nothing if
    *   the state bus mode is not 2, but merely returns
    *   current recording value.
    */
    public final boolean setRecordArmed( boolean onOff )  {
        if ( TransportSession.getStateBus().state != 2 )  
        {
            return recording;
        }
        else {
            // Requires both an armed level-0 track and onOff. For example, armed false and onOff
            // true gives false, and listeners are notified either way on this branch.
            recording = (armed && onOff) ;
            fireChanged() ;
            return recording ;
        }
    }
    
    /**
    *   Returns input channel count of the selected format.
    *   If clip is true and UpdateChecker.isProOrOpen() is
    *   false, it is at most 2.
    */
    public final int getChannelCount( boolean clip ) {  
        // A negative selected index means no format is chosen and gives 0 channels, so
        // showPropertiesDialog builds an empty input list.
        if ( session.selected < 0 )  return 0 ;
        else if ( !UpdateChecker.isProOrOpen() && clip ) 
        {
            // For example, a 4-input format gives 2 here but 4 with clip false;
            // showPropertiesDialog compares the two counts to decide whether to show the upgrade
            // note.
            return Math.min( 2, ((ChannelFormat) session.channelFormats.get( session.selected ) ).channelsIn ) ;
        }
        else {
            return ((ChannelFormat) session.channelFormats.get( session.selected ) ).channelsIn ;
        }
    }
    
    /**
    *   Resets all record arm buttons.
    */
    public final void reset() {
        Iterator i = buttons.iterator() ;
        while ( i.hasNext() ) 
        {
            ChannelButton p ;
            if ( ( p = (ChannelButton) i.next() ) == null ) continue ;
            p.disarm() ;
        }
        insertCount = 0 ;
        armed = false ;
        recording = false ;
        // Turns record enable off on the bus, then registers this model so that positionChanged
        // gets called.
        TransportSession.getStateBus().setRecordEnabled( false ) ;   
        TransportSession.getStateBus().addListener( this ) ;    
        fireChanged() ;
    }
    
    /**
    *   Responds to state changes; disarms all buttons
    *   when the mode is at most 1.
    */
    public final void positionChanged( Callback p ) {
        
        // States above 1 leave arming as it is. At 0 or 1, buttons and counters are cleared as in
        // reset, but record enable on the bus is left untouched and no listener is added.
        if ( p.state > 1 )
        {
            return ;
        } 
        Iterator i = buttons.iterator() ;
        while ( i.hasNext() ) 
        {
            ChannelButton b ;
            if ( ( b = (ChannelButton) i.next() ) == null ) continue ;
            // disarm writes track.armed only when it is set, and that write in turn fires the
            // button's parameterChanged to show the off icon.
            b.disarm() ;
        }
        recording = false ;
        insertCount = 0 ;
        armed = false ;
        fireChanged() ;
    }
    
    /**
    *   Creates a record button for the track.
    */
    public final JComponent createButton( Track2 track, Container container, ComponentHelp help ) {
        // Registered so that later resets and position changes can disarm it.
        ChannelButton p = new ChannelButton( track, container, help ) ;
        buttons.add( p ) ;
        return p ;
    }

    /**
    *   Returns the first input channel, clamped below
    *   the available channel count.
    */
    private final static int computeFirstChannel( Track2 track, int availableChannels )  {
        int first ;
        // A value of -1 in track.recording means unset and maps to input 0.
        if ( ( first = track.recording.getInt( 0 ) ) == -1 ) first = 0 ;
        // Caps the value at the last available input; for example, first 5 with 4 available gives
        // 3.
        first = Math.min( first, availableChannels - 1 ) ;
        return first ;
    }

    /**
    *   Returns actual channel count.
    */
    private int computeChannelCount( Track2 track, int availableChannels )  {
        // Counts the inputs from the first one to the end, capped by track.channels. For example,
        // with 8 available, first 6 and 4 track channels, the result is min(4, 2) = 2.
        return Math.min( track.channels, availableChannels - computeFirstChannel( track, availableChannels ) ) ;
    }

    /**
    *   Returns one past the last channel index to record.
    */
    private int computeLastChannel( Track2 track, int availableChannels )  {
        // Gives min(channel count, maxChannel + 1), so maxChannel stores a count minus one. For
        // example, count 2 with maxChannel 0 gives 1. This value is what setChannelRecording
        // receives.
        return Math.min( computeChannelCount( track, availableChannels ), track.maxChannel.getInt(0) + 1 ) ;
    }
   
    /**
    *   Enforces channel settings.  Clamps input channel
    *   between zero and less than the channel count
    *   and clamps the recording count so that the 
    *   last recording input is less than or equal to 
    *   the maximum number of channels.
    */
    public final void clampChannels( Track2 track, int availableChannels )  {
        // Parameters are written only when they differ. refresh() in the properties dialog listens
        // to track.recording and itself calls this method, so an unconditional write could
        // re-enter it.
        if ( track.recording.getInt( 0 ) != computeFirstChannel( track, availableChannels ) ) 
        {
            // The first input is written before the last channel is checked, because
            // computeLastChannel depends on the first input through computeChannelCount.
            track.recording.setIndex( computeFirstChannel( track, availableChannels ) ) ;
        }
        if ( track.maxChannel.getInt(0) + 1 != computeLastChannel( track, availableChannels ) ) 
        {
            // Stores one less than the computed value so that maxChannel + 1 matches it
            // afterwards; for example, a computed 2 stores 1.
            track.maxChannel.setIndex( computeLastChannel( track, availableChannels ) - 1 ) ;
        }
    }
    
    /**
    *   Adds a change listener.
    */    
    public final void addChangeListener( TransportPanel p ) {
        // Only TransportPanels are accepted, matching the cast in fireChanged.
        changeListeners.add( p ) ;
    }
    
    /**
    *   Handles a completed recording file.
    */
    public final void insertFile( int trackIndex, File recordFile, long startTime ) {  
        Track2 track ;
        AudioFile file = null ;
        try  
        {
            // A null load means no usable audio, so the file and its ".ovrv" companion are deleted
            // and no edit is posted. The channel is still set to record again below.
            if ( ( file = Wavelette.loadAudioFile( recordFile ) ) == null ) 
            {
                recordFile.delete() ;
                (new File( recordFile.getParent(), recordFile.getName() + ".ovrv" )).delete() ;
            } 
            else 
            {
                // Registers the file and its base region on the bus before any edit refers to that
                // region.
                TransportSession.getStateBus().addAudioFile( file ) ;
                TransportSession.getStateBus().addRegion( file.getBaseRegion() ) ;
            }
        } 
        catch ( UserError e ) 
        {
            e.reportDefault() ;
            // A load error is reported and stops the method before any re-arming.
            return ;
        }
        MovieEdit e ;    
        // The same trackIndex selects the track here and the channel in setChannelRecording below.
        track = ((Track2) Wavelette.trackList.get( trackIndex ));    
        if ( file != null )  {
            AudioRegion p = file.getBaseRegion() ;

            // A negative start time means the region goes at the track's own start time.
            if ( startTime < 0 ) startTime = track.startTime ;

            AutomationFrame frame ;
            // When a frame is open for host, prepareInsert supplies the start, snap, loop and fade
            // choices; without one, the region goes at startTime with all three options off.
            if ( (frame = (AutomationFrame) BaseWindow.findFrame( true, host ) ) != null )  {
                PreparedEditSelection info ;
                info = frame.editor.prepareInsert(  
                    startTime, 
                    track, 
                    -1, 
                    45, 
                    frame, 
                    "Insert Recorded Region Onto: " + track.name 
                ) ;

                e = new InsertRegionEdit( 
                    frame.editor, 
                    p, 
                    track, 
                    trackIndex, 
                    info.options.startTime, 
                    info.snap, 
                    info.loop, 
                    info.fade, 
                    true 
                ) ;
            } 
            else 
            {
                e = new InsertRegionEdit( 
                    null, 
                    p, 
                    track, 
                    trackIndex, 
                    startTime, 
                    false, 
                    false, 
                    false, 
                    true 
                ) ;
            }
            TransportSession.postEdit( e ) ;
        } 

        try 
        {   
            // Clamps the settings to the clipped channel count, then sets the channel recording
            // again with the last argument true. A false result lowers insertCount.
            clampChannels( track, getChannelCount( true ) ) ;
            File trackFile = TrackList.trackFile( track ) ;
            if ( !TransportSession.getStateBus().setChannelRecording(  
                trackIndex, 
                track.recording.getInt( 0 ),
                computeLastChannel( track, getChannelCount( true ) ), 
                trackFile, 
                bitDepths[ track.bitDepth.getInt( 0 ) ], 
                true 
            ) )  insertCount-- ;
            // Recording is cleared and listeners are notified whether or not re-arming succeeded.
            recording = false ;
            fireChanged() ;
        } 
        catch ( UserError e2 )  
        {
            e2.reportDefault() ;
            // On error, reset disarms every button and clears all counters and flags.
            reset() ;
        }
    }

    /**
    *   Notifies change listeners.
    */
    private final void fireChanged() {
        Iterator i = changeListeners.iterator() ;
        while ( i.hasNext() ) 
        {
            ((TransportPanel)i.next()).onPlaybackEvent( this ) ;
        }
    }
    
    /**
    *   Record arm or input enable button of a track.
    */
    final class ChannelButton extends StyledLabel implements MouseListener, ParameterListener {
        /**
         * The icon currently shown, kept so that parameterChanged can compare by identity.
         */
        public Icon icon ;
        public Container container ;
        public Track2 track ;

        private final RecordingChannelModel owner ;
        
        public ChannelButton( Track2 track, Container container, ComponentHelp help ) {
            super() ;
            owner = RecordingChannelModel.this ;
            setLook( 1 ) ;
            // Level-0 tracks get record-arm help and record icons, and only they change armed and
            // insertCount; other levels act as input enables.
            if ( track.level == 0 ) 
            {
                help.addHelpKey( this, "RecordArmButton" ) ;
            }
            else 
            {
                help.addHelpKey( this, "InputButton" ) ;
            }            
            icon = null ;
            this.track = track ;
            this.container = container ;
            // Listening to track.armed keeps the icon in step with arm changes from any source;
            // the call below sets the starting icon.
            track.armed.addListener( this ) ;  
            addMouseListener( this ) ;
            parameterChanged( null ) ;
        }

        public final void mouseClicked( MouseEvent p )  { 
            TrackList trackList ;
            trackList = Wavelette.trackList ;
            // Clicks do nothing while the bus does not allow recording.
            if ( !TransportSession.getStateBus().isRecordAllowed() ) return ;
            try  
            {
                // A double-click shows the dialog and then arms the track with the chosen
                // settings. Only a level-0 track that was not already armed counts as a new
                // insert, so arming an armed track is not counted twice.
                if ( p.getClickCount() == 2 )  {
                    showPropertiesDialog() ;
                    owner.clampChannels( track, owner.getChannelCount( true ) ) ;

                    // Captured before arming, so that a track which was already armed is not
                    // counted again.
                    boolean armed = track.armed.isPositive( 0 ), success ;

                    if ( success = TransportSession.getStateBus().setChannelRecording(   
                        trackList.indexOf( track ), 
                        track.recording.getInt( 0 ), 
                        RecordingChannelModel.computeLast( owner, track, owner.getChannelCount( true ) ), 
                        TrackList.trackFile( track ), 
                        RecordingChannelModel.getBitDepths()[ track.bitDepth.getInt( 0 ) ], 
                        false 
                    ) )   track.armed.setBoolean( true ) ;

                    if ( track.level == 0 && success && !armed )  {
                        RecordingChannelModel.setArmed( owner, true ) ;
                        RecordingChannelModel.nextInsert( owner ) ;
                        RecordingChannelModel.notifyChanged( owner ) ;
                        return ;
                    }
                    else return ;
                }
                else if( track.armed.isPositive( 0 ) )  {
                    // This is always true here, because the branch condition has just tested the
                    // same value.
                    boolean armed = track.armed.isPositive( 0 ) ;
                    boolean success ;
                    if ( success = TransportSession.getStateBus().setChannelRecording( 
                        Wavelette.trackList.indexOf( track ),
                        false 
                    ) )   track.armed.setBoolean( false ) ;

                    // Only level-0 disarms change the count; when it reaches 0, recording and
                    // armed are cleared and listeners are notified.
                    if ( success && track.level == 0 ) 
                    {
                        if ( armed )  {
                            RecordingChannelModel.previousInsert( owner ) ;
                            if ( RecordingChannelModel.getInsertCount( owner ) == 0 )  {
                                RecordingChannelModel.setRecording( owner, false ) ;
                                RecordingChannelModel.setArmed( owner, false ) ;
                                RecordingChannelModel.notifyChanged( owner ) ;
                            }
                        }
                    }
                }
                else  {
                    // A single click on an unarmed track clamps the settings, refreshes the
                    // default bit depth and then arms the track.
                    owner.clampChannels( track, owner.getChannelCount( true ) ) ;
                    loadDefaultBitDepth() ;
                    boolean success = TransportSession.getStateBus().setChannelRecording(  
                        trackList.indexOf( track ), 
                        track.recording.getInt( 0 ), 
                        RecordingChannelModel.computeLast( owner, track, owner.getChannelCount( true ) ), 
                        TrackList.trackFile( track ), 
                        RecordingChannelModel.getBitDepths()[ track.bitDepth.getInt( 0 ) ], 
                        false 
                    ) ;

                    // track.armed is set to the result, so a refused arm leaves the button off.
                    track.armed.setBoolean( success ) ;

                    if ( track.level == 0 )  {
                        if ( success )  {
                            RecordingChannelModel.setArmed( owner, true ) ;
                            RecordingChannelModel.nextInsert( owner ) ;
                            RecordingChannelModel.notifyChanged( owner ) ;
                        }
                    }
                }
            } 
            catch ( UserError e ) 
            {
                // Any UserError from the bus or the dialog is shown relative to this button's
                // container.
                e.report( container ) ;
            }
        }

        private final void showPropertiesDialog() {
            // Offers only the clipped number of inputs as first-input choices.
            String[] inputLabels = new String[ owner.getChannelCount( true ) ] ;
            for ( int i = 0 ; i < inputLabels.length ; i++ ) 
            {
                inputLabels[ i ] = Wavelette.settingsStore.getInputLabel( i ) ;
            }        

            // Clamps before building the combos, so each stored index is within the lists shown.
            owner.clampChannels( track, inputLabels.length ) ;

            Component[] items = new Component[] {
                new StyledLabel( "First Input Source:" ).setLook( 3 ),
                new ParameterComboBox2( inputLabels, track.recording ),
                new StyledLabel( "Number of Channels to Record:" ).setLook( 3 ),
                new LookPanel( new GridLayout( 1, 1, 0, 0 ) ),
                new StyledLabel( "Bit Depth:" ).setLook( 3 ),
                new ParameterComboBox2( bitDepthLabels, track.bitDepth ),
                null
            } ;

            // When clipping hides inputs, the last row shows the upgrade note; otherwise a
            // transparent filler takes that row.
            if ( inputLabels.length < owner.getChannelCount( false ) )  {
                items[ items.length - 1 ] = new StyledLabel( "More Input Channels Are Available with XO Wave Pro." ).setLook( 3 ) ;
            }
            else items[ items.length - 1 ] = LookPanel.createTransparentFiller() ;

            // items[3] is the placeholder panel that refresh fills with the channel count combo.
            final LookPanel lookPanel = ((LookPanel)items[3]) ;
            // The initializer block runs refresh once, so the combo exists before the dialog
            // opens. Registering the listener on track.recording rebuilds the choices each time
            // the first input changes.
            ParameterListener p = new ParameterListener() {

                private final LookPanel panel = lookPanel ;
                private final ChannelButton button = ChannelButton.this ;

                {
                    refresh() ;
                }

                public final void parameterChanged( ParameterChangeEvent e ) { refresh() ; }

                // Rebuilds the channel count choices for the current first input.
                private void refresh() {
                    String[] inputList ;
                    panel.removeAll() ;
                    int availableChannels = RecordingChannelModel.getOwner( button ).getChannelCount( true ) ;
                    RecordingChannelModel.getOwner( button ).clampChannels( button.track, availableChannels ) ;
                    // The choices run from 1 up to computeChannelCount. For example, 8 available
                    // with first input 6 gives "1 (Mono)" and "2 (Stereo)". The chosen index goes
                    // into maxChannel, matching maxChannel + 1 being the count.
                    inputList = new String[ RecordingChannelModel.computeChannelCountFor( RecordingChannelModel.getOwner( button ), button.track, availableChannels ) ] ;
                    for ( int i = 0 ; i < inputList.length ; i++ ) 
                    {
                        if ( i == 0 ) inputList[ i ] = "1 (Mono)" ;
                        else if ( i == 1 ) inputList[ i ] = "2 (Stereo)" ;
                        else inputList[ i ] = "" + ( i + 1 ) ;
                    }                
                    panel.add( new ParameterComboBox2( inputList, button.track.maxChannel ) ) ;
                    panel.revalidate() ;
                }
            } ;
            track.recording.addListener( p ) ;
            // Loads the default before the dialog opens, so "<Default>" maps to the current
            // setting.
            loadDefaultBitDepth() ;
            
            OptionPane.showIndexedDialog( container, items, "Select Record Properties", 3 ) ;
        }

        private final void loadDefaultBitDepth() {
            try  
            {
                // A missing property gives null, and parseInt rejects that with
                // NumberFormatException, so a missing value and a malformed one both fall back to
                // 16.
                RecordingChannelModel.getBitDepths()[0] = Integer.parseInt( Wavelette.settings.getProperty( "Server_Default_Recording_BitDepth" ) ) ;
            } 
            catch ( NumberFormatException e ) 
            {
                RecordingChannelModel.getBitDepths()[0] = 16 ;
            } 

            // Only 8, 16, 24 and 32 are kept; for example, 20 becomes 16. The array is static, so
            // the default applies to every model.
            if ( RecordingChannelModel.getBitDepths()[0] != 8 
                && RecordingChannelModel.getBitDepths()[0] != 16 
                && RecordingChannelModel.getBitDepths()[0] != 24 
                && RecordingChannelModel.getBitDepths()[0] != 32 
            ) 
            {
                RecordingChannelModel.getBitDepths()[0] = 16 ;
            }
        }

        /**
         * Only clicks matter; the other mouse events are ignored.
         */
        public final void mouseEntered( MouseEvent p )  {}
        public final void mouseExited( MouseEvent p )  {}
        public final void mousePressed( MouseEvent p ) {}
        public final void mouseReleased( MouseEvent p ) {}

        public final void parameterChanged( ParameterChangeEvent q ) {
            if ( track.level == 0 )  {           
                // setIcon is called only when the shown icon differs from the one the arm state
                // calls for.
                if ( track.armed.isPositive( 0 ) && icon != RecordingChannelModel.getRecordOnIcon() ) setIcon( icon = RecordingChannelModel.getRecordOnIcon() ) ;
                else if ( !track.armed.isPositive( 0 ) && icon != RecordingChannelModel.getRecordOffIcon() ) setIcon( icon = RecordingChannelModel.getRecordOffIcon() ) ;
            }
            else {
                if ( track.armed.isPositive( 0 ) && icon != RecordingChannelModel.getInputOnIcon() ) setIcon( icon = RecordingChannelModel.getInputOnIcon() ) ;
                else if ( !track.armed.isPositive( 0 ) && icon != RecordingChannelModel.getRecordOffIcon() ) setIcon( icon = RecordingChannelModel.getInputOffIcon() ) ;
            }
        }
  
        public final void disarm() {
            // Writes only when the track is armed, so a track that is already off fires no change.
            if ( track.armed.isPositive( 0 ) ) track.armed.setBoolean( false ) ;
        }

    }

    /**
     * These static helpers give the inner button and its anonymous listener access to the model's
     * private state and methods. nextInsert and previousInsert return the count from before the
     * change.
     */
    public static RecordingChannelModel getOwner(ChannelButton record) {
        return record.owner;
    }

    public static int computeLast(RecordingChannelModel record, Track2 track, int availableChannels) {
        return record.computeLastChannel(track, availableChannels);
    }
    public static int[] getBitDepths() {
        return bitDepths;
    }
    /**
     * Returns the value just assigned, so a caller could chain it, though the callers here ignore
     * it.
     */
    public static boolean setArmed(RecordingChannelModel record, boolean onOff) {
        return record.armed = onOff;
    }
    public static int nextInsert(RecordingChannelModel record) {
        return record.insertCount++;
    }
    public static void notifyChanged(RecordingChannelModel record) {
        record.fireChanged();
    }
    public static int previousInsert(RecordingChannelModel record) {
        return  record.insertCount--;
    }
    public static int getInsertCount(RecordingChannelModel record) {
        return record.insertCount;
    }
    public static boolean setRecording(RecordingChannelModel record, boolean onOff) {
        return record.recording = onOff;
    }
    public static int computeChannelCountFor(RecordingChannelModel record, Track2 track, int availableChannels) {
        return record.computeChannelCount(track, availableChannels);
    }
    public static Icon getRecordOnIcon() {
        return recordOnIcon;
    }
    public static Icon getRecordOffIcon() {
        return recordOffIcon;
    }
    public static Icon getInputOnIcon() {
        return inputOnIcon;
    }
    public static Icon getInputOffIcon() {
        return inputOffIcon;
    }
}
