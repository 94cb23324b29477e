/*
 * Settings panel where the user picks the new session's output file. It shows the chosen name and
 * path, and the button stores a new choice in the registry. Cancelling the dialog keeps the
 * previous choice. The primary control is enabled only while a session file is set.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

public final
class CreateSessionPanel extends BoundControl
{
	/**
	 * updateLabels fills both labels from the registry's session file, or shows "No File Selected"
	 * when there is none.
	 */
	public
	StyledLabel locationLabel, nameLabel;

	private final ActionRegistry registry;
	
	public
	CreateSessionPanel(ActionRegistry registry, PanelOwner po)
	{
		super(po, "Create Session");
		this.registry = registry;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorderPadding(5);
		add(Box.createVerticalGlue());

		StyledLabel label = new StyledLabel("Select your session name and location below:").setLook(po.getLook());
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(label);

		add(Box.createVerticalStrut(25));
		
		LookPanel lp = new LookPanel(new FlowLayout(FlowLayout.LEFT));
		lp.add(new StyledLabel("Selected Session Name: ").setLook(po.getLook()));

		nameLabel = new StyledLabel();
		lp.add(nameLabel);
		lp.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The width is unbounded but the height is capped at the preferred height, so BoxLayout
		// does not stretch the row vertically.
		lp.setMaximumSize(new Dimension(Integer.MAX_VALUE, lp.getPreferredSize().height));
		add(lp);

		lp = new LookPanel(new FlowLayout(FlowLayout.LEFT));
		lp.add(new StyledLabel("Selected Session Location: ").setLook(po.getLook()));

		locationLabel = new StyledLabel().setLook(po.getLook());
		lp.add(locationLabel);
		lp.setAlignmentX(Component.LEFT_ALIGNMENT);
		lp.setMaximumSize(new Dimension(Integer.MAX_VALUE, lp.getPreferredSize().height));
		add(lp);

		lp = new LookPanel(new FlowLayout(FlowLayout.LEFT));
		ColorButton button = new ColorButton("Select Output File");
		button.addActionListener(new ActionListener()
			{public final void actionPerformed(ActionEvent e)
				{
					// Saves the current choice before resetSelection, so it can be put back if the
					// dialog returns no file.
					BackupFile old = ActionRegistry.getSessionFile(registry);
					ActionRegistry.resetSelection(registry);

					BackupFile session = FileChooser.showDialog
					(FileDialog.SAVE
					, CreateSessionPanel.this
					, "New Session"
					, null); 

					// A null result from the dialog keeps the old file. Otherwise the new file
					// replaces it.
					ActionRegistry.setSessionFile(registry, session == null ? old : session);

					updateLabels();
				}
			});

		lp.add(button);
		lp.setAlignmentX(Component.LEFT_ALIGNMENT);
		lp.setMaximumSize(new Dimension(Integer.MAX_VALUE, lp.getPreferredSize().height));
		add(lp);

		add(Box.createVerticalGlue());
		// Runs once at the end of construction, after both labels exist, so the panel opens
		// showing the registry's current file.
		updateLabels();
	}

	private
	void updateLabels()
	{
		if (ActionRegistry.getSessionFile(registry) == null)
		{
			nameLabel.setText("No File Selected");
			locationLabel.setText("No File Selected");
		}
		else
		{
			nameLabel.setText(ActionRegistry.getSessionFile(registry).getName());
			locationLabel.setText(ActionRegistry.getSessionFile(registry).getPath());
		}

		// The primary control is touched only while this panel is the current one, so choosing a
		// file has no effect on another panel's buttons.
		if (super.settings.getCurrent() == this)
			{setPrimaryEnabled(ActionRegistry.getSessionFile(registry) != null);}
	}

	public final
	void applyValue(boolean caused)
	{
		// Sets all three button states each time the panel is applied: primary follows whether a
		// file is chosen, secondary is always on, and tertiary is always off.
		setPrimaryEnabled(ActionRegistry.getSessionFile(registry) != null);
		setSecondaryEnabled(true);
		setTertiaryEnabled(false);
	}
}
