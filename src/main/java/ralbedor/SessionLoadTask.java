/*
 * Opens a session file in numbered steps run by SlowOperation, each doing one slice of the work
 * and posting progress from 5 to 100. Early steps clear the old data and point "user.dir" at the
 * session folder. Step 2 parses the file through Wavelette.loadSession, and later steps mark it
 * saved, restart the audio engine, load settings and queue the window display. All session data
 * lives in Wavelette's static fields.
 */
package ralbedor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import unnamed.SlowOperation;
import unnamed.BaseWindow;
import unnamed.OperationListener;
import unnamed.UserError;

public final class SessionLoadTask extends SlowOperation
{
	/**
	 * The windows read from the session file, shown once loading has finished.
	 */
	public BaseWindow[] windows = null;
	
	private final File sessionFile;
	private final File sessionDirectory;
	private final boolean allowMissing;
	private final boolean allowUnsaved;
	
	public SessionLoadTask(Component parent, String dialogName, String initialText, String stage,
			int minProgress, int maxProgress, File sessionFile, File sessionDirectory,
			boolean allowMissing, boolean allowUnsaved)
	throws UserError
	{
		super(parent, dialogName, initialText, stage, minProgress, maxProgress);
		this.sessionFile = sessionFile;
		this.sessionDirectory = sessionDirectory;
		this.allowMissing = allowMissing;
		this.allowUnsaved = allowUnsaved;
	}

	public final int step(int s)
	throws UserError
	{
		// Set on every step, so getSessionFile already names this file while it loads;
		// openSessionFile clears it again if the load fails.
		Wavelette.setSessionFile(sessionFile);
		switch (s)
		{
		case 0:
		    Wavelette.session.transport.resetToDefaults();
			Wavelette.audioFileTable.clear();
			setProgressText(5, "Setting up session");
			return 1;
		case 1:
			// set our default user directory to the directory the
			// session is in
		    try
		    {
		        // parseSession tries this value before the path saved in the file. The folder
		        // holding the file, or a folder the user picked after a failed open, therefore
		        // wins.
		        if (sessionDirectory==null)
		        	System.setProperty("user.dir", sessionFile.getParentFile().getCanonicalPath());
		        else
		        	System.setProperty("user.dir", sessionDirectory.getPath());
		    }
		    catch (IOException err)
		    {
		        throw new UserError(7, err);
		    }
			setProgressText(6, "Opening File.");
			return 1;
		case 2:
			// An exception from the parse leaves before setSessionOpen, so the session stays
			// closed and openSessionFile undoes the partial load.
			windows = Wavelette.loadSession(sessionFile, allowMissing);
			Wavelette.setSessionOpen(true);
			setProgressText(40, "Setting Up Session.");
			return 1;
		case 3:
		    Wavelette.setSaved(true);
		    Wavelette.refreshActions();
		    setProgressText(60, "Setting Up Audio Engine.");
		    return 1;
		case 4:
			Wavelette.reconnectEngine(false, null);
			Wavelette.audioEngine.refreshState();
			Wavelette.audioEngine.start(Wavelette.session.clock, Wavelette.session.start, Wavelette.session.end, true);
			setProgressText(80, "Loading Settings");
			return 1;
		case 5:
			Wavelette.settings.loadSettings();
			setProgressText(90, "Building Windows");
			return 1;			
		case 6:
			// The last startup step sets the task queue to null, so after startup this test rests
			// on allowUnsaved alone. The listener's body runs only when the whole load finished
			// without error.
			if ((Wavelette.getStartupTasks() == null || Wavelette.getStartupTasks().size()==0) && allowUnsaved)
			{
			    this.addListener(new OperationListener()
				    {
				    	public final void operationFinished(UserError error)
				    	{
				    		if (error != null)
				    			return;
				    		
						   if (windows!=null && windows.length > 0)
						   {
							   BaseWindow.closeAll();
							   for (int i = 0; i < windows.length; i++)
							   {
							       windows[i].show();
							   }
						   }
						   if (BaseWindow.openWindows.size()==0 && Wavelette.getTransportFrame().isShowing()==false)
						   {
						       BaseWindow.createDefault(Wavelette.session).show();
						   }
				    	}
				    });
			}
			setProgressText(100, "Final Checks");
			return 0;
		}
		return 0;
	}
}
