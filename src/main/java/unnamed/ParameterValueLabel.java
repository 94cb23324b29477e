package unnamed;

import javax.swing.Icon;

/**
 * Label showing the item, text or icon, that the parameter's value indexes. A value outside the
 * items shows nothing.
 */
public final class ParameterValueLabel extends StyledLabel implements ParameterListener {
	public final Object[] items;
	public final Parameter parameter;
	public final Callback position;

	public ParameterValueLabel(Object[] items, Parameter parameter) {
		this(items, parameter, null);
	}

	public ParameterValueLabel(Object[] items, Parameter parameter, Callback position) {
		this.items = items;
		this.parameter = parameter;
		this.position = position;
		parameter.addListener(this);
		parameterChanged(null);
	}

	public final void parameterChanged(ParameterChangeEvent event) {
		int index = parameter.asInt(position == null ? 0 : position.position);
		Object item = (index >= 0 && index < items.length) ? items[index] : null;
		setIcon(item instanceof Icon ? (Icon) item : null);
		setText(item == null || item instanceof Icon ? null : item.toString());
	}
}
