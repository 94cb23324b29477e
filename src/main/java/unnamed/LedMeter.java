/*
 * Shows a parameter's integer level as a row of LED icons: green first, yellow in the middle and
 * red last. The constructor registers with the parameter, builds one label per LED and calls
 * parameterChanged once to draw the starting state. Each later change switches only the LEDs
 * between the previous and the new level, using level to remember what is lit.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.ImageIcon;

import ralbedor.Wavelette;

// Row of LEDs that light up to the level of a parameter
public final class LedMeter extends LookPanel implements ParameterListener
{
	public final StyledLabel[] leds;
	public int level;
	public final DoubleParameter source;
	public final ImageIcon[][] icons;

	public LedMeter(DoubleParameter source, int count, boolean detailed)
	{
		super(new FlowLayout(FlowLayout.CENTER,3,3));
		// Minus one means no LED is lit, so the first update lights everything from index 0 up to
		// the level.
		level = -1;
		source.addListener(this);
		this.count = count;

		// A detailed meter gets one LED per step of count; otherwise only three LEDs (green,
		// yellow, red) are built.
		int iCount = (detailed)?(count):(3);
		leds = new StyledLabel[iCount];
		
		icons = new ImageIcon[iCount][2];
		icons[0][0] = Wavelette.loadIcon("LEDs/12x12/green_off.png","Green Off");
		icons[0][1] = Wavelette.loadIcon("LEDs/12x12/green_on.png","Green On");
		for(int i = 1; i < iCount - 1; i++)
		{
			icons[i][0] = Wavelette.loadIcon("LEDs/12x12/yellow_off.png","Yellow Off");
			icons[i][1] = Wavelette.loadIcon("LEDs/12x12/yellow_on.png","Yellow On");
		}
		icons[iCount - 1][0] = Wavelette.loadIcon("LEDs/12x12/red_off.png","Red Off");
		icons[iCount - 1][1] = Wavelette.loadIcon("LEDs/12x12/red_on.png","Red On");

		for(int i = 0; i < iCount; i++)
		{
			leds[i] = new StyledLabel(icons[i][0]);
			add(leds[i]);
		}

		this.source = source;

		parameterChanged(null);
	}

	public final void parameterChanged(ParameterChangeEvent evt)
	{
		int levelClip = source.asInt(0L);
		// True only for the three-LED meter when count differs from 3; levels 0 and 1 stay as they
		// are, levels from 2 below count - 1 light the yellow LED, and higher ones light red; for
		// count 8, level 5 maps to 1 and level 7 maps to 2.
		if(count != icons.length)
		{
			// map the level onto the three LEDs of the short meter
			if(levelClip > 1)
			{
				if(levelClip < count - 1)
					levelClip = 1;
				else
					levelClip = 2;
			}
		}
		// Going from level 1 to 3 lights only indices 2 and 3; going down unlights from the old
		// level to just above the new one.
		if(levelClip > level)
		{
			for(int i = level + 1; i <= levelClip; i++)
				leds[i].setIcon(icons[i][1]);
		}
		else if(levelClip < level)
		{
			for(int i = level; i > levelClip; i--)
				leds[i].setIcon(icons[i][0]);
		}
		level = levelClip;
	}

	public final int count;
}
