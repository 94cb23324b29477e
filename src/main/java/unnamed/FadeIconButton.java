/*
 * Builds a button with two icons of the same size and switches between them. The normal icon is
 * the given image. When the image is null, it is the alt text drawn into a transparent image of
 * the text's size. The selected icon draws that image over a highlight from paintFadeOut, and
 * showActive picks it when active is true.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

final public class FadeIconButton extends ColorButton {
	public javax.swing.ImageIcon normalIcon;
	public javax.swing.ImageIcon selectedIcon;

	public FadeIconButton(int colorIndex, Color fadeColor, boolean active, String actionCommand, Image image, String altText) {
		super();
		this.setColorIndex(colorIndex);
		this.setFocusable(false);
		this.setActionCommand(actionCommand);
		if (image != null) {
			this.normalIcon = new javax.swing.ImageIcon(image);
		} else {
			final java.awt.FontMetrics fontmetrics
				= this.getFontMetrics(this.getFont());
			final int width = fontmetrics.stringWidth(altText);
			final int height = fontmetrics.getHeight();
			// ARGB, so pixels left unpainted stay transparent.
			final java.awt.image.BufferedImage bufferedimage
				= new java.awt.image.BufferedImage
                                      (width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			final java.awt.Graphics graphics = bufferedimage.getGraphics();
			graphics.setColor(this.getForeground());
			graphics.drawString(altText, 0, fontmetrics.getAscent());
			this.normalIcon = new javax.swing.ImageIcon(bufferedimage);
		}
		final int width = this.normalIcon.getIconWidth();
		final int height = this.normalIcon.getIconHeight();
		final java.awt.image.BufferedImage selectedImage
			= new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		final java.awt.Graphics graphics = selectedImage.getGraphics();
		// The fade goes down first so the icon is drawn on top of it.
		paintFadeOut(fadeColor, width, height, graphics);
		graphics.drawImage(this.normalIcon.getImage(), 0, 0, null);
		this.selectedIcon
			= new javax.swing.ImageIcon(selectedImage);
		this.showActive(active);
	}

    public final void showActive(boolean active) {
		this.setIcon(active ? this.selectedIcon : this.normalIcon);
    }

    public static void paintFadeIn(Color color, int width, int height, Graphics g) {
		int step = 255 / height;
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++) {
				int phase = (x + 3) % 6;
				int center = 3;
				double d = Math.abs(phase - center) / 3.0;
				double max = 1.0;
				d = Math.min(d, max);
				g.setColor
					(new java.awt.Color(color.getRed(),
										color.getGreen(), color.getBlue(),
										(int) (step * y * d)));
				g.drawLine(x, y, x, height - y - 1);
			}
		}
	}

    /**
     * For each y below height/2, every column gets a vertical line from y to height-y-1, so middle
     * rows collect more passes and more colour. Each pass has alpha step*y scaled by nearness to
     * the centre column. With width and height 16, step is 15, the weight is full at x=8, half at
     * x=4 and zero at x=0. Height 0 throws on the division, and above 255 step is 0.
     */
    public static void paintFadeOut(Color color, int width, int height, Graphics g) {
		final int step = 255 / height;
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++){
				final double distance = (double) java.lang.Math.abs(x - width / 2) / (width / 2);
				double alpha = 1.0 * (1.0 - distance);
				final double max = 1.0;
				alpha = Math.min(alpha, max);
				g.setColor
					(new java.awt.Color(color.getRed(),
										color.getGreen(), color.getBlue(),
										(int) (step * y * alpha)));
				g.drawLine(x, y, x, height - y - 1);
			}
		}
	}
}
