package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * The ripple menu: one check box a kind of memory location, in the order of
 * LocationManager.labels, telling a ripple edit which kinds move with the tracks.
 */
public final class MenuFactory extends JMenu
{
	private final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[LocationManager.labels.length];

	public MenuFactory()
	{
		super("Ripple Locations");
		for (int i = 0; i < items.length; i++)
			add(items[i] = new JCheckBoxMenuItem(LocationManager.labels[i], true));
	}

	public final boolean isChecked(int kind)
	{
		return items[kind].isSelected();
	}

	/**
	 * Asks how a region goes onto a track at startTime, with check boxes for snap, loop and fade.
	 */
	public final PreparedEditSelection prepareInsert(long startTime, Track2 track, int index,
	                                                 int width, Component parent, String title)
	{
		JCheckBox snap = new JCheckBox("Snap"), loop = new JCheckBox("Loop"), fade = new JCheckBox("Fade");
		JOptionPane.showMessageDialog(parent, new Object[] {title, snap, loop, fade}, title,
		                              JOptionPane.QUESTION_MESSAGE);
		return new PreparedEditSelection(startTime, snap.isSelected(), loop.isSelected(), fade.isSelected());
	}

	/**
	 * The owner of the radio items that a CycleAction steps through.
	 */
	public final class _1
	{
	}
}
