/*
 * Grid of checkboxes that sets which input channels feed which output channels, with one gain
 * parameter per pair. resize fills a default matrix, then rebuild lays out the labels and the
 * checkboxes from it.
 */
package unnamed;

import java.awt.GridLayout;

import ralbedor.Wavelette;

public final class ChannelMixPanel extends LookPanel
{
	public DoubleParameter[][] gains;
	public DoubleParameter[][] levels;
	public int rowCount;
	public int colCount;
	public final int look3;
	public boolean numbered;

	public ChannelMixPanel(NewTrackDialog parent, int rows, int cols, boolean numbered, int look3)
	{
		super(null);
		this.look3 = look3;
		setBorder(PanelBorders.createTrackBorder("Channel mixing", look3));
		resize(rows, cols, numbered);
	}

	public final void resize(int rows, int cols, boolean numbered)
	{
		rowCount = rows;
		colCount = cols;
		this.numbered = numbered;

		// The grid has a header row plus one row per output (cols), and a label column plus one
		// column per input (rows).
		setLayout(new GridLayout(cols+1, rows+1));

		gains = new DoubleParameter[rows][cols];
		levels= new DoubleParameter[rows][cols];

		// create matrix

		if (rows == 1 || cols == 1)
		{
			// With one input or one output every pair is on, so mono spreads to, or sums from, all
			// channels. Otherwise the matrix is the identity: 2x2 turns on only L to L and R to R.
			for (int x=0; x<rows; ++x)
			for (int y=0; y<cols; ++y)
			{
				levels[x][y] = new DoubleParameter(1);
				gains[x][y] = new DoubleParameter(1);
			}
		} else
		for (int x=0; x<rows; ++x)
		for (int y=0; y<cols; ++y)
		{
			if (x == y)
			{
				levels[x][y] = new DoubleParameter(1);
				gains[x][y] = new DoubleParameter(1);
			}
			else
			{
				levels[x][y] = new DoubleParameter(0);
				gains[x][y] = new DoubleParameter(0);
			}
		}

		rebuild();
	}

	public final void rebuild()
	{
		removeAll();
		add(new StyledLabel("out\\in").setLook(look3));

		for (int x=0; x<rowCount; ++x)
			add(new StyledLabel(getChannelLabel(x, rowCount, false)).setLook(look3));

		for (int y=0; y<colCount; ++y)
		{
			add(new StyledLabel(getChannelLabel(y, colCount, numbered)+" ").setLook(look3));

			for (int x=0; x<rowCount; ++x)
			{
				add(new ParameterCheckBox(gains[x][y]).setLook(look3));
			}
		}
	}

	/**
	 * Unnamed labels are M for a single channel and L and R for two channels. Larger counts use
	 * 1-based numbers, so index 2 of 4 gives 3.
	 */
	private static String getChannelLabel(int i, int chans, boolean named)
	{
		if (named)
		{
			return Wavelette.settingsStore.getInputLabel(i);
		}
		else
		{
			if (chans == 1)			return "M";
			if (chans == 2)
			{
				if (i == 0)	return "L";
				if (i == 1)	return "R";
			}

			return ""+(i+1);
		}
	}
}
