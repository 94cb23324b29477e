/*
 * A JFrame whose content pane is a LookPanel holding an int look, with the frame background taken
 * from PlafManager for that look; both constructors go through initLook.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.HeadlessException;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {
  public BaseFrame(int look) throws HeadlessException {
    super();
    initLook(look);
  }

  public BaseFrame(String title, int look) throws HeadlessException {
    super(title);
    initLook(look);
  }
  
  private void initLook(int look) {
    setContentPane(new LookPanel(new BorderLayout()).setLook(look));
    setBackground(PlafManager.backgroundColor(look));
    Platform.configure(this);
  }

  /**
   * Relies on initLook having installed a LookPanel as the content pane.
   */
  public final int getLook2() {
    return ((LookPanel)getContentPane()).getLook();
  }
}
