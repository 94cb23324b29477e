package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.InitializationPanel;
import ralbedor.plugins.PluginEffect;
import ralbedor.plugins.PluginInfo;

/**
 * Client of the XOmux engine server. One instance is the audio engine connection (type 0), which
 * mirrors the session into the engine and keeps the transport state; others are engine jobs
 * (bounce and export 1, overview builds 2, CD burning, burner and plug-in queries 4) that report
 * their progress. Every request on the socket (port from the Server_Port setting, host from the
 * ConnectionProperties) opens with the 12-character cookie, then an int command and its data; the
 * server answers each request with the state record read by readState.
 */
public final class Callback implements Runnable {

    // Commands. -1 (shut down) and 100 (capabilities) are sent by ServerControl and
    // ServerCapabilityProbe on their own connections.
    private static final int OPEN = 1, STATUS = 10, CONNECT = 11, RESET = 12, SUSPEND = 13, RESUME = 14,
        FLUSH = 15, PLAY = 20, STOP = 21, PAUSE = 22, LOCATE = 23, SESSION_DATA = 30, RECORD_ENABLE = 50,
        ARM = 51, DISARM = 52, JOB_START = 60, JOB_CANCEL = 61, JOB_FILE = 62, JOB_COMPLETE = 63,
        LICENSED = 70, STORE = 71, SERIAL = 72, DEAUTHORIZE = 73;

    public final ConnectionProperties connectionProperties;
    /** Output formats and recording model of the engine connection; null for a job. */
    public final DitherOption outputs;
    private final int type;

    /**
     * Engine: 0 no connection, 1 waiting, 2 stopped, 4 playing, 5 recording, 6 paused. Job: 0
     * error, 1 started, 4 running, 10 finished.
     */
    public int state = 0;
    /** Engine: the playback position. Job: the progress between boundsStart and boundsEnd. */
    public long position = 0L;
    public long boundsStart = 0L;
    public long boundsEnd = 0L;
    /** The last flag given to start: the range ends at the session end. */
    public boolean toEnd = false;
    public double cpuLoad = 0.0;
    public String message = "";

    /** Receives a job's reports: a MeterModule, DiscBurner or BurnerCapabilityThread. */
    public Object client;
    private final ListenerList listeners = new ListenerList();
    private final ListenerList positionListeners = new ListenerList();
    private final Vector meters = new Vector();
    private final PositionSmoother smoother;
    private int sequence = 0;

    private Socket socket;
    private DataOutputStream out;
    private LengthPrefixedInputStream in;
    private Thread poller;

    public Callback(ConnectionProperties connectionProperties, DitherOption outputs, int type) {
        this.connectionProperties = new ConnectionProperties(connectionProperties);
        this.outputs = outputs;
        this.type = type;
        smoother = (Wavelette.session == null) ? null : new PositionSmoother(Wavelette.session);
    }

    // ---------------------------------------------------------------- connection

    /**
     * Opens the connection if needed and sets the time base and the range. A refused cookie
     * brings up the cookie prompt.
     */
    public final void connect(TimeMap transport, PlaybackSettings clock, long start, long end) throws UserError {
        synchronized (this) {
            if (socket == null) {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(connectionProperties.getHost(),
                        Integer.parseInt(Wavelette.settings.getProperty("Server_Port"))), 5000);
                    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    in = new LengthPrefixedInputStream(new BufferedInputStream(s.getInputStream()));
                    out.writeBytes(ServerControl.getCookie());
                    out.writeInt(OPEN);
                    out.writeInt(type);
                    out.flush();
                    try {
                        in.readInt();
                    } catch (IOException refused) {
                        s.close();
                        ServerControl.promptForCookie(ServerControl.getCookie());
                        throw new UserError(35, "Cookie was rejected by Audio Engine Server.");
                    }
                    socket = s;
                    // The meters added while there was no connection are told now.
                    for (int i = 0; i < meters.size(); i++) request(SESSION_DATA, "addMeter " + i);
                    // The engine connection tells the registration state, which starts the update check.
                    if (this == Wavelette.audioEngine) UpdateChecker.setRegistrationState(this, isLicensed() ? UpdateChecker.REGISTRATION_STATUS_REGISTERED : UpdateChecker.REGISTRATION_STATUS_FREE, null);
                } catch (IOException e) {
                    throw new UserError(35, e);
                }
            }
            if (request(CONNECT, (transport == null ? 0 : transport.getSampleRate()) + " " + start + " " + end) && outputs != null) {
                // The answer lists the engine's output formats, one "name, inputs, outputs" a line.
                outputs.renderer = connectionProperties.getXOengineName();
                outputs.channelFormats.clear();
                StringTokenizer lines = new StringTokenizer(message, "\n");
                while (lines.hasMoreTokens()) {
                    String[] f = lines.nextToken().split("\t");
                    outputs.channelFormats.add(new ChannelFormat(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[2]), null));
                }
                outputs.selectOutput(outputs.toElement().getText());
            }
        }
        if (poller == null || !poller.isAlive()) {
            poller = new Thread(this, "Audio Engine State Thread");
            poller.setDaemon(true);
            poller.start();
        }
    }

    public final boolean isConnected() {
        return socket != null;
    }

    public final boolean isEngineReady() {
        return isConnected() && state >= 2;
    }

    /**
     * Sends one request and reads the state record that answers it. A broken connection drops the
     * state to 0.
     */
    private synchronized boolean request(int command, String data) {
        if (socket == null) return false;
        try {
            out.writeInt(command);
            byte[] bytes = data.getBytes("UTF-8");
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            readState();
            return true;
        } catch (IOException e) {
            System.out.println("Lost connection to audio engine: " + e);
            disconnect();
            return false;
        }
    }

    private void readState() throws IOException {
        int newState = in.readInt();
        long newPosition = in.readLong();
        boundsStart = in.readLong();
        boundsEnd = in.readLong();
        cpuLoad = in.readInt() / 100.0;
        message = in.readString("UTF-8");
        boolean changed = newState != state || newPosition != position;
        state = newState;
        position = newPosition;
        if (smoother != null) smoother.update(position, state == 4 || state == 5);
        if (changed) fireChanged();
    }

    /** A connection lost on the way drops the state to 0, which the listeners hear of. */
    private void disconnect() {
        close();
        state = 0;
        fireChanged();
    }

    private synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {}
        socket = null;
    }

    /**
     * Polls the server for its state while connected; quicker while the transport moves. The
     * engine connection's meters take the levels of each report.
     */
    public final void run() {
        while (isConnected()) {
            synchronized (this) {
                request(STATUS, "");
                if (type == 0 && !meters.isEmpty()) readMeters();
            }
            if (type != 0 && (state == 10 || state == 0)) return;
            try {
                Thread.sleep(state == 4 || state == 5 ? 50 : 200);
            } catch (InterruptedException e) {}
        }
    }

    private void fireChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                if (client instanceof MeterModule) ((MeterModule)client).handleEvent(Callback.this);
                else if (client instanceof DiscBurner) ((DiscBurner)client).updateSpeeds(message, new Vector());
                else if (client instanceof BurnerCapabilityThread && state == 10)
                    ((BurnerCapabilityThread)client).setResults(false, false, parseBurners());
                for (Iterator i = listeners.iterator(); i.hasNext();) ((Recordable)i.next()).onServerStateChanged(Callback.this);
                for (Iterator i = positionListeners.iterator(); i.hasNext();) ((PositionListener)i.next()).positionChanged(Callback.this);
            }
        });
    }

    /** The burner query answers one line per drive: name, device, burner, DAO, max speed. */
    private Vector parseBurners() {
        Vector burners = new Vector();
        StringTokenizer lines = new StringTokenizer(message, "\n");
        while (lines.hasMoreTokens()) {
            String[] f = lines.nextToken().split("\t");
            if (f.length == 5)
                burners.add(new DiscBurner(f[0], f[1], f[2].equals("1"), f[3].equals("1"), Integer.parseInt(f[4]), Wavelette.session));
        }
        return burners;
    }

    public final void addListener(Recordable l) { listeners.add(l); }
    public final void removeListener(Recordable l) { listeners.remove(l); }
    public final void addListener(PositionListener l) { positionListeners.add(l); }

    public final void refreshState() { request(STATUS, ""); }
    public final void reset() { request(RESET, ""); }
    public final void suspend() { request(SUSPEND, ""); }
    public final void resume() { request(RESUME, ""); }
    public final void flush() { request(FLUSH, ""); }

    public final int getSequence() { return sequence; }
    public final void setSequence(int sequence) { this.sequence = sequence; }

    /** The smoothed playback position, moving between the server's reports while playing. */
    public final long getPosition() {
        return smoother == null ? position : (long)smoother.getValue();
    }

    // ---------------------------------------------------------------- transport

    /** Plays, or records while the Record button is lit. */
    public final void play() { request(PLAY, outputs != null && getRecordingModel().recording ? "1" : "0"); }
    public final void stop() { request(STOP, ""); }
    public final void pause() { request(PAUSE, ""); }

    /**
     * Sets the playback range start..end, which the engine plays widened by the pre- and post-roll
     * of the clock, without starting; the bounds stay start..end. toEnd marks a range that ends at
     * the session end, which takes the end-of-session post-roll.
     */
    public final void start(PlaybackSettings clock, long start, long end, boolean toEnd) {
        this.toEnd = toEnd;
        long to = toEnd ? clock.getEndOfSessionEnd(start, end) : clock.getPostRollEnd(start, end);
        request(LOCATE, clock.getPlaybackStart(start, end) + " " + to + " " + toEnd + " " + start + " " + end);
    }

    /**
     * Starts playing, or recording when a track is armed; toggle stops a transport that is
     * already moving, and play pauses or stops it as the session's space bar mode says.
     */
    public final void startPlayback(boolean record, boolean toggle) {
        if (toggle && (state == 4 || state == 5)) stop();
        else if (!record && (state == 4 || state == 5) && Wavelette.session.clock.spacebarMode.getInt(0) == PlaybackSettings.SPACEBAR_PAUSE) pause();
        else if (!record && (state == 4 || state == 5)) stop();
        else if (!record) play();
        else if (getRecordingModel().armed) request(PLAY, "1");
    }

    /** True when the engine holds a playback range that can stand for the bounds of a bounce. */
    public final boolean usesPlaybackBounds() { return boundsEnd > boundsStart; }

    public final RecordingChannelModel getRecordingModel() { return outputs.menu; }

    public final boolean isRecordAllowed() { return isConnected() && state == 2; }
    public final void setRecordEnabled(boolean enabled) { request(RECORD_ENABLE, "" + enabled); }

    public final boolean setChannelRecording(int track, int firstInput, int lastInput, File file, int bits, boolean rearm) {
        return request(ARM, track + " " + firstInput + " " + lastInput + " " + bits + " " + rearm + " " + connectionProperties.toRemotePath(file));
    }

    public final boolean setChannelRecording(int track, boolean armed) {
        return request(DISARM, track + " " + armed);
    }

    public final int getMixFormat() {
        return (outputs == null || outputs.selected < 0) ? 2 : ((ChannelFormat)outputs.channelFormats.get(outputs.selected)).channelsOut;
    }

    /** The engine reports a level for each meter, in the order they are added; connect tells it the earlier ones. */
    public final void addMeter(DoubleParameter meter) {
        meters.add(meter);
        request(SESSION_DATA, "addMeter " + (meters.size() - 1));
    }

    /** The engine's status message holds the meters' levels, one a meter in order. */
    private void readMeters() {
        final StringTokenizer levels = new StringTokenizer(message);
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                for (int i = 0; i < meters.size() && levels.hasMoreTokens(); i++)
                    ((DoubleParameter)meters.get(i)).setDouble(Double.parseDouble(levels.nextToken()));
            }
        });
    }

    // ---------------------------------------------------------------- session data

    public final void setTransport(TimeMap transport) { request(CONNECT, transport.getSampleRate() + " " + boundsStart + " " + boundsEnd); }
    public final void addAudioFile(AudioFile file) { request(SESSION_DATA, "addFile " + connectionProperties.toRemotePath(file.file)); }
    public final void replaceFile(String oldName, AudioFile file) { request(SESSION_DATA, "replaceFile " + oldName + " " + connectionProperties.toRemotePath(file.file)); }
    public final void addRegion(AudioRegion region) { request(SESSION_DATA, "addRegion " + region.name); }
    public final void removeRegion(AudioRegion region) { request(SESSION_DATA, "removeRegion " + region.name); }
    public final void refreshRegion(AudioRegion region, boolean events) { request(SESSION_DATA, "refreshRegion " + region.name + " " + events); }
    public final void renameRegion(AudioFile file, String oldName, AudioRegion region) { request(SESSION_DATA, "renameRegion " + oldName + " " + region.name); }
    public final void addTrack(int index, Track2 track) { request(SESSION_DATA, "addTrack " + index + " " + track.name); }
    public final void setTrackAt(int index, Track2 track) { request(SESSION_DATA, "setTrack " + index + " " + track.name); }
    public final void renameTrack(int index, String oldName, String newName) { request(SESSION_DATA, "renameTrack " + index + " " + newName); }
    public final void moveTrack(int from, int to) { request(SESSION_DATA, "moveTrack " + from + " " + to); }
    public final void finishTracks() { request(SESSION_DATA, "finishTracks"); }
    public final void addEvent(int track, PlayListEvent event) { request(SESSION_DATA, "addEvent " + track + " " + event); }
    public final void removeEvent(int track, PlayListEvent event) { request(SESSION_DATA, "removeEvent " + track + " " + event); }
    public final void notifyChanged(int track, Fade fade, int part) { request(SESSION_DATA, "changeFade " + track + " " + part + " " + fade); }
    public final void finishEvents() { request(SESSION_DATA, "finishEvents"); }
    /** A plug-in effect's further line names its plug-in: key, identifier and class info. */
    public final void addEffect(int track, int index, Effect effect) {
        request(SESSION_DATA, "addEffect " + track + " " + index + " " + effect + (effect.getPluginInfo() == null ? ""
            : "\nplugin " + PluginInfo.toHex(effect.getPluginInfo().key) + " " + PluginInfo.toHex(effect.getPluginIdentifier()) + " " + PluginInfo.toHex(effect.getClassInfoString())));
    }
    public final void removeEffect(int track, int index) { request(SESSION_DATA, "removeEffect " + track + " " + index); }
    /** Each track's mute and solo state, 1 or 0, in track list order: "muted soloed" a track. */
    public final void updateParameters() {
        StringBuffer states = new StringBuffer("updateParameters");
        for (int i = 0; i < Wavelette.trackList.size(); i++) {
            Track2 track = (Track2)Wavelette.trackList.get(i);
            states.append(" " + (track.muted.isPositive(0) ? 1 : 0) + " " + (track.solo.isPositive(0) ? 1 : 0));
        }
        request(SESSION_DATA, states.toString());
    }
    public final void setTargetIndices(int track, int effect, int[] target) { request(SESSION_DATA, "setTarget " + track + " " + effect + " " + (target == null ? "-1 -1 -1" : target[0] + " " + target[1] + " " + target[2])); }
    /** The engine answers with the preset's parameter values; null when it can't be asked. */
    public final synchronized String applyPreset(int track, int effect, int presetType, int presetIndex, String name) {
        return request(SESSION_DATA, "applyPreset " + track + " " + effect + " " + presetType + " " + presetIndex + " " + name) ? message : null;
    }
    /** A parameter of an effect in a track takes a new value: track, effect and parameter index, value. */
    public final void notifyChange(AutomatedParameter parameter, double value) {
        Effect effect = parameter.effect;
        if (effect == null || effect.effectsList == null) return;
        request(SESSION_DATA, "parameter " + Wavelette.trackList.indexOf(effect.effectsList.owner) + " "
            + effect.effectsList.indexOf(effect) + " " + effect.parameters.indexOf(parameter) + " " + value);
    }
    /** The engine answers with the preset it saved: type, index and name; null when it can't be asked. */
    public final synchronized String savePreset(int track, int effect, int domain, String name) {
        return request(SESSION_DATA, "savePreset " + track + " " + effect + " " + domain + " " + name) ? message : null;
    }

    public final void recordWrite(int track, int effect, int parameter, Vector times, Vector values) {
        request(SESSION_DATA, "automationWrite " + track + " " + effect + " " + parameter + points(times, values));
    }

    public final void recordClear(int track, int effect, int parameter, Vector times, Vector values) {
        request(SESSION_DATA, "automationClear " + track + " " + effect + " " + parameter + points(times, values));
    }

    /** The count of points, then each time and value. */
    private static String points(Vector times, Vector values) {
        StringBuffer points = new StringBuffer(" " + times.size());
        for (int i = 0; i < times.size(); i++) points.append(" " + times.get(i) + " " + values.get(i));
        return points.toString();
    }

    // ---------------------------------------------------------------- jobs

    /** Starts a burn of the audio file on the burner, which then hears the job's reports. */
    public final void start(int speed, DiscBurner burner, File audio, int index, boolean forReal, int rate) throws UserError {
        client = burner;
        startJob("burn " + burner.device + " " + speed + " " + index + " " + forReal + " " + rate + " " + connectionProperties.toRemotePath(audio));
    }

    /** Asks for the drives; the thread gets them through setResults. */
    public final void start(BurnerCapabilityThread query, int burnerIndex) throws UserError {
        client = query;
        startJob("burners " + burnerIndex);
    }

    /**
     * Asks the engine, as a job of its own, for the Audio Unit plug-ins it hosts and registers the
     * descriptions, which the answer holds as AudioUnit elements of one document, of those not yet
     * registered; a registered one keeps its saved defaults.
     */
    public final void registerPlugins() throws UserError {
        Callback query = new Callback(connectionProperties, null, 4);
        query.connect(null, null, -1, -1);
        List units;
        synchronized (query) {
            query.startJob("plugins");
            try {
                units = new SAXBuilder(false).build(new StringReader(query.message)).getRootElement().getChildren("AudioUnit");
            } catch (JDOMException e) {
                throw new UserError(35, e, "The audio engine's plug-in list can't be read.");
            } catch (IOException e) {
                throw new UserError(35, e);
            } finally {
                query.complete();
            }
        }
        Vector fresh = new Vector();
        for (int i = 0; i < units.size(); i++) {
            PluginInfo info = new PluginInfo((Element)units.get(i));
            if (!PluginEffect.plugins.containsKey(new ByteArrayKey(info.key))) fresh.addElement(info);
        }
        PluginInfo[] infos = new PluginInfo[fresh.size()];
        fresh.copyInto(infos);
        PluginEffect.registerPlugins(infos);
    }

    public final void prepareStart(BackupFile movie, byte[] audioData, java.util.Properties options,
        int beginFrame, int endFrame, int videoFormat, int videoQuality, File output, String engine,
        int bitrate, boolean dither, int audioFormat, long dataStart, long dataEnd, boolean postRoll) {
        StringBuffer job = new StringBuffer("export " + engine + " " + dataStart + " " + dataEnd + " " + audioFormat + " " + bitrate
            + " " + dither + " " + postRoll + " " + connectionProperties.toRemotePath(output));
        // A movie export's further lines: the movie, frames and video settings, exporter settings and options.
        job.append("\nmovie " + (movie == null ? "" : connectionProperties.toRemotePath(movie)));
        job.append("\nframes " + beginFrame + " " + endFrame + "\nvideo " + videoFormat + " " + videoQuality);
        if (audioData != null) job.append("\naudio " + java.util.Base64.getEncoder().encodeToString(audioData));
        // Each option's key is the 4-byte code of a metadata field, sent as text.
        for (java.util.Enumeration e = options == null ? null : options.keys(); e != null && e.hasMoreElements();) {
            byte[] code = (byte[])e.nextElement();
            job.append("\noption " + new String(code, java.nio.charset.StandardCharsets.ISO_8859_1) + "=" + options.get(code));
        }
        request(JOB_START, job.toString());
    }

    public final void addFile(File file) { request(JOB_FILE, connectionProperties.toRemotePath(file)); }
    public final void begin() { request(JOB_START, "overviews"); }
    public final void complete() {
        request(JOB_COMPLETE, "");
        close();
    }

    public final void cancel() {
        if (isConnected()) {
            request(JOB_CANCEL, "");
            close();
        }
    }

    private void startJob(String data) throws UserError {
        if (!request(JOB_START, data)) throw new UserError(35, "The audio engine did not take the job.");
    }

    // ---------------------------------------------------------------- registration

    /** Asks the server whether this copy is licensed; its answer comes as the message. */
    public final boolean isLicensed() {
        return request(LICENSED, "") && message.equals("licensed");
    }

    public final void showProPage(boolean pro) { request(STORE, "" + pro); }
    public final void deauthorize() { request(DEAUTHORIZE, ""); }

    public final void enterSerialNumber(Window owner) {
        String serial = javax.swing.JOptionPane.showInputDialog(owner, "Serial Number:");
        if (serial == null) return;
        if (request(SERIAL, serial) && message.equals("licensed")) UpdateChecker.setRegistrationState(this, UpdateChecker.REGISTRATION_STATUS_REGISTERED, serial);
        else OptionPane.showIndexedDialog(owner, "The serial number was not accepted.", "Serial Number", 0);
    }

    public final String toString() {
        return "[Audio Engine: state " + state + ", position " + position + "]";
    }

    /**
     * Set-up panel of an Audio Unit plug-in effect; it holds the plug-in's description.
     */
    public static final class AudioUnitInitializationPanel extends InitializationPanel {
        private final PluginInfo info;

        /** The effect made from it gets its own copy of the registered description. */
        public AudioUnitInitializationPanel(TransportSession session, PluginInfo info, int type, int index) throws UserError {
            super(new BorderLayout());
            this.info = new PluginInfo(info.getXMLElement());
            add(new StyledLabel(info.name).setLook(3));
        }

        public final PluginInfo getPluginInfo() { return info; }
    }
}
