/*
 * Keeps a fixed-size group of automated parameters in step with each other. Each parameter
 * registers this object as its listener, and its offset from the first parameter is recorded when
 * it is added. lockOthers reads the link mode from the owner parameter and caches it, so it must
 * run before changes arrive. parameterChanged then uses the cached mode, possibly overridden by
 * modifier flags, to either refresh the offsets, shift the others by their offsets, or copy the
 * changed value to all.
 */
package unnamed;

// Links a group of parameters so that a change to one can adjust the others.

public final class LinkedParameters implements ParameterListener {

    public AutomatedParameter[] parameters;
    /**
     * Offset of each parameter from parameters[0]; the entry for index 0 stays 0.
     */
    private double[] offsets;
    private Parameter owner;
    private int mode;
    private Callback context;

    /**
     * Number of parameters added so far; slots at or beyond it stay null.
     */
    private int count;

    // The adjustment accumulator for the parameters.
    public EditAccumulator adjustment;

    public LinkedParameters(Parameter owner,
        TransportSession session, int count) {
        this.owner = owner;
        offsets = new double[count];
        parameters =
            new AutomatedParameter[count];
        context = TransportSession.getStateBus();
        adjustment = new EditAccumulator(session,
            "Linked Parameter Adjustment",
            5000L,
            TransportSession.getOutputs());
    }

    /**
     * Adding more parameters than the count passed to the constructor overflows the arrays.
     * Example: if the first parameter reads 0.5 and the new one 0.7 at the current position, its
     * offset is 0.2.
     */
    public final void addParameter(AutomatedParameter param) {
        parameters[count] = param;
        param.addListener(this);
        if (count > 0) {
            long position = context.position;
            offsets[count] = parameters[count].getValue(position) -
                parameters[0].getValue(position);
        } else {
            offsets[count] = 0;
        }
        count++;
        param.setLinkedParameters(this);
    }

    static {
        String[] modes =
            new String[] { "None", "Relative", "Absolute" };
    }

    /**
     * Reads the owner's value each time, unlike the cached mode that parameterChanged uses.
     */
    public final int getMode() {
        return owner.asInt(0L);
    }

    // Reads the link mode and, unless it is 0, locks all parameters
    // other than the given one.
    public final void lockOthers(AutomatedParameter param) {
        // The mode is cached here and reused by unlockOthers and parameterChanged.
        if ((this.mode = owner.asInt(0L)) != 0) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != param) {
                    parameters[i].lock();
                }
            }
        }
    }

    // Unlocks all parameters other than the given one, unless the mode is 0.
    public final void unlockOthers(AutomatedParameter param) {
        if (this.mode != 0) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != param) {
                    parameters[i].unlock();
                }
            }
        }
    }

    public final void parameterChanged(ParameterChangeEvent e) {
        long position = context.position;
        Parameter src = e.source;
        int modifiers = e.modifiers;
        int mode = this.mode;
        // Flag 512 alone turns linking off for this change, and flags 512 and 64 together force
        // absolute mode.
        if (DoubleParameter.hasFlag512(modifiers)) {
            mode = 0;
        }
        if (DoubleParameter.hasFlags512And64(modifiers)) {
            mode = 2;
        }
        // Only changes in progress are linked; other events return before the mode switch.
        if (!e.adjusting) {
            return;
        }
        switch (mode) {
            case 0: {
                // No linking. Changes only update the offsets.
                if (src == this.parameters[0]) {
                    // Despite the name, this is the source's current value; the offsets are
                    // refreshed so later relative moves keep the new spacing.
                    double oldValue = src.getValue(position);
                    for (int i = 1; i < this.parameters.length; i++) {
                        Parameter p2 = this.parameters[i];
                        double v2 = p2.getValue(position);
                        this.offsets[i] = v2 - oldValue;
                    }
                } else {
                    for (int i = 1; i < this.parameters.length; i++) {
                        if (src == this.parameters[i]) {
                            this.offsets[i] =
                                src.getValue(position) -
                                this.parameters[0].getValue(position);
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                // Relative mode. The first parameter change shifts
                // others, and all others shift the first.
                if (src == this.parameters[0]) {
                    // Example: parameters[0] moves to 0.6 with offsets[1] at 0.2, so parameters[1]
                    // is set to 0.8; setValue is skipped when the value already matches.
                    double val = src.getValue(position);
                    for (int i = 1; i < this.parameters.length; i++) {
                        Parameter param = this.parameters[i];
                        double v2 = val + this.offsets[i];
                        if (param.getValue(position) != v2) {
                            param.setValue(v2, modifiers);
                        }
                    }
                } else {
                    for (int i = 1; i < this.parameters.length; i++) {
                        if (src == this.parameters[i]) {
                            // The reverse move: parameters[1] at 0.8 with offset 0.2 sets
                            // parameters[0] to 0.6.
                            if (this.parameters[0].getValue(position) !=
                                src.getValue(position) - this.offsets[i]) {
                                this.parameters[0].setValue(
                                    src.getValue(position) - this.offsets[i],
                                    modifiers
                                );
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                // Absolute mode. Each change affects everyone else.
                double v2 = e.source.getValue(position);
                for (int i = 0; i < this.parameters.length; i++) {
                    Parameter p2 = this.parameters[i];
                    if (p2.getValue(position) != v2) {
                        p2.setValue(v2, modifiers);
                    }
                    // Offsets reset to 0, so a later relative move keeps all parameters equal.
                    this.offsets[i] = 0;
                }
                break;
            }
        }
    }

}
