package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    private static String command;

    private static Action action(String name) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                command = e.getActionCommand();
            }
        };
    }

    private static Action lookup(JRootPane pane, KeyStroke key) {
        Object binding = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
        return binding == null ? null : pane.getActionMap().get(binding);
    }

    /**
     * Runs what the key stroke is bound to in the pane, as Swing does with the key's character as
     * the command, and gives the command that reached the action.
     */
    private static String press(JRootPane pane, KeyStroke key) {
        command = null;
        lookup(pane, key).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, " "));
        return command;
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

        // The action is told the binding's name as its command.
        assertEquals("Play", press(frame.getRootPane(), play));
        assertEquals("Play", press(dialog.getRootPane(), play));
        assertEquals("quit", press(frame.getRootPane(), quit));
        // A binding that is not global stays out of dialogs.
        assertNull(lookup(dialog.getRootPane(), quit));
        assertTrue(KeyBindings.getDump().indexOf("Play") > 0);

        KeyBindings.unregister(play);
        assertNull(lookup(frame.getRootPane(), play));
        assertNull(lookup(dialog.getRootPane(), play));
        KeyBindings.unregister(quit);
        frame.dispose();
    }

    /** The space bar's Play is a typed character, which Swing matches whatever the modifiers. */
    @Test
    public void aTypedKeyWithoutModifiersIgnoresAltSpace() {
        KeyStroke space = KeyStroke.getKeyStroke(' ');
        KeyBindings.bind(space, "Play", action("Play"), true);
        JFrame frame = new JFrame();
        KeyBindings.install(frame);
        command = null;
        lookup(frame.getRootPane(), space).actionPerformed(
            new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, " ", ActionEvent.ALT_MASK));
        assertNull(command);
        assertEquals("Play", press(frame.getRootPane(), space));
        KeyBindings.unregister(space);
        frame.dispose();
    }
}
