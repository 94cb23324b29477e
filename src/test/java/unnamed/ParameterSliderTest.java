package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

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

    /** On a comma-decimal locale the number field shows its value so that an edit of it commits. */
    @Test
    public void numberFieldEditCommitsOnACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            AutomatedParameter mix = new AutomatedParameter(null, new ParameterInfo("Mix", 0.5, 0.0, 1.0, 1));
            LabeledNumberField field = new LabeledNumberField(true, 2, 4, 0.0, 1.0, mix, null);
            // the user types a 5 after the shown value
            field.getDocument().insertString(field.getText().length(), "5", null);
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            assertEquals(0.55, mix.getValue(0), 1e-9);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
