/*
 * Draws a vertical strip of dB labels for a level range. It uses the same level-to-row mapping as
 * the editor's grid, so each label lines up with a horizontal grid line. When zero lies strictly
 * inside the range, a cyan 0dB label is drawn and any grid label within 10 px of it is skipped.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public final class DecibelScale extends JComponent {
	
	public DecibelScale(CurveEditor outer, float lowerLimit, float upperLimit, int gridLines, Dimension size) {
		this.size = size;
		minDb = lowerLimit;
		maxDb = upperLimit;
		lineCount = gridLines;
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
	
	public final boolean isOpaque() {
		return true;
	}
	
	public final void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		int width = getWidth();
		int height = getHeight();
		g2.setColor(Color.gray);
		g2.drawLine(0, 0, 0, height);
		g2.setColor(Color.black);
		g2.fillRect(1, 0, width, height);
		if ((maxDb > 0f) && (minDb < 0f)) {
			g2.setColor(Color.cyan);
			g2.drawString("0dB", 1, valueToY(0f) + 4);
			g2.setColor(Color.green);
			for (int i = 1; i < lineCount + 1; i++) {
				// Labels are truncated to whole numbers, so -4.5 prints as -4dB; each baseline is
				// 4 px below its line.
				float f = i * (maxDb - minDb) / (lineCount + 1f) + minDb;
				int m = valueToY(f);
				// skip labels that would overlap the 0dB label
				if (Math.abs(m - valueToY(0f)) < 10) { continue; }
				if (f > 0f) {
					g2.drawString("+" + (int) f + "dB", 1, m + 4);
				} else {
					g2.drawString((int) f + "dB", 1, m + 4);
				}
			}
		} else {
			for (int i = 1; i < lineCount + 1; i++) {
				g2.setColor(Color.green);
				float f = i * (maxDb - minDb) / (lineCount + 1f) + minDb;
				int m = valueToY(f);
				if (f > 0f) {
					g2.drawString("+" + (int) f + "dB", 1, m + 4);
				} else {
					g2.drawString((int) f + "dB", 1, m + 4);
				}
			}
		}
		// The minimum label sits just above the bottom row and the maximum label 10 px below the
		// top, so both stay inside the strip.
		g2.setColor(Color.green);
		if (minDb > 0f) {
			g2.drawString("+" + (int) minDb + "dB", 1, valueToY(minDb) - 1);
		} else {
			g2.drawString((int) minDb + "dB", 1, valueToY(minDb) - 1);
		}
		if (maxDb > 0f) {
			g2.drawString("+" + (int) maxDb + "dB", 1, valueToY(maxDb) + 10);
		} else {
			g2.drawString((int) maxDb + "dB", 1, valueToY(maxDb) + 10);
		}
	}
	
	/**
	 * Maps maxDb to row 0 and minDb to the bottom row.
	 */
	private int valueToY(float f) {
		return (int) (size.height * (maxDb - f) / (maxDb - minDb) + 0.5f);
	}
	
	public Dimension size;
	public float minDb;  /* lowest dB level on the display */
	public float maxDb;
	public int lineCount;  /* number of grid lines between the limits */
}
