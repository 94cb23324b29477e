/*
 * Holds one change to a Parameter: its source, the amount of change, modifier flags and whether
 * the change is still adjusting. toString prints the source, change and modifiers but not
 * adjusting.
 */
package unnamed;

public final class ParameterChangeEvent {
    public Parameter source;
    public double change;
    public int modifiers;
    public boolean adjusting;

    public ParameterChangeEvent(Parameter source, double change, int modifiers, boolean adjusting) {
	this.source = source;
	this.change = change;
	this.modifiers = modifiers;
	this.adjusting = adjusting;
    }

    public final String toString() {
        return
            new StringBuffer()
                .append("ParameterChangeEvent: ( source: ")
                .append(source)
                .append(", change: ")
                .append(change)
                .append(", modifiers: ")
                .append(modifiers)
                .append(" )")
                .toString();
    }

}
