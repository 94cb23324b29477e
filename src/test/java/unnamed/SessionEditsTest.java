/*
 * Exercises the program's edit classes on a single track, checking each event's start, end and
 * file offset after the edit is done, undone and redone through the shared undo history. Each test
 * gets a fresh session from TestSession and a 10000-sample WAV written into a temporary folder,
 * with one instance of file samples 2000..5000 placed at 1000. Most tests hand an edit, a done
 * check and an undone check to postUndoRedo. Other tests drive Swing windows by polling
 * Window.getWindows, read WAV and AIFF headers from files built byte by byte, and check CD pre-gap
 * dragging and mastering automation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralbedor.Wavelette;

/**
 * Region edits on a track, each posted to the undo history, then undone and redone there. The
 * track holds one instance at 1000..4000 of samples 2000..5000 of a file the test writes.
 */
public class SessionEditsTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private AudioFile file;
    private Track2 track;

    @Before public void openTrack() throws Exception {
        TestSession.open();
        // writeWav stores the value i in sample i, so later reads can tell which file sample came
        // back.
        file = AudioFile.open(writeWav(dir.newFile("take.wav"), 10000), new MonitoredHashtable());
        file.readHeader();
        track = new Track2("Vox", Track2.ZERO_VALUE);
        // A region of file samples 2000..5000 placed at 1000 runs 1000..4000 on the timeline,
        // which is the state that original checks.
        track.addRegion(file.createRegion(2000, 5000, (AudioRegion) null), 1000, false, false, false);
    }

    @After public void closeTrack() {
        // Disposes the history and clears the shared statics, so no edits are left for the next
        // test.
        TestSession.close();
    }

    /** Posts the edit; then checks done, undone and redone states through the history's actions. */
    private void postUndoRedo(MovieEdit edit, Runnable done, Runnable undone) {
        // Edits here act when they are constructed, and the fade tests rely on that, so addEdit
        // only records the edit; the first done check sees its effect before any undo.
        Wavelette.history.addEdit(edit);
        done.run();
        Wavelette.history.undoAction.actionPerformed(null);
        undone.run();
        Wavelette.history.redoAction.actionPerformed(null);
        done.run();
    }

    private void assertEvent(long start, long end, long fileStart) {
        // Looks up the event by its start, so a missing event fails with a NullPointerException at
        // getEnd.
        RegionInstance e = (RegionInstance) track.getEventAt(start);
        assertEquals(end, e.getEnd());
        assertEquals(fileStart, e.region.start);
    }

    /**
     * The untouched state is one instance 1000..4000 reading from file sample 2000, with nothing
     * after it.
     */
    private final Runnable original = new Runnable() { public void run() {
        assertEvent(1000, 4000, 2000);
        assertNull(track.getEventAfter(1000));
    }};

    @Test public void separatingSplitsTheRegionAtThePosition() throws Exception {
        // Splitting at 2500, which is 1500 samples into the instance, gives 1000..2500 from file
        // 2000 and 2500..4000 from file 2000 + 1500 = 3500.
        postUndoRedo(new SeparateRegionEdit(new Selection(2500, 2500, track), false), new Runnable() { public void run() {
            assertEvent(1000, 2500, 2000);
            assertEvent(2500, 4000, 3500);
        }}, original);
    }

    @Test public void trimmingTheStartMovesInstanceAndFileOffset() {
        // Moving the start in by 500 gives 1500..4000 from file 2500, and no event starts at 1000
        // any more.
        postUndoRedo(new TrimRegionEdit(null, 500, 0, track.getEventAt(1000), track, -1, false, false, false), new Runnable() { public void run() {
            assertEvent(1500, 4000, 2500);
            assertNull(track.getEventAt(1000));
        }}, original);
    }

    @Test public void clearingWithinARegionLeavesBothEnds() {
        // Clearing 2000..3000 keeps 1000..2000 from file 2000 and 3000..4000 from file 2000 + 2000
        // = 4000, with nothing after the second piece.
        postUndoRedo(new ClearEditEdit(new Selection(2000, 3000, track), null, -2, true), new Runnable() { public void run() {
            assertEvent(1000, 2000, 2000);
            assertEvent(3000, 4000, 4000);
            assertNull(track.getEventAfter(3000));
        }}, original);
    }

    @Test public void pastingOverwritesTheSpanItCovers() {
        Track2 buffer = new Track2("Buffer", Track2.ZERO_VALUE);
        buffer.addRegion(file.createRegion(0, 1000, (AudioRegion) null), 0, false, false, false);
        // The buffer holds file samples 0..1000 at 0. Pasting that span at 3500 cuts the instance
        // back to 1000..3500 and places 3500..4500 from file 0, past the old end at 4000.
        postUndoRedo(new CopyPlaylistDataEdit(buffer, -1, track, -1, 0, 1000, 3500), new Runnable() { public void run() {
            assertEvent(1000, 3500, 2000);
            assertEvent(3500, 4500, 0);
        }}, original);
    }

    @Test public void rippleInsertSplitsAndMovesTheRest() {
        // Inserting 500 at 2000 splits the instance there. 1000..2000 stays, and the rest, reading
        // from file 3000, moves from 2000..4000 to 2500..4500.
        postUndoRedo(new RippleEdit(null, true, track, 0, 2000, 500, false, false), new Runnable() { public void run() {
            assertEvent(1000, 2000, 2000);
            assertEvent(2500, 4500, 3000);
            assertNull(track.getEventAfter(2500));
        }}, original);
    }

    @Test public void aCrossFadeTrimsBothRegionsAroundItAndIsUndone() {
        // The second instance, file 6000..8000 placed at 4000, runs 4000..6000 and meets the first
        // at 4000.
        track.addRegion(file.createRegion(6000, 8000, (AudioRegion) null), 4000, false, false, false);
        final RegionInstance first = (RegionInstance) track.getEventAt(1000);
        // A fade over 3500..4500, centred on the join, cuts the first instance back to 3500 and
        // puts a fade event at 3500..4500. It also starts the second instance at 4500, which is
        // 500 samples in, so it reads from file 6500.
        postUndoRedo(new CrossFadeEdit(first, (RegionInstance) track.getEventAt(4000), 3500, 4500, track, -1, 1, 1, false, false),
                     new Runnable() { public void run() {
            assertEvent(1000, 3500, 2000);
            // Type 3 is what a fade across the join of two instances gets, against the 1 and 2
            // asserted in the next test.
            assertEquals(3, ((Fade) track.getEventAt(3500)).fadeType);
            assertEquals(4500, track.getEventAt(3500).getEnd());
            assertEvent(4500, 6000, 6500);
        }}, new Runnable() { public void run() {
            assertEvent(1000, 4000, 2000);
            assertEvent(4000, 6000, 6000);
            // Undone, no event starts at 3500, where the fade began.
            assertNull(track.getEventAt(3500));
        }});
    }

    @Test public void aFadeIsInOrOutByTheEdgeItCoversAndNeverInside() {
        RegionInstance region = (RegionInstance) track.getEventAt(1000);
        // 800..1500 covers the instance's start at 1000; afterwards the instance is found at 1500,
        // where that fade ends.
        new CrossFadeEdit(region, 800, 1500, track, -1, 1, 1, false, false);
        assertEquals(1, ((Fade) track.getEventAt(800)).fadeType);
        region = (RegionInstance) track.getEventAt(1500);
        // 3500..4200 covers the instance's end at 4000.
        new CrossFadeEdit(region, 3500, 4200, track, -1, 1, 1, false, false);
        assertEquals(2, ((Fade) track.getEventAt(3500)).fadeType);
        try {
            // 2000..3000 lies wholly inside 1500..4000 and covers neither edge, so the constructor
            // throws.
            new CrossFadeEdit((RegionInstance) track.getEventAt(1500), 2000, 3000, track, -1, 1, 1, false, false);
            fail("a fade inside a region was made");
        } catch (RuntimeException expected) {
        }
    }

    /** A cross fade past the end of the outgoing region's file still mixes in the incoming region there. */
    @Test public void aCrossFadePastTheOutgoingFilesEndRendersTheIncomingRegion() throws Exception {
        // This instance runs 4000..7000 from file samples 7000..10000, the whole rest of the file.
        track.addRegion(file.createRegion(7000, 10000, (AudioRegion) null), 4000, false, false, false);
        track.addRegion(file.createRegion(0, 2000, (AudioRegion) null), 7000, false, false, false);
        // The fade over 6500..7500 needs the outgoing instance up to 7500, which would be past
        // file sample 10000.
        new CrossFadeEdit((RegionInstance) track.getEventAt(4000), (RegionInstance) track.getEventAt(7000), 6500, 7500, track, -1, 2, 2, false, false);
        Fade fade = (Fade) track.getEventAt(6500);
        float[][] data = new float[1][1000];
        // Every slot starts as NaN, so any sample that rendering skips is caught below.
        java.util.Arrays.fill(data[0], Float.NaN);
        fade.renderSamples(data, 0, 6500, 1000, track.getPreviousEvent(fade), track.getNextEvent(fade));
        // the outgoing file ends at 7000, index 500; the incoming region plays from there
        for (int i = 0; i < 1000; i++)
            if (Float.isNaN(data[0][i])) fail("sample " + i + " of the fade was not rendered");
    }

    /** The Edit menu's Create Fade on a selection inside a region tells the user so and makes no edit. */
    @Test(timeout = 30000) public void createFadeInsideARegionIsRefused() throws Exception {
        // A minimal window over the session; its overrides do nothing because the test needs only
        // its actions and menu bar.
        BaseWindow window = new BaseWindow("Edit", Wavelette.session) {
            public void disposeWindow() {}
            public java.util.WeakHashMap getMiniStates() { return null; }
            public void setMiniStates(java.util.WeakHashMap states) {}
        };
        MenuFactory edit = new MenuFactory();
        window.setJMenuBar(new javax.swing.JMenuBar());
        window.getJMenuBar().add(edit);
        // The selection 2000..3000 lies inside the instance 1000..4000, away from both of its
        // edges.
        window.actions.selection = new Selection(2000, 3000, track);
        for (Component item : edit.getMenuComponents())
            if (item instanceof javax.swing.JMenuItem && "Create Fade".equals(((javax.swing.JMenuItem) item).getText()))
                ((javax.swing.JMenuItem) item).doClick(0);
        boolean told = false;
        // Polls every 100 ms for the refusal dialog and closes it; the test's timeout ends the
        // wait if the dialog never shows.
        while (!told) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && "Cannot Create Fade".equals(((Dialog) w).getTitle())) {
                    told = true;
                    w.dispose();
                }
        }
        // Nothing reached the track or the history: the instance is unchanged and undo stays
        // disabled.
        original.run();
        assertEquals(false, Wavelette.history.undoAction.isEnabled());
        window.dispose();
    }

    @Test public void theFadeEditorShowsUndoneCurvesAndRemovesTheFade() throws Exception {
        Wavelette.settings = new ColorConfig(Wavelette.class.getResource("DefaultSettings.xml"), dir.newFile("user.props").getPath());
        // Makes a fade over 3500..4000, the instance's end edge, without posting it; only the
        // curve change and the removal below go to the history.
        new CrossFadeEdit((RegionInstance) track.getEventAt(1000), 3500, 4000, track, -1, 1, 1, false, false);
        Fade fade = (Fade) track.getEventAt(3500);
        Wavelette.trackList = new TrackList(null);
        Wavelette.trackList.add(track);
        // The track is put in a list of its own and its session is set to that list, which links
        // the two both ways for the editor.
        track.session = Wavelette.trackList;
        FadeEditor editor = new FadeEditor(null, new TransportSession(new TimeMap(false)), null, null);
        editor.setFade(fade);
        // Buttons are found through the nested panels by their action command; this one sets the
        // fade-out curve to 2.
        button(editor, "2:2").doClick(0);
        assertEquals(2, fade.fadeOutCurve.asInt(0));
        FadeIconButton linear = button(editor, "2:2");
        assertEquals(linear.selectedIcon, linear.getIcon());
        Wavelette.history.undoAction.actionPerformed(null);
        assertEquals(1, fade.fadeOutCurve.asInt(0));
        // After undo the curve is back at 1, and this checks that the button has gone back to its
        // normal icon along with the history.
        assertEquals(linear.normalIcon, linear.getIcon());

        // Remove takes the fade out: the instance is back at 1000..4000 from file 2000 and its
        // lockedNext flag is false. Undo then brings the fade back.
        editor.actionPerformed(new java.awt.event.ActionEvent(editor, 0, "Remove"));
        assertEvent(1000, 4000, 2000);
        assertEquals(false, ((RegionInstance) track.getEventAt(1000)).lockedNext);
        Wavelette.history.undoAction.actionPerformed(null);
        assertEquals(true, track.getEventAt(3500) instanceof Fade);
        Wavelette.settings = null;
        Wavelette.trackList = null;
    }

    @Test public void choosingAnUndoManagerEntryUndoesOrRedoesToIt() throws Exception {
        Wavelette.history.addEdit(new SeparateRegionEdit(new Selection(2000, 2000, track), false));
        // Two splits are posted in order, first at 2000 and then at 3000.
        Wavelette.history.addEdit(new SeparateRegionEdit(new Selection(3000, 3000, track), false));
        // The history's entry list sits in a scroll pane, the first component of its content pane.
        JList list = (JList) ((JScrollPane) Wavelette.history.getContentPane().getComponent(0)).getViewport().getView();
        // Selecting entry 0 leaves only the first split done, so 2000..4000 from file 3000 is one
        // piece again.
        list.setSelectedIndex(0);
        assertEvent(2000, 4000, 3000);
        // One more undo steps back past entry 0 to the state before both edits.
        Wavelette.history.undoAction.actionPerformed(null);
        original.run();
        // Selecting entry 1 redoes both splits: 2000..3000 from file 3000 and 3000..4000 from file
        // 4000.
        list.setSelectedIndex(1);
        assertEvent(2000, 3000, 3000);
        assertEvent(3000, 4000, 4000);
    }

    /** Opened from the task dialog, the load hides that dialog while the unclaimed-files prompt is up. */
    @Test public void theUnclaimedFilesPromptStaysWhenItsParentIsHidden() throws Exception {
        // An overview file in AudioFiles that no file claims, because the audio table set below is
        // empty.
        new File(dir.newFolder("AudioFiles"), "gone.wav.ovrv").createNewFile();
        String userDir = System.getProperty("user.dir");
        // Points the working directory at the temporary folder, where AudioFiles was made; it is
        // restored at the end.
        System.setProperty("user.dir", dir.getRoot().getPath());
        final Field open = Wavelette.class.getDeclaredField("sessionOpen");
        final Method check = Wavelette.class.getDeclaredMethod("checkForUnclaimedFiles", Component.class);
        open.setAccessible(true);
        check.setAccessible(true);
        // The flag and the method are private, so reflection marks the session open and calls the
        // check directly.
        open.set(null, true);
        Wavelette.audioFileTable = new MonitoredHashtable();
        final JDialog parent = new JDialog();
        final boolean[] shown = new boolean[1], done = new boolean[1];
        // Runs on the event thread every 200 ms, closing the prompt once it is seen and recording
        // that it showed.
        Timer look = new Timer(200, new ActionListener() { public void actionPerformed(ActionEvent e) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && "Orphaned Overview Data".equals(((Dialog) w).getTitle())) {
                    shown[0] = true;
                    w.dispose();
                }
        }});
        look.start();
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            try { check.invoke(null, parent); } catch (Exception e) { throw new RuntimeException(e); }
            done[0] = true;
        }});
        // The hide is queued behind the check on the event thread. It can run only while the check
        // pumps events with its prompt up, or after the check returns.
        SwingUtilities.invokeLater(new Runnable() { public void run() { parent.hide(); }});
        // Waits up to 100 × 100 ms, ten seconds, for the check to return.
        for (int i = 0; i < 100 && !done[0]; i++)
            Thread.sleep(100);
        look.stop();
        // Shared state is restored before the assertion, so a failure still leaves the flag, the
        // table and the working directory as they were.
        open.set(null, false);
        Wavelette.audioFileTable = null;
        System.setProperty("user.dir", userDir);
        assertEquals(true, shown[0]);
    }

    /** Rename Track answered with Cancel keeps the track's name, whatever was typed. */
    @Test(timeout = 30000) public void cancellingRenameTrackKeepsTheName() throws Exception {
        // TestSession's track, named Voice.
        Track2 voice = Wavelette.trackList.trackAt(0);
        // Every 200 ms, once the Rename Track dialog shows, types a new name and presses Cancel.
        Timer answer = new Timer(200, new ActionListener() { public void actionPerformed(ActionEvent e) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && "Rename Track".equals(((Dialog) w).getTitle())) {
                    ((javax.swing.JTextField) find(w, javax.swing.JTextField.class, null)).setText("Lead");
                    // A press and release through the model, as doClick would, without painting at once.
                    javax.swing.ButtonModel cancel = ((ColorButton) find(w, ColorButton.class, "Cancel")).getModel();
                    // The button model fires its action on release only when the button was both
                    // armed and pressed, so arming comes first.
                    cancel.setArmed(true);
                    cancel.setPressed(true);
                    cancel.setPressed(false);
                }
        }});
        answer.start();
        TrackDragHandler.renameTrack(null, voice);
        answer.stop();
        // Neither the name nor the history changed.
        assertEquals("Voice", voice.name);
        assertEquals(false, Wavelette.history.undoAction.isEnabled());
    }

    /** The first component of the type inside c; for a button, the one with that text. */
    private static Component find(java.awt.Container c, Class type, String text) {
        for (Component k : c.getComponents()) {
            // With text given, a matching component is cast to AbstractButton, so text may be
            // passed only when searching for buttons.
            if (type.isInstance(k) && (text == null || text.equals(((javax.swing.AbstractButton) k).getText()))) return k;
            // Depth first; when a nested container holds a match, it is searched a second time to
            // return that match.
            if (k instanceof java.awt.Container && find((java.awt.Container) k, type, text) != null) return find((java.awt.Container) k, type, text);
        }
        // null when nothing in c matches.
        return null;
    }

    private static FadeIconButton button(java.awt.Container c, String command) {
        for (java.awt.Component k : c.getComponents()) {
            // The same search as find, keyed by action command.
            if (k instanceof FadeIconButton && ((FadeIconButton) k).getActionCommand().equals(command)) return (FadeIconButton) k;
            if (k instanceof java.awt.Container && button((java.awt.Container) k, command) != null) return button((java.awt.Container) k, command);
        }
        return null;
    }

    /**
     * The CD editor shows once the session has a CD track besides the first; a drag of that
     * track's pre-gap edge posts the change, snapped to CD frames, which undo and redo give back.
     */
    @Test public void draggingAPreGapEdgeChangesItSnappedAndUndoGivesItBack() {
        // 588 samples make one CD frame at 44.1 kHz, so the session ends at frame 2000, sample
        // 1176000.
        Wavelette.session.end = 588 * 2000;
        LocationManager locations = new LocationManager(Wavelette.session);
        CDEditor editor = new CDEditor(locations);
        // The editor stays hidden with only the first CD track, and shows once a second track
        // starts at frame 1000 with a pre-gap of 88200 samples.
        assertEquals(false, editor.isVisible());
        locations.cdTracks.addTrack(588 * 1000, 88200, null, null);
        assertEquals(true, editor.isVisible());

        // 600 pixels show the session: the track starts at 300, its pre-gap's edge is at 255
        editor.canvas.setSize(600, 40);
        // The press lands at 256, one pixel past the pre-gap edge at 255, and the release at 200
        // drags that edge left.
        editor.canvas.dispatchEvent(new java.awt.event.MouseEvent(editor.canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 256, 20, 1, false));
        editor.canvas.dispatchEvent(new java.awt.event.MouseEvent(editor.canvas, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 200, 20, 1, false));
        // 200 pixels are 392000 samples: a pre-gap of 196000, snapped down to 333 frames of 588
        CdTrack track = locations.cdTracks.getTrack(1);
        assertEquals(195804, track.duration);
        Wavelette.history.undoAction.actionPerformed(null);
        assertEquals(88200, track.duration);
        Wavelette.history.redoAction.actionPerformed(null);
        assertEquals(195804, track.duration);
    }

    /** The CD mastering builder puts Volume/Pan first on its track and steps its volume up to each event's level. */
    @Test public void cdMasteringLevelsGoOnAVolumePanPutFirst() throws Exception {
        Track2 voice = Wavelette.trackList.trackAt(0);
        // The instance placed at 1000 runs 1000..4000 on the voice track.
        voice.addRegion(file.createRegion(2000, 5000, (AudioRegion) null), 1000, false, false, false);
        AutomationBuilder builder = new AutomationBuilder(new ActionRegistry(null), null, "CD", "", "", 0, 11000);
        builder.track = voice;
        builder.levels = new double[] {6.0};
        // One level, 6.0, for the track's one event; the steps run with the track and levels set
        // by hand.
        builder.step(1);
        builder.step(3);
        assertEquals("ralbedor.plugins.VolumePan", voice.getEffect(0).getGUIName());
        // Points at 1000 and 3999 hold 6.0 over the event's first and last samples, with 0.0 held
        // at 999 and from 4000. So the volume steps at the event's edges instead of ramping across
        // them.
        assertEquals("MonitoredTree: {0=0.0, 999=0.0, 1000=6.0, 3999=6.0, 4000=0.0}",
                     voice.getEffect(0).getParameter(0).automation.toString());
    }

    @Test public void readsTheHeaderOfAWavAndAnAiff() throws Exception {
        assertEquals(1, file.channels);
        assertEquals(10000, file.numSamples);
        assertEquals(44100.0, file.sampleRate, 0);
        float[][] samples = new float[1][1];
        file.readSamples(samples, 3, 0, 1);
        // Sample 3 holds the value 3 and is read back scaled by 32767.
        assertEquals(3 / 32767f, samples[0][0], 1e-6);

        // 600 silent stereo frames.
        AudioFile aiff = AudioFile.open(writeAiff(dir.newFile("take.aiff"), 600), new MonitoredHashtable());
        aiff.readHeader();
        assertEquals(2, aiff.channels);
        assertEquals(600, aiff.numSamples);
        assertEquals(44100.0, aiff.sampleRate, 0);
    }

    /**
     * A WAV read skips an odd-sized chunk before the data with its pad byte, and one without a data
     * chunk is refused.
     */
    @Test(timeout = 30000) public void readsAWavPastAnOddSizedChunkAndRefusesOneWithoutData() throws Exception {
        byte[] plain = java.nio.file.Files.readAllBytes(writeWav(dir.newFile("plain.wav"), 600).toPath());
        // the fmt chunk ends at byte 38; a LIST chunk of 19 bytes and its pad byte follow it
        DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.newFile("tagged.wav")));
        out.writeBytes("RIFF");
        // The RIFF size grows by the 28 inserted bytes: the 8-byte LIST header, its 19 bytes and a
        // pad byte. Bytes 8..38 of the plain file are WAVE and the fmt chunk.
        out.writeInt(Integer.reverseBytes(plain.length - 8 + 28));
        out.write(plain, 8, 30);
        out.writeBytes("LIST");
        out.writeInt(Integer.reverseBytes(19));
        out.writeBytes("INFOINAM");
        out.writeInt(Integer.reverseBytes(7));
        // INFO, INAM, a 4-byte length and the 7 bytes of Take 1 with its zero make the 19; the
        // eighth byte written here is the pad.
        out.writeBytes("Take 1\0\0");
        // The data chunk and the samples follow unchanged.
        out.write(plain, 38, plain.length - 38);
        out.close();
        AudioFile tagged = AudioFile.open(new File(dir.getRoot(), "tagged.wav"), new MonitoredHashtable());
        tagged.readHeader();
        assertEquals(1, tagged.channels);
        assertEquals(600, tagged.numSamples);
        float[][] samples = new float[1][1];
        tagged.readSamples(samples, 3, 0, 1);
        // The reader got past the LIST chunk and its pad, since the count and sample 3 match the
        // plain file.
        assertEquals(3 / 32767f, samples[0][0], 1e-6);

        out = new DataOutputStream(new FileOutputStream(dir.newFile("nodata.wav")));
        out.writeBytes("RIFF");
        // A RIFF of 30 bytes holds only WAVE and the fmt chunk, and the file ends there.
        out.writeInt(Integer.reverseBytes(30));
        out.write(plain, 8, 30);
        out.close();
        try {
            AudioFile.open(new File(dir.getRoot(), "nodata.wav"), new MonitoredHashtable()).readHeader();
            fail("a WAV without a data chunk was read");
        } catch (UserError expected) {
        }
    }

    /** Mono 16-bit 44.1 kHz with an 18-byte fmt chunk, sample i holding the value i. */
    static File writeWav(File f, int frames) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeBytes("RIFF");
        // The RIFF size counts everything after its own 8 bytes. That is WAVE, the fmt header and
        // its 18 bytes, and the data header, 38 in all, plus 2 bytes per frame.
        out.writeInt(Integer.reverseBytes(38 + frames * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(18));
        // WAV fields are little-endian, so each value is byte-reversed from DataOutputStream's
        // big-endian order. The fields are PCM format 1, one channel, 44100 Hz, 88200 bytes per
        // second for 2-byte frames, block alignment 2 and 16 bits. The trailing zero extension
        // size makes the chunk 18 bytes.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(44100));
        out.writeInt(Integer.reverseBytes(88200));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeShort(0);
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(frames * 2));
        for (int i = 0; i < frames; i++)
            out.writeShort(Short.reverseBytes((short) i));
        out.close();
        return f;
    }

    /** Stereo 16-bit 44.1 kHz silence. */
    static File writeAiff(File f, int frames) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeBytes("FORM");
        // The FORM size counts AIFF (4), the COMM chunk with its header (26), the SSND header with
        // its offset and block-size fields (16), and 4 bytes per stereo 16-bit frame.
        out.writeInt(4 + 26 + 16 + frames * 4);
        out.writeBytes("AIFFCOMM");
        out.writeInt(18);
        // AIFF is big-endian, so these values are written without reversal.
        out.writeShort(2);
        out.writeInt(frames);
        out.writeShort(16);
        out.write(new byte[] {0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0});
        out.writeBytes("SSND");
        // The SSND size covers the offset and block-size fields, both 0, plus the sample bytes.
        out.writeInt(8 + frames * 4);
        out.writeInt(0);
        out.writeInt(0);
        out.write(new byte[frames * 4]);
        out.close();
        return f;
    }
}
