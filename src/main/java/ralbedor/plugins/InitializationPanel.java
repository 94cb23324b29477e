/*
 * LookPanel subclass whose constructors forward layout and opacity, plus one overridable hook that
 * receives a session, a dialog and a close button.
 */
package ralbedor.plugins;

import java.awt.LayoutManager;

import unnamed.ColorButton;
import unnamed.LookDialog;
import unnamed.LookPanel;
import unnamed.TransportSession;

public class InitializationPanel extends LookPanel
{
   public InitializationPanel() {}
   public InitializationPanel(final LayoutManager layout) { super(layout); }
   public InitializationPanel(final boolean opaque) { super(opaque); }
   public InitializationPanel(final LayoutManager layout, final boolean opaque) { super(layout,opaque); }

   /**
    * Subclasses override this to use the session, dialog and close box.
    */
   public void setAdvancedInitializationInfo( //default is to do nothing
      final TransportSession manager,
      final LookDialog           dlog,
      final ColorButton    closeBox
   )
   {
   }
}
