/*
 * Each constructor passes its owner, title and modality to JDialog, then calls initLook. initLook
 * replaces the content pane with a LookPanel on a BorderLayout and sets look 2. setLook and
 * getLook pass through to that panel by casting the content pane, and setLook returns the dialog
 * so calls can be chained.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JDialog;

/**
 * A dialog whose content pane is a LookPanel, painted in the dialog's look (2 unless set).
 */
public class LookDialog extends JDialog {
  public LookDialog() throws HeadlessException {
    super();
    initLook();
  }

  public LookDialog(Frame owner) throws HeadlessException {
    super(owner);
    initLook();
  }

  public LookDialog(Dialog owner) throws HeadlessException {
    super(owner);
    initLook();
  }

  public LookDialog(Frame owner, String title) throws HeadlessException {
    super(owner, title);
    initLook();
  }

  public LookDialog(Frame owner, String title, boolean modal) throws HeadlessException {
    super(owner, title, modal);
    initLook();
  }

  public LookDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
    super(owner, title, modal);
    initLook();
  }

  private void initLook() {
    // The panel must be installed before setLook, because setLook reaches the look through the
    // content pane.
    setContentPane(new LookPanel(new BorderLayout()));
    setLook(2);
  }

  public final LookDialog setLook(int look) {
    ((LookPanel) getContentPane()).setLook(look);
    return this;
  }

  public final int getLook() {
    return ((LookPanel) getContentPane()).getLook();
  }
}
