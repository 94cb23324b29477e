package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import ralbedor.Wavelette;

/**
 * The movie window: the session's movie, kept in step with the transport. QuickTime is used
 * where it is available, as the session's movie file does; otherwise the JMF player.
 */
public final class MovieFrame extends JFrame {
    public final MovieComponent view;

    public MovieFrame(TransportSession session) {
        super("Movie");
        view = Platform.isQuickTimeAvailable() ? (MovieComponent) new QuickTimeView(session)
                                               : new MediaPlayerPanel(session);
        getContentPane().add(view);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                try {
                    view.stop();
                } catch (UserError err) {
                    err.reportDefault();
                }
                // The view no longer follows the engine or the movie file.
                Wavelette.audioEngine.removeListener(view);
                view.undoManager.listeners.remove(view);
                dispose();
            }
        });
        pack();
    }
}
