/*
 * Builds the editor for a multiband effect whose parameter 1 holds the band count. setup stores
 * the effect and that parameter, and fullGui then wraps a fresh _MainPanel in a ControlPanel, so
 * setup has to come first. _MainPanel listens to the session transport and rebuilds a CurveEditor
 * with four layered curves whenever the time map changes. It places each curve at a parameter
 * index derived from the band count. The Linear/Log radio buttons switch the graph's axis through
 * setFreqLinear, and the editor's cursor position is echoed into two read-only fields.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import unnamed.CurveEditor;
import unnamed.DoubleParameter;
import unnamed.TimeMapListener;
import unnamed.TimeMap;

import ralbedor.Wavelette;

public class MultiBand extends EffectGui {

    public Effect effect;
    /**
     * Read as an integer at time 0 each time the curves are laid out; setup assigns it and
     * _MainPanel dereferences it, so building a panel before setup throws a NullPointerException.
     */
    public DoubleParameter bandCountParameter;

    static {
        new Dimension(50, 150);
    }

    /**
     * Ignores flavor and returns fixed text: five header tokens, then four runs of ten value
     * pairs, each run preceded by a 1, for 88 space-separated tokens in all. The second run uses
     * -90 where the others use 0, so it begins "1 -90 3 -90 3".
     */
    public String defaultString(int flavor) {
        String buf = "multiband" +
                    " " + "MultiBand" +
                    " " + 30 +
                    " " + 10 +
                    " " + 1;

        for(int i=0; i<10; i++) {
            buf += " " + 0 + " " + 3;
        }
        buf += " " + 1;
        for(int i=0; i<10; i++) {
            buf += " " + -90 + " " + 3;
        }
        buf += " " + 1;
        for(int i=0; i<10; i++) {
            buf += " " + 0 + " " + 3;
        }
        buf += " " + 1;
        for(int i=0; i<10; i++) {
            buf += " " + 0 + " " + 3;
        }
        return buf;
    }

    public void setup(Effect effect, int look, unnamed.ComponentHelp help) {
        this.effect = effect;
        effect.parameters.get(0);
        bandCountParameter = (DoubleParameter) effect.parameters.get(1);
        add(new JLabel("Multi-Band"));
    }

    public static String[] getMenuPath() {
        return new String[] { "EQ (FIR)", "MultiBand" };
    }

    /**
     * Top row of controls, with the band label and the Linear/Log choice, above the curve panel;
     * it is itself the listener for both radio buttons.
     */
    final class ControlPanel extends EffectPanel implements ActionListener {
        public _MainPanel mainPanel;

        public ControlPanel(Effect effect) {
            super(new BorderLayout(), effect);

            JPanel uiPanel = new JPanel(new GridLayout(3, 1));
            setBorder(BorderFactory.createLineBorder(Color.black));
            uiPanel.add(new JLabel("Number of Bins FlexField here."));
            // The count is read once here, so the label does not follow later changes to the
            // parameter.
            uiPanel.add(new JLabel("Number of Bands: "+((DoubleParameter)effect.parameters.get(1)).asInt(0L)));
            ButtonGroup freqScaleGroup = new ButtonGroup();
            JPanel freqScalePanel;
            uiPanel.add(freqScalePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0)));
            JRadioButton freqLinearRadio;
            freqScalePanel.add(freqLinearRadio = new JRadioButton("Linear", true));
            freqScaleGroup.add(freqLinearRadio);
            freqLinearRadio.addActionListener(this);
            JRadioButton freqLogRadio;
            freqScalePanel.add(freqLogRadio = new JRadioButton("Log"));
            freqScaleGroup.add(freqLogRadio);
            freqLogRadio.addActionListener(this);

            add(uiPanel, BorderLayout.NORTH);

            JPanel mainPanelPanel = new JPanel();
            mainPanelPanel.add(mainPanel = new _MainPanel());
            add(mainPanelPanel);
        }

        /**
         * A JRadioButton's action command defaults to its text, so these strings must match the
         * button labels above.
         */
        public final void actionPerformed(ActionEvent event) {
            String command = event.getActionCommand();
            if (command.equals("Linear")) mainPanel.setFreqLinear(true);
            if (command.equals("Log")) mainPanel.setFreqLinear(false);
        }
    }

    /**
     * Recreates its whole content on each time-map change, since the graph's horizontal range
     * comes from the current sample rate.
     */
    public final class _MainPanel extends JPanel implements TimeMapListener {
        private final MultiBand owner;
        public Dimension size = new Dimension(350, 250);
        public JTextField frequencyField, levelField;
        public CurveEditor graph;

        public _MainPanel() {
            super(new BorderLayout());
            owner = MultiBand.this;
            Dimension gridPanelSize = new Dimension(45, 250);

            // Registering and then calling timeMapChanged directly fills the panel at once instead
            // of waiting for the first transport change.
            Wavelette.session.transport.addListener(this);
            timeMapChanged(Wavelette.session.transport);
        }

        public final void timeMapChanged(TimeMap timeMap) {
            // Drops the previous graph and controls so a repeat call replaces them rather than
            // stacking them.
            removeAll();
            JLayeredPane eqPane = new JLayeredPane();
            eqPane.setPreferredSize(size);
            // The x range runs to half the sample rate, so 44100 gives 0 to 22050; y spans -18 to
            // 18 at the 350×250 size.
            eqPane.add(graph = new CurveEditor(0, timeMap.getSampleRate() / 2, -18.0f, 18.0f, 5, size), new Integer(0));
            graph.setLinear(true);
            graph.setBounds(0, 0, size.width, size.height);
            // i is the first parameter index each curve edits; with a band count of 10 the EQ, NR,
            // Threshold and Ratio curves start at 2, 23, 44 and 65.
            int i = 0;

            //EQ!
            i += 2; //skip the two leading parameters
            eqPane.add(graph.addCurve(0.0f, 0.0f, owner.effect, i, "EQ", Color.white, Color.gray), new Integer(4));

            //Noise Reduction
            i += 1+owner.bandCountParameter.asInt(0L)*2;
            eqPane.add(graph.addCurve(-60.0f, 0.0f, owner.effect, i, "NR", new Color(0, 255, 255), new Color(0, 128, 128)), new Integer(3));

            //Comp Threshold
            i += 1+owner.bandCountParameter.asInt(0L)*2;
            eqPane.add(graph.addCurve(0.0f, 0.0f, owner.effect, i, "Threshold", new Color(255, 255, 0), new Color(128, 128, 0)), new Integer(2));

            //Ratio
            i += 1+owner.bandCountParameter.asInt(0L)*2;
            eqPane.add(graph.addCurve(0.0f, 0.0f, owner.effect, i, "Ratio", new Color(255, 0, 255), new Color(128, 0, 128)), new Integer(1));

            // Higher JLayeredPane layers paint above lower ones, so the hit area at 5 covers every
            // curve, and EQ at 4 sits over NR, Threshold and Ratio.
            eqPane.add(graph.hitArea, new Integer(5));
            add(eqPane);
            add(graph.getCardPanel(), BorderLayout.EAST);

            JPanel controlgrid = new JPanel(new GridLayout(3, 1));
            JPanel controlIn = new JPanel();
            controlIn.add(new JLabel("Gain: "));
            controlIn.add(frequencyField = new JTextField(6));
            // Both fields are display only and are filled solely by logGridStateChanged.
            frequencyField.setEditable(false);
            controlIn.add(new JLabel("Hz"));
            controlIn.add(levelField = new JTextField(6));
            levelField.setEditable(false);
            controlIn.add(new JLabel("dB"));
            controlgrid.add(controlIn);
            controlgrid.add(graph.createRadioPanel());
            controlgrid.add(graph.createLabelPanel());
            add(controlgrid, BorderLayout.SOUTH);

            add(graph.getControlPanel(), BorderLayout.WEST);
            graph.listener = this;
            revalidate();
            repaint();
        }

        public final void setFreqLinear(boolean freqLinear) {
            graph.setLinear(freqLinear);
            repaint();
        }

        /**
         * A NaN in either cursor coordinate blanks both fields. Otherwise x is cut to an int and y
         * to two decimals toward zero: y = -3.149 gives (int)-314.9 = -314, shown as -3.14.
         */
        public final void logGridStateChanged(CurveEditor grid) {
            float x = grid.cursorX;
            float y = grid.cursorY;
            if (Float.isNaN(x) || Float.isNaN(y)) {
                frequencyField.setText("");
                levelField.setText("");
                return;
            }
            frequencyField.setText(""+(int)x);
            levelField.setText(""+(int)(100*y)/100.0f);
        }

    }

    public Effect getEffect() {
        return effect;
    }

    /**
     * Ignores its arguments and builds a new panel on each call; every call also adds one more
     * transport listener through _MainPanel's constructor.
     */
    public EffectPanel fullGui(boolean horizontal, int lookAndFeel, unnamed.ComponentHelp help) {
        return new ControlPanel(effect);
    }

    public String getName() {
        return "MultiBand";
    }

    public String getShortName() {
        return "Multiband";
    }

    public String getVeryShortName() {
        return "MB";
    }
}
