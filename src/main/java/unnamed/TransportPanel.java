/*
 * Builds the transport strip: record, play, stop and pause buttons, a timecode display, a status
 * row with the main meter and readout, CPU and memory meters and a background-operation indicator,
 * laid out in one of two arrangements. Button clicks go to the audio engine through
 * actionPerformed. Engine state changes come back through onServerStateChanged, which updates the
 * timecode, the CPU meter, the status text and the lit button icon. While playback is reported,
 * the timecode panel keeps one PlaybackMonitor per server state in a shared weak map, and that
 * monitor tunes the shared latencyThreshold.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

import ralbedor.Wavelette;
import ralbedor.plugins.EffectsPanel;

/**
 * Registers with the audio engine, its recording model and the session only at the end of
 * construction, so callbacks arrive after every child component exists.
 */
public final class TransportPanel extends LookPanel implements ActionListener, Recordable, ClipListener
  {
    // An instance of this class represents the transport controls for Wavelette


    public static float latencyThreshold = 50; 

    /**
     * A state equal to this returns before the switch, after the timecode and CPU meter are
     * refreshed; -1 matches no state handled by the switch.
     */
    public int lastServerState = -1;
    public ColorButton recordButton;
    public ColorButton playButton;
    public ColorButton stopButton;
    public ColorButton pauseButton;

    /**
     * Null while there is no engine connection or no ready session; the playing case uses it to
     * skip redrawing when play is already lit.
     */
    public ColorButton activeButton;

    public JTextField statusField;

    /**
     * Each pair holds the off image at index 0 and the on image at index 1.
     */
    public ImageIcon[] recordIcons;
    public ImageIcon[] playIcons;
    public ImageIcon[] stopIcons;
    public ImageIcon[] pauseIcons;
    public LookPanel transportPanel;
    
    public CpuUsageMeter cpuMeter;

    public ComponentHelp registry;
    public LevelMeter mainReadout;

    /**
     * Static, so one map keyed by server state is shared by every panel; weak keys let an entry go
     * once its server state is no longer referenced elsewhere.
     */
    public static WeakHashMap monitors = new WeakHashMap();
    public static MemoryMonitor sharedState = new MemoryMonitor();
    /**
     * TimecodePanel reads this field and creates a time base here if the constructor was given
     * null.
     */
    public DoubleParameter timeBase;
    public MeterView mainMeter;
    public TimecodePanel timecodePanel;

    /**
     * Shows an activity LED for background operations and views of up to three operation meters,
     * rebuilding when operations are added or removed or when a tracked meter reports a new level.
     */
    final class OperationListener extends LookPanel implements StateCallback
      {
        public final AnimatedIcon operationIcon;
        public final int mode;
        public OperationListener(final Frame frame, final int mode)
          {
            super(new BorderLayout());
            // This registration delivers onMeterAdded and onMeterRemoved.
            Wavelette.backgroundOperations.addListener(this);

            operationIcon = new AnimatedIcon(Wavelette.loadIcon("LEDs/12x12/blue_off.png", "blue off"),
                                             Wavelette.loadIcon("LEDs/12x12/blue_on.png", "blue on"),
                                             frame, registry,
                                             "OfflineOperationNotInProgress",
                                             "OfflineOperationInProgress");
            operationIcon.addMouseListener
              (new MouseAdapter()
               {
                 public final void mouseClicked(MouseEvent event)
                   {
                     Wavelette.backgroundOperations.show();
                     Wavelette.backgroundOperations.toFront();
                   }
               }
             );
            this.mode = mode;
            // Must follow the mode assignment, because rebuild creates the meter views with that
            // mode.
            rebuild();
            setPreferredSize(new Dimension(120, 12));
            setMaximumSize(new Dimension(480, 12));
            setMinimumSize(new Dimension(60, 12));

          }

        /**
         * Replaces all children with the LED on the west and a one-row grid of meter views, then
         * resubscribes to the meters.
         */
        private void rebuild()
          {
            removeAll();
            add("West", operationIcon);
            final Vector meters = Wavelette.backgroundOperations.getOperations();
            // Five operations give a 1 by 3 grid; with none, count is 0, which GridLayout accepts
            // because the row count is 1.
            final int count = Math.min(meters.size(), 3);
            final LookPanel meterPanel = new LookPanel(new GridLayout(1, count));
            for(int i = 0; i < count; i += 1)
              {
                meterPanel.add(((MeterModule)meters.get(i)).createView(registry, mode));
              }
            add(meterPanel);
            revalidate();

            // Re-subscribe to all meter modules and refresh the activity indicator
            registerMeters();
          }

        public final void onMeterAdded()
          {
            rebuild();
            revalidate();
            repaint();
          }

        public final void onMeterRemoved()
          {
            rebuild();
            revalidate();
            repaint();
          }

        /**
         * Last level seen per subscribed meter; its keys are also the meters to unsubscribe from
         * on the next registration.
         */
        private final Hashtable meterValues = new Hashtable();

        /**
         * Subscribes to every operation, not just the three shown, so a change in any of them
         * triggers a rebuild; the LED animates while at least one is active.
         */
        private void registerMeters()
          {
            final Vector meters = Wavelette.backgroundOperations.getOperations();

            // Remove current listeners
            for(Iterator it = meterValues.keySet().iterator();it.hasNext();)
              {
                MeterModule meter = (MeterModule)it.next();
                {
                  meter.removeListener(this);
                }
              }
            meterValues.clear();

            // Add listeners, and figure out their current states
            boolean active = false;
            for(int i = 0; i < meters.size(); i += 1)
              {
                final MeterModule meter = (MeterModule)meters.get(i);
                meter.addListener(this);
                meterValues.put(meter, new Integer(meter.getLevel()));
                if (meter.isActive())
                  {
                    active = true;
                  }
              }
            operationIcon.setAnimating(active);
          }

        /**
         * Events that repeat the recorded level are ignored; any other value rebuilds the panel,
         * and registerMeters then records the new levels.
         */
        public final void onStateChanged(final MeterEvent event)
          {
            if (((Integer)meterValues.get(event.meter)).intValue() == event.value)
              {
                return;
              }
            rebuild();
          }

      }


    /**
     * Shows the playback position in a large read-only offset field, with time base and
     * pre/post-roll selectors when it builds its own time base, and starts a PlaybackMonitor when
     * playback begins.
     */
    final class TimecodePanel extends LookPanel implements Recordable
      {
        public OffsetField location;
        public TimecodePanel(final TimeMap timeMap, final ComponentHelp registry)
          {
            super();
            LookPanel controls = null;
            // This is the enclosing panel's field, so the selectors appear only when the
            // TransportPanel constructor was given a null time base.
            if ((timeBase == null))
              {
                // No time base was supplied, so create one along with its selector controls
                timeBase = new DoubleParameter(timeMap.timebase);
                timeMap.acceptVisitor(timeBase);

                controls = LookPanel.createVerticalBox();
                controls.setLook(1);
                final ParameterComboBox2 timeBaseCombo;
                controls.add(timeBaseCombo = (new ParameterComboBox2(OffsetField.timeBaseNames, timeBase)));
                timeBaseCombo.setAlignmentX(0.5f);
                registry.addHelpKeyRecursive(timeBaseCombo, "TimeBaseType");
                final ParameterComboBox2 preRollCombo;
                controls.add((preRollCombo = new ParameterComboBox2(PlaybackSettings.prePostRollLabels, Wavelette.session.clock.prePostRollMode, registry, "PrePostRollType", null)));
                preRollCombo.setAlignmentX(0.5f);
                preRollCombo.setMaximumSize(preRollCombo.getPreferredSize());
              }
            location = (new OffsetField(0, timeBase, timeMap, false, true));
            location.setFieldEditable(false);
            location.setFieldFont(location.getFont().deriveFont((location.getFont().getSize() * 2.0f)));
            registry.addHelpKeyRecursive(location, "CurrentPlaybackLocation");
            add(location);
            if (controls != null)
              {
                add(controls);
              }
          }

        /**
         * Runs on every engine update, so a monitor is created only when the state counts as
         * playing and no monitor for this server state exists or the existing one has stopped.
         */
        public final void onServerStateChanged(final Callback serverState)
          {
            final long position = (serverState.getPosition());
            location.setPosition(position); // Sets updated time
            PlaybackMonitor monitor;
            // isRunning also clears the monitor's running flag once the state no longer counts as
            // playing, which lets the next playback start a fresh monitor.
            if (((monitor = ((PlaybackMonitor)monitors.get(serverState))) == null) || !monitor.isRunning())
              {
                if(isPlaying(serverState))
                  {
                    // waitForStop joins the old monitor's thread and retries through interrupts
                    // before the monitor is replaced.
                    if(monitor != null) monitor.waitForStop();
                    monitors.put(serverState, new PlaybackMonitor(TransportPanel.this, serverState));
                  }
              }

          }
      }


    /**
     * Ten LevelSegments lit from left to right in proportion to a level, where 1 lights every
     * segment.
     */
    final class CpuUsageMeter extends LookPanel
      {
        public LevelSegment[] segments;

        public CpuUsageMeter()
          {
            registry.addHelpKeyRecursive(this, "CPUUsageMeter");
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            segments = (new LevelSegment[10]);
            for(int i = 0; i < segments.length; i += 1)
              {
                // Indices 0 to 4 are green, 5 to 7 yellow, and 8 and 9 red.
                if (i > 7)
                  {
                    segments[i] = (new LevelSegment(TransportPanel.this, (Color.RED.darker().darker()), Color.RED.brighter()));
                  }
                else if (i > 4)
                  {
                    segments[i] = new LevelSegment(TransportPanel.this, Color.YELLOW.darker().darker(), Color.YELLOW.brighter());
                  }
                else
                  {
                    segments[i] = new LevelSegment(TransportPanel.this, Color.GREEN.darker().darker(), Color.GREEN.brighter());
                  }
                this.add(segments[i]);
              }
          }

        // Lights one segment per tenth of the level, rounded to the nearest segment
        public final void setLevel(double level)
          {
            for(int i = 0; i < segments.length; i += 1)
              {
                // Segment i is lit when level times 10 plus 0.5 reaches i+1: a level of 0.34 gives
                // 3.9 and lights segments 0 to 2, and 0.35 gives 4.0 and lights 0 to 3; 0 lights
                // none, and 0.95 or more lights all ten.
                segments[i].setLit((((level * segments.length)) + 0.5) >= (i + 1));
              }
            repaint();
          }
      }



// Constructor

    public TransportPanel(DoubleParameter timeBase, boolean small, final ComponentHelp registry, final Frame frame, final EffectsPanel ep, int look, int colorIndex)
      {
        // Starts with no layout manager; the layout is set later according to small.
        super(null);
        this.setLook(look);

        // Must be set before the TimecodePanel is built, since that panel reads it to decide
        // whether to create its own time base.
        this.timeBase = timeBase;

        this.registry = registry;

        recordButton = (new ColorButton());
        playButton = (new ColorButton());
        stopButton = (new ColorButton());
        pauseButton = (new ColorButton());

        recordButton.setFocusable(false);
        playButton.setFocusable(false);
        stopButton.setFocusable(false);
        pauseButton.setFocusable(false);

        recordIcons = (new ImageIcon[]{Wavelette.loadIcon("transport/24x24/record_off.png", "Record"), Wavelette.loadIcon("transport/24x24/record_on.png", "Record")});
        playIcons = (new ImageIcon[]{Wavelette.loadIcon("transport/24x24/play_off.png", "Play"), Wavelette.loadIcon("transport/24x24/play_on.png", "Play")});
        stopIcons = (new ImageIcon[]{Wavelette.loadIcon("transport/24x24/stop_off.png", "Stop"), Wavelette.loadIcon("transport/24x24/stop_on.png", "Stop")});
        pauseIcons = (new ImageIcon[]{Wavelette.loadIcon("transport/24x24/pause_off.png", "Pause"), Wavelette.loadIcon("transport/24x24/pause_on.png", "Pause")});

        // Every button starts on its off icon; the closing onServerStateChanged call lights the
        // one that matches the current state.
        recordButton.setIcon(recordIcons[0]);
        recordButton.setActionCommand("Record");
        registry.addHelpKey(recordButton, "RecordButton");
        playButton.setIcon(playIcons[0]);
        playButton.setActionCommand("Play");
        registry.addHelpKey(playButton, "PlayButton");
        stopButton.setIcon(stopIcons[0]);
        stopButton.setActionCommand("Stop");
        registry.addHelpKey(stopButton, "StopButton");
        pauseButton.setIcon(pauseIcons[0]);
        pauseButton.setActionCommand("Pause");
        registry.addHelpKey(pauseButton, "PauseButton");
        activeButton = null;

        transportPanel = (new LookPanel());
        transportPanel.setLook(1);
        transportPanel.setLayout(new GridLayout(1, 4));

        transportPanel.add(recordButton);
        transportPanel.add(playButton);
        transportPanel.add(stopButton);
        transportPanel.add(pauseButton);

        // It becomes the fifth cell of the one-row grid: with a nonzero row count, GridLayout
        // derives the columns from the components.
        final ToggleButton spacebarToggle = new ToggleButton(Wavelette.loadIcon("transport/24x24/spacebar_mode_pause.png", "Pause"),
            Wavelette.loadIcon("transport/24x24/spacebar_mode_stop.png", "Stop"), (Wavelette.session.clock.spacebarMode), true, colorIndex);
        registry.addHelpKey(spacebarToggle, "SpaceBarModeToggle");

        transportPanel.add(spacebarToggle);
        recordButton.addActionListener(this);
        playButton.addActionListener(this);
        stopButton.addActionListener(this);
        pauseButton.addActionListener(this);

        timecodePanel = new TimecodePanel((Wavelette.session.transport), registry);
        timecodePanel.setLook(1);


        final LookPanel statusRow = new LookPanel(new BorderLayout());
        statusRow.setLook(1);
        statusField = new JTextField(14);
        // Shrinks the status font to two thirds, so 12 point becomes 8 point.
        statusField.setFont(statusField.getFont().deriveFont(statusField.getFont().getSize2D() * 2.0f / 3.0f));
        statusField.setBorder(null);
        statusField.setFocusable(false);
        statusField.setEditable(false);
        registry.addHelpKey(statusField, "AEStatus");
        statusRow.add(statusField, "West");

        mainMeter = new MeterView(Wavelette.session.getMeterEffect(), Wavelette.session.mode, false, false);
        // Clicking the main meter opens the meter effect only when an effects panel is supplied,
        // and the meter gets a different help key in that case.
        if(ep == null)
          {
            registry.addHelpKey(mainMeter, "MainMeter");
          }
        else
          {
            registry.addHelpKey(mainMeter, "ExpandableMainMeter");
            mainMeter.addMouseListener(new EffectsPanelClickHandler(this, ep));
          }
        statusRow.add(mainMeter);

        mainReadout = (new LevelMeter(Wavelette.session.getMeterEffect().getMeterParameter(0), -1, true));
        mainReadout.setSize(statusField.getFontMetrics(statusField.getFont()).getHeight());
        statusRow.add(mainReadout, "East");
        registry.addHelpKey(mainReadout, "MainReadout");
        cpuMeter = (new CpuUsageMeter());
        final Box meters;
        (meters = (Box.createHorizontalBox())).add(new MemoryMeter(sharedState, registry));
        meters.add(cpuMeter);


        // The small layout puts the buttons over the status row at the left and the timecode over
        // the meters beside them; the full layout stacks the buttons, timecode, meters and status
        // row in one left-aligned column.
        if (small)
          {
            this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            final Box controls;
            (controls = (Box.createVerticalBox())).add(transportPanel);
            controls.add(statusRow);
            add(controls);
            Box timecodeColumn;
            (timecodeColumn = (Box.createVerticalBox())).add(timecodePanel);

            final Box status;
            (status = (Box.createHorizontalBox())).add(meters);
            status.add(Box.createHorizontalStrut(5));
            status.add(new UpdateStatusLabel(registry));
            status.add(Box.createHorizontalGlue());
            status.add(new OperationListener(frame, colorIndex));
            timecodeColumn.add(status);
            add(timecodeColumn);
          }
        else
          {
            // Stack the rows vertically, all aligned to the left edge
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            transportPanel.setAlignmentX((0.0f));
            timecodePanel.setAlignmentX((0.0f));
            add(transportPanel);
            add(timecodePanel);

            final Box meters2;
            (meters2 = (Box.createHorizontalBox())).setAlignmentX((0.0f));
            meters2.add(meters);
            meters2.add(Box.createHorizontalStrut(5));

            meters2.add(new UpdateStatusLabel(registry));
            meters2.add(Box.createHorizontalStrut(5));
            meters2.add(new OperationListener(frame, colorIndex));
            add(meters2);

            statusRow.setAlignmentX((0.0f));
            add(statusRow);
          }

        Wavelette.audioEngine.addListener(this);
        Wavelette.audioEngine.getRecordingModel().addChangeListener(this);
        Wavelette.session.addListener(this);

        // Applies the engine's current state right away, so the status, icons, CPU meter and
        // playback monitor match it before the first callback.
        this.onServerStateChanged(Wavelette.audioEngine);
      }

    /**
     * Shows the recording flag on the record button's icon, then refreshes the timecode and
     * playback monitor from the engine.
     */
    public final void onPlaybackEvent(final RecordingChannelModel recording)
      {
        if (recording.recording)
          {
            recordButton.setIcon(recordIcons[1]);
          }
        else
          {
            recordButton.setIcon(recordIcons[0]);
          }
        timecodePanel.onServerStateChanged(Wavelette.audioEngine);
      }

    public final void onServerStateChanged(final Callback serverState)
      {
        timecodePanel.onServerStateChanged(serverState);
        final int state = serverState.state;
        // Runs even when the state is unchanged, so the CPU meter follows every update.
        cpuMeter.setLevel(serverState.cpuLoad);
        if (state == lastServerState)
          {
            return;
          }
        switch (state)
          {
            // States 0 and 1 clear all lit icons and activeButton and zero the CPU meter,
            // replacing the load just shown.
            case 0:
              statusField.setText("No Con. to AE");
              statusField.setForeground(Color.red);
              playButton.setIcon(playIcons[0]);
              stopButton.setIcon(stopIcons[0]);
              pauseButton.setIcon(pauseIcons[0]);
              activeButton = null;
              cpuMeter.setLevel(0);
              return;
            case 1:
              if (Wavelette.isSessionOpen())
                {
                  statusField.setText("Waiting for AE");
                }
              else
                {
                  statusField.setText("No Session Opened");
                }
              statusField.setForeground(Color.red);
              playButton.setIcon(playIcons[0]);
              stopButton.setIcon(stopIcons[0]);
              pauseButton.setIcon(pauseIcons[0]);
              activeButton = null;
              cpuMeter.setLevel(0);
              return;
            case 2:
              statusField.setText("Stopped");
              statusField.setForeground(Color.black);
              playButton.setIcon(playIcons[0]);
              stopButton.setIcon(stopIcons[1]);
              pauseButton.setIcon(pauseIcons[0]);
              activeButton = stopButton;
              return;
            case 4:
              // Only the first playing update after another state changes the text and icons;
              // repeated updates break out and change nothing.
              if (activeButton != playButton)
                {
                  statusField.setText("Playing");
                  statusField.setForeground(Color.black);
                  playButton.setIcon(playIcons[1]);
                  stopButton.setIcon(stopIcons[0]);
                  pauseButton.setIcon(pauseIcons[0]);
                  activeButton = playButton;
                  
                  return;
                }
              break;
            case 6:
              statusField.setText("Paused");
              statusField.setForeground(Color.black);
              playButton.setIcon(playIcons[0]);
              stopButton.setIcon(stopIcons[0]);
              pauseButton.setIcon(pauseIcons[1]);
              activeButton = pauseButton;
              return;
            // Other states, such as 3 or 5, are only printed, and the display keeps its previous
            // text and icons.
            default:
              System.out.println(("Unknown or un-implemented serverState in Client: " + (serverState.state) + "."));
              break;
          }
      }

    /**
     * While the engine is not ready, clicks are dropped entirely.
     */
    public final void actionPerformed(final ActionEvent event)
      {
        final String s;
        if (!Wavelette.audioEngine.isEngineReady())
          {
            return;
          }
        if ((s = event.getActionCommand()).equals("Play"))
          {
            Wavelette.audioEngine.play();
          }
        else if (s.equals("Stop"))
          {
            Wavelette.audioEngine.stop();
          }
        else if (s.equals("Pause"))
          {
            Wavelette.audioEngine.pause();
          }
        else if (s.equals("Record"))
          {
            // Arms when the model is not recording and disarms when it is.
            Wavelette.audioEngine.getRecordingModel().setRecordArmed(!Wavelette.audioEngine.getRecordingModel().recording);
          }
        else
          {
            System.out.println(("Transport Controls need handler for: " + s));
          }
      }

    /**
     * True when paused (6), or when stopped (2) with the engine ready and recording armed; a plain
     * stopped state without arming gives false.
     */
    private static boolean isStoppedOrPaused(final Callback serverState)
      {
        final int state;
        boolean rv;
        if (!(rv = ((state = serverState.state) == 6)))
          {
            if (state == 2)
              {
                rv = serverState.isEngineReady() && serverState.getRecordingModel().armed;
              }
          }
        return rv;
      }

    /**
     * True when paused (6) or playing (4); in any other state it is true only if the engine is
     * ready and recording is armed.
     */
    private static boolean isPlayingOrPaused(final Callback serverState)
      {
        final int state = serverState.state;
        boolean rv;
        if (!(rv = (state == 6)))
          {
            if (!(rv = (state == 4)))
              {
                rv = (serverState.isEngineReady() && serverState.getRecordingModel().armed);
              }
          }
        return rv;
      }

    /**
     * Points the main meter at the added session's meter effect and mode, and the readout at
     * parameter 0 of the current session's meter effect.
     */
    public final void clipAdded(final TransportSession session)
      {
        mainMeter.setEffect(session.getMeterEffect(), session.mode);
        mainReadout.setSource(Wavelette.session.getMeterEffect().getMeterParameter(0));
      }

    public final void clipRemoved(final TransportSession session)
      {
        mainMeter.setEffect(null, 0);
        mainReadout.setSource(((DoubleParameter)null));
      }

    public final void clipChanged(final TransportSession session)
      {
      }

    public final void clipMoved(final TransportSession session, final long offset)
      {
      }

    /**
     * Decides whether playback monitors start and keep running.
     */
    public final static boolean isPlaying(final Callback serverState)
      {
        return isPlayingOrPaused(serverState);
      }

    /**
     * PlaybackMonitor adjusts latencyThreshold only while this returns false.
     */
    public final static boolean isStopped(final Callback serverState)
      {
        return isStoppedOrPaused(serverState);
      }

  }
