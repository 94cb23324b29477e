/*
 * Draws an editor for breakpoint curves whose points live in an Effect's DoubleParameter list. The
 * curves are drawn over a grid image whose x axis spans minValue to maxValue, on a linear or
 * logarithmic scale, and whose y axis spans a level range. addCurve creates EffectCurve components
 * that all listen to the shared hitArea, and only the curve made active through the radio panel
 * reacts to the mouse. The GridControl strips from getControlPanel shift or scale every level of
 * the curve at selectedCurve, so a curve must be selected before they are dragged. Mouse activity
 * updates cursorX and cursorY and reports to the listener through notifyGridChanged.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ralbedor.plugins.Effect;
import ralbedor.plugins.MultiBand;

public final class CurveEditor extends JComponent {
	public Dimension size;
	public int minValue;
	public int maxValue;
	public int gridLines;
	public float maxLevel;
	public float minLevel;
	public boolean linear;
	public BufferedImage buffer;
	public JComponent hitArea;
	/**
	 * Receives every curve that addCurve creates, in the same order as curves, and is read only
	 * when the card panel is built.
	 */
	public Vector cardCurves;
	public float cursorX; //range is from minValue to maxValue
	/**
	 * Level of the pointer in the active curve's own bounds, not in minLevel to maxLevel.
	 */
	public float cursorY;
	public MultiBand._MainPanel listener;
	
	public JPanel cardPanel;
	public CardLayout cardLayout;
	/**
	 * Indexed by the radio button action commands and by selectedCurve.
	 */
	public Vector curves;
	
	
/**
 * This stuff takes several parameters
 * 
 * @param minValue  lowest possible X value
 * @param maxValue  highest possible X value
 * @param minLevel  lowest possible Y value
 * @param maxLevel  highest possible Y value
 * @param gridLines  number of grid lines to draw
 */
	public CurveEditor(final int minValue, final int maxValue, float minLevel, float maxLevel,
		int gridLines, Dimension size) {
		cardCurves = new Vector();
		// NaN on both axes means the pointer is not over the editor.
		cursorX = Float.NaN;
		cursorY = Float.NaN;
		listener = null;
		cardPanel = null;
		cardLayout = new CardLayout();
		curves = new Vector();
		controlPanel = null;
		selectedCurve = -1;
		this.size = size;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.gridLines = gridLines;
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
		linear = false;
		buffer = new java.awt.image.BufferedImage(size.width,
			size.height, BufferedImage.TYPE_BYTE_INDEXED);
		System.out.println(buffer);
		// Must come after size, the ranges and linear are set and the buffer exists, because
		// drawGrid reads all of them.
		drawGrid();
		// A component of the editor's full size that every EffectCurve registers its mouse
		// listeners on.
		hitArea = new JComponent() {
			{
				this.setMinimumSize(size);
				this.setPreferredSize(size);
				this.setMaximumSize(size);
				this.setBounds(0, 0, size.width, size.height);
			}
		
		};
	}
	
/* renderGrid    ... put up the grid lines, take down the grid lines
 */
	private void drawGrid() {
		// The grid is painted once into the buffer, so paintComponent only has to copy the image.
		Graphics2D g = buffer.createGraphics();
		int sx = size.width;
		int sy = size.height;
		g.setColor(Color.black);
		g.fillRect(0, 0, sx, sy);
		g.setColor(Color.gray);
		if (linear) {
			// Linear mode draws 29 evenly spaced verticals, one at each thirtieth of the range.
			for (int l = 0, i = 1 ; i < 30 ; i++) {
				l = valueToPixel(i * (maxValue - minValue) / 30 + minValue);
				g.drawLine(l, 0, l, sy);
			}
		} else {
			double l = 0;
			// Log mode marks k * maxValue / j for k from 0 to 8 and j from 10 to 10^4, using
			// integer division; with maxValue 20000, j = 10 gives 0, 2000 … 16000 and j = 100
			// gives 0, 200 … 1600.
			for (int i = 1, j = 10 ; i < 5 ; i++, j *= 10)
				for (int k = 0 ; k < 9 ; k++) {
					l = valueToPixel(k * maxValue / j);
					g.drawLine((int) l, 0, (int) l, sy);
				}
		}
		int l = 0;
		g.setColor(Color.green);
		// Spaces gridLines lines evenly inside the level range; with levels -12 to 12 and 3 lines
		// they fall at -6, 0 and 6.
		for (int i = 1 ; i < gridLines + 1 ; i++) {
			l = valueToY(i * (maxLevel - minLevel) / (gridLines + 1f) + minLevel);
			g.drawLine(0, l, sx, l);
		}
		// The zero line is drawn in cyan over the green lines, and only when zero lies strictly
		// inside the range.
		if ((0f < maxLevel) && (0f > minLevel)) {
			l = valueToY(0f);
			g.setColor(Color.cyan);
			g.drawLine(0, l, sx, l);
		}
	}
	
	/**
	 * Notification of changed grid: tells the listener that the cursor or a curve point changed.
	 */
	private void notifyGridChanged() {
		if (listener != null) listener.logGridStateChanged(this);
	}
	
	/**
	 * Rebuilds the buffer only, so the new scale appears on the next repaint.
	 */
	public final void setLinear(boolean linear) {
		this.linear = linear;
		drawGrid();
	}
	
	public final boolean isOpaque() {
		return true;
	}
	
	public final void paintComponent(Graphics graphics) {
		graphics.drawImage(buffer, 0, 0, this);
	}
	
	/** Converts a pixel position in the image to a value within the range allowed by this scale. **/
	public final float pixelToValue(int pixel) {
		if (linear) {
			return ((float) (maxValue - minValue) * ((float) pixel / (float) size.width) + minValue);
		} else if (pixel == 0) {
			return 0f;
		} else {
			float f = (float) pixel / (float) size.width;
			// A logarithmic scale: (maxValue - minValue)^f
			return (float) (Math.pow(Math.E, (float) (f * Math.log(maxValue - minValue)))) + minValue;
		}
	}
	
	/**
	 * Linear values are clamped to the range first; in log mode t is capped at 1 only, and with
	 * range 0 to 1000 and width 100 a value of 10 gives log 10 / log 1000 = 1/3, so pixel 33.
	 */
	public final int valueToPixel(double d) {
		if (linear) {
			if (d < minValue) {
				d = minValue;
			} else if (d > maxValue) {
				d = maxValue;
			}
			return(int) (0.5 + (double) size.width * (d - minValue) / (float) (maxValue - minValue));
		} else if (d == 0.0D) {
			return 0;
		} else {
			double t = Math.log(d - minValue) / Math.log(maxValue - minValue);
			if (t > 1.0) {
				t = 1.0;
			}
			return (int) (t * size.width + 0.5);
		}
	}
	
	/**
	 * Maps maxLevel to row 0 and minLevel to the bottom row; with levels -12 to 12 and height 240,
	 * a level of 6 gives row 60.
	 */
	private int valueToY(float f) {
		return (int) (size.height * (maxLevel - f) / (maxLevel - minLevel) + 0.5f);
	}
	
	/**
	 * Built once on the first call, with one DecibelScale per curve added before then, named by
	 * its index so that showCard can find it.
	 */
	public final JComponent getCardPanel() {
		if (cardPanel != null) { return cardPanel; }
		cardPanel = new JPanel(cardLayout);
		for (int i = 0; i < cardCurves.size(); i++) {
			EffectCurve ec = (EffectCurve) cardCurves.get(i);
			DecibelScale ds = new DecibelScale(this,
				ec.lowerBound, ec.upperBound, gridLines, new Dimension(60, size.height));
			cardPanel.add(ds, ""+i);
		}
		return cardPanel;
	}
	
	private void showCard(int idx) {
		cardLayout.show(cardPanel, ""+idx);
	}
	
	/**
	 * Equal bounds mean the curve uses the editor's own level range, and the curve goes into both
	 * lists so that radio, card and selection indexes match.
	 */
	public final JComponent addCurve(float lowerBound, float upperBound,
		Effect effect, int paramOffset, String label, Color activeColor, Color inactiveColor) {
		if (lowerBound == upperBound) {
			lowerBound = minLevel;
			upperBound = maxLevel;
		}
		EffectCurve curve = new EffectCurve(lowerBound, upperBound, size, effect, paramOffset, label, activeColor, inactiveColor);
		cardCurves.add(curve);
		curves.add(curve);
		return curve;
	}
	
/* The "selected" index is the one whose radio button the user most recently
 * clicked
 */
	public int selectedCurve;
	
	public JPanel controlPanel;
	
	/**
	 * Built once; mode 0 shifts the levels of the selected curve and mode 1 scales them.
	 */
	public final JPanel getControlPanel() {
		if (controlPanel != null) {
			return controlPanel;
		}
		controlPanel = new JPanel(new GridLayout(1, 2));
		controlPanel.add(new CurveEditor.GridControl(0));
		controlPanel.add(new CurveEditor.GridControl(1));
		return controlPanel;
		
	}
	
	/**
	 * A narrow drag strip with an icon in its top square and stripes that move with each drag.
	 */
	final class GridControl extends JPanel implements MouseListener, MouseMotionListener {
		
		public GridControl(final int mode) {
			super(null /* no layout */);
			this.mode = mode;
			this.setPreferredSize(new Dimension(16, size.height));
			this.setMinimumSize(new Dimension(16, size.height));
			this.setMaximumSize(new Dimension(16, size.height));
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}
		
		public int mode;
		/**
		 * Stripe phase, kept in the range from 0 to spacing - 1.
		 */
		public int offset = 0;
		public int spacing = 5;
		
		public final void paintComponent(Graphics graphics) {
			int height = this.getHeight();
			int width = this.getWidth();
			graphics.setColor(Color.black);
			graphics.fillRect(0, 0, width - 1, height - 1);
			graphics.setColor(Color.gray);
			graphics.drawRect(0, 0, width - 1, height - 1);
			graphics.setColor(Color.lightGray);
			// The icon square is width by width: a plus for shifting and an X for scaling.
			graphics.drawRect(1, 1, width - 2, width - 2);
			if (mode == 0) {
				graphics.drawLine(width / 2, 3, width / 2, width - 3);
				graphics.drawLine(3, width / 2, width - 3, width / 2);
			} else {
				graphics.drawLine(3, width - 3, width - 3, 3);
				graphics.drawLine(3, 3, width - 3, width - 3);
			}
			// Stripes are drawn upward from the bottom, moved by offset and spaced by spacing,
			// stopping at the width by width icon square at the top.
			for (int j = height - offset - 1 ; j > width ; j -= spacing) {
				graphics.drawLine(1, j, width - 2, j);
			}
		}
		
		/**
		 * The y of the previous drag event, set on press and -1 after release.
		 */
		public int lastY = -1;
		
		public final void mouseClicked(MouseEvent mouseevent) {
		}
		
		public final void mouseEntered(MouseEvent mouseevent) {}
		
		public final void mouseExited(MouseEvent mouseevent) {}
		
		public final void mousePressed(MouseEvent event) {
			lastY = event.getY();
		}
		
		public final void mouseReleased(MouseEvent event) {
			lastY = -1;
			// The scale strip resets its stripe spacing when the drag ends.
			if (mode == 1) {
				spacing = 5;
				repaint();
			}
		}
		
		public final void mouseMoved(MouseEvent mouseevent) {}
		
		public final void mouseDragged(MouseEvent event) {
			int mouseY = event.getY();
			// selectedCurve must already hold a valid index here, which the first radio click
			// sets.
			CurveEditor.EffectCurve curve =
				(CurveEditor.EffectCurve) curves.get(selectedCurve);
			if (mode == 0) {
				// The offset wraps into [0, spacing); with spacing 5 and offset 3, a 6 px downward
				// move gives -3, which becomes 2.
				offset += lastY - mouseY;
				offset %= spacing;
				if (offset < 0) {
					offset += spacing;
				}
				// The difference is taken in the curve's own level units, so the curve follows the
				// pointer up or down.
				curve.shiftParameters(curve.pixelToLevel(mouseY) - curve.pixelToLevel(lastY));
			} else {
				// The factor is 100 raised to the share of the strip's height dragged; with height
				// 200, dragging up 20 px gives 100^0.1 ≈ 1.58, and dragging down the full height
				// gives 0.01.
				curve.scaleParameters(Math.pow(1.0E2D, (double) (lastY - mouseY) / (double) getHeight()));
				spacing += lastY - mouseY;
				// Spacing wraps between 2 and height / 7, so the stripes keep moving during long
				// drags.
				if (spacing < 2) {
					spacing = getHeight() / 7;
				} else if (spacing > getHeight() / 7) {
					spacing = 2;
				}
			}
			repaint();
			lastY = mouseY;
		}
		
	}
	
	public final JPanel createLabelPanel() {
		JPanel radioPanel = new JPanel();
		// Adds one label per curve, in the same order as the radio buttons.
		for (int i = 0 ; i < curves.size() ; i++) {
			radioPanel.add(new JLabel("There was a flex field here"));
		}
		return radioPanel;
	}
	
	public final JPanel createRadioPanel() {
		ActionListener listener = new ActionListener() {
			public final void actionPerformed(ActionEvent actionevent) {
				// The action command is the curve's index, so one click both selects the curve and
				// shows its matching scale card.
				selectCurve(Integer.parseInt(actionevent.getActionCommand()));
				showCard(Integer.parseInt(actionevent.getActionCommand()));
			}
			
		};
		JPanel panel = new JPanel();
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0 ; i < curves.size() ; i++) {
			EffectCurve curve = (EffectCurve) curves.get(i);
			JPanel panelProxy = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			JRadioButton button = new JRadioButton(curve.label);
			button.setActionCommand("" + i);
			button.addActionListener(listener);
			panelProxy.add(button);
			panelProxy.setBorder(BorderFactory.createEtchedBorder(curve.activeColor,
				curve.inactiveColor));
			panel.add(panelProxy);
			bg.add(button);
		}
		// doClick runs the listener, which selects the first curve and shows its card through
		// cardPanel, the panel that getCardPanel creates.
		if (curves.size() > 0) {
			((JRadioButton) bg.getElements().nextElement()).doClick();  /* select the first button */
		}
		return panel;
	}

	/**
	 * Only one curve is active at a time, and only the active curve is drawn in activeColor and
	 * takes mouse input.
	 */
	private void selectCurve(int curveIndex) {
		if (selectedCurve != -1) { ((EffectCurve) curves.get(selectedCurve)).setActive(false); }
		CurveEditor.EffectCurve curve = (CurveEditor.EffectCurve) curves.get(curveIndex);
		curve.setActive(true);
		selectedCurve = curveIndex;
	}
	
	
	/**
	 * Each point i keeps its level at paramOffset + 1 + 2i and the width up to the next point at
	 * paramOffset + 2 + 2i. Parameter 0 holds the total width in units and parameter 1 holds the
	 * point count k.
	 */
	final class EffectCurve extends JComponent implements MouseListener, MouseMotionListener,
		ParameterListener {
		public float lowerBound;
		public float upperBound;
		public Dimension size;
		public Color activeColor;
		public Color inactiveColor;
		public Effect effect;
		public int paramOffset;
		public String label;
		public boolean active;
		public int dragPoint = -1;
	/** index of the point being dragged, or -1 */
		
		
		public EffectCurve(float lowerBound, float upperBound, Dimension size,
			Effect effect, int paramOffset, String label, Color activeColor, Color inactiveColor) {
			this.size = size;
			active = false;
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
			this.label = label;
			this.activeColor = activeColor;
			this.inactiveColor = inactiveColor;
			setMinimumSize(size);
			setPreferredSize(size);
			setMaximumSize(size);
			// All curves share hitArea, which is why every mouse handler first checks active.
			hitArea.addMouseListener(this);
			hitArea.addMouseMotionListener(this);
			this.effect = effect;
			this.paramOffset = paramOffset;
			setBounds(0, 0, size.width, size.height);
			((DoubleParameter) (effect.parameters.get(0))).addListener(this);
			((DoubleParameter) (effect.parameters.get(1))).addListener(this);
			// k is read once here, so the listeners cover only the points that exist when the
			// curve is built.
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			for (int i = paramOffset ; i < paramOffset + 2 * k ; i++) {
				((DoubleParameter) (effect.parameters.get(i))).addListener(this);
			}
		}
		
		public final void setActive(boolean flag) {
			active = flag;
			this.repaint();
		}
		
		public final void parameterChanged(ParameterChangeEvent parameterchangeevent) {
			repaint();
		}
		
/* -------------------------------- Param leveling tools */
	
		public final void scaleParameters(double factor) {
			// A factor of 0 is accepted; in a range that contains zero it moves every level to 0.
			if (factor < 0) {
				System.out.println("WARNING: del must be positive in smartMultiplyAllParameters.");
				return;
			}
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			// When the range excludes zero, levels are scaled about their average with the last
			// point counted twice; levels 2 and 4 average to (2 + 4 + 4) / 3 ≈ 3.33, and a factor
			// of 2 maps them to about 0.67 (clamped to lowerBound) and 4.67.
			if (!((lowerBound <= 0) && (upperBound >= 0))) {
				// scale around the average level, counting the last point twice
				double average = 0.0;
				for (int i = 0 ; i < k ; i++) {
					average += ((DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i)))
						.getValue(0L);
				}
				average += ((DoubleParameter) (effect.parameters.get(paramOffset + 1 +
					2 * (k - 1)))).getValue(0L);
				average /= k + 1;
				
				for (int i = 0 ; i < k ; i++) {
					DoubleParameter dp =
						(DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i));
					double v = (dp.getValue(0L) - average) * factor + average;
					if (v > upperBound) {
						v = upperBound;
					}
					if(v < lowerBound) {
						v = lowerBound;
					}
					dp.setValue(v);
				}
			} else {
				// When zero is in range, levels are scaled about zero.
				for (int i = 0 ; i < k ; i++) {
					DoubleParameter dp =
						(DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i));
					double v = dp.getValue(0L) * factor;
					if (v > upperBound) {
						v = upperBound;
					}
					if (v < lowerBound) {
						v = lowerBound;
					}
					dp.setValue(v);
				}
			}
		}
		
		/**
		 * Adds delta to each level and clamps it to the curve's bounds.
		 */
		public final void shiftParameters(double delta) {
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			for (int i = 0 ; i < k ; i++) {
				DoubleParameter dp = (DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i));
				double v = dp.getValue(0L) + delta;
				if (v > upperBound) {
					v = upperBound;
				}
				if (v < lowerBound) {
					v = lowerBound;
				}
				dp.setValue(v);
			}
		}
		
		public final void paintComponent(Graphics graphics) {
			// totalUnits must be nonzero when k > 0, since widths are divided by it.
			int totalUnits = ((DoubleParameter) (effect.parameters.get(0))).asInt(0L);
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			if (active) {
				graphics.setColor(activeColor);
			} else {
				graphics.setColor(inactiveColor);
			}
			float x1 = 0f;
			float t1 = 0f;
			float y1 = 0f;
			float m = 0f;
			float x2 = 0f;
			float y2 = 0f;
			// Each pass draws the handle of point i and the segment from point i - 1 to it, then
			// advances x by that point's width.
			for (int i = 0 ; i < k ; i++) {
				y2 = ((DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i)))
					.asFloat(0L);
				drawHandle(graphics, y2, (int) x1);
				int j1 = ((DoubleParameter) (effect.parameters.get(paramOffset + 2 + 2 * i))).asInt(0L);
				// Uses integer arithmetic; with maxValue 20000, totalUnits 100 and a width of 25,
				// x advances by 5000.
				t1 = x1 + (maxValue * j1 / totalUnits);
				if (i > 0) {
					drawSegment(graphics, m, (int) x2, y2, (int) x1);
				}
				m = y2;
				x2 = x1;
				x1 = t1;
			}
			// The last level runs flat to maxValue.
			drawSegment(graphics, m, (int) x2, m, maxValue);
		}
		
		/**
		 * A 6 by 6 square centred on the point.
		 */
		private final void drawHandle(Graphics g, float level, final int x) {
			g.drawRect(valueToPixel(x) - 3, levelToPixel(level) - 3, 6, 6);
		}
		
		private final void drawSegment(Graphics g, float level1, final int x1, float level2, final int x2) {
			g.drawLine(valueToPixel(x1), levelToPixel(level1), valueToPixel(x2), levelToPixel(level2));
		}

		/**
		 * Row 0 maps to upperBound and the bottom row maps to lowerBound.
		 */
		public final float pixelToLevel(int y) {
			return upperBound - (upperBound - lowerBound) * ((float) y / (float) size.height);
		}
		
		private int levelToPixel(float level) {
			return (int) (
			size.height * (upperBound - level) / (upperBound - lowerBound) + 0.5f);
		}
		
		public final void mouseClicked(MouseEvent mouseevent) {}
		
		public final void mousePressed(MouseEvent event) {
			if (!active) { return; }
			dragPoint = -1;
			// Handles are hit tested inside a box 3 px to each side of the click.
			int top = event.getY() - 3;
			int bottom = event.getY() + 3;
			int left = event.getX() - 3;
			int right = event.getX() + 3;
			if (effect == null) { return; }
			int totalUnits = ((DoubleParameter) (effect.parameters.get(0))).asInt(0L);
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			float x = 0f;
			for (int i = 0 ; i < k ; i++) {
				float y = ((DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * i)))
					.asFloat(0L);
				int j1 = ((DoubleParameter) (effect.parameters.get(paramOffset + 2 + 2 * i)))
					.asInt(0L);
				// When handles overlap, the later point wins because dragPoint is overwritten.
				if ((top < levelToPixel(y)) && (bottom > levelToPixel(y)) &&
					(left < valueToPixel(x)) && (right > valueToPixel(x))) {
					dragPoint = i;
				}

				x += (maxValue * j1 / totalUnits);
				
			}
		}
		
		public final void mouseReleased(MouseEvent mouseevent) {
			if (!active) { return; }
			dragPoint = -1;
		}
		
		public final void mouseDragged(MouseEvent event) {
			if (!active) { return; }
			if (dragPoint == -1) {
				return;
			}
			if (effect == null) { return; }
			int totalUnits = ((DoubleParameter) (effect.parameters.get(0))).asInt(0L);
			int k = ((DoubleParameter) (effect.parameters.get(1))).asInt(0L);
			float x = 0f;
			int q = 0;
			int t = 0;
			// t sums the entries at paramOffset + 2i for each point before the dragged one.
			for (int i = 0 ; i < dragPoint ; t +=
					((DoubleParameter)(effect.parameters.get(paramOffset + 0 + 2 * i)))
					.asInt(0L), i++)
				;
		/** The above code block advances t to the total size of all points
		 * before the one we grabbed **/
			float level = pixelToLevel(event.getY());
			// The dragged level is clamped to the curve's bounds before it is written back.
			if (level < lowerBound) {
				level = lowerBound;
			} else if (level > upperBound) {
				level = upperBound;
			}
			((DoubleParameter) (effect.parameters.get(paramOffset + 1 + 2 * dragPoint)))
				.setValue((double) level);
/* UPDATE THE CURSOR! */
			cursorY = level;
			cursorX = 0f;
			// Point 0 always sits at x = 0, so only its level changes.
			if (dragPoint == 0) {
				notifyGridChanged();
				return;
			} else {
				float value = pixelToValue(event.getX());
				
				if (value > maxValue) {
					value = maxValue;
				}
				if (value < 0f) {
					value = 0f;
				}
				// With maxValue 20000, totalUnits 100 and x at 5000, this gives (int) 26.5 = 26,
				// minus t; with t = 10 the new width is 16.
				int newWidth = ((int) ((value * totalUnits / maxValue) + 1.5)) - t;
				if (newWidth < 0) { newWidth = 0; }
				// The cap is the point's own width plus the next one, so the next width never goes
				// below 0.
				if (dragPoint < k - 1) {
					int maxWidth = ((DoubleParameter) (effect.parameters.get(paramOffset + 0 +
						2 * dragPoint))).asInt(0L) + (((DoubleParameter)
						(effect.parameters.get(paramOffset + 2 + 2 * dragPoint))).asInt(0L));
					if (newWidth > maxWidth) { newWidth = maxWidth; }
				}
		/** The above code block keeps us from going farther on x than
		 * the next neighbour **/
				int oldWidth = ((DoubleParameter) (effect.parameters.get(paramOffset + 0 +
					2 * dragPoint))).asInt(0L);
				// Removes the 1.5 added above; (16 + 10 - 1.5) * 200 gives a cursor at 4900.
				cursorX = (((float) ((float) newWidth + t - 1.5))) * (float) maxValue /
					(float) totalUnits;
				
				((DoubleParameter) (effect.parameters.get(paramOffset + 0 + 2 * dragPoint)))
					.setValue((float) newWidth);
				// Gives the change to the next width, so their sum stays fixed and later points
				// keep their x.
				if (dragPoint < k) {
					int nextWidth = ((DoubleParameter) (effect.parameters.get(paramOffset + 2 +
						2 * dragPoint))).asInt(0L);
					((DoubleParameter) (effect.parameters.get(paramOffset + 2 + 2 * dragPoint)))
						.setValue((float) (oldWidth - newWidth + nextWidth));
				}
				notifyGridChanged();
			}
		}
			
		public final void mouseMoved(MouseEvent event) {
			if (!active) { return; }
			// The cursor is kept in value units on x and in the curve's level units on y.
			cursorX = pixelToValue(event.getX());
			cursorY = pixelToLevel(event.getY());
			notifyGridChanged();
		}
		
		public final void mouseEntered(MouseEvent event) {
			if (!active) { return; }
			cursorX = pixelToValue(event.getX());
			cursorY = pixelToLevel(event.getY());
			notifyGridChanged();
		}
		
		public final void mouseExited(MouseEvent event) {
			if (!active) { return; }
			// NaN marks that the pointer has left the editor.
			cursorX = Float.NaN;
			cursorY = Float.NaN;
			notifyGridChanged();
		}
	}
		
}
