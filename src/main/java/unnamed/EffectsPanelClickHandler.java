/*
 * Opens the session's meter effect in an effects panel on each mouse click, asking the meter
 * effect for a new GUI every time and handing it to the panel.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ralbedor.Wavelette;
import ralbedor.plugins.EffectsPanel;

public final class EffectsPanelClickHandler extends MouseAdapter
  {


    private final EffectsPanel panel;
    public EffectsPanelClickHandler(TransportPanel owner, EffectsPanel ep)
      {
        super();
        panel = ep;
      }

    public final void mouseClicked(MouseEvent event)
      {
        try
          {
            panel.setEffect(((Wavelette.session.getMeterEffect().createEffectGui(3, null))), true);
          }
        catch (IllegalAccessException exn)
          {
            // Each of the three creation failures is printed with a "TC:" prefix and the click
            // does nothing else.
            System.out.println(("TC:" + exn.getMessage()));
          }
        catch (InstantiationException exn)
          {
            System.out.println(("TC:" + exn.getMessage()));
          }
        catch (ClassNotFoundException exn)
          {
            System.out.println(("TC:" + exn.getMessage()));
          }
      }

  }
