package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ralbedor.plugins.ParameterInfo;

public class ParameterScaleTest {

    /** The top pixel is the maximum, the bottom one the minimum, and the mapping inverts. */
    @Test
    public void linearScaleOverTheRange() {
        AutomatedParameter volume = new AutomatedParameter(null, new ParameterInfo("Volume", 0.0, -90.0, 12.0, 1));
        ParameterScale s = volume.scale;
        assertEquals(12.0, s.pixelToValue(volume, 102, 0), 1e-9);
        assertEquals(-90.0, s.pixelToValue(volume, 102, 102), 1e-9);
        assertEquals(12, s.valueToPixel(volume, 102, 0.0));
        assertEquals(-10.0, s.deltaValue(volume, 102, 20, 30), 1e-9);
    }

    /** Below the split value one segment applies, above it the other. */
    @Test
    public void twoSegmentScaleSplitsAtTheGivenValue() {
        TwoSegmentScale s = new TwoSegmentScale(1000, 20.0, 20000.0, 500, 1000.0);
        DoubleParameter p = new DoubleParameter();
        p.setDouble(510.0);
        assertEquals(250, s.sampleAt(p, 0));
        p.setDouble(10500.0);
        assertEquals(750, s.sampleAt(p, 0));
        assertEquals(1000.0, s.gainAt(500), 1e-9);
        assertEquals(20.0, s.gainAt(0), 1e-9);
    }
}
