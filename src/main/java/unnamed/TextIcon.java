/*
 * Draws a text label as an icon for tall, narrow spaces. Text with characters in the listed CJK
 * ranges is stacked upright one character per line; other text is drawn rotated a quarter turn in
 * one direction or the other. The orientation is chosen once in the constructor. Sizes are
 * measured with the component's font and measured again when the component reports a "font"
 * property change. The component is invalidated only when the icon's size changes, and paintIcon
 * relies on the last measured values.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

public final class TextIcon
implements Icon, PropertyChangeListener
{
	public int orientation;
	public String text;
	/**
	 * The per-character arrays are filled only in VERTICAL mode, which is the only mode that reads
	 * them.
	 */
	public String[] chars;
	public int[] charWidths;
	public int[] charKinds;
	public int width;
	public int height;
	public int lineHeight;
	public int descent;
	public Component component;

	/**
	 * Separate bits so that the orientations argument can allow several of them at once.
	 */
	private static final int VERTICAL = 1;
	private static final int HORIZONTAL = 2;
	private static final int VERTICAL_FLIPPED = 4;

	public TextIcon(Component component, String text, int orientations)
	{
		this.component = component;
		this.text = text;
		this.orientation = chooseOrientation(text,orientations);
		measure();

		this.component.addPropertyChangeListener(this);
	}

	//{{{ propertyChange() method
	public final void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if("font".equals(name))
			onFontChanged();
	} //}}}

	//{{{ onFontChanged() method
	private void onFontChanged()
	{
		int oldWidth = width;
		int oldHeight = height;

		measure();

		// Layout is redone only when the size changed; a font change that keeps the same size just
		// repaints.
		if(oldWidth != width || oldHeight != height)
			component.invalidate();
	} //}}}

	//{{{ measure() method
	private void measure()
	{
		Font font;
		font = component.getFont();
		FontMetrics fm = component.getFontMetrics(font);
		this.lineHeight = fm.getAscent() + fm.getDescent();
		this.descent = fm.getDescent();

		// The stacked width is the widest character, and the height is one line per character plus
		// a descent; five characters with lineHeight 16 and descent 4 give 84.
		if(orientation == VERTICAL)
		{

			int charLen = text.length();
			char[] chars = new char[charLen];
			text.getChars(0,charLen,chars,0);
			this.width = 0;
			this.chars = new String[charLen];
			this.charWidths = new int[charLen];
			this.charKinds = new int[charLen];
			char charAt;
			for(int z = 0; z < charLen; z++)
			{
				charAt = chars[z];
				this.charWidths[z] = fm.charWidth(charAt);
				if(charWidths[z] > this.width)
					width = charWidths[z];
				// One-character strings are built here so that painting doesn't need to split the
				// text.
				this.chars[z] = new String(chars,z,1);
				String smallKana = "ぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ";
				String raisedPunctuation = "、。";
				if(smallKana.indexOf(charAt) >= 0)
				{
					// small kana, drawn shifted up and right
					charKinds[z] = 1;
				}
				else if(raisedPunctuation.indexOf(charAt) >= 0)
				{
					// punctuation, drawn further up and right
					charKinds[z] = 2;
				}
				else
					charKinds[z] = 0;
			}

			this.height = lineHeight * charLen + descent;
		}
		else
		{
			// For rotated text, the line height becomes the width, and the text length plus 10
			// becomes the height, leaving the 5-pixel margin that drawString uses at each end.
			this.width = lineHeight;
			this.height = fm.stringWidth(text) + 10;
		}
	} //}}}

	public static final double rotationAngle = Math.toRadians(90.0);
	//{{{ paintIcon() method
	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(c.getForeground());
		g.setFont(c.getFont());
		if(orientation == VERTICAL)
		{
			// Moves to the first baseline, one line below the top.
			y += lineHeight;
			for(int i = 0; i < this.chars.length; i++)
			{
				switch(charKinds[i])
				{
				case 0:
					// Centered in the column: with width 14 and a 10-pixel character, it is drawn
					// 2 pixels in.
					g.drawString(
						this.chars[i],
						x + (width - charWidths[i]) / 2,
						y
					);
					break;
				case 1:
				{
					// With lineHeight 15, small kana go 5 up and 2 right of the left edge; kind 2
					// uses an offset of 10, so 10 up and 5 right.
					int offset = lineHeight/3;
					g.drawString(
						this.chars[i],
						x + offset/2,
						y - offset
					);
					break;
				}
				case 2:
				{
					int offset = lineHeight - lineHeight/3;
					g.drawString(
						this.chars[i],
						x + offset/2,
						y - offset
					);
					break;
				}
				}
				y += lineHeight;
			}
		}
		else if(orientation == HORIZONTAL)
		{
			// With the origin at the bottom-right corner and a quarter turn counter-clockwise, the
			// text reads bottom to top; the baseline sits one descent in from the right edge, and
			// the rotation and translation are undone afterwards so the Graphics is left as it
			// was.
			g.translate(x + width, y + height);
			((Graphics2D)g).rotate(-rotationAngle);
			g.drawString(this.text, 5, - descent);
			((Graphics2D)g).rotate(rotationAngle);
			g.translate(-(x + width), -(y + height));
		}
		else if(orientation == VERTICAL_FLIPPED)
		{
			// With the origin at the top-left corner and a clockwise quarter turn, the text reads
			// top to bottom; the baseline sits one descent in from the left edge.
			g.translate(x, y);
			((Graphics2D)g).rotate(rotationAngle);
			g.drawString(this.text, 5, - descent);
			((Graphics2D)g).rotate(-rotationAngle);
			g.translate(-x, -y);
		}
	} //}}}

	//{{{ getIconWidth() method
	public final int getIconWidth()
	{
		return width;
	} //}}}

	//{{{ getIconHeight() method
	public final int getIconHeight()
	{
		return height;
	} //}}}

	//{{{ chooseOrientation() method
	private static int chooseOrientation(String text, int orientations)
	{
		boolean japanese = false;
		boolean hebrew = false;

		int charLen = text.length();
		char[] chars = new char[charLen];
		text.getChars(0,charLen,chars,0);
		for(int z = 0; z < charLen; z++)
		{
			char charAt = chars[z];
			// Any character in these ranges forces VERTICAL, whatever orientations allows.
			if((charAt >= 0x4e00 && charAt <= 0x9fff)
			   || (charAt >= 0x3400 && charAt <= 0x4dff)
			   || (charAt >= 0xf900 && charAt <= 0xfaff)
			   || ((charAt >= 0x3040 && charAt <= 0x309f))
			   || ((charAt >= 0x30a0 && charAt <= 0x30ff)))
				japanese = true;
			if((charAt >= 0x0590 && charAt <= 0x05ff)
			   || (charAt >= 0x0600 && charAt <= 0x06ff)
			   || (charAt >= 0x0700 && charAt <= 0x074f))
				hebrew = true;
		}

		if(japanese)
			return VERTICAL;
		else
		{
			// If any requested bit is allowed, the lowest allowed requested bit is returned; for text
			// with 0x0590 to 0x074F characters VERTICAL is not an allowed bit.
			int allowed = orientations & (hebrew?
				(HORIZONTAL | VERTICAL_FLIPPED)
				: (VERTICAL | HORIZONTAL | VERTICAL_FLIPPED));
			// With orientations 6 and no 0x0590–0x074F text, allowed is 6 and HORIZONTAL (2) is
			// returned; with only VERTICAL requested for such text, allowed is 0 and HORIZONTAL is
			// the fallback.
			if(allowed > 0)
				return Integer.lowestOneBit(allowed);
			else if(hebrew)
				return HORIZONTAL;
			else
				return VERTICAL_FLIPPED;
		}
	} //}}}
}
