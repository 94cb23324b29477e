package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.Test;

import ralbedor.plugins.ParameterInfo;

public class AutomatedParameterTest {

    private static final ParameterInfo VOLUME = new ParameterInfo("Volume", 0.0, -90.0, 12.0, 1);

    private static AutomatedParameter automatedVolume() {
        AutomatedParameter p = new AutomatedParameter(null, VOLUME);
        p.automation.put(new Long(100), new Double(-10.0));
        p.automation.put(new Long(300), new Double(-30.0));
        return p;
    }

    /** Between points the value is interpolated; before the first and after the last it is flat. */
    @Test
    public void automationValueBetweenPoints() {
        AutomatedParameter p = automatedVolume();
        assertEquals(-5.0, p.getValue(50), 1e-9);
        assertEquals(-20.0, p.getValue(200), 1e-9);
        assertEquals(-30.0, p.getValue(5000), 1e-9);
        // While a control overrides it, the plain value wins over the curve.
        p.startOverride();
        assertEquals(0.0, p.getValue(200), 1e-9);
        p.endOverride();
        assertEquals(-20.0, p.getValue(200), 1e-9);
    }

    /** A saved parameter reads back with its automation. */
    @Test
    public void savedAutomationLoadsBack() throws UserError {
        AutomatedParameter loaded = new AutomatedParameter(automatedVolume().toElement(3), null, VOLUME);
        assertEquals(3, loaded.automation.size());
        assertEquals(-20.0, loaded.getValue(200), 1e-9);
    }

    @Test
    public void misformattedPointIsRejected() {
        Element e = new AutomatedParameter(null, VOLUME).toElement(0);
        e.addContent(new Element("Point").setAttribute("Time", "x").setAttribute("Value", "1"));
        try {
            new AutomatedParameter(e, null, VOLUME);
            fail();
        } catch (UserError expected) {
            assertEquals(53, expected.errorNumber);
        }
    }

    /**
     * Without automation the plain value is also the initial value; with automation the curve
     * stays until the initial value itself is shifted.
     */
    @Test
    public void plainValueAndInitialValue() {
        AutomatedParameter plain = new AutomatedParameter(null, VOLUME);
        plain.setValue(-6.0, 0);
        assertEquals(new Double(-6.0), plain.attributes.get(AutomatedParameter.INITIAL_VALUE));

        AutomatedParameter p = automatedVolume();
        p.setValue(-6.0, 0);
        assertEquals(-5.0, p.getValue(50), 1e-9);
        p.setValue(2.0, 0, false);
        assertEquals(new Double(2.0), p.attributes.get(AutomatedParameter.INITIAL_VALUE));
        assertEquals(-4.0, p.getValue(50), 1e-9);
    }

    /** A fine-tune bend never leaves the parameter's range. */
    @Test
    public void bendIsClampedToRange() {
        AutomatedParameter p = new AutomatedParameter(null, VOLUME);
        assertEquals(12.0, p.computeValue(0.0, 1, 100, 0), 1e-9);
        assertEquals(-90.0, p.computeValue(0.0, 1, 0, 100), 1e-9);
        assertEquals(-10.02, p.computeValue(-9.0, -1, 100, 99), 1e-9);
    }
}
