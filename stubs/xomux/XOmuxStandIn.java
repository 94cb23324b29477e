package xomux;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for XOmux, the audio engine server of XO Wave (a host program that plays, records,
 * bounces and burns sound). It is not the engine: it produces and records no sound and burns
 * nothing. It writes a 12-letter cookie to the cookie file, listens on the loopback address on the
 * Server_Port setting (DefaultSettings.xml, overridden by settings.3.props beside the cookie file,
 * or -port N), refuses a connection with a wrong cookie, answers the capability probe (100) and
 * shutdown (-1), and answers every request of the engine client with its state record: it keeps the
 * transport state (2 stopped, 4 playing or recording, 6 paused) with the position moving at the
 * sample rate while playing, and runs jobs as progress to completion; an overview job writes the
 * overview file (F.ovrv: per 100 frames one byte a channel, the peak as 0..253 of full scale) of
 * each plain PCM WAV or AIFF file given, and fails on a file it can't read as audio; an export or
 * bounce job writes the file it names, in the format of its extension (WAV, AIFF, else raw 16-bit
 * little-endian as CDDA), holding silence; it reports one burner of its own, on which a burn job
 * runs to its end and writes nothing. It reports two Audio Unit plug-ins of its own, which process
 * nothing: it keeps the parameter values it is sent per effect, answers a preset applied with the
 * preset's values and a preset saved with the new preset, which it then reports with the plug-in.
 * The engine connection reports silence (0) on each meter it was given, in the order given.
 * Each request is written to the log, one line each. Every licence or registration question is
 * answered "not licensed".
 *
 * Usage: XOmux -log F -cookie-file F [-loopback-only] [-port N] [-quit-on-eof]; with -quit-on-eof
 * it ends once its input closes, that is with the program that started it.
 */
public final class XOmuxStandIn {

    private static ServerSocket server;
    private static PrintWriter log;

    /**
     * The descriptions of its Audio Unit plug-ins, as the program reads them; each preset holds the
     * values of the plug-in's parameters in its Values attribute.
     */
    private static final String PLUGINS = "<AudioUnits>"
        + "<AudioUnit Name='XOmux Stand-in Dynamics: Stand-in Gate' Key='6175667867617465584f7364'"
        + " Identifier='584f6d7578207374616e642d696e2067617465' ClassInfo='6e6f207374617465' RenderQuality='2' OfflineQuality='4'>"
        + "<Parameter Name='Threshold' Default='-30' Min='-60' Max='0' DisplayType='1' ShowInStrip=''><Value>dB</Value></Parameter>"
        + "<Parameter Name='Knee' Default='1' Min='0' Max='2' DisplayType='3' ShowInStrip=''><Value>Hard</Value><Value>Medium</Value><Value>Soft</Value></Parameter>"
        + "<Parameter Name='Sidechain' Default='0' Min='0' Max='1' DisplayType='3'/>"
        + "<Meter Name='Gain Reduction' Default='0' Min='0' Max='60'><Value>dB</Value></Meter>"
        + "<Preset Type='0' Index='0' Name='Gentle' Values='-20.0 2.0 0.0'/>"
        + "<Preset Type='0' Index='1' Name='Tight' Values='-45.0 0.0 1.0'/>"
        + "</AudioUnit>"
        + "<AudioUnit Name='XOmux Stand-in Tone: Stand-in Filter' Key='6175667866696c74584f7374'"
        + " Identifier='584f6d7578207374616e642d696e2066696c746572' ClassInfo='6e6f207374617465'>"
        + "<Parameter Name='Cutoff' Default='1000' Min='20' Max='20000' DisplayType='1' ShowInStrip=''><Value>Hz</Value></Parameter>"
        + "<Parameter Name='Bypass' Default='0' Min='0' Max='1' DisplayType='3' ShowInStrip=''/>"
        + "<Preset Type='0' Index='0' Name='Dark' Values='400.0 0.0'/>"
        + "</AudioUnit>"
        + "</AudioUnits>";
    private static Element plugins;

    public static void main(String[] args) throws Exception {
        File cookieFile = null, logFile = null;
        int port = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-quit-on-eof")) {
                Thread watch = new Thread("XOmux input") {
                    public final void run() {
                        try {
                            while (System.in.read() != -1) {}
                        } catch (IOException e) {}
                        System.exit(0);
                    }
                };
                watch.setDaemon(true);
                watch.start();
            }
        }
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-cookie-file")) cookieFile = new File(args[++i]);
            else if (args[i].equals("-log")) logFile = new File(args[++i]);
            else if (args[i].equals("-port")) port = Integer.parseInt(args[++i]);
        }
        if (cookieFile == null) throw new IllegalArgumentException("Usage: XOmux -log F -cookie-file F [-loopback-only] [-port N]");
        if (port < 0) port = Integer.parseInt(readPort(cookieFile.getParentFile()));
        plugins = new SAXBuilder().build(new StringReader(PLUGINS)).getRootElement();
        log = new PrintWriter(logFile == null ? new java.io.OutputStreamWriter(System.out) : new FileWriter(logFile, true), true);

        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        String cookie = "";
        Random random = new Random();
        for (int i = 0; i < 12; i++) cookie += (char)('A' + random.nextInt(26));
        PrintWriter cookieOut = new PrintWriter(new FileWriter(cookieFile));
        cookieOut.println(cookie.substring(0, 3) + "-" + cookie.substring(3, 6) + "-" + cookie.substring(6, 9) + "-" + cookie.substring(9));
        cookieOut.close();
        log.println("XOmux stand-in listening on 127.0.0.1:" + port);

        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                break;
            }
            final String expected = cookie;
            Thread session = new Thread("XOmux connection") {
                public final void run() {
                    try {
                        serve(socket, expected);
                    } catch (IOException e) {
                        // the client went away
                    }
                    try {
                        socket.close();
                    } catch (IOException e) {}
                }
            };
            session.setDaemon(true);
            session.start();
        }
        log.println("XOmux stand-in shut down");
    }

    /** Server_Port of DefaultSettings.xml, unless the user's settings.3.props sets it. */
    private static String readPort(File userDirectory) throws Exception {
        Properties settings = new Properties();
        InputStream defaults = XOmuxStandIn.class.getClassLoader().getResourceAsStream("ralbedor/DefaultSettings.xml");
        for (Iterator s = new SAXBuilder().build(defaults).getRootElement().getChildren("Section").iterator(); s.hasNext();)
            for (Iterator i = ((Element)s.next()).getChildren("Setting").iterator(); i.hasNext();) {
                Element setting = (Element)i.next();
                settings.setProperty(setting.getAttributeValue("key"), setting.getText());
            }
        File user = new File(userDirectory, "settings.3.props");
        if (user.exists()) {
            InputStream in = new FileInputStream(user);
            settings.load(in);
            in.close();
        }
        return settings.getProperty("Server_Port");
    }

    private static void serve(Socket socket, String cookie) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        byte[] given = new byte[12];
        in.readFully(given);
        if (!new String(given, "ISO-8859-1").equals(cookie)) {
            log.println("Refused a connection with a wrong cookie");
            return;
        }
        int command = in.readInt();
        int argument = in.readInt();
        if (command == -1) {
            log.println("Shutdown requested");
            server.close();
        } else if (command == 100) {
            // no SoX, cdrecord, BurnCD or Mac burning here
            for (int i = 0; i < 4; i++) out.writeInt(0);
            out.flush();
        } else if (command == 1) {
            out.writeInt(1);
            out.flush();
            new Connection(argument).run(in, out);
        }
    }

    private static int read(byte[] b, int at, int size, boolean little) {
        int value = 0;
        for (int i = 0; i < size; i++) value |= (b[at + (little ? i : size - 1 - i)] & 0xff) << (8 * i);
        return value;
    }

    /** Writes the overview of a PCM WAV or AIFF file; false for other files, which get none. */
    private static boolean writeOverview(File file) {
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            byte[] b = new byte[18];
            in.readFully(b, 0, 12);
            boolean wav = new String(b, 0, 4, "ISO-8859-1").equals("RIFF"), little = wav;
            int channels = 0, bits = 0;
            long data = -1, length = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(b, 0, 8);
                String id = new String(b, 0, 4, "ISO-8859-1");
                long size = read(b, 4, 4, wav) & 0xffffffffL, next = in.getFilePointer() + size + (size & 1);
                in.readFully(b, 0, (int)Math.min(18, size));
                if (id.equals("fmt ")) { channels = read(b, 2, 2, true); bits = read(b, 14, 2, true); }
                else if (id.equals("COMM")) { channels = read(b, 0, 2, false); bits = read(b, 6, 2, false); }
                else if (id.equals("data")) { data = next - size - (size & 1); length = size; }
                else if (id.equals("SSND")) { data = next - size - (size & 1) + 8 + read(b, 0, 4, false); length = size - 8; }
                in.seek(next);
            }
            int frameSize = channels * bits / 8;
            if (data < 0 || frameSize == 0 || bits % 8 != 0) {
                in.close();
                return false;
            }
            java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file.getPath() + ".ovrv"));
            byte[] block = new byte[100 * frameSize];
            in.seek(data);
            for (long done = 0; done < length / frameSize; done += 100) {
                int frames = (int)Math.min(100, length / frameSize - done);
                in.readFully(block, 0, frames * frameSize);
                for (int c = 0; c < channels; c++) {
                    long peak = 0;
                    for (int f = 0; f < frames; f++) {
                        long v = read(block, f * frameSize + c * bits / 8, bits / 8, little);
                        v = bits == 8 && wav ? v - 128 : (v << (64 - bits)) >> (64 - bits);
                        peak = Math.max(peak, Math.abs(v));
                    }
                    out.write((int)Math.min(253, peak * 253 / (1L << (bits - 1))));
                }
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            log.println("No overview for " + file + ": " + e);
            return false;
        }
    }

    /**
     * The export of "export engine start end channels bits dither postRoll file": end - start frames
     * of silence, as WAV or AIFF by the file's extension, else raw little-endian samples (CDDA).
     */
    private static void writeSilence(String[] job, long rate) throws IOException {
        long frames = Math.max(0, Long.parseLong(job[3]) - Long.parseLong(job[2]));
        int channels = Integer.parseInt(job[4]), bits = Integer.parseInt(job[5]);
        if (channels <= 0) channels = 2;
        if (bits <= 0) bits = 16;
        int frameBytes = channels * ((bits + 7) / 8);
        long size = frames * frameBytes;
        String name = job[8].toLowerCase();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(bytes);
        if (name.endsWith(".wav")) {
            header.writeBytes("RIFF");
            header.writeInt(Integer.reverseBytes((int)(36 + size)));
            header.writeBytes("WAVEfmt ");
            header.writeInt(Integer.reverseBytes(16));
            header.writeShort(Short.reverseBytes((short)1));
            header.writeShort(Short.reverseBytes((short)channels));
            header.writeInt(Integer.reverseBytes((int)rate));
            header.writeInt(Integer.reverseBytes((int)rate * frameBytes));
            header.writeShort(Short.reverseBytes((short)frameBytes));
            header.writeShort(Short.reverseBytes((short)bits));
            header.writeBytes("data");
            header.writeInt(Integer.reverseBytes((int)size));
        } else if (name.endsWith(".aif") || name.endsWith(".aiff")) {
            header.writeBytes("FORM");
            header.writeInt((int)(46 + size));
            header.writeBytes("AIFFCOMM");
            header.writeInt(18);
            header.writeShort(channels);
            header.writeInt((int)frames);
            header.writeShort(bits);
            // the sample rate as an 80-bit extended number
            int exponent = 63 - Long.numberOfLeadingZeros(rate);
            header.writeShort(16383 + exponent);
            header.writeLong(rate << (63 - exponent));
            header.writeBytes("SSND");
            header.writeInt((int)(8 + size));
            header.writeLong(0L);
        }
        RandomAccessFile out = new RandomAccessFile(new File(job[8]), "rw");
        out.setLength(0);
        out.write(bytes.toByteArray());
        out.setLength(bytes.size() + size);
        out.close();
    }

    /** One engine connection (type 0) or job (other types) and its state. */
    private static final class Connection {
        private final boolean job;
        private int state;
        private long from, to, base, rate = 44100;
        /** The range the client asked for, without its pre- and post-roll; it is what the answers show. */
        private long boundsStart, boundsEnd;
        private long startedAt;
        private String message = "", kind = "";
        private final Vector files = new Vector();
        /** The meters the engine connection added; it reports a level for each. */
        private int meters;
        /** Per track, its effects: each a Vector of its plug-in's key ("" for none), then its parameter values. */
        private final Vector tracks = new Vector();

        Connection(int type) {
            job = type != 0;
            state = job ? 1 : 2;
        }

        private boolean moving() {
            return state == 4 || state == 5;
        }

        /** Playback position, or a job's progress: it runs from `from` to `to` in one second. */
        private long position() {
            long elapsed = System.currentTimeMillis() - startedAt;
            if (job) {
                if (state != 4) return state == 10 ? to : from;
                if (elapsed >= 1000) {
                    state = 10;
                    return to;
                }
                return from + (to - from) * elapsed / 1000;
            }
            if (!moving()) return base;
            long position = base + elapsed * rate / 1000;
            if (position >= to && to > from) {
                state = 2;
                base = to;
                return to;
            }
            return position;
        }

        private void freeze(int newState) {
            base = position();
            state = newState;
        }

        private Vector effects(int track) {
            if (tracks.size() <= track) tracks.setSize(track + 1);
            if (tracks.get(track) == null) tracks.set(track, new Vector());
            return (Vector)tracks.get(track);
        }

        /** The description of the plug-in of the effect of a track, or null for another effect. */
        private Element plugin(String track, String index) {
            Vector effects = effects(Integer.parseInt(track));
            int i = Integer.parseInt(index);
            String key = i < effects.size() ? (String)((Vector)effects.get(i)).get(0) : "";
            for (Iterator u = plugins.getChildren("AudioUnit").iterator(); u.hasNext();) {
                Element unit = (Element)u.next();
                if (unit.getAttributeValue("Key").equals(key)) return unit;
            }
            return null;
        }

        /**
         * Keeps the effects added, removed and moved with their tracks, and the values they are sent;
         * answers "applyPreset" with the preset's values, which the effect takes, and "savePreset" with
         * the preset saved from the effect's values: its type, index and name.
         */
        private String sessionData(String text) {
            String[] lines = text.split("\n"), w = lines[0].split(" ");
            if (w[0].equals("addEffect")) {
                Vector effect = new Vector();
                effect.add(lines.length > 1 ? lines[1].split(" ")[1] : "");
                for (int i = 5; i < w.length; i++) effect.add(w[i]);
                Vector effects = effects(Integer.parseInt(w[1]));
                int index = Integer.parseInt(w[2]);
                effects.add(index < 0 || index > effects.size() ? effects.size() : index, effect);
            } else if (w[0].equals("removeEffect")) {
                Vector effects = effects(Integer.parseInt(w[1]));
                if (Integer.parseInt(w[2]) < effects.size()) effects.remove(Integer.parseInt(w[2]));
            } else if (w[0].equals("moveTrack")) {
                effects(Math.max(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
                tracks.add(Integer.parseInt(w[2]), tracks.remove(Integer.parseInt(w[1])));
            } else if (w[0].equals("parameter")) {
                Vector effects = effects(Integer.parseInt(w[1]));
                int index = Integer.parseInt(w[2]), parameter = Integer.parseInt(w[3]) + 1;
                if (index < effects.size() && parameter < ((Vector)effects.get(index)).size()) ((Vector)effects.get(index)).set(parameter, w[4]);
            } else if (w[0].equals("applyPreset") || w[0].equals("savePreset")) {
                Element unit = plugin(w[1], w[2]);
                if (unit == null) return "";
                Vector effect = (Vector)effects(Integer.parseInt(w[1])).get(Integer.parseInt(w[2]));
                synchronized (plugins) {
                    int count = 0;
                    for (Iterator p = unit.getChildren("Preset").iterator(); p.hasNext();) {
                        Element preset = (Element)p.next();
                        if (!preset.getAttributeValue("Type").equals(w[3])) continue;
                        if (w[0].equals("applyPreset") && preset.getAttributeValue("Index").equals(w[4])) {
                            String values = preset.getAttributeValue("Values");
                            effect.setSize(1);
                            effect.addAll(java.util.Arrays.asList(values.split(" ")));
                            return values;
                        }
                        count++;
                    }
                    if (w[0].equals("applyPreset")) return "";
                    String name = lines[0].split(" ", 5)[4];
                    String values = String.join(" ", effect.subList(1, effect.size()));
                    unit.addContent(new Element("Preset").setAttribute("Type", w[3]).setAttribute("Index", "" + count)
                        .setAttribute("Name", name).setAttribute("Values", values));
                    return w[3] + " " + count + " " + name;
                }
            }
            return "";
        }

        void run(DataInputStream in, DataOutputStream out) throws IOException {
            while (true) {
                int command = in.readInt();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                String text = new String(bytes, "UTF-8");
                log.println(command + " " + text.replace("\n", " | "));
                String[] data = text.split("\n")[0].split(" ", 9);
                message = "";
                // a job has no transport: reset, play, stop, pause and locate only answer
                if (job && command >= 12 && command <= 23) command = 10;
                switch (command) {
                    case 11: // connect: sample rate, start, end
                        if (Long.parseLong(data[0]) > 0) rate = Long.parseLong(data[0]);
                        from = Long.parseLong(data[1]);
                        to = Long.parseLong(data[2]);
                        if (job && to <= from) {
                            from = 0;
                            to = 100;
                        }
                        base = boundsStart = from;
                        boundsEnd = to;
                        if (!job) message = "Stereo\t2\t2";
                        break;
                    case 12: // reset
                        freeze(2);
                        base = from;
                        tracks.clear();
                        break;
                    case 20: // play, or record with "1"; the transport panel knows both as 4
                        if (!moving()) {
                            startedAt = System.currentTimeMillis();
                            state = 4;
                        }
                        break;
                    case 21: // stop
                        freeze(2);
                        break;
                    case 22: // pause, or go on from a pause
                        if (moving()) freeze(6);
                        else if (state == 6) {
                            startedAt = System.currentTimeMillis();
                            state = 4;
                        }
                        break;
                    case 23: // locate: start, end (both with the rolls), to session end, start, end
                        from = Long.parseLong(data[0]);
                        to = Long.parseLong(data[1]);
                        boundsStart = data.length > 4 ? Long.parseLong(data[3]) : from;
                        boundsEnd = data.length > 4 ? Long.parseLong(data[4]) : to;
                        base = from;
                        startedAt = System.currentTimeMillis();
                        break;
                    case 60: // a job starts: overviews, export, burners or plug-ins (answered at once) or burn
                        kind = data[0];
                        state = kind.equals("burners") || kind.equals("plugins") ? 10 : 4;
                        for (int i = 0; i < files.size(); i++)
                            if (!writeOverview(new File((String)files.get(i)))) state = 0;
                        try {
                            if (kind.equals("export")) writeSilence(data, rate);
                        } catch (IOException e) {
                            log.println("Export failed: " + e);
                            state = 0;
                        }
                        startedAt = System.currentTimeMillis();
                        break;
                    case 62: // a file for the job
                        files.add(text);
                        break;
                    case 61: // cancel
                        state = 0;
                        break;
                    case 70: case 71: case 72: case 73: // licence, store, serial number, deauthorize
                        message = "not licensed";
                        break;
                    case 10: // status: the engine connection's meters, each silent
                        for (int i = 0; !job && i < meters; i++) message += (i == 0 ? "0" : " 0");
                        break;
                    case 30: // session data: a meter added, or as sessionData answers
                        if (data[0].equals("addMeter")) meters++;
                        message = sessionData(text);
                        break;
                    default: // suspend, resume, flush, arming, job files
                        break;
                }
                long position = position();
                // a job's report: the burners or plug-ins found, or how far a burn is
                if (kind.equals("burners")) message = "XOmux stand-in burner (burns nothing)\tstand-in\t1\t1\t8";
                else if (kind.equals("plugins")) synchronized (plugins) { message = new XMLOutputter().outputString(plugins); }
                else if (kind.equals("burn")) message = state == 10 ? "Burn finished." : state == 4 ? "Burning: " + (position - from) * 100 / Math.max(1, to - from) + "%" : message;
                out.writeInt(state);
                out.writeLong(position);
                out.writeLong(boundsStart);
                out.writeLong(boundsEnd);
                out.writeInt(0);
                byte[] answer = message.getBytes("UTF-8");
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            }
        }
    }
}
