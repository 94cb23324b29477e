/*
 * Builds an editing panel for a plugin's parameters, one grid row per parameter, with a row of
 * global options below. Each row holds a label, a "Hide" box, a color field and a "Show in Channel
 * Strip" box. The per-row controls are stored in three vectors at the parameter's index. The
 * constructor copies the current PluginInfo values into the controls. updateLayout later reads
 * them back into PluginInfo and, if present, the Effect. It can then save the values as defaults,
 * apply them and mark the project modified.
 */
package unnamed;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.SpringLayout;

import ralbedor.plugins.Effect;
import ralbedor.plugins.PluginInfo;

/**
 * A panel that packages UI for a plugin's parameters.
 */
public final class EffectParameterPanel extends UpdatableLookPanel
{
    public final PluginInfo pluginInfo;
    /**
     * The three vectors are aligned by parameter index. updateLayout reads entry i of each for
     * parameter i, so they must be filled in the same order as the grid rows.
     */
    public final Vector hideCheckboxes = new Vector();
    public final Vector colorFields = new Vector();
    public final Vector showCheckboxes = new Vector();
    public final Effect effect;
    public final ColorCheckBox saveDefaultBox;
    public StyledComboBox heightLimitCombo;

    /**
     * Labels and values pair up by position: the combo index chosen from heightLimitLabels selects
     * the same index in heightLimitValues. "Do not limit height" maps to Integer.MAX_VALUE.
     */
    public static final String[] heightLimitLabels = new String[] {
            "Do not limit height",
            "200",
            "350",
            "400",
            "500"
    };

    public static final int[] heightLimitValues = new int[] {
            Integer.MAX_VALUE,
            200,
            350,
            400,
            500
    };

    /**
     * Creates an EffectParameterPanel for the given list of parameters.
     */
    public EffectParameterPanel(PluginInfo info, Effect effect,
                                int look) {
        super(new BorderLayout());
        setLook(look);
        // A four-column SpringLayout grid. makeCompactGrid below is given the parameter count as
        // rows and 4 as columns, so exactly four components must be added per parameter.
        LookPanel grid = new LookPanel(new SpringLayout());
        pluginInfo = info;
        this.effect = effect;
        for (int i = 0; i < info.getParameterCount(); i++) {
            PluginInfo.ParameterInfo param =
                    info.getParameterInfo(i);
            grid.add(new StyledLabel(param.label).setLook(look));
            ColorCheckBox hideCheckBox =
                    new ColorCheckBox("Hide", param.hidden)
                        .setColorIndex(look);
            hideCheckBox.setFocusable(false);
            hideCheckBox.setAlignmentY(0.5f);
            hideCheckboxes.add(hideCheckBox);
            grid.add(hideCheckBox);
            ColorField colorField = new ColorField(param.color);
            colorField.setAlignmentY(0.5f);
            colorFields.add(colorField);
            grid.add(colorField);
            ColorCheckBox showCheckBox =
                    new ColorCheckBox("Show in Channel Strip",
                                          param.showInStrip)
                            .setColorIndex(look);
            showCheckBox.setAlignmentY(0.5f);
            showCheckBox.setFocusable(false);
            showCheckboxes.add(showCheckBox);
            grid.add(showCheckBox);
        }
        // Arranges the grid as getParameterCount rows by 4 columns with 2-pixel padding and gaps.
        CompactGridLayout.makeCompactGrid(grid, info.getParameterCount(),
                                       4, 2, 2, 2, 2);
        add(grid);
        LookPanel lp = new LookPanel();
        lp.add(new StyledLabel("Limit display height: ").setLook(look));
        heightLimitCombo = new StyledComboBox(
                                                    heightLimitLabels)
                                                .setColorIndex(look);
        lp.add(heightLimitCombo);
        saveDefaultBox = new ColorCheckBox(
                         "Save as the default for this effect")
                        .setColorIndex(look);
        // The save-as-default box starts checked, so updateLayout saves defaults unless the user
        // unchecks it.
        saveDefaultBox.setSelected(true);
        saveDefaultBox.setFocusable(false);
        lp.add(saveDefaultBox);
        // Selects the combo entry whose value equals the stored height limit. For example, a limit
        // of 350 selects index 2. If no value matches, the combo's selection is left as it was.
        for (int i = 0; i < heightLimitValues.length; i++) {
            if (heightLimitValues[i] == info.heightLimit) {
                heightLimitCombo.setSelectedIndex(i);
                break;
            }
        }
        add(BorderLayout.SOUTH, lp);
    }

    /**
     * Copies the panel state back into pluginInfo and, when there is an effect, into its parameter
     * colors. It then applies the changes and marks the session changed.
     */
    public final void updateLayout() {
        // Loops over the parameter count, indexing the control vectors in step. The colors go to
        // both PluginInfo and, when an effect exists, the live effect parameter.
        for (int i = 0; i < pluginInfo.getParameterCount(); i++) {
            PluginInfo.ParameterInfo param = pluginInfo.getParameterInfo(i);
            param.color = ((ColorField) colorFields.get(i)).color;
            if (effect != null)
                effect.getParameter(i).color = param.color;
            param.hidden = ((ColorCheckBox) hideCheckboxes.get(i)).isSelected();
            param.showInStrip = ((ColorCheckBox) showCheckboxes.get(i)).
                                    isSelected();
        }
        // Maps the selected combo index back through heightLimitValues. For example, index 0
        // stores Integer.MAX_VALUE.
        pluginInfo.heightLimit = heightLimitValues[heightLimitCombo.
                                                        getSelectedIndex()];
        // A failed default save is reported but does not stop the changes from being applied
        // below.
        try {
            if (saveDefaultBox.isSelected())
                pluginInfo.saveAsDefault();
        } catch (UserError ue) {
            // The error is shown relative to this panel only while it is visible. Otherwise the
            // default reporting path is used.
            if (this.isVisible())
                ue.report(EffectParameterPanel.this);
            else
                ue.reportDefault();
        }
        // apply runs whether or not the save succeeded. Only when an effect exists is the owning
        // project marked modified.
        pluginInfo.apply();
        if (effect != null)
            effect.effectsList.owner.session.project.markModified();
    }
}
