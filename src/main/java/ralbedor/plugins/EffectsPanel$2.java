/*
 * Base class for the icon buttons in the effects panel's top row. The constructor loads the icon,
 * registers the command as help key and action command, wires the listener, sets the starting
 * enabled state and adds the button to the panel's list.
 */
package ralbedor.plugins;

import java.awt.event.ActionListener;

import unnamed.ColorButton;

import ralbedor.Wavelette;

public abstract class EffectsPanel$2 extends ColorButton
{
   public EffectsPanel$2(
      final EffectsPanel   pan,
      final String        icon,
      final String        command,
      final ActionListener  listener,
      final boolean         enabled
   )
   {
      super(Wavelette.loadIcon(icon, command));

      setFocusable(false);
      EffectsPanel.getHelpRegistry(pan).addHelpKey(this,command);
      setBorder(null);
      setActionCommand(command);
      addActionListener(listener);
      setEnabled(enabled);
      EffectsPanel.getPanels(pan).add(this);
   }

   /**
    * The panel calls this after each effect change so the button can recompute its enabled state.
    */
   public abstract void init();
}
