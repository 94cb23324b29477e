/*
 * Opens a modal OK/Cancel dialog listing the parameters of the plugin effect held by a track
 * panel, inside a scroll pane capped at 300 pixels tall. Only when the user confirms is the
 * parameter panel told to update its layout.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import ralbedor.plugins.PluginEffect;

public final class AudioUnitSettingsAction extends AbstractAction
{

    private final PluginEffect.PluginTrackPanel effect;

    public AudioUnitSettingsAction(PluginEffect.PluginTrackPanel effect, String s) {
	super(s);
	this.effect = effect;
    }

    public void actionPerformed(ActionEvent ae) {
	UpdatableLookPanel panel = new EffectParameterPanel(effect.effect.getPluginInfo(), effect.effect, 3);
	BufferedScrollPane scrollPane = new BufferedScrollPane(panel, 22, 30);
	Dimension preferredSize = scrollPane.getPreferredSize();
	// Scroll steps come from the pane's natural height, a tenth per unit and half per block, so a
	// 600-pixel panel scrolls 60 and 300 pixels and is shown 300 tall.
	scrollPane.getVerticalScrollBar().setUnitIncrement(preferredSize.height / 10);
	scrollPane.getVerticalScrollBar().setBlockIncrement(preferredSize.height / 2);
	scrollPane.setPreferredSize(new Dimension(preferredSize.width, Math.min(300, preferredSize.height)));
	int result = OptionPane.showOptionDialogAt(effect, scrollPane,
					       "Audio Unit Settings",
					       JOptionPane.OK_CANCEL_OPTION,
					       JOptionPane.INFORMATION_MESSAGE);
	if (result == JOptionPane.OK_OPTION) panel.updateLayout();	
    }
};
