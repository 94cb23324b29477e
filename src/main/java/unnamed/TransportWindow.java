/*
 * A fixed-size frame holding the transport panel with a readout below it. It also handles
 * app-level about, preferences, quit and file-open requests, and listens to the session to retitle
 * itself on open or stop and to hide on close. Closing only hides it, except that with no
 * BaseWindow open and quitting allowed it first asks whether to quit. Its bounds, time base and
 * visibility are saved to and restored from a TransportWindow XML element.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.util.OSXApp;

public final class TransportWindow extends JFrame implements WindowListener, ItemListener, OSXApp, ClipListener {

  public TransportPanel transportPanel;

  public TransportWindow() {
    super("Transport Window");
    
    if (Wavelette.isSessionOpen()) {
      setTitle("Transport Window: " + Wavelette.getSessionName());
    }
    setIconImage(Wavelette.loadIcon("xo/WindowIcon.png", "XO").getImage());
    ReadoutField readout = new ReadoutField(null);
    // The readout's help object is passed to the panel, so both share it.
    transportPanel = new TransportPanel(null, false, readout.help, this, null, 3, 3);
    new AppMenuBar(Wavelette.session, this, this);
    getContentPane().add(transportPanel);
    LookPanel pnlReadout = new LookPanel(new GridLayout(1,1));
    pnlReadout.setLook(6);
    pnlReadout.add(readout);
    getContentPane().add(pnlReadout, BorderLayout.SOUTH);

    // Closing goes through windowClosing instead of the default dispose.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    Wavelette.session.addListener(this);
    // pack runs before setResizable(false), so the frame stays at its packed size.
    pack();
    setResizable(false);

    // Register with Cocoa
    try {
      Platform.registerApp(this);
    } catch (UserError e) {
      e.report(this);
    }
    Platform.configure(this);
    KeyBindings.install(this);
  }
  
  public final void loadState(Element restorer) throws UserError {
    if (!restorer.getName().equals("TransportWindow")) {
      throw new UserError(53, "Non-TransportWindow Element passed to TransportWindow");
    }
    Element rectE = restorer.getChild("Rectangle");
    Rectangle rect = getBounds();
    // The saved Rectangle child supplies the bounds, but width and height are then forced back to
    // the current size, so only the position is restored.
    WindowBounds bounds = new WindowBounds(rectE, getBounds(), getGraphicsConfiguration().getBounds());
    bounds.width = (rect).width;
    bounds.height = (rect).height;
    setBounds(bounds);
    
    if (restorer.getChild("TimeBase") != null) {
      transportPanel.timeBase.setIndex(
          OffsetField.fromElement(restorer.getChild("TimeBase"))
      );
    }
    
    // Only the presence of a Visible child decides visibility, matching what saveToElement writes.
    if (restorer.getChild("Visible") != null) {
      show();
    } else {
      hide();
    }
  }
  
  public final Element saveToElement() {
    Element e = new Element("TransportWindow");
    e.addContent(new WindowBounds(getBounds()).toElement() );
    e.addContent(OffsetField.toElement(transportPanel.timeBase.asInt(0L)));
    if (isShowing()) {
      e.addContent(new Element("Visible"));
    }
    return e;
  }

  public final void itemStateChanged(ItemEvent e) {
    // Radio items fire on both deselect and select; only the selected item's action command picks
    // the output, and the engine is then reconnected.
    if (e.getStateChange() != ItemEvent.SELECTED) {
      return;
    }
    Wavelette.audioEngine.outputs.selectOutput(((JRadioButtonMenuItem)e.getItem()).getActionCommand());
    Wavelette.reconnectEngine(true, null);
  }

  public final void windowClosing(WindowEvent windowEvent) {
    if (BaseWindow.openWindows.size() == 0 && Platform.isQuitAllowed()) {
      int n = OptionPane.showOptionDialog(this, "Are you sure you want to quit XO Wave?",
              "Quit?", JOptionPane.OK_CANCEL_OPTION);
      // Cancel returns before hide and leaves the window showing; OK starts the quit and then
      // hides the window.
      if (n == JOptionPane.OK_OPTION) {
        Wavelette.quit(true, this);
      } else {
        return;
      }
    }
    WindowStack.remove(this);
    hide();
  }

  public final void windowClosed(WindowEvent windowEvent) {
  }

  public final void windowDeactivated(WindowEvent windowEvent) {
  }

  public final void windowActivated(WindowEvent windowEvent) {
    WindowStack.push(this);
  }

  public final void windowDeiconified(WindowEvent windowEvent) {
  }

  public final void windowIconified(WindowEvent windowEvent) {
  }

  public final void windowOpened(WindowEvent windowEvent) {
    // Each open sets the time base display from the transport's timebase.
    transportPanel.timeBase.setIndex(Wavelette.session.transport.timebase);
  }

  public final void showAbout() {
    SplashDialog.showAbout(Wavelette.getMainWindow());
  }

  public final void showPreferences() {
    Wavelette.settings.showDialog((Frame) null);
  }

  public final void quit() {
    Wavelette.quit(true, Wavelette.getMainWindow());
  }

  public final void openFile(File file) {
    try {
      // Names ending in .xowk, in any case, are refused with UserError 61 and not opened as a
      // session.
      if (file.getName().toLowerCase().endsWith(".xowk")) {
        new UserError(61).reportDefault();
        return;
      }
      Wavelette.openSession(file, Wavelette.getMainWindow(), false);
    } catch (UserError e) {
      e.reportDefault();
    }
  }

  // ClipListener Methods
  public final void clipAdded(TransportSession s) {
    setTitle("Transport: " + Wavelette.getSessionName());
  }
  
  public final void clipRemoved(TransportSession s) {
    setTitle("XO Wave: Transport Window");
    hide();
  }

  public final void clipChanged(TransportSession s) {
    setTitle("Transport: " + TransportSession.getSessionName());
  }

  public final void clipMoved(TransportSession s, long oldEnd) {
  }
}
