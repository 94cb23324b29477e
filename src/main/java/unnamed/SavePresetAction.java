/*
 * Swing action that asks for a preset name and a user or local type for a plugin effect on a
 * track, then saves the preset through the callback. A non-null reply becomes a new PluginPreset
 * in the info's preset list of the returned type, after which info.apply runs. Cancelling the
 * dialog changes nothing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import ralbedor.plugins.PluginEffect;
import ralbedor.plugins.PluginInfo;
import ralbedor.plugins.PluginPreset;

public final class SavePresetAction extends AbstractAction {

    private final PluginInfo info;
    private final PluginEffect.PluginTrackPanel trackPanel;
    private final Callback callback;

    public SavePresetAction( PluginEffect.PluginTrackPanel panel, String label,
                             PluginInfo info, Callback callback ) {
        super( label );

        this.trackPanel = panel;
        this.info = info;
        this.callback = callback;
    }

    public final void actionPerformed( ActionEvent E ) {
        LookPanel panel = new LookPanel( new BorderLayout() );
        JTextField field = new JTextField( 30 );
        // The name field starts from the info's current preset name.
        field.setText( info.presetName );

        LookPanel tempPanel = new LookPanel();
        tempPanel.add( new StyledLabel( "Name: " ).setLook( trackPanel.look ) );
        tempPanel.add( field );
        panel.add( tempPanel );

        ButtonGroup bg = new ButtonGroup();
        tempPanel = new LookPanel( new GridLayout( 1, 3 ) );
        tempPanel.add( new StyledLabel( "Preset Type:" ).setLook( trackPanel.look ) );

        // The user button starts selected for any preset type other than 2, so the dialog always
        // opens with exactly one choice made.
        RadioButton rb1 = new RadioButton( "User Preset", info.presetType != 2 );
        rb1.setLook( 1 );
        bg.add( rb1 );
        tempPanel.add( rb1 );

        RadioButton rb2 = new RadioButton( "Local Preset", info.presetType == 2 );
        rb2.setLook( 1 );
        tempPanel.add( rb2 );
        // The shared ButtonGroup lets only one type be chosen, so rb2's state alone decides the
        // type sent.
        bg.add( rb2 );
        panel.add( tempPanel, BorderLayout.SOUTH );

        Track2 t;
        if ( OptionPane.showOptionDialogAt( trackPanel, panel, "Save Audio Unit Preset",
                             JOptionPane.OK_CANCEL_OPTION,
                             JOptionPane.QUESTION_MESSAGE ) == JOptionPane.OK_OPTION ) {

            // Runs only on OK. Passes the track's session index, the effect's list index, 2 for
            // local or 1 for user, and the name as typed. The engine answers with the preset it
            // saved, which the preset combo then offers.
            String saved = callback.savePreset( ( t = trackPanel.effect.getEffectsList().owner ).session.indexOf( t ),
                                 trackPanel.effect.getEffectsList().indexOf( trackPanel.effect ) ,
                                 rb2.isSelected() ? 2 : 1, field.getText() );
            if ( saved != null ) {
                // The reply is read as "type index name", split with a limit of 3 so the name
                // keeps its spaces: "2 7 Warm Pad" gives type 2, index 7 and name "Warm Pad". The
                // type also indexes presetLists, and a non-numeric field throws
                // NumberFormatException out of this method.
                String[] preset = saved.split( " ", 3 );
                int type = Integer.parseInt( preset[0] );
                info.presetLists[type].add( new PluginPreset( type, Integer.parseInt( preset[1] ), preset[2] ) );
                info.apply();
            }
        }
    }

}
