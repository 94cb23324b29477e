package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A send's "Output To" selector lists only deeper tracks plus "main", and stores the choice as a
 * track index, -1 for main.
 */
public class TrackSelectorTest {

    @Test public void sendOutputShowsMainAndStoresTheChosenTrack() {
        TrackList tracks = new TrackList(null);
        tracks.add(new Track2(tracks, "Voice", 0, 2));
        DoubleParameter output = new DoubleParameter(-1.0);

        TrackSelector selector = TrackSelector.createFromIndex(tracks, output, 0);
        assertEquals("main", selector.getSelectedItem());

        Track2 aux = new Track2(tracks, "Aux", 2, 2);
        tracks.add(aux);
        assertEquals(2, selector.getItemCount());
        assertEquals("main", selector.getSelectedItem());

        selector.setSelectedItem(aux);
        assertEquals(1, output.asInt(0));
        selector.setSelectedItem("main");
        assertEquals(-1, output.asInt(0));
    }
}
