/*
 * Checks an offset field in each of four time bases (samples, bars-beats, timecode and
 * minutes-seconds) by formatting a position and parsing the text back. It also checks that a time
 * base is saved and found by its label. Settings are loaded once for the class, with user.home
 * pointed at a new temporary directory and put back afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ralbedor.Wavelette;

public class OffsetFieldTest {
    private static String home;

    @BeforeClass
    public static void loadSettings() throws Exception {
        home = System.getProperty("user.home");
        File temp = File.createTempFile("offset", "");
        // createTempFile reserves a unique name; deleting that file and making a directory of the
        // same name gives an empty directory.
        temp.delete();
        temp.mkdir();
        System.setProperty("user.home", temp.getPath());
        Wavelette.settings = new ColorConfig(ClassLoader.getSystemResource("ralbedor/DefaultSettings.xml"), "settings.3.props");
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void eachTimeBaseShowsAndReadsBackTheSamePosition() {
        // 44100 Hz, 120 BPM, 4/4, 30 fps timecode, all zero points at 0.
        TimeMap map = new TimeMap(false);
        // Timecode frames and milliseconds are cut off, so those read back a little earlier.
        long[] readBack = {2714715L, 1345050L, 2713620L, 2714707L};
        String[] expected = {"2714715", "16-2-0", "00:01:01:16", "0:1:1.558"};
        for (int base = 0; base < expected.length; base++) {
            OffsetField field = new OffsetField(0, base, map, false, false);
            // Base 1 uses 30.5 seconds, which at 120 BPM is 61 beats of 22050 samples, that is 15
            // bars and one beat, shown one-based as 16-2-0.
            long sample = base == 1 ? 44100L * 30 + 22050 : 2714715L;
            assertEquals(expected[base], field.format(sample));
            // 2714715 samples is 61.558 s. Timecode keeps frame 16 of 1470 samples, giving
            // 2713620, and minutes-seconds keeps 558 ms, giving 2714707.
            assertEquals(readBack[base], field.parse(field.format(sample)));
        }
        // With the fourth constructor argument true, base 0 reads a minus sign and a comma-grouped
        // number.
        assertEquals(-1234L, new OffsetField(0, 0, map, true, false).parse("-1,234"));
        try {
            new OffsetField(0, 3, map, true, false).parse("none");
            fail("text without a number was read");
        } catch (NumberFormatException expectedFailure) {
        }
    }

    @Test
    public void timeBaseIsSavedByName() {
        Element element = OffsetField.toElement(2);
        assertEquals("TimeBase", element.getName());
        assertEquals(2, OffsetField.fromElement(element));
        // An unknown label gives -1 rather than an exception.
        assertEquals(-1, OffsetField.fromElement(new Element("TimeBase").setText("Furlongs")));
        assertEquals(3, OffsetField.indexOfLabel(Wavelette.settings.getProperty("Default Timebase")));
    }
}
