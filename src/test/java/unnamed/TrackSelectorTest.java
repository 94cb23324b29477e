/*
 * Checks two track-list controls against plain parameters. The send selector writes the chosen
 * track's index into a DoubleParameter, and the solo and mute buttons share the list's solo count.
 * The second test builds the full shared session and closes it in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ralbedor.Wavelette;
import ralbedor.plugins.Volume;

/**
 * A send's "Output To" selector lists only deeper tracks plus "main", and stores the choice as a
 * track index, -1 for main. A track's Solo button counts the soloed tracks, so the other tracks'
 * Mute buttons show them muted by solo.
 */
public class TrackSelectorTest {

    @Test public void sendOutputShowsMainAndStoresTheChosenTrack() {
        TrackList tracks = new TrackList(null);
        tracks.add(new Track2(tracks, "Voice", 0, 2));
        DoubleParameter output = new DoubleParameter(-1.0);

        // Built for track index 0 over the output parameter, whose starting value of -1 shows as
        // main.
        TrackSelector selector = TrackSelector.createFromIndex(tracks, output, 0);
        assertEquals("main", selector.getSelectedItem());

        Track2 aux = new Track2(tracks, "Aux", 2, 2);
        tracks.add(aux);
        // Aux joins the list after the selector exists, giving two entries, main and Aux; Voice,
        // at index 0, is not offered.
        assertEquals(2, selector.getItemCount());
        assertEquals("main", selector.getSelectedItem());

        selector.setSelectedItem(aux);
        // Choosing Aux stores its index in the list, 1.
        assertEquals(1, output.asInt(0));
        selector.setSelectedItem("main");
        assertEquals(-1, output.asInt(0));
    }

    @Test public void soloShowsTheOtherTracksMutedBySolo() throws Exception {
        Track2 voice = TestSession.open();
        try {
            TrackList tracks = Wavelette.trackList;
            Track2 music = tracks.addTrack("Music", 2, 0);
            // Each track gets a Volume effect at position 0 before its buttons are built.
            new InsertEffectCommand(voice.effects, Volume.class, 0, null);
            new InsertEffectCommand(music.effects, Volume.class, 0, null);
            SoloButton solo = new SoloButton(tracks.soloCount, voice.solo, voice.soloState, tracks.changeCount, null);
            MuteButton voiceMute = new MuteButton(tracks, tracks.soloCount, voice.muted, voice.solo, voice.soloState, tracks.changeCount, null);
            MuteButton musicMute = new MuteButton(tracks, tracks.soloCount, music.muted, music.solo, music.soloState, tracks.changeCount, null);

            solo.doClick(0);
            assertEquals(1, tracks.soloCount.asInt(0));
            // Soloing voice raises the count to 1. Voice's mute button shows state 1, while
            // music's shows 2, muted by solo.
            assertEquals(1, voiceMute.lastState);
            assertEquals(2, musicMute.lastState);

            solo.doClick(0);
            assertEquals(0, tracks.soloCount.asInt(0));
            // With the count back at 0, music's button returns to state 1.
            assertEquals(1, musicMute.lastState);
        } finally {
            TestSession.close();
        }
    }
}
