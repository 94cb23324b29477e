/*
 * A label that shows one of three images (below, at or above threshold) chosen by a parameter's
 * integer value. It registers itself as a listener on the parameter and refreshes the image on
 * every change. The horizontal flag selects the "-h" image variants.
 */
package ralbedor.plugins;

import javax.swing.ImageIcon;

import unnamed.ParameterChangeEvent;
import unnamed.StyledLabel;
import unnamed.DoubleParameter;
import unnamed.ParameterListener;

import ralbedor.Wavelette;

public final class ThresholdDisplay extends StyledLabel implements ParameterListener {

    public ImageIcon[] icons;
    /**
     * -2 can never equal a masked index (0..3), so the first call to updateIcon always sets an
     * image.
     */
    public int iconIndex = -2;

    public ThresholdDisplay(DoubleParameter param, boolean horizontal) {
        if (horizontal) {
            icons = new ImageIcon[] {
                Wavelette.loadIcon("effects/compressor/below-thresh-h.png", "Below"),
                Wavelette.loadIcon("effects/compressor/at-thresh-h.png", "at"),
                Wavelette.loadIcon("effects/compressor/above-thresh-h.png", "Above"),
            };
        } else {
            icons = new ImageIcon[] {
                Wavelette.loadIcon("effects/compressor/below-thresh.png", "Below"),
                Wavelette.loadIcon("effects/compressor/at-thresh.png", "at"),
                Wavelette.loadIcon("effects/compressor/above-thresh.png", "Above"),
            };
        }
        param.addListener(this);
        updateIcon(param.asInt(0L));
    }

    private void updateIcon(int idx) {
        // Keeps the low two bits, giving 0..3. A value of 3 then falls back to image 0. For
        // example, 5 maps to 1 ("at") and 7 maps to 0.
        idx &= 3;
        // Skips setIcon when the index has not changed.
        if (idx == iconIndex) return;
        if (idx == -1) idx = 0;
        if (idx > 2) idx = 0;
        setIcon(icons[idx]);
        iconIndex = idx;
    }

    public final void parameterChanged(ParameterChangeEvent e) {
        updateIcon(e.source.asInt(0L));
    }
}
