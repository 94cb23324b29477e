/*
 * Holds an immutable description of one effect parameter: its name, default value, range,
 * automation type code, colour and optional scale. Two constructors copy another instance, one of
 * them under a new name; the rest take the values directly.
 */
package ralbedor.plugins;

import java.awt.Color;

import unnamed.ParameterScale;

public class ParameterInfo {
    public final String name;
    public final double defaultVal;
    /**
     * The constructors accept min, max and defaultVal as given; each entry in PitchShift.defaults
     * keeps its default inside [min, max].
     */
    public final double min, max;
    public final int automationType;
    public final Color color;
    public final ParameterScale scale;

    /**
     * Copies field by field, so the Color and ParameterScale objects are shared with pi rather
     * than duplicated.
     */
    public ParameterInfo(ParameterInfo pi) {
        name = pi.name;
        defaultVal = pi.defaultVal;
        min = pi.min;
        max = pi.max;
        automationType = pi.automationType;
        color = pi.color;
        scale = pi.scale;
    }

    /**
     * Same as the copy above except for the name, giving another label with the same range,
     * default and shared colour and scale.
     */
    public ParameterInfo(ParameterInfo pi, String name) {
        this.name = name;
        defaultVal = pi.defaultVal;
        min = pi.min;
        max = pi.max;
        automationType = pi.automationType;
        color = pi.color;
        scale = pi.scale;
    }

    /**
     * Without a colour argument the colour is black, and without a scale the scale is null.
     */
    public ParameterInfo(String name, double defaultVal, double min, double max, int automationType) {
        this.name = name;
        this.defaultVal = defaultVal;
        this.min = min;
        this.max = max;
        this.automationType = automationType;
        color = Color.BLACK;
        scale = null;
    }

    public ParameterInfo(String name, double defaultVal, double min, double max, int automationType, Color color) {
        this.name = name;
        this.defaultVal = defaultVal;
        this.min = min;
        this.max = max;
        this.automationType = automationType;
        this.color = color;
        scale = null;
    }

    public ParameterInfo(String name, double defaultVal, double min, double max, int automationType, Color color, ParameterScale scale) {
        this.name = name;
        this.defaultVal = defaultVal;
        this.min = min;
        this.max = max;
        this.automationType = automationType;
        this.color = color;
        this.scale = scale;
    }
}
