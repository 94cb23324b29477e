/*
 * Builds the File menu, and rebuilds it completely whenever the session's clips, saves, recent
 * files or saved CD masters change. Each rebuild removes every item and creates new ones. The
 * three CD actions are fields, so the same objects are re-added each time, and their enabled
 * states are kept by updateCdActions and the clip callbacks.
 */
package unnamed;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

import ralbedor.Wavelette;

public final
class FileMenu extends JMenu implements ClipListener, FolderIndexListener
{
	public Window owner;

	/**
	 * Replaced by a new instance on every rebuild; the new one takes its enabled state from
	 * isSessionOpen at that moment.
	 */
	public
	ExportAction exportAction;

	public
	FileMenu(Window owner, WindowListener exit)
	{	
		super("File");
		this.owner = owner;
		// Registers with the session, its save events, the recent-file list and the saved-master
		// index. The callbacks below rebuild the menu.
		Wavelette.session.addListener(this);
		Wavelette.session.playback.addSaveListener(this);
		RecentFiles.addListener(this);
		SessionFolderIndex.addListener(this);
		// Runs before the first rebuild, so the burn and manage actions already have the right
		// enabled state when they are first added.
		updateCdActions();
		rebuildMenu();
	}

	private
	void rebuildMenu()
	{
		// Clears every item, so anything added to the menu outside this method is lost on the next
		// rebuild.
		removeAll();
		add(new AcceleratedMenuItem(Wavelette.getNewAction()));

		add(ActionRegistry.getCreateSessionAction());

		add(new AcceleratedMenuItem(Wavelette.getNewPodcastAction()));
		add(new AcceleratedMenuItem(Wavelette.getOpenAction()));

		// Revert reopens the current session file from disk, passing false as the third argument.
		AbstractAction revert = new AbstractAction("Revert")
		{
			{	
				putValue("ShortDescription", "Reverts to last saved version of file");
				setEnabled(Wavelette.isSessionOpen());
			}

			public final
			void actionPerformed(ActionEvent e)
			{
				try
				{Wavelette.openSession(Wavelette.getSessionFile(), owner, false);}
				
				catch (UserError ue)
				{ue.report(owner);}
			}
		};

		revert.setEnabled(Wavelette.isSessionOpen());
		add(new AcceleratedMenuItem(revert));
		JMenu recent = new JMenu("Recent Items");
		recent.setMnemonic('R');

		try
		{
			boolean any = false;
			// The recent list is read up to its first null entry. The current session file is left
			// out, and if nothing else is left, the submenu is disabled.
			BackupFile files[] = RecentFiles.getRecentFiles();

			for (int i = 0; i < files.length; i++)
			{
				if (files[i] == null)
					{break;}

				if (!files[i].equals(Wavelette.getSessionFile()))
				{
					any = true;

					// Numbered labels use the entry's position in the recent list, so leaving out
					// the current session leaves a gap in the numbers.
					if (Platform.usesNumberedItems())
						{recent.add(new RecentFileAction(this, i, files[i]));}
					else
						{recent.add(new RecentFileAction(this, files[i]));}
				}
			}

			add(recent);
			recent.setEnabled(any);
			
		}
		
		catch (UserError ue)
		{ue.reportDefault();}

		JMenu version = new JMenu("Versions");
		version.setMnemonic('V');

		try
		{
			int n = 0;
			boolean any = false;

			if (Wavelette.isSessionOpen())
			{
				// listFiles can return null, for example when the path is not a directory; the
				// loop condition covers that case.
				File[] files = Wavelette.getVersionsDirectory().listFiles();

				for (int i = 0; files != null && i < files.length; i++)
				{
					// n counts every entry, hidden files and directories included, so the numbers
					// shown on version items can skip.
					n++;

					if (!files[i].isHidden() && files[i].isFile())
					{
						any = true;
						version.add(new VersionFileAction(this, n, files[i]));
					}
				}
			}

			add(version);
			version.setEnabled(any);
		}
		
		catch (UserError ue)
		{ue.reportDefault();}

		add(new AcceleratedMenuItem(Wavelette.getCloseAction()));
		addSeparator();
		add(new AcceleratedMenuItem(Wavelette.getSaveAction()));
		add(new AcceleratedMenuItem(Wavelette.getSaveAsAction()));
		add(new AcceleratedMenuItem(Wavelette.getSaveVersionAction()));
		addSeparator();

		JMenu importMenu = new JMenu("Import AIFF/WAV");

		if (Platform.useGenericImportLabel())
			{importMenu.setText("Import Audio");}

		importMenu.setMnemonic('I');
		importMenu.add(new AcceleratedMenuItem(Wavelette.getImportSingleAction()));
		importMenu.add(new AcceleratedMenuItem(Wavelette.getImportMultipleAction()));

		if (Platform.getItunesSupport() == 1)
			{importMenu.add(new AcceleratedMenuItem(Wavelette.getImportItunesAction()));}

		add(importMenu);

		JMenu burn = new JMenu("Burn CD");
		burn.add(createCdMasterAction);
		burn.addSeparator();    
		burn.add(burnCdFromMasterAction);
		burn.add(manageSavedMastersAction);
		add(burn);

		JMenu exportMenu = new JMenu("Export");
		exportMenu.add(new AcceleratedMenuItem(exportAction = new ExportAction(this, owner)));
		Action exportAct;

		if((exportAct = Wavelette.session.undoManager.getExportAction()) != null)
		{exportMenu.add(exportAct);}

		if ((exportAct = Wavelette.session.undoManager.getExportAnyAction()) != null)
			{exportMenu.add(exportAct);}

		if ((exportAct = Wavelette.session.undoManager.getExportAacAction()) != null)
			{exportMenu.add(exportAct);}

		exportAct = Wavelette.session.undoManager.getExportIpodAction();

		// A separator is added before the iPod export only when other export items come before it,
		// so the submenu never starts with one.
		if (exportMenu.getMenuComponentCount() > 0 && exportAct != null)
		{exportMenu.addSeparator();}

		if(exportAct != null)
		{exportMenu.add(exportAct);}

		add(exportMenu);

		addSeparator();
		JMenu movie = new JMenu("Movie");
		movie.add(Wavelette.session.undoManager.openMovieAction);
		Action movieAction = Wavelette.session.undoManager.getOpenAction();

		if (movieAction != null)
			{movie.add(movieAction);}

		movie.add(Wavelette.session.undoManager.closeMovieAction);
		add(movie);

		if(Platform.hasQuitItem())
		{
			addSeparator();
			add(new AcceleratedMenuItem(Wavelette.getQuitAction()));
		}

		setMnemonic('F');
	}

	/**
	 * Returns "Revert" for the open session file. Otherwise it returns the file name with a
	 * trailing ".xo" removed, matched case-insensitively, so "Song.XO" becomes "Song".
	 */
	public
	static String getMenuLabel(File f)
	{
		if (f.equals(Wavelette.getSessionFile()))
			{return "Revert";}

		String label = f.getName();

		if (label.toLowerCase().endsWith(".xo"))
			{label = label.substring(0, label.length() - 3);}

		return label;
	}

	/**
	 * Enabled by session state when created; clipAdded and clipRemoved switch it on and off later.
	 */
	public
	AbstractAction createCdMasterAction = new AbstractAction("Create CD Master")
	{
		{	
			setEnabled(Wavelette.isSessionOpen());
			putValue("ShortDescription", "Create CD Master and optionally burn it to CD.");
		}
		
		public final
		void actionPerformed(ActionEvent e)
		{
			try {new CdMasterCreator(owner, Wavelette.session, Wavelette.audioEngine.connectionProperties);}
			catch (UserError ue) {ue.report(owner);}
		}
	};

	/**
	 * Enabled by updateCdActions only when the saved-master index has at least one entry.
	 */
	public
	AbstractAction burnCdFromMasterAction = new AbstractAction("Burn CD from Master")
	{
		{	
			putValue("ShortDescription", "Burn CD from Existing CD Master");
		}
		
		public final
		void actionPerformed(ActionEvent e)
		{
			try {new CdBurner(owner, Wavelette.audioEngine.connectionProperties, null, Wavelette.session);}
			catch (UserError ue) {ue.report(owner);}
		}
	};

	public
	AbstractAction manageSavedMastersAction = new AbstractAction("Manage Saved CD Masters")
	{
		{	
			putValue("ShortDescription", "Manage previously saved CD masters");
		}
		
		public final
		void actionPerformed(ActionEvent e)
		{
			try {new CDMasterManager(owner).show();}
			catch (UserError ue) {ue.report(owner);}
		}
	};

	/**
	 * Turns on creating a master and exporting, rechecks for saved masters, then rebuilds the
	 * menu.
	 */
	public final
	void clipAdded(TransportSession ts)
	{
		createCdMasterAction.setEnabled(true);
		updateCdActions();
		exportAction.setEnabled(true);
		rebuildMenu();
	}

	/**
	 * Turns off all three CD actions and export without rescanning, then rebuilds.
	 */
	public final
	void clipRemoved(TransportSession ts)
	{
		createCdMasterAction.setEnabled(false);
		burnCdFromMasterAction.setEnabled(false);
		manageSavedMastersAction.setEnabled(false);
		exportAction.setEnabled(false);
		rebuildMenu();
	}

	public final
	void clipChanged(TransportSession ts)
	{rebuildMenu();}

	/**
	 * Moving a clip does not change the menu.
	 */
	public final
	void clipMoved(TransportSession transportSession, long now)
	{}

	public final
	void refreshItems()
	{rebuildMenu();}

    public final
	void refresh()
	{updateCdActions(); rebuildMenu();}

	/**
	 * With no open session, or if the rescan fails, burn and manage are disabled; a failed rescan
	 * is also reported to the owner window. createCdMasterAction is never changed here.
	 */
	public final
	void updateCdActions()
	{
		if (!Wavelette.isSessionOpen())
		{
			burnCdFromMasterAction.setEnabled(false);
			manageSavedMastersAction.setEnabled(false);
			return;
		}

		try {SessionFolderIndex.rescan();}
		
		catch (UserError ue)
		{
			burnCdFromMasterAction.setEnabled(false);
			manageSavedMastersAction.setEnabled(false);
			ue.report(owner);
			return;
		}

		boolean havesavedmaster = (SessionFolderIndex.getFolderMap().size() > 0);

		burnCdFromMasterAction.setEnabled(havesavedmaster);
		manageSavedMastersAction.setEnabled(havesavedmaster);
	}
}
