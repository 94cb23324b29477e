package ralbedor.plugins;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;

import org.jdom.Element;

import unnamed.ComponentHelp;
import unnamed.FilterSetupPanel;

/**
 * Parametric EQ: a run of Butterworth bands set up once by a FilterSetupPanel. Parameter 0 is
 * Bypass; band b holds Type, Frequency, Q, D and Level at 1 + b * 5, in the order of
 * BasicButterworthFilter's own parameters 1 to 5. The band count cannot change after insertion.
 */
public class Parametric extends EffectGui {
    public static final String[] TYPE_NAMES = {"3 Band", "4 Band", "5 Band", "6 Band", "7 Band"};
    public static final int BAND_PARAMETERS = 5;
    public static final String[] menuPath = {"EQ", "Parametric EQ"};

    private Effect effect;

    public Parametric() {
        super(new BorderLayout());
    }

    public static InitializationPanel getInitializationPanel(int channels, int sampleRate) {
        return new FilterSetupPanel(1);
    }

    public static String getWADName(InitializationPanel initPanel) {
        return "parametric";
    }

    /**
     * Without a setup panel (an effect read from a session) no default parameters are added; the
     * saved ones are all there are.
     */
    public static int getParameterCount(int nChan, InitializationPanel initPanel) {
        if (!(initPanel instanceof FilterSetupPanel))
            return 0;
        return 1 + ((FilterSetupPanel) initPanel).getBandCount() * BAND_PARAMETERS;
    }

    public static int getBandCount(Effect effect) {
        return (effect.getParameters().size() - 1) / BAND_PARAMETERS;
    }

    /**
     * The setup panel gives each band's type and frequency; other defaults come from
     * BasicButterworthFilter, under names numbered by band.
     */
    public static ParameterInfo getParameterInfo(int p, int nChan, InitializationPanel initPanel,
                                                 List otherInitPanels, Element initPanelElt) {
        if (p == 0)
            return BasicButterworthFilter.defaults[0];
        int band = (p - 1) / BAND_PARAMETERS;
        int field = (p - 1) % BAND_PARAMETERS;
        ParameterInfo base = BasicButterworthFilter.defaults[field + 1];
        double value = base.defaultVal;
        if (initPanel instanceof FilterSetupPanel) {
            FilterSetupPanel setup = (FilterSetupPanel) initPanel;
            if (field == 0)
                value = setup.getFilterType(band);
            else if (field == 1)
                value = setup.getFrequency(band);
        }
        return new ParameterInfo(base.name + " " + (band + 1), value, base.min, base.max,
                                 base.automationType, base.color, base.scale);
    }

    public static String[] getMenuPath() {
        return menuPath;
    }

    public void setup(Effect effect, int look, ComponentHelp help) {
        this.effect = effect;
        add(new JLabel(getBandCount(effect) + " Band"));
    }

    public EffectPanel fullGui(boolean horizontal, int look, ComponentHelp help) {
        return new Parametric$1(effect, look, help);
    }

    public Effect getEffect() {
        return effect;
    }

    public String getName() {
        return "Parametric EQ";
    }

    public String getShortName() {
        return "Param EQ";
    }

    public String getVeryShortName() {
        return "PEQ";
    }
}
