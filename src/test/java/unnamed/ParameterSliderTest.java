package unnamed;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingConstants;

import org.junit.Test;

import ralbedor.plugins.ParameterInfo;

public class ParameterSliderTest {

    /** The volume fader follows the parameter in half-dB steps and sets it when moved. */
    @Test
    public void volumeFaderAndParameterFollowEachOther() {
        AutomatedParameter volume = new AutomatedParameter(null, new ParameterInfo("Volume", 0.0, -90.0, 12.0, 1));
        volume.setValue(-30.0, 0);
        ParameterSlider fader = new ParameterSlider(SwingConstants.VERTICAL, volume, 3, null, null);
        assertEquals(120, fader.getValue());

        fader.setValue(180);
        assertEquals(0.0, volume.getValue(0), 1e-9);
        fader.mouseReleased(new java.awt.event.MouseEvent(fader, 0, 0, 0, 0, 0, 1, false));

        volume.setValue(-60.0, 0);
        assertEquals(60, fader.getValue());
    }
}
