package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.junit.Test;

public class KeyBindingsTest {
    private static Action action(String name) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    private static Action lookup(JRootPane pane, KeyStroke key) {
        Object binding = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
        return binding == null ? null : pane.getActionMap().get(binding);
    }

    @Test
    public void boundKeysReachInstalledWindowsUntilUnbound() {
        KeyStroke play = KeyStroke.getKeyStroke("F7");
        KeyStroke quit = KeyStroke.getKeyStroke("meta alt F8");
        Action playAction = action("Play");
        Action quitAction = action("quit");
        KeyBindings.bind(play, "Play", playAction, true);

        JFrame frame = new JFrame();
        JDialog dialog = new JDialog(frame);
        KeyBindings.install(frame);
        KeyBindings.install(dialog);
        // Bindings made after a window was installed reach it as well.
        KeyBindings.bind(quit, "quit", quitAction, false);

        assertSame(playAction, lookup(frame.getRootPane(), play));
        assertSame(playAction, lookup(dialog.getRootPane(), play));
        assertSame(quitAction, lookup(frame.getRootPane(), quit));
        // A binding that is not global stays out of dialogs.
        assertNull(lookup(dialog.getRootPane(), quit));
        assertTrue(KeyBindings.getDump().indexOf("Play") > 0);

        KeyBindings.unregister(play);
        assertNull(lookup(frame.getRootPane(), play));
        assertNull(lookup(dialog.getRootPane(), play));
        KeyBindings.unregister(quit);
        frame.dispose();
    }
}
