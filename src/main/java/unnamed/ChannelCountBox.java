/*
 * Combo box listing channel counts from a minimum to a maximum as text, and mapping the selected
 * index back to a count.
 */
package unnamed;

import java.awt.event.ItemListener;

public final class ChannelCountBox extends StyledComboBox
{
	public int minChannels;

	public ChannelCountBox(NewTrackDialog parent, ItemListener l, int minChannels, int maxChannels, int defaultChannels)
	{
		super();

		setFocusable(false);

		this.minChannels = minChannels;

		for (int i = minChannels; i <= maxChannels; ++i)
		{
			addItem(""+i);
		}

		if (defaultChannels-minChannels > 0)
			setSelectedIndex(defaultChannels-minChannels);

		addItemListener(l);
	}

	/**
	 * Index 0 stands for minChannels, so with a minimum of 1, index 1 returns 2.
	 */
	public final int getChannelCount()
	{
		return this.getSelectedIndex() + minChannels;
	}
}
