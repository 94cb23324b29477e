/*
 * A slider tied to a parameter in both directions. A CurveFunction maps values: sampleAt turns the
 * parameter's value into a slider position, and gainAt turns a position back into a value.
 * Parameter and automation changes move the slider, while user moves start an override on the
 * parameter that ends on mouse release. Two flags stop each direction from echoing into the other,
 * and mouse events also record modifiers and drive a tooltip for automated parameters.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParameterSlider2 extends Slider implements MouseListener,
		MouseMotionListener, ChangeListener, ParameterListener {

	/**
	 * This flag is set while setValue runs from a parameter change, so that stateChanged does not
	 * write the value back.
	 */
	private boolean updatingFromParameter = false;

	/**
	 * This flag is set while a user move writes to the parameter, so that parameterChanged does
	 * not move the slider in return.
	 */
	private boolean inStateChange = false;

	public Callback timeSource;

	public final ComponentHelp tooltipController;

	/**
	 * This is the automation point count last seen, so the help text is only rebuilt when the
	 * count changes.
	 */
	public int lastAutomationState = -1;

	public int lastValue = -1;

	public CurveFunction valueMapping;

	public Parameter parameter;

	public int maxValue;

	/**
	 * These constructors take the slider's range from the automated parameter's own minimum and
	 * maximum.
	 */
	public ParameterSlider2(int orientation, int length,
			AutomatedParameter ap, Callback current,
			ComponentHelp tooltipController) {
		this(orientation, length, ap.minValue, ap.maxValue, ap, null, current,
				tooltipController);
	}

	public ParameterSlider2(int orientation, int length,
			AutomatedParameter ap, CurveFunction valueMapping, Callback current,
			ComponentHelp tooltipController) {
		this(orientation, length, ap.minValue, ap.maxValue, ap, valueMapping, current,
				tooltipController);
	}

	public ParameterSlider2(int orientation, int length, double minDb,
			double maxDb, Parameter p, Callback current,
			ComponentHelp tooltipController) {
		this(orientation, length, minDb, maxDb, p, null, current,
				tooltipController);
	}

	public ParameterSlider2(int orientation, final int length,
			final double minDb, final double maxDb, Parameter p,
			CurveFunction valueMapping, Callback current,
			ComponentHelp tooltipController) {
		super(orientation, 0, length, 0);
		this.parameter = p;
		if (valueMapping == null) {
			// The default mapping is linear over the slider's length. For example, -60 to 0 over
			// 120 steps gives a scale of 2 and a step of 0.5: -30 gives (30*2+0.5), cast to 60,
			// and gainAt(60) gives -30 again.
			valueMapping = new CurveFunction() {
				public double start = minDb;

				public double scale = length / (maxDb - minDb);

				public double step = (maxDb - minDb) / length;

				public final int sampleAt(Parameter g, long t) {
					return (int) ((g.getValue(t) - start) * scale + 0.5);
				}

				public final double gainAt(int v) {
					return ((v * step) + start);
				}
			};
		}
		this.valueMapping = valueMapping;
		this.tooltipController = tooltipController;
		this.maxValue = length;

		this.timeSource = current;
		lastValue = 0;
		if (p instanceof AutomatedParameter) {
			AutomatedParameter ap = (AutomatedParameter) p;
			ap.automation.addChangeListener(this);
		}
		addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		p.addListener(this);
		// This first sync places the slider at the parameter's current value.
		this.parameterChanged(null);
		this.setFocusable(false);
	}

	/**
	 * The minimum and maximum sizes match the preferred size, so layouts cannot stretch or squeeze
	 * the slider.
	 */
	public final Dimension getMinimumSize() {
		return this.getPreferredSize();
	}

	public final Dimension getMaximumSize() {
		return this.getPreferredSize();
	}

	public final void parameterChanged(ParameterChangeEvent g) {
		if (inStateChange) {
			return;
		}
		// The value is sampled at the time source's position, or at time 0 when there is no
		// source.
		long t = timeSource == null ? 0 : timeSource.position;
		int nv;
		if ((nv = valueMapping.sampleAt(parameter, t)) != lastValue) {
			// The mapped position is clamped to the range 0 to maxValue before it is shown.
			if (nv < 0) {
				nv = 0;
			}
			if (nv > maxValue) {
				nv = maxValue;
			}
			updatingFromParameter = true;
			setValue(nv);
			updatingFromParameter = false;
			lastValue = nv;
		}
		AutomatedParameter ap;
		String help;

		if (tooltipController != null && this.parameter instanceof AutomatedParameter) {
			// More than one automation point means the value will snap back after release, and the
			// help text says so.
			if ((ap = (AutomatedParameter) this.parameter).automation.size() != lastAutomationState) {
				lastAutomationState = ap.automation.size();
				if (lastAutomationState > 1) {
					help = "<html><body>This slider controls the value of a parameter for a plugin. Because there is automation on this parameter, its value will return after you release the slider.</body></html>";
				} else {
					help = "<html><body>This slider controls the value of a parameter for a plugin. You can adjust the value of the parameter with this slider.</body></html>";
				}
				tooltipController.addHelpText(this, ap.name + " Slider",
						ap.name, help);
			}
		}

	}

	/**
	 * The modifiers come from the latest mouse event and are passed to setValue when the user
	 * moves the slider.
	 */
	public int modifiers = 0;

	public final void stateChanged(ChangeEvent v) {
		// Automation changes come in as MonitoredChangeEvent and only trigger a resync from the
		// parameter.
		if (v instanceof MonitoredChangeEvent) {
			parameterChanged(null);
			return;
		}
		if (updatingFromParameter) {
			return;
		}

		lastValue = getValue();
		inStateChange = true;
		int value = getValue();
		double dbValue = valueMapping.gainAt(value);
		// scale is the size of one slider step in parameter units. With the example mapping it is
		// 0.5, so a change is written only when it differs from the current value by more than
		// 0.25.
		double scale = Math.abs(dbValue - valueMapping.gainAt(value + 1));
		// The override starts on the first user move and ends in mouseReleased.
		if (!parameter.overriding) {
			parameter.startOverride();
		}
		// only apply when the slider moved more than half a step away from the current value
		if (Math.abs(dbValue - parameter.getValue(0L)) * 2.0 > scale) {
			parameter.setValue(dbValue, modifiers);
		}
		inStateChange = false;
	}

	public final void mouseClicked(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
	}

	public final void mousePressed(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
		showTooltip();
	}

	public final void mouseReleased(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
		if (tooltipController != null && parameter instanceof AutomatedParameter) {
			tooltipController.setCurrent(this, null);
		}
		parameter.endOverride();
	}

	public final void mouseEntered(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
	}

	public final void mouseExited(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
	}

	public final void mouseDragged(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
		showTooltip();
	}

	public final void mouseMoved(MouseEvent me) {
		this.modifiers = me.getModifiersEx();
	}

	private void showTooltip() {
		if (tooltipController != null
				&& this.parameter instanceof AutomatedParameter) {
			AutomatedParameter ap = (AutomatedParameter) this.parameter;
			long t = timeSource == null ? 0 : timeSource.getPosition();
			String tip;
			tip = ap.name
					+ " Slider: "
					+ ((float) ap.getValue(t));

			// With automation, the tooltip also shows the curve value the parameter will return
			// to.
			if (ap.automation.size() > 1) {
				tip += " (Because of automation, value will return to "
						+ ((float) ap.getCurveValue(t))
						+ " after mouse release)";
			}

			tooltipController.setCurrent(this, tip);
		}
	}
}
