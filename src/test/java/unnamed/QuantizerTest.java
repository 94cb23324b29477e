/*
 * Tests how the time map converts sample positions to and from timecode and minutes-seconds spans.
 * It also tests a quantizer snapping positions to frames and to seconds, and checks that each
 * timecode type survives being written to a session element and loaded back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralbedor.Wavelette;

/**
 * The time map's timecode and time span conversions, and the quantizer snapping through them,
 * at 48 kHz and 25 frames a second (a frame is 1920 samples).
 */
public class QuantizerTest {

    private TimeMap map;

    @Before public void setUp() throws Exception {
        Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");
        map = new TimeMap(false);
        map.setAll(0, 0, 2, 1, 0, 120, 4, 4);
    }

    @After public void tearDown() {
        Wavelette.settings = null;
    }

    @Test public void timecodeAndTimeSpanConvertBothWays() {
        // 3661 seconds plus five frames of 1920 samples is one hour, one minute, one second and
        // five frames.
        long position = 48000L * 3661 + 1920 * 5;
        Timecode tc = map.toTimecode(position, true);
        assertEquals("01:01:01:05", tc.toDisplayString(false));
        assertEquals(position, map.fromTimecode(tc, true));

        // 62.5 seconds shows as one minute and 2.500 seconds.
        VersionNumber span = map.toTimeSpan(48000 * 62 + 24000, true);
        assertEquals("0:1:2.500", span.toString());
        assertEquals(48000 * 62 + 24000, map.fromTimeSpan(span, true));
    }

    @Test public void snapsToFramesAndToSeconds() {
        Quantizer frames = new Quantizer(map, 2);
        // 1000 is nearer 1920 than 0, so quantize rounds up, while quantizeDown takes 3000 back to
        // the frame starting at 1920.
        assertEquals(1920, frames.quantize(1000));
        assertEquals(1920, frames.quantizeDown(3000));

        Quantizer seconds = new Quantizer(map, 3);
        // At this level the grid is 48000 samples, so 50000 rounds up to 96000 and down to 48000.
        seconds.setLevel(1000);
        assertEquals(96000, seconds.quantizeUp(50000));
        assertEquals(48000, seconds.quantizeDown(50000));
    }

    /** Each timecode type a session is saved with loads back as that type. */
    @Test public void everyTimecodeTypeLoadsBackFromTheSession() throws Exception {
        for (int type = 0; type < TimeMap.timecodeLabels.length; type++) {
            map.setAll(0, 0, type, 1, 0, 120, 4, 4);
            Element session = new Element("Session");
            session.addContent(map.toXml());
            TimeMap loaded = new TimeMap(false);
            loaded.load(session);
            assertEquals(type, loaded.timecodeType);
        }
    }
}
