/*
 * On each parameter change, queues work on the Swing event thread. There it fires the owning
 * FadeEditor's layout-changed event. When the editor has no lower panel and its top-level ancestor
 * is a Window, it also revalidates the editor and packs that window, so the window takes the new
 * size.
 */
package unnamed;

import java.awt.Window;

import javax.swing.SwingUtilities;

public final class LayoutChangeListener implements ParameterListener {
	private final FadeEditor owner;

	public LayoutChangeListener(FadeEditor owner) {
		this.owner = owner;
	}

	public final void parameterChanged(ParameterChangeEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			private final LayoutChangeListener listener;

			{
				this.listener = LayoutChangeListener.this;
			}

			public final void run() {
				this.listener.owner.fireLayoutChangedEvent();
				if (this.listener.owner.getLowerPanel() == null && this.listener.owner.getTopLevelAncestor() instanceof Window) {
					this.listener.owner.revalidate();
					Window topLevelWindow = (Window) this.listener.owner.getTopLevelAncestor();
					topLevelWindow.pack();
				}
			}
		});
	}
}
