/*
 * Full SendPan GUI: the full VolumePan panel fills the centre, and an "Output To" label with a
 * track selector runs along the bottom. It reads sendPan.volumePan and sendPan.outputToIndex, both
 * set by SendPan.setup.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import unnamed.LookPanel;
import unnamed.ComponentHelp;
import unnamed.StyledLabel;
import unnamed.TrackSelector;

import ralbedor.Wavelette;

public class SendPanFullGui extends EffectPanel {

    public SendPanFullGui(SendPan sendPan, Effect effect, int look, ComponentHelp componentHelp) {
        super(new BorderLayout(), effect);
        add(sendPan.volumePan.fullGui(false, look, componentHelp));
        LookPanel box;
        box = new LookPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        box.setAlignmentX(0f);
        box.add(new StyledLabel("Output To: ").setLook(look));
        // The selector edits the output-track parameter (index 3) and is also given the owning
        // track's level.
        box.add(TrackSelector.createFromIndex(Wavelette.trackList, effect.getParameter(sendPan.outputToIndex), effect.effectsList.owner.level));
        add(box, BorderLayout.SOUTH);
    }
}
