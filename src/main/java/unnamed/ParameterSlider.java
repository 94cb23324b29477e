/*
 * Volume fader whose slider steps map linearly onto decibels, 204 steps across the 102 dB range.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Volume fader: a slider over -90 to +12 dB in half-dB steps, labelled every 12 dB.
 */
public final class ParameterSlider extends ParameterSlider2 {
	private static final int STEPS = 204;
	private static final double MIN_DB = -90.0, MAX_DB = 12.0;

	public ParameterSlider(int orientation, Parameter parameter, int look, Callback clock,
			ComponentHelp tooltipController) {
		super(orientation, STEPS, MIN_DB, MAX_DB, parameter, clock, tooltipController);
		setLook(look);
		Hashtable labels = new Hashtable();
		// Label keys are slider steps: 12 dB gives step 204 and 0 dB gives 180. The loop stops
		// after -84 dB (step 12), so -90 dB gets no label.
		for (int db = (int) MAX_DB; db > MIN_DB; db -= 12)
			labels.put(new Integer((int) ((db - MIN_DB) * STEPS / (MAX_DB - MIN_DB))),
					new StyledLabel(String.valueOf(db)).setLook(look));
		setLabelTable(labels);
	}
}
