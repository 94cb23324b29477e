package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * A class to assist launching the user's web browser with a help topic
 * already loaded.
 */
public final class HelpLauncher
{
    /**
     * The topic is appended to the query string as given. A launch failure is printed and reported
     * as UserError 110; nothing is thrown to the caller.
     */
    public static void openHelpTopic(String topic) {
        try {
            BrowserLauncher.openUrl("http://www.help.example/help-redirect" +
                                    ".cgi?version=1.0&topic=" + topic);
        } catch (IOException ex) {
            System.out.println("Could not launch browser:");
            ExceptionPrintStream.printThrowable(ex);
            new UserError(110, ex).
                    reportDefault();
        }
    }

    /**
     * Creates a button that opens the specified help page when clicked on.
     *
     * @param topic the help topic to show.
     */
    public static ColorButton createHelpButton(String label, int look,
                                               final String topic) {
        // The topic is captured once, and each click opens that same topic.
        ColorButton button = new ColorButton(label);
        button.setColorIndex(look);
        button.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent ae) {
                    openHelpTopic(topic);
                }
            });
        return button;
    }
}
