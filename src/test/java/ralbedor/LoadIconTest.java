/*
 * Checks the icon loader against every image path quoted in the sources and against the icon
 * arrays built from fade curve and filter names, and checks that a path with no image throws
 * instead of giving an icon.
 */
package ralbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.junit.Test;

import ralbedor.plugins.BasicButterworthFilter;
import unnamed.Fade;
import unnamed.SourceNames;

public class LoadIconTest {

    /**
     * Every image name written in the code loads, at the size its folder names (e.g. 24x24).
     */
    @Test
    public void everyImageNameInTheCodeLoads() throws Exception {
        // Matches quoted strings that hold a slash and end in .png or .gif; requiring more than 50
        // matches keeps a search that finds nothing from passing.
        Set names = SourceNames.find("\"([\\w\\-. ]+/[\\w\\-./ ]+\\.(png|gif))\"");
        assertTrue(names.size() > 50);
        // A /WxH/ segment such as /24x24/ sets the expected width and height; a path without one
        // needs only a positive size.
        Pattern size = Pattern.compile("/(\\d+)x(\\d+)/");

        for (Object name : names) {
            ImageIcon icon = Wavelette.loadIcon((String) name, "Test");
            Matcher m = size.matcher((String) name);
            if (m.find()) {
                assertEquals(name + " width", Integer.parseInt(m.group(1)), icon.getIconWidth());
                assertEquals(name + " height", Integer.parseInt(m.group(2)), icon.getIconHeight());
            } else {
                assertTrue(name + " is empty", icon.getIconWidth() > 0 && icon.getIconHeight() > 0);
            }
        }
    }

    /**
     * Names built at run time from the fade curve and filter names load with their classes.
     */
    @Test
    public void namesBuiltAtRunTimeLoad() {
        assertEquals(Fade.fadeInCurveNames.length, Fade.fadeInIcons.length);
        assertEquals(Fade.fadeOutCurveNames.length, Fade.fadeOutIcons.length);
        assertEquals(40, BasicButterworthFilter.SMALL_FILTER_ICONS[6].getIconWidth());
        assertEquals(12, BasicButterworthFilter.LARGE_FILTER_ICONS[6].getIconHeight());
    }

    @Test
    public void missingIconIsAnError() {
        try {
            // loadIcon must throw NullPointerException here; returning normally reaches fail, and
            // any other exception ends the test as an error.
            Wavelette.loadIcon("no/such/icon.png", "Missing");
            fail("a missing icon must not load");
        } catch (NullPointerException expected) {
        }
    }
}
