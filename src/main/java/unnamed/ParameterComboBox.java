package unnamed;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Derivation of {@link StyledComboBox} whose items are each associated with a double value, keeping the selection in sync with a {@link Parameter}'s value.
 */
public final class ParameterComboBox extends StyledComboBox implements ItemListener, ParameterListener {

    /**
     * @param items the items shown in the combo box.
     * @param values each corresponds to one item in the combo box.
     * @param parameter must not be an automated {@link AutomatedParameter}.
     */
    public ParameterComboBox(Object[] items, double[] values, Parameter parameter) { this(items, values, parameter, null, null); }
    /**
     * Owner and parameterKey may be null; setup() then registers no help key.
     */
    private ParameterComboBox(Object[] items, double[] values, Parameter parameter, ComponentHelp owner, String parameterKey) {
        super(items);
        this.owner = owner;
        this.parameterKey = parameterKey;
        this.parameter = parameter;
        this.values = values;
        // Only a parameter that is currently automated is rejected; a non-automated
        // AutomatedParameter is accepted.
        if(parameter instanceof AutomatedParameter) if(((AutomatedParameter)parameter).isAutomated()) throw new RuntimeException("AutomatedParameter not allowed here.");
        addItemListener(this);
        parameter.addListener(this);
        // Sets the initial selection from the parameter's current value before the box is shown.
        parameterChanged(null);
        setFocusable(false);
        setup();
    }

    /**
     * Help-key registration is repeated each time the component is validated.
     */
    public final void validate() {
        super.validate();
        setup();
    }

    public final void validateTree() {
        super.validateTree();
        setup();
    }

    private void setup() {
        if(owner!=null && parameterKey!=null) owner.addHelpKeyRecursive(this,parameterKey);
    }

    public final Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // On Mac the preferred height is 4 pixels less than the base size.
        if(Platform.isMac()) preferredSize.height -= 4;
        return preferredSize;
    }

    public final void itemStateChanged(ItemEvent event) {
        int selectedIndex;
        // Ignores selection changes made by parameterChanged, so the parameter's value is not
        // written back to itself.
        if(updating) return;
        // A selection change fires both DESELECTED and SELECTED; only the SELECTED event is
        // handled.
        if(event.getStateChange()==ItemEvent.DESELECTED) return;
        selectedIndex = getSelectedIndex();
        // The value is written only when it differs by exact double comparison, inside a
        // startOverride/endOverride pair.
        if(values[selectedIndex] != parameter.getValue(0L)) {
            parameter.startOverride();
            parameter.setValue(values[selectedIndex]);
            parameter.endOverride();
        }
        setup();
    }

    public boolean updating = false;

    public final void parameterChanged(ParameterChangeEvent change) {
        int index;
        updating = true;
        index = 0;
        for(int i = 0; i < values.length; ++i) {
            // Exact match on the double value; the first matching index wins, and with no match
            // index stays 0, selecting the first item.
            if(values[i] == parameter.getValue(0L)) {
                index = i;
                break;
            }
        }
        if(index != getSelectedIndex()) {
            // Clamps to the last item when values has more entries than the box has items.
            if(index >= getItemCount()) setSelectedIndex(getItemCount() - 1);
            else {
                if(index < 0) setSelectedIndex(0);
                else          setSelectedIndex(index);
            }
        }
        setup();
        updating = false;
    }
    
    /**
     * Help key registered with the {@link ComponentHelp} owner for this combo box. Can be null.
     */
    private String parameterKey;
    /**
     * The {@link Parameter} that this {@link ParameterComboBox} updates to.
     */
    private Parameter parameter;
    /**
     * The associated double values for each item in the combo box go here.
     */
    private double[] values;
    private ComponentHelp owner;
}
