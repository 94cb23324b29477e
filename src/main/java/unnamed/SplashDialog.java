/*
 * Builds modal, undecorated splash windows on a black background. One kind has a title label,
 * icon, progress bar and status line; the About kind shows HTML text and a row of links chosen
 * from UpdateChecker state. The static factories pick a Dialog or Frame owner, the constructors
 * fill the content pane, and decorateAndCenter packs the window and centers it on its screen. The
 * set* methods may be called from any thread: off the event dispatch thread they post their
 * updates through invokeLater. show() starts a SplashTimer when timerEnabled is set and wraps the
 * modal display with DialogQueue.block and a posted unblock.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ralbedor.Wavelette;

/**
 * <p>Description:A dialog containing a progress bar and an
 * information message</p>
 */
public final class SplashDialog extends JDialog {
  public static final Color TEXT_COLOR = new Color(132, 180, 228);
  /**
   * Loaded once when the class initializes and shared by every progress and About window.
   */
  public static final ImageIcon splashIcon =
      Wavelette.loadIcon("splash/startup.png", "XO Wave");
  /**
   * Only initialize creates the status label, title label and progress bar, so they stay null in
   * About dialogs; setProgress, setStatus and setProgressAndStatus therefore need a dialog built
   * by create.
   */
  public JLabel statusLabel;
  public JLabel titleLabel;
  /**
   * When true, show() starts a SplashTimer that closes the window after ten minutes; in this code
   * only showAbout sets it.
   */
  public boolean timerEnabled = false;
  public ColoredProgressBar progressBar;


  /**
   * Uses a Dialog owner when parent is one, a Frame owner when it is one, and no owner for null or
   * any other Window. The dialog returned is packed and centered but not shown, so the caller must
   * call show().
   */
  public static SplashDialog create( 
      Window parent,
      String title,
      String text,
      int min,
      int max) {
    SplashDialog dialog;
    if(parent instanceof Dialog) {
      dialog = new SplashDialog((Dialog)parent,title,text,min,max);
    } else if(parent instanceof Frame) {
      dialog = new SplashDialog((Frame)parent,title,text,min,max);
    } else {
      dialog = new SplashDialog((Frame)null,title,text,min,max);
    }
    return dialog;
  }
    

  
  /** 
   * Show an About dialog box. This is not a regular <code>SplashDialog</code>.
   */
  public static void showAbout(Window parent) {
    // Picks the owner the same way as create, but checks Frame first; these constructors skip
    // initialize, so the content pane starts empty.
    SplashDialog tmp;
    if(parent instanceof Frame) {
      tmp = new SplashDialog((Frame)parent,"XO Wave: About",true);
    } else if(parent instanceof Dialog) {
      tmp = new SplashDialog((Dialog)parent,"XO Wave: About",true);
    } else {
      tmp = new SplashDialog((Frame)null,"XO Wave: About",true);
    }
    // Copied into a final local so the anonymous listeners below can capture it.
    final SplashDialog dialog = tmp;
    Platform.configureDialog(dialog);

    dialog.addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            dialog.hide();
            dialog.dispose();
          } });

    JComponent cp = (JComponent)dialog.getContentPane();
    dialog.setUndecorated(true);
    // One listener shared by the content pane and the HTML pane, so a plain click on either closes
    // the dialog.
    MouseAdapter mouseAdapter =
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            dialog.hide();
            dialog.dispose();
          } };
    cp.addMouseListener(mouseAdapter);
    // Typing a space closes the dialog; the pane is made focusable and asked for focus so that it
    // can receive these key events.
    cp.addKeyListener(
        new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
            if(e.getKeyChar() == ' ') {
              e.consume();
              dialog.hide();
              dialog.dispose();
            }
          } });
    cp.setFocusable(true);
    cp.requestFocus();
    cp.setLayout(new BoxLayout(cp,BoxLayout.Y_AXIS));
    javax.swing.JLabel l = new javax.swing.JLabel(splashIcon);
    l.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    // Clicking the icon opens the product web page in the browser and then closes the dialog.
    l.addMouseListener(
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            openLink("http://www.wave-editor.example");
            dialog.hide();
            dialog.dispose();
          } });
    cp.add(l);
    l.setBackground(Color.black);
    cp.setBackground(Color.black);
    JEditorPane editorPane = new JEditorPane();
    editorPane.setContentType("text/html");
    editorPane.setEditable(false);
    editorPane.addMouseListener(mouseAdapter);
    editorPane.setEditable(false);
    editorPane.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    String html = 
        "<html>\n"+
        "<body bgcolor=\"#000000\">\n" + 
        "<font color=\"#5b6dcb\">\n"+
        "<dl>\n";
    html += "<dt>"+UpdateChecker.getEditionName()+" ~ Mastering Workstation</dt>\n";
    html +="<dd>by Jordan Miller of <a href=\"http://www.sound-company.example\">Sample Sound Company</a>.</dd>\n";
    html += "</dl>\n";
    html += "Version: " + Wavelette.versionProperties.getProperty("ralbedor_full_version_text") + 
      "<br></br>\n";
    // The serial number line is added only for a non-null, non-empty registration code.
    String s = UpdateChecker.getRegistrationCode(); 
    if(s != null && !s.equals("")) {
      html += "Serial Number: " + s + "<br></br>\n";
    }
    html += "\n";
    html += "<dl>\n";
    html += "<dt>XO Wave</dt>\n";
    html += "<dd>\u00a9 2002 - 2008 Jordan Miller and Sample Sound Company.</dd>\n";
    html += "<dt>Portions of the GUI:</dt>\n";
    html += "<dd>MRJAdapter \u00a9 2003-2008 Casey Brooks</dd>\n";
    html += "<dd>Quaqua LaF \u00a9 2003-2007 Robin Hale</dd>\n";
    html += "<dd>JDOM \u00a9 2000-2007 Morgan Reed & Taylor Quinn.</dd>\n";
    html += "<dd>Barcode4J \u00a9 2003-2004 Avery Stone.</dd>\n";
    html += "<dd>Apache Avalon \u00a9 Riley Park and The Apache Software Foundation.</dd>";
    html += "<dt>Portions of the Audio Engine:</dt>\n";
    html += "<dd>PortAudio \u00a9 1999-2008 Drew Carter and Jamie Fox et. al.</dd>\n";
    html += "<dt>Sales Engine:</dt>";
    html += "<dd>\u00a9 2007 eSellerate</dd>\n";
    html += "All Rights Reserved<br></br>\n";
    // Only update statuses 2 and 3 add a sentence; any other value adds nothing here.
    switch(UpdateChecker.getUpdateStatus()) {
      case 2:
        html += "\nThis version of XO Wave is up to date.<br></br>\n";
        break;
      case 3:
        html += "\nA newer version of XO Wave is available.<br></br>\n";
        break;
    } 
    // Collects anchors in order: a download link for status 3, purchase and serial-entry links
    // when isFree, and a store link when isStatusKnown. If none apply, an empty centered line is
    // emitted.
    Vector availableLinks = new Vector();
    if(UpdateChecker.getUpdateStatus() == 3) {
      availableLinks.add("<a href=\""+UpdateChecker.getUpdateUrl()+
          "\">Download Update</a>");
    }
    if(UpdateChecker.isFree()) {
      availableLinks.add("<a href=\"BuyNow\">Buy Now</a>");
      availableLinks.add("<a href=\"Enter\">Enter Serial Number</a>");
    }
    if(UpdateChecker.isStatusKnown()) {
      availableLinks.add("<a href=\"Store\">Go to the XO Wave Store</a>");
    }
    html += "\n"+
      "<center><font size=\"+1\"color=\"#5b6dcb\">";
    // Joins the links with five non-breaking spaces and puts none after the last, so three links
    // get two separators.
    for (int i=0; i<availableLinks.size(); ++i) {
      html += (String)availableLinks.get(i);
      if(i < availableLinks.size() - 1) {
        html += "&#160;&#160;&#160;&#160;&#160;";
      }
    }
    html += "</font></center>\n";
    html += "</font>\n";
    html += "</body>\n";
    html += "</html>\n";
    editorPane.setText(html);
    // Activated links are dispatched on their href text. BuyNow, Enter and Store hide the dialog
    // and call into the audio engine; any other href opens e.getURL() in the browser.
    editorPane.addHyperlinkListener(
        new HyperlinkListener() {
          public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              String desc = e.getDescription();
              if(desc.equals("BuyNow")) {
                dialog.hide();
                Wavelette.audioEngine.showProPage(true);
              } else if(desc.equals("Enter")) {
                // The About dialog's owner becomes the parent window for serial number entry.
                Window w = dialog.getOwner();
                dialog.hide();
                Wavelette.audioEngine.enterSerialNumber(w);
              } else if(desc.equals("Store")) {
                dialog.hide();
                Wavelette.audioEngine.showProPage(false);
              } else {
                browseUrl(e.getURL());
              }
            }
          } });
    editorPane.setBorder(BorderFactory.createLineBorder(Color.BLACK,5));
    editorPane.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    cp.add(editorPane);
    // Set before show() so the timer also closes an About window that is left open.
    dialog.timerEnabled = true;
    // Runs after all content is added, because pack sizes the window from its children.
    dialog.decorateAndCenter(cp);
    // The dialog is modal, so this call returns only after the window closes.
    dialog.show();
  }    

  /**
   * Both progress constructors always make the dialog modal and build its contents through
   * initialize.
   */
  private SplashDialog( Dialog parent, 
      String title,
      String text,
      int min,
      int max) {
    super(parent,title,true);
    initialize(text,min,max);
  }
  private SplashDialog( Frame parent, 
      String title,
      String text,
      int min,
      int max) {
    super(parent,title,true);
    initialize(text,min,max);
  }

  /**
   * The About constructors leave the content pane empty for showAbout to fill.
   */
  private SplashDialog( Frame parent,
      String title,
      boolean modal) {
    super(parent,title,modal);
  }
  private SplashDialog( Dialog parent,
      String title,
      boolean modal) {
    super(parent,title,modal);
  }
  /**
   * Uses the content pane's border layout: title at the top, a two-row panel with the bar above
   * the status line at the bottom, and the icon in the center. It then packs and centers the
   * window.
   */
  private void
    initialize(String text, int min, int max) {
      // Must run before the dialog becomes displayable; the pack in decorateAndCenter makes it
      // displayable.
      setUndecorated(true);
      JComponent cp = (JComponent)getContentPane();
      statusLabel = new JLabel("");
      statusLabel.setForeground(TEXT_COLOR);
      statusLabel.setBackground(Color.BLACK);
      javax.swing.JPanel westPanel = new javax.swing.JPanel(new GridLayout(2,1));
      westPanel.setBackground(Color.BLACK);
      westPanel.add(progressBar = new ColoredProgressBar(min,max));
      progressBar.setBackground(Color.BLACK);
      progressBar.setForeground(TEXT_COLOR);
      westPanel.add(statusLabel);
      cp.add("South",westPanel);
      titleLabel = new JLabel(text);
      titleLabel.setBackground(Color.BLACK);
      titleLabel.setForeground(TEXT_COLOR);
      cp.add("North",titleLabel);
      JLabel l = new JLabel(splashIcon);
      l.setBorder(BorderFactory.createLineBorder(Color.BLACK,13));
      cp.add(l);
      decorateAndCenter(cp); 
    }

  /** 
   * Set the progress bar's value.
   */
  public final void setProgress(final int n) {
    // On the event dispatch thread the bar is updated at once; otherwise the update is queued, so
    // a read right after the call can still see the old value.
    if(SwingUtilities.isEventDispatchThread()) {
      progressBar.setValue(n);
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              progressBar.setValue(n);
            } });
    }
  }

  /** 
   * Set the status line text. The status text is not technically associated
   * with the progress bar, but they are often used together and are displayed
   * in the same component.
   */
  public final void setStatus(final String s) {
    if(SwingUtilities.isEventDispatchThread()) {
      statusLabel.setText(s);
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              statusLabel.setText(s);
            } });
    }
  }

  /**
   * Updates both the in-window title label, which About dialogs lack, and the window's own title.
   */
  public final void setTitleText(final String s) {
    if(SwingUtilities.isEventDispatchThread()) {
      if(titleLabel != null) {
        titleLabel.setText(s);
      }
      setTitle(s);
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              if(titleLabel != null) {
                titleLabel.setText(s);
              }
              setTitle(s);
            } });
    }

  }

  /** 
   * Convenience method to set both the progress bar's value and the text
   * at once.
   */
  public final void setProgressAndStatus(final int n, final String s) {
    // Both changes go into one runnable so that they appear together.
    if(SwingUtilities.isEventDispatchThread()) {
      statusLabel.setText(s);
      progressBar.setValue(n);
    } else {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              statusLabel.setText(s);
              progressBar.setValue(n);
            } });
    }
  }

  public final void repaintNow() {
    // Paints the whole root pane synchronously rather than queuing a repaint, so changes show
    // before the calling code returns to the event loop.
    this.getRootPane().paintImmediately(0,0,this.getWidth(),this.getHeight());
  }

  public final Runnable repaintTask() {
    // Wraps repaintNow in a Runnable so it can be handed to a queue or another thread.
    return new Runnable() {
      public void run() {
        repaintNow();
      } };
  }

  public final void show() {
    if(timerEnabled) {
      // Each call to show() starts a new timer thread while timerEnabled is set.
      Thread thread = new SplashTimer( this, "Splash Window Timer Thread" );
      thread.start();
    }
    DialogQueue.block();
    super.show();
    // super.show() on these modal dialogs returns only after the window closes, so this unblock
    // runs from the event queue after closing.
    SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            DialogQueue.unblock();
          } });
  }

  private static void openUrl(URL url) {
    launchBrowser(url.toExternalForm());
  }
  private static void launchBrowser(final String url) {
    try {
      // A failed launch is reported through UserError and printed; it is not thrown to the caller.
      BrowserLauncher.open(url);
    } catch (IOException e) {
      (new UserError(110,e)).reportDefault();
      System.out.println("WARNING: could not launch browser:");
      ExceptionPrintStream.printThrowable(e);
    }
  }
  private void decorateAndCenter( JComponent cp ){
    cp.setBackground(Color.BLACK);
    cp.setBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder (Color.BLACK,1),
            BorderFactory.createEtchedBorder(Color.GRAY,Color.LIGHT_GRAY)),
          BorderFactory.createLineBorder(Color.BLACK,5)));
    // Must come before getSize, which is read to center the window.
    this.pack();
    Dimension size = getSize();
    Rectangle r = getGraphicsConfiguration().getBounds();
    // Centers on the dialog's screen: for a 1920x1080 screen at the origin and a 400x300 window,
    // the location is (960-200, 540-150) = (760, 390).
    setLocation(r.x + r.width / 2 - size.width / 2,
        r.y + r.height / 2 - size.height / 2 );
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }

  /**
   * Public entry point that opens a URL string in the system browser.
   */
  public static void openLink(String s) {
    launchBrowser(s);
  }

  /**
   * Public entry point that opens a URL object in the system browser.
   */
  public static void browseUrl(URL url) {
    openUrl(url);
  }

}
