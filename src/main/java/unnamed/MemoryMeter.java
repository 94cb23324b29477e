/*
 * Draws memory use as a horizontal bar whose color steps from green to red as the fill level
 * rises, overlaid with segment lines. It registers itself as a listener of a MemoryMonitor and
 * repaints whenever setValues stores a new reading; a click runs System.gc and interrupts the
 * monitor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Display real-time information about the current memory consumption.
 */
public final class MemoryMeter extends JComponent implements MouseListener {
	public int segments;
	public float level;
	public MemoryMonitor monitor;

	public MemoryMeter(MemoryMonitor monitor_, ComponentHelp help) {
		super();

		this.monitor = monitor_;
		monitor_.addListener(this);


		setPreferredSize(new Dimension(12,10));
		setMaximumSize(new Dimension(30,10));

		addMouseListener(this);

		monitor_.interrupt();
		
		help.addHelpKey(this, "MemoryMonitor");
	}

	public final void setValues(int segments_, float level_) {
		segments = segments_;
		level = level_;

		repaint();
	}

	public final void paintComponent(Graphics g0) {

		int w = getWidth() - getInsets().left - getInsets().right;
		int h = getHeight() - getInsets().top - getInsets().bottom;

		if (level > 0.85f) {
			g0.setColor(Color.RED);
		}
		else if (level >0.75f) {
			g0.setColor(Color.PINK);
		}
		else if (level > 0.5f) {
			g0.setColor(Color.YELLOW);
		}
		else if (level > 0.25f) {
			g0.setColor(Color.CYAN);
		}
		else {
			g0.setColor(Color.GREEN);
		}

		// Width is rounded to the nearest pixel: with w = 40 and level 0.62 the bar is (int)(24.8
		// + 0.5) = 25 pixels, drawn yellow.
		g0.fillRect(getInsets().left, getInsets().top, (int)((float)w * level + 0.5f), h);
		g0.setColor(Color.darkGray);
		for (int i = 0; i < segments; ++i) {
			// Lines split the height with integer division; h = 10 and segments = 4 give offsets
			// 0, 2, 5 and 7, and zero segments draws none.
			int t = getInsets().top + i * h / segments;
			g0.drawLine(getInsets().left, t, getInsets().left + w, t);
		}
	}

	public final void mouseClicked(MouseEvent e) {
		System.gc();
		monitor.interrupt();
	}
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
}
