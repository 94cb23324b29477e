package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ralbedor.Wavelette;

/**
 * Hides and disposes the dialog when its window is closed.
 */
public final class WindowCloseHandler extends WindowAdapter {
	private final LookDialog window;

	public WindowCloseHandler(Wavelette.PlaybackSettingsAction _this, LookDialog component) {
		super();
		window = component;
	}

	/**
	 * Hides the dialog and then releases its native resources.
	 */
	public final void windowClosing(WindowEvent evt) {
		window.hide();
		window.dispose();
	}
}
