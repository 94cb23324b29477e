package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.Test;

public class ComponentHelpTest {

    /**
     * A component registered under a key from components.xml shows that key's name and line when
     * the mouse enters it; a key the file lacks registers nothing.
     */
    @Test public void helpKeyShowsItsText() {
        ComponentHelp help = new ComponentHelp();
        final KeyDescription[] shown = new KeyDescription[1];
        HelpListener panel = new HelpListener() {
            public void onHelpChanged(KeyDescription kd) { shown[0] = kd; }
            public void onHelpRefresh() {}
        };
        help.addListener(panel);
        JButton play = new JButton(), other = new JButton();
        help.addHelpKey(play, "PlayButton");
        help.addHelpKey(other, "NoSuchHelpKey");

        play.dispatchEvent(new MouseEvent(play, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertEquals("Play", shown[0].name);
        assertEquals("Starts playback.", shown[0].oneLineDescription);
        assertFalse(Arrays.asList(other.getMouseListeners()).contains(help));
    }
}
