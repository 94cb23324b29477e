/*
 * Modal dialog that either creates a new track or edits the output and channel mixing of an
 * existing one. The first two constructors build name, channel count, type and output controls and
 * leave track null. The Track2 constructor loads the output and mix values from the track's last
 * effect and leaves channelCountBox null. A change to the output or to the channel count resizes
 * the ChannelMixPanel. Ok checks the mix against the current output, then posts a NewTrackEdit or
 * a TrackParameterEdit and closes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class NewTrackDialog extends LookDialog implements ItemListener, ActionListener, ParameterListener, WindowListener
{
	/**
	 * Set only after Ok succeeds in create mode, so callers read it once the modal show returns.
	 */
	public Track2		 createdTrack	 = null;
	/**
	 * Non-null only in edit mode; actionPerformed and parameterChanged branch on it and on
	 * channelCountBox.
	 */
	public Track2		 track		 = null;
	public JTextField	 nameField	 = null;
	public ChannelCountBox	 channelCountBox = null;
	public ParameterComboBox2 typeCombo;

	/**
         * <UL>
         * <LI>Source Track  (0)</LI>
         * <LI>Input         (1)</LI>
         * <LI>Aux 1         (2)</LI>
         * <LI>Aux 2         (3)</LI>
         * <LI>Aux 3         (4)</LI>
         * <LI>Aux 4         (5)</LI>
         * <LI>Sub-mix 1     (6)</LI>
         * <LI>Sub-mix 2     (7)</LI>
         * <LI>Sub-mix 3     (8)</LI>
         * <LI>Sub-mix 4     (9)</LI>
         * <LI>Master 1      (10)</LI>
         * <LI>Master 2      (11)</LI>
         * </UL>
         */
	public static final String[] trackTypeNames = {"Source Track", "Input", "Aux 1", "Aux 2", "Aux 3", "Aux 4", "Sub-mix 1", "Sub-mix 2", "Sub-mix 3", "Sub-mix 4", "Master 1", "Master 2"};
	/**
	 * Index into trackTypeNames. The order also serves as a level, since Ok requires the output
	 * track's level to be higher.
	 */
	public DoubleParameter	 typeModel;
	/**
	 * Index of the output track in the track list, or -1 for none, in which case the session mode
	 * gives the channel count.
	 */
	public DoubleParameter	 outputModel;
	public ChannelMixPanel	 mixPanel;

        /**
         * Create new "New Track..." dialog.
         */
	public NewTrackDialog(JFrame parent, Component parentComponent)
	{
		// The channel count of -1 is raised to 1 below, so the box starts at one channel.
		this(parent, parentComponent, "New Track", -1, true);
	}

	public NewTrackDialog(JFrame parent, Component parentComponent, String defaultName, int channelCount, boolean editType)
	{
		super(parent, "New Track...", true);

		LookPanel     mainPanel;
		LookPanel     cp;
		LookPanel     bc;

		cp       = new LookPanel(new GridLayout(4, 2));
		mainPanel = LookPanel.createVerticalBox();

		getContentPane().add("North", new StyledLabel("Create New Track:").setLook(getLook()));
		getContentPane().add("Center", mainPanel);

		// Controls
		cp.add(new StyledLabel("Name :").setLook(getLook()));
		cp.add(nameField = new JTextField(12));

		if (defaultName == null)
			defaultName = "New Track";

		nameField.setText(Wavelette.trackList.uniqueTrackName(defaultName));

		cp.add(new StyledLabel("Channels :").setLook(getLook()));

		if (channelCount < 1)
			channelCount = 1;

		// Items run from channelCount to the session mode, with the mode preselected: with 1 and 2
		// the box lists 1 and 2 and selects 2.
		cp.add(channelCountBox = new ChannelCountBox(this, this, channelCount, Wavelette.session.mode, Wavelette.session.mode));
		cp.add(new StyledLabel("Type :").setLook(getLook()));
		typeModel = new DoubleParameter(0.0);
		cp.add(typeCombo = new ParameterComboBox2(trackTypeNames, typeModel));
		typeCombo.setEnabled(editType);
		typeCombo.isFocusable();
		cp.add(new StyledLabel("Output track :").setLook(getLook()));
		outputModel = new DoubleParameter(-1.0);
		cp.add(TrackSelector.createMainSelected(Wavelette.trackList, outputModel, typeModel));

		mainPanel.add(cp);

		// Must come after outputModel exists, because getOutputChannels and hasNoOutputTrack read it.
		// Mix rows are the input channels, columns are the output channels.
		mixPanel = new ChannelMixPanel(this, channelCountBox.getChannelCount(), getOutputChannels(), hasNoOutputTrack(), getLook());
		mainPanel.add(mixPanel);

		mainPanel.add(LookPanel.createVerticalGlue());

		// Build buttons
		getContentPane().add("South", bc = new LookPanel());

		ColorButton ok = new ColorButton("Ok"); bc.add(ok.setLook(getLook())); ok.addActionListener(this); ok.setForeground(Color.MAGENTA);
		getRootPane().setDefaultButton(ok);

		ColorButton cancel = new ColorButton("Cancel"); bc.add(cancel.setLook(getLook())); cancel.addActionListener(this);

		// Listens only after the panel exists, since parameterChanged resizes mixPanel.
		outputModel.addListener(this);

		pack();
		centerOn(parent, parentComponent);
		addWindowListener(this);
		show();
	}

	public NewTrackDialog(JFrame parent, Component parentComponent, Track2 t)
	{
		super(parent, "Track Parameters", true);
		this.track = t;

		LookPanel pp;
		LookPanel row;

		getContentPane().add("North", new StyledLabel("Track Name: "+t.name).setLook(getLook()));
		getContentPane().add("Center", pp=LookPanel.createVerticalBox());

		(row = new LookPanel(new FlowLayout(FlowLayout.LEFT))).add(new StyledLabel("Channels: ").setLook(getLook()));
		row.add(new StyledLabel(""+t.channels).setLook(getLook()));
		pp.add(row);

		(row = new LookPanel(new FlowLayout(FlowLayout.LEFT))).add(new StyledLabel("Type    : ").setLook(getLook()));
		row.add(new StyledLabel(trackTypeNames[t.level]).setLook(getLook()));
		pp.add(row);

		(row = new LookPanel(new FlowLayout(FlowLayout.LEFT))).add(new StyledLabel("Output track:").setLook(getLook()));
		// the last effect of the track holds the output and mixing parameters
		Effect e = (Effect) t.effects.get(t.effects.size()-1);
		// Parameter 0 of that effect is the output track index.
		outputModel = new DoubleParameter( e.getParameter(0).asInt(0) );
		typeModel = new DoubleParameter(t.level);
		row.add(TrackSelector.createFromIndex(Wavelette.trackList, outputModel, t.level));
		pp.add(row);

		// Mixpanel:
		pp.add(mixPanel = new ChannelMixPanel(this, t.channels, getOutputChannels(), hasNoOutputTrack(), getLook()));

		if (t != null)
		{
			// Parameters from index 1 hold the mix row by row. With 2 inputs and 2 outputs, (0,0)
			// is 1, (0,1) is 2, (1,0) is 3 and (1,1) is 4.
			int m=1;
			for (int i=0; i < mixPanel.rowCount; ++i)
				for (int j=0; j < mixPanel.colCount; ++j, ++m)
				{
					Parameter p = e.getParameter(m);
					mixPanel.levels[i][j].setDouble( p.getValue(0) );
					mixPanel.gains[i][j].setDouble( p.getValue(0) );
				}
		}
		// Rebuilds the checkboxes over the gains just loaded.
		mixPanel.rebuild();

		pp.add(LookPanel.createVerticalGlue());

		getContentPane().add("South", pp=new LookPanel());

		ColorButton ok = new ColorButton("Ok"); pp.add(ok.setLook(getLook())); ok.setFocusable(false);
			ok.setForeground(Color.MAGENTA);
			ok.addActionListener(this);
			getRootPane().setDefaultButton(ok);
		ColorButton cancel = new ColorButton("Cancel"); pp.add(cancel.setLook(getLook())); cancel.setFocusable(false);
			cancel.addActionListener(this);

		outputModel.addListener(this);

		pack();
		centerOn(parent, parentComponent);
		addWindowListener(this);
		show();
	}

	private void centerOn(JFrame parent, Component parentComponent)
	{
		// Packed first so the size used below is final. For example, a parent at x 100 that is 800
		// wide, with a 200-wide dialog, gives x 400.
		pack();

		Point ppos = parent.getLocationOnScreen();

		setLocation(
			ppos.x + parent.getWidth()/2 - getWidth()/2,
			ppos.y + parent.getHeight()/2 - getHeight()/2);
	}

	private boolean hasNoOutputTrack()
	{
		if (outputModel.asInt(0) == -1)
			return true;
		return false;
	}

	/**
	 * -1 means no output track and yields the session mode; any other value indexes
	 * Wavelette.trackList.
	 */
	private int getOutputChannels()
	{
		int i = outputModel.asInt(0);
		if (i == -1)
		{
			return Wavelette.session.mode;
		}
		else
		{
			return ((Track2)Wavelette.trackList.get(i)).channels;
		}
	}

	private Track2 getOutputTrack()
	{
		int i = outputModel.asInt(0);
		if (i == -1)
		{
			return null;
		}
		else
		{
			return ((Track2)Wavelette.trackList.get(i));
		}
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cancel"))
		{
			this.hide();
			this.dispose();
		}
		else
		if (e.getActionCommand().equals("Ok"))
		{
			boolean ok = true;

			String trackName = null;

			if (track == null)
			{
				// Made unique again at Ok time, since the track list may have changed while the
				// dialog was open.
				trackName = Wavelette.trackList.uniqueTrackName(nameField.getText());
			}

			// The panel's column count is the output channel count it was built for. It must still
			// match the session mode or the output track.
			if (getOutputTrack() == null && mixPanel.gains[0].length != Wavelette.session.mode)
				ok = false;

			if (getOutputTrack() != null && mixPanel.gains[0].length != getOutputTrack().channels )
				ok = false;

			// The output must sit at a higher level: Aux 1 (2) into Sub-mix 1 (6) passes, while
			// Sub-mix 1 into Aux 1 fails.
			if (getOutputTrack() != null && typeModel.asInt(0) >= getOutputTrack().level )
				ok = false;

			if (track == null)
			{
				// create new track
				if (ok)
				{
					NewTrackEdit nte;

					TransportSession.postEdit( nte = new NewTrackEdit(trackName, typeModel.asInt(0), channelCountBox.getChannelCount(), getOutputChannels(), outputModel.asInt(0), mixPanel.gains, true));

					createdTrack = nte.track;
				}
				else
				{
					// A failed check is reported, and the dialog still closes below.
					new UserError( 44, "A change has been made to the session that prevents me from creating a new track." ).reportDefault();
				}
			}
			else
			{
				// edit track
				try
				{
					// A UserError thrown here is reported against this dialog.
					if (ok)
					{
						TransportSession.postEdit( new TrackParameterEdit(Wavelette.session, track, outputModel.asInt(0), mixPanel.gains));
					}
					else
					{
						new UserError( 44, "A change has been made to the session that prevents me from creating a new track." ).reportDefault();
					}
				}
				catch (UserError ue)
				{
					ue.report(this);
				}
			}
			this.hide();
			this.dispose();
		}
		else
		{
			System.out.println(e);
		}

	}

	/**
	 * Runs when the output changes. Resizing resets the mix to the default matrix for the new
	 * output count, and pack fits the new grid. In edit mode the track's channel count gives the
	 * rows.
	 */
	public final void parameterChanged(ParameterChangeEvent pce)
	{
		if (channelCountBox == null)
			mixPanel.resize(track.channels, getOutputChannels(), hasNoOutputTrack());
		else
			mixPanel.resize(channelCountBox.getChannelCount(), getOutputChannels(), hasNoOutputTrack());

		pack();
	}

	public final void itemStateChanged(ItemEvent e)
	{
		Object source;

		if ((source = e.getSource()) == channelCountBox)
		{
			// A selection change also sends DESELECTED for the old item. Only SELECTED resizes, so
			// each change resizes once.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				// One channel reports UserError 116, but the resize still happens.
				if (channelCountBox.getChannelCount() == 1)
					new UserError( 116 ).report(this);

				mixPanel.resize(channelCountBox.getChannelCount(), getOutputChannels(), hasNoOutputTrack());

				pack();
			}
		}
		else
			System.out.println("Unknown item: "+e);
	}

	public final void windowOpened(WindowEvent e) { }
	/**
	 * Closing the window disposes the dialog like Cancel, with no edit posted.
	 */
	public final void windowClosing(WindowEvent e)
	{
		this.hide();
		this.dispose();
	}
	public final void windowClosed(WindowEvent e) { }
	public final void windowIconified(WindowEvent e) { }
	public final void windowDeiconified(WindowEvent e) { }
	public final void windowActivated(WindowEvent e) { }
	public final void windowDeactivated(WindowEvent e) { }
}
