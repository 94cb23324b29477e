/*
 * Routes macOS application-menu events from com.apple.eawt to an OSXApp. The constructor registers
 * the adapter as listener and enables the Preferences menu item. Each non-empty handler defers its
 * callback to the Swing event thread with invokeLater. If app is null, the handler throws
 * IllegalStateException. The open-application, print, reopen and other empty handlers leave their
 * events unhandled.
 */
package ralbedor.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

import javax.swing.SwingUtilities;

public class OSXAdapter
	implements ApplicationListener
{
	/**
	 * Set only in the constructor, so a null passed in makes every non-empty handler throw.
	 */
	private OSXApp app;
	
	public OSXAdapter(final OSXApp app)
	{
		this.app = app;

		final Application macOSXApplication = new Application();
		macOSXApplication.addApplicationListener(this);
		macOSXApplication.setEnabledPreferencesMenu(true);
	}

	public void handleAbout(final ApplicationEvent e)
	{
		if (app != null)
		{
			// Marking the event handled before deferring keeps the runtime from showing its own
			// About box.
			e.setHandled(true);
			SwingUtilities.invokeLater(new Runnable()
			{
				public final void run()
				{
					app.showAbout();
				}
			});
		}
		else
		{
			throw new IllegalStateException("handleAbout: MyApp instance detached from listener");
		}
	}

	public void handleOpenApplication(final ApplicationEvent e)
	{
	}

	public void handleOpenFile(final ApplicationEvent e)
	{
		// Read on the listener thread and held in a final local so the deferred runnable can use
		// it.
		final String filename = e.getFilename();
		if (app != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public final void run()
				{
					app.openFile(new File(filename));
				}
			});
			e.setHandled(true);
		}
		else
		{
			throw new IllegalStateException("handleOpenFile: MyApp instance detached from listener");
		}
	} 

	public void handlePreferences(final ApplicationEvent e)
	{
		if (app != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public final void run()
				{
					app.showPreferences();
				}
			});
			e.setHandled(true);
		}
		else
		{
			throw new IllegalStateException("handlePreferences: MyApp instance detached from listener");
		}
	}

	public void handlePrintFile(final ApplicationEvent e)
	{
	}

	public void handleQuit(final ApplicationEvent e)
	{
		if (app != null)
		{
			// Leaving the quit event unhandled stops the runtime's own quit and hands shutdown to
			// app.quit on the event thread.
			e.setHandled(false);
			SwingUtilities.invokeLater(new Runnable()
			{
				public final void run()
				{
					app.quit();
				}
			});
		}
		else
		{
			throw new IllegalStateException("handleQuit: MyApp instance detached from listener");
		}
	}

	public void handleReOpenApplication(final ApplicationEvent e)
	{
	}
}
