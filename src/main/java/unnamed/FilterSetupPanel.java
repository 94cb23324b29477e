/*
 * Setup panel where the user picks an EQ type and an initial configuration, and which lists the
 * resulting filter bands, one per row. Two parallel tables indexed [configuration][type][band]
 * hold a filter-name index and a frequency. The panel listens to both parameters and rebuilds the
 * list whenever either changes, while getFilterType and getFrequency read the same cells.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;

import ralbedor.plugins.BasicButterworthFilter;
import ralbedor.plugins.InitializationPanel;
import ralbedor.plugins.Parametric;

public final class FilterSetupPanel extends InitializationPanel implements ParameterListener {
	public DoubleParameter typeParam = new DoubleParameter(0.0); // EQ type
	public DoubleParameter configParam = new DoubleParameter(1.0); // cut/boost,
																	// with or
																	// without
																	// 20Hz
																	// filter (EQ
																	// module)
	public final int look;
	public LookPanel filterPanel;

	/**
	 * A -1 marks an unused slot, and type t has t + 3 used slots, matching getBandCount; with
	 * configuration 1 and type 1, slot 3 is 20 Hz with filter index 1.
	 */
	public static int[][][] frequencies = { { { 12000, 800, 80, -1, -1, -1, -1 },
			{ 12000, 1200, 500, 80, -1, -1, -1 },
			{ 15000, 2000, 1000, 400, 80, -1, -1 },
			{ 15000, 4000, 1200, 500, 200, 80, -1 },
			{ 15000, 4000, 1200, 500, 240, 120, 80 } },
	// extra
			{ { 12000, 800, 80, -1, -1, -1, -1 },
					{ 12000, 1000, 80, 20, -1, -1, -1 },
					{ 12000, 1200, 500, 80, 20, -1, -1 },
					{ 15000, 2000, 1000, 400, 80, 20, -1 },
					{ 15000, 4000, 1200, 500, 200, 80, 20 } } };

	private static int[][][] filterIndices = {
			{ { 6, 4, 5, -1, -1, -1, -1 }, { 6, 4, 4, 5, -1, -1, -1 },
					{ 6, 4, 4, 4, 5, -1, -1 }, { 6, 4, 4, 4, 4, 5, -1 },
					{ 6, 4, 4, 4, 4, 4, 5 } },
			// extra
			{ { 6, 4, 5, -1, -1, -1, -1 }, { 6, 4, 5, 1, -1, -1, -1 },
					{ 6, 4, 4, 5, 1, -1, -1 }, { 6, 4, 4, 4, 5, 1, -1 },
					{ 6, 4, 4, 4, 4, 5, 1 } } };

	public FilterSetupPanel(int look_) {
		super(new BorderLayout());
		this.look = look_;

		LookPanel configPanel = new LookPanel(new GridLayout(2, 2));
		configPanel.add(new StyledLabel("EQ Type: ").setLook(look));
		configPanel
				.add(new ParameterComboBox2(Parametric.TYPE_NAMES, typeParam));
		configPanel.add(new StyledLabel("Initial Configuration: ")
				.setLook(look));
		String[] configOptions = { "With Extra Boost/Cut", "With Low Cut" };
		// Five entries, as many as there are types in each table, handed to CardParameterPanel
		// together with typeParam.
		JComponent[] spec = { new StyledLabel("Standard").setLook(look),
				new ParameterComboBox2(configOptions, configParam),
				new ParameterComboBox2(configOptions, configParam),
				new ParameterComboBox2(configOptions, configParam),
				new ParameterComboBox2(configOptions, configParam) };
		configPanel.add(new CardParameterPanel(spec, typeParam));

		add(configPanel, BorderLayout.NORTH);

		filterPanel = new LookPanel(new GridLayout(7, 1));
		filterPanel
				.setBorder(PanelBorders.createTrackBorder("Initial Filter Setup",
						look));
		add(filterPanel);

		add(
				new StyledLabel(
						"<HTML>Note that this is just an initial configuration.<br>You can change all parameters later<br><strong>except</strong> the number of bands.")
						.setLook(look), BorderLayout.SOUTH);

		typeParam.addListener(this);
		configParam.addListener(this);

		// Builds the first list, so filterPanel must already exist because parameterChanged fills
		// it.
		parameterChanged(null);
	}

	public final int getBandCount() {
		return typeParam.asInt(0) + 3;
	}

	public final void parameterChanged(ParameterChangeEvent event) {
		filterPanel.removeAll();
		int c = configParam.asInt(0);
		int t = typeParam.asInt(0);
		for (int i = 0; i < 7; ++i) {
			int b;
			// Empty labels fill unused slots so the seven-row grid keeps its layout.
			if ((b = filterIndices[c][t][i]) == -1) {
				filterPanel.add(new StyledLabel("").setLook(look));
			}
			else {
				String s = BasicButterworthFilter.FILTER_NAMES[b]
						+ ":  ";
				filterPanel.add(new StyledLabel(
						s + frequencies[c][t][i] + " Hz")
						.setLook(look));
			}
		}
		// Needed after removeAll and add so the grid lays out the new labels.
		revalidate();

	}

	/**
	 * Band index i runs from 0 to 6; for any i below getBandCount the result is never -1.
	 */
	public final int getFilterType(int i) {
		int c = configParam.asInt(0);
		int t = typeParam.asInt(0);
		return filterIndices[c][t][i];
	}

	public final int getFrequency(int i) {
		int c = configParam.asInt(0);
		int t = typeParam.asInt(0);
		return frequencies[c][t][i];
	}
}
