/*
 * Combo box kept in step with a Parameter both ways: choosing an item writes the selected index
 * plus offset into the parameter inside an override, and a parameter, automation or position
 * change moves the selection back. With a Callback link, its position is the time at which the
 * parameter is read.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ParameterComboBox2 extends StyledComboBox implements ItemListener, ParameterListener, ChangeListener, PositionListener {
	private Parameter parameter;
	private String linkName;
	private ComponentHelp callback;
	/**
	 * Added to the selected index on write and subtracted on read, so the first item can stand for
	 * a value other than zero.
	 */
	private final int offset;
	private final Callback link;

	public ParameterComboBox2(Object[] items, Parameter param) {
		this(items, param, null, null, null);
	}

	public ParameterComboBox2(Object[] items, Parameter param, int offset,
			Callback link) {
		this(items, param, null, null, offset, link);
	}

	public ParameterComboBox2(Object[] items, Parameter param,
			ComponentHelp callback, String linkName, final Callback link) {
		this(items, param, callback, linkName, 0, link);
	}

	private ParameterComboBox2(Object[] items, Parameter param,
			ComponentHelp callback, String linkName, int offset,
			final Callback link) {
		super(items);
		this.callback = callback;
		this.linkName = linkName;
		this.parameter = param;
		this.offset = offset;
		this.link = link;

		if (param instanceof AutomatedParameter) {
			AutomatedParameter ap = (AutomatedParameter) param;

			// An automated parameter is read at link.position, so it is rejected without a link;
			// its automation and the link are both watched so the selection follows them.
			if (ap.isAutomated() && link == null) {
				throw new RuntimeException(
						"AutomatedParameter not allowed here without Valid WADLink.");
			}
			if (ap.isAutomated()) {
				ap.automation.addChangeListener(this);
				link.addListener(this);
			}
		}

		addItemListener(this);
		param.addListener(this);
		parameterChanged(null);
		setup();
	}

	public final void validate() {
		super.validate();
		setup();
	}

	public final void validateTree() {
		super.validateTree();
		setup();
	}

	private void setup() {
		if (callback != null && linkName != null)
			callback.addHelpKeyRecursive(this, linkName);
	}

	public final Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (Platform.isMacOs()) {
			d.height -= 4;
		}
		return d;
	}

	public final void itemStateChanged(ItemEvent e) {
		if (updating) {
			return;
		}
		// Swing fires DESELECTED for the old item before SELECTED for the new one, and only the
		// second is acted on.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		int index = (getSelectedIndex() + offset);
		if (parameter.asInt(link == null ? 0 : link.position) != index) {
			parameter.startOverride();
			parameter.setValue(index);
			parameter.endOverride();
		}
		setup();
	}

	/**
	 * True while parameterChanged moves the selection, so the item events that causes are not
	 * written back into the parameter.
	 */
	public boolean updating = false;

	public final void parameterChanged(ParameterChangeEvent x) {
		updating = true;
		int index;
		if ((index = parameter.asInt(link == null ? 0 : link.position)
				- offset) != getSelectedIndex()) {
			// Out-of-range values are clamped: offset 1, value 5 and three items give index 4, so
			// the last item, 2, is selected.
			if (index >= this.getItemCount()) {
				setSelectedIndex(getItemCount() - 1);
			}
			else if (index < 0) {
				setSelectedIndex(0);
			}
			else {
				setSelectedIndex(index);
			}
		}
		setup();
		updating = false;
	}

	public final void stateChanged(ChangeEvent e) {
		parameterChanged(null);
	}

	public final void positionChanged(Callback cb) {
		parameterChanged(null);
	}
}
