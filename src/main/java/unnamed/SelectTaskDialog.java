/*
 * A single, fixed-size start window offers task buttons: three kinds of new session, open, and
 * reopen the most recent file. open() creates the one instance, stores it in the static field that
 * hideDialog and toggleDialog read, and registers it for clip events. Each show() rebuilds the
 * content, so the recent-file option reflects the current list. Adding a clip hides the window and
 * removing one shows it. Closing the window hides it and then fires the quit action.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ralbedor.Wavelette;

public final class SelectTaskDialog extends JFrame implements WindowListener, ClipListener {

	private static SelectTaskDialog instance = null;



	private SelectTaskDialog(TransportSession session) 
	{
		super("XO Wave: Select Task");

		this.addWindowListener(this);
		
     setResizable(false);

		// The session is assigned before rebuild so the field is set during the first build.
		this.session = session;

		rebuild();
	}
	
	private void rebuild()
	{
		// Clearing first keeps repeated rebuilds from stacking duplicate components.
		this.getContentPane().removeAll();
		
		// During the first build, called from the constructor, instance is still null, because
		// open assigns it only after the constructor returns.
		new AppMenuBar(Wavelette.session, this, instance);
		
    if (this.getContentPane() instanceof JComponent)
    {
			JComponent jc = (JComponent) this.getContentPane();
			jc.setBorder(BorderFactory.createLineBorder(Color.BLACK, 4));
    }
		
		
		BackupFile lastSession = null;
		try
		{
			// Only the first recent file is offered; a UserError is reported and leaves the reopen
			// option out.
			lastSession = RecentFiles.getRecentFiles()[0];
    }
    catch (UserError ue)
    {
			lastSession = null;
			ue.reportDefault();
		}

		// A final copy lets the anonymous listener below capture it.
		final BackupFile lastSessionFile = lastSession;
		
		Vector<Box> opts = new Vector<Box>();
		
		opts.add(createOption("splash/new.png", "Create New<br></br>CD Mastering Session",
                          new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ActionRegistry.getCreateSessionAction().actionPerformed(ev);
			}
                          }
                          ));
                          
		opts.add(createOption("splash/new.png", "Create New<br></br>Podcasting Session",
                          new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				Wavelette.getNewPodcastAction().actionPerformed(ev);
			}
                          }
                          ));
		
		opts.add(createOption("splash/new.png", "Create New<br></br>Session",
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					Wavelette.getNewAction().actionPerformed(ev);
				}
			}
		));
		
		opts.add(createOption("splash/open.png", "Open Existing<br></br>Session",
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					Wavelette.getOpenAction().actionPerformed(ev);
				}
			}
		));
		
		if (lastSessionFile != null)
		{
			// The file name is escaped because createOption renders the label as HTML.
			String title = "Open Last Session: <br></br>\"" + TextUtils.escapeHtml(lastSessionFile.getName()) + "\"";
			opts.add(createOption("splash/open.png", title, 
				new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						try
						{
							Wavelette.openSession(lastSessionFile, null, false);
						}
						catch (UserError uerr)
						{
							uerr.reportDefault();
						}
					}
				}
			));
		}

		JLabel bgl = new JLabel(SplashDialog.splashIcon);
		bgl.setHorizontalAlignment(SwingConstants.CENTER);
		bgl.setBorder(BorderFactory.createLineBorder(Color.BLACK, 13));
		this.getContentPane().add("North", bgl);
		
		// All options get the widest preferred width, fixed as minimum, preferred and maximum
		// size, so the buttons line up.
		int maxwidth = 0;
		for (int i=0; i<opts.size(); i++)
		{
			maxwidth = Math.max(maxwidth, opts.get(i).getPreferredSize().width);
		}
		
		for (int i=0; i<opts.size(); i++)
		{
			JComponent jc = opts.get(i);
			{
				Dimension jcd = jc.getPreferredSize();
				jcd.width = maxwidth;
				jc.setMinimumSize(jcd);
				jc.setPreferredSize(jcd);
				jc.setMaximumSize(jcd);
			}
		}
		
		// Four options are always added, plus the optional reopen one, so the count is 4 or 5:
		// four share one row, while five split as three on top and two below.
		int top_row_count = 3;
		if (opts.size() == 4)
		{
			top_row_count = 4;
		}
		
		
		int bottom_row_count = opts.size()-top_row_count;
		
		// The grid gets a second row only when a bottom row exists.
		JPanel buttons = new JPanel(new GridLayout(bottom_row_count > 0 ? 2 : 1, 1));
		
		buttons.setBackground(Color.BLACK);
		
		
		Box buttons_top = Box.createHorizontalBox();
		buttons_top.setBackground(Color.BLACK);
		for (int i=0; i<top_row_count; i++)
		{
			// Struts go between options, never before the first one.
			if (i > 0) buttons_top.add(Box.createHorizontalStrut(30));
			buttons_top.add(opts.get(i));
		}
		
		
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		top_panel.setBackground(Color.BLACK);
		top_panel.add(buttons_top);
		top_panel.setAlignmentX(Component.CENTER_ALIGNMENT);
		buttons.add(top_panel);
		
		if (bottom_row_count > 0)
		{
			Box buttons_bottom = Box.createHorizontalBox();
			buttons_bottom.setBackground(Color.BLACK);
			for (int i=top_row_count; i<top_row_count+bottom_row_count; i++)
			{
				// The test compares against top_row_count so that no strut comes before the first
				// bottom option.
				if (i > top_row_count) buttons_bottom.add(Box.createHorizontalStrut(30));
				buttons_bottom.add(opts.get(i));
			}
			
			JPanel bottom_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			bottom_panel.setBackground(Color.BLACK);
			bottom_panel.add(buttons_bottom);
			bottom_panel.setAlignmentX(Component.CENTER_ALIGNMENT);
			buttons.add(bottom_panel);
		}
		
		
		this.getContentPane().add("South", buttons);
		
		this.getContentPane().setBackground(Color.decode("0x000000"));
		
		// After packing, the window is centred on its screen's bounds; for example, bounds of
		// 0,0,1920x1080 and a size of 600x400 give the location (660, 340).
		this.pack();
		Dimension size = this.getSize();
		Rectangle bounds = this.getGraphicsConfiguration().getBounds();
		this.setLocation(bounds.x + bounds.width/2 - size.width/2, bounds.y + bounds.height/2 - size.height/2);
		
	}
	
	public static void open(TransportSession session) 
	{
		// Repeat calls change nothing, so a different session passed later is ignored.
		if (instance != null)
		{
			System.out.println("WARNING: attempt to re-prep Select Task Dialog.");
			return;
		}
		
		instance = new SelectTaskDialog(session);
		
		// This registration drives clipAdded and clipRemoved, which hide and show the dialog.
		session.addListener(instance);
		
		if (!TransportSession.isOpened())
		{
			// The dialog is shown only while no session is open; show() rebuilds the content
			// first.
			instance.show();
			instance.toFront();
		}
	}
	
	public static void hideDialog()
	{
		if (instance == null) return;
		instance.hide();
	}
	

	public static void toggleDialog()
	{
		if (instance == null) return;
     
		
		// Toggling chooses by session state, not by whether the window is visible.
		if (!TransportSession.isOpened())
		{	
			instance.show();
			instance.toFront();
		}
		else
		{
			instance.hide();
		}
	}
	
	public void show()
	{
		// Rebuilding on every show refreshes the reopen entry from the recent-file list.
		this.rebuild();
		super.show();
	}


	private static Box createOption(String iconpath, String label, ActionListener al)
	{
		Box cx = Box.createVerticalBox();
		
		JButton jb;
		cx.add(jb = new JButton( Wavelette.loadIcon(iconpath, label)));
		jb.addActionListener(al);
		jb.setFocusable(false);
		jb.setBackground(Color.BLACK);
		jb.setAlignmentX(Component.CENTER_ALIGNMENT);

		JLabel jl;
		// The HTML wrapper makes the br tags in labels break lines and centres the text.
		cx.add( jl = new JLabel("<html><body><center>" + label + "</center></body></html>"));
		jl.setBackground(Color.BLACK);
		jl.setForeground(SplashDialog.TEXT_COLOR);
		jl.setAlignmentX(Component.CENTER_ALIGNMENT);
		jl.setHorizontalAlignment(SwingConstants.CENTER);
		
		return cx;
	}
	


	private final TransportSession session;


	public void windowOpened(WindowEvent we) {}
	/**
	 * The dialog is hidden before the quit action runs.
	 */
	public void windowClosing(WindowEvent we) 
	{
		hideDialog();
		Wavelette.getQuitAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Quit"));
		
	}
	public void windowClosed(WindowEvent we) {}
	public void windowIconified(WindowEvent we) {}
	public void windowDeiconified(WindowEvent we) {}
	public void windowActivated(WindowEvent we) {}
	public void windowDeactivated(WindowEvent we) {}

	public void clipMoved(TransportSession session, long offset) {}
	public void clipRemoved(TransportSession session) 
	{
		show();
		toFront();
	}
	public void clipChanged(TransportSession session) {}
	public void clipAdded(TransportSession session) 
	{
		hide();
	}
}
