/*
 * Holds the look-and-feel state and the styling helpers that components call while painting.
 * setLookAndFeel must run first. It installs Metal, or on Mac OS the Quaqua look unless Metal is
 * forced. It also records the choice for isMetal and fills the six gradient colors that
 * gradientVolatileImage reads in pairs. Look numbers pick foreground, background and gradient
 * colors through parallel switches, and tintColor derives accents from a look's background
 * brightness. A static AWT listener relays every global mouse and mouse-motion event to the
 * listeners added through addEventListener.
 */
package unnamed;

import ch.randelshofer.quaqua.QuaquaManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.AWTEventListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

public final class PlafManager {   
  /**
   * Gradient end-color pairs: entries 0-1 serve looks 3 and 8, 2-3 serve looks 4 and 7, and 4-5
   * serve look 6. They stay null until setLookAndFeel runs.
   */
  private static Color colors[]=new Color[6];
  
  /**
   * Stays true unless installLookAndFeel takes the Quaqua branch.
   */
  private static boolean metalLaf=true;
  
  static {
    // forwards global mouse and mouse motion events to the registered listeners
    new AWTEventListener() {
      {
       // The instance initializer registers with the toolkit as soon as the class loads, so
       // forwarding starts then.
       Toolkit.getDefaultToolkit().addAWTEventListener(this,  
        AWTEvent.MOUSE_EVENT_MASK
        | AWTEvent.MOUSE_MOTION_EVENT_MASK);
      }
      public final void eventDispatched(AWTEvent event) {
        // The list is fetched on each event, so listeners added later still receive events.
        for(Iterator listeners=getListeners().iterator();listeners.hasNext();)
          ((AWTEventListener) listeners.next()).eventDispatched(event);
      }
    };
  }
  
  private static ListenerList listeners=new ListenerList();	
  
  public final static void applyStyle(JComponent component,int style) {
    // Look 1 alone has a fully transparent background, so it is the only style left non-opaque.
    component.setOpaque(style != 1); 
    Color fgc=foregroundColor(style);
    // Looks without a foreground color keep their current one. For looks with no background color,
    // the background is set to null.
    if (fgc != null) component.setForeground(fgc); 
    component.setBackground(backgroundColor(style));
  }  
  
  public final static void applyPanelStyle(JComponent component,int style) {
    component.setOpaque(false);
    Color fgc=foregroundColor(style);
    if (fgc != null) component.setForeground(fgc);
  } 
  
  public final static Color foregroundColor(int look) {
    // Looks 3 and 8 are light on dark, while 2, 4, 6 and 7 use black text. Every other look,
    // including 1, gets null.
    switch (look) {           
      case 2 : return Color.BLACK;
      case 3 : 
      case 8 : return Color.WHITE;
      case 4 :
      case 7 : return Color.BLACK;
      case 6 : return Color.BLACK;
      default : return null;
    }
  }
  
  public final static Color backgroundColor(int look) {
    switch (look) {           
      // Zero alpha lets whatever is behind a look-1 component show through.
      case 1 : return new Color(0,0,0,0); 
      case 2 : return new Color(.85f,.85f,.85f);
      case 3 : 
      case 8 : return Color.BLACK;
      case 4 :
      case 7 : return Color.WHITE;
      case 6 : return Color.WHITE;
      default : return null;
    }
  }
   
  /* . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . 
  *  Derive a preferred accent color for look from given look color 
  */
  
  public final static Color accentColor(int look) {  
    Color accentColor;
    // Under Metal the accent is blue tinted for the look's background; otherwise it is always
    // black.
    if (isMetal())
      accentColor=tintColor(Color.BLUE,look);
    else 
      accentColor=Color.BLACK;
    return accentColor;
  }  
  
  /* . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
   * tintColor : Derive appropriate accent or label color in given look
   */
  
  public final static Color tintColor(Color accent,int look) {
    float[] accentHsb=new float[3];
    float[] backgroundHsb=new float[3];
    Color.RGBtoHSB(accent.getRed(),accent.getGreen(),accent.getBlue(),accentHsb);
    Color background=backgroundColor(look);
    // Looks with no background color are treated as black, so they get the bright accent.
    if (background == null) background=Color.BLACK;
    Color.RGBtoHSB(background.getRed(),background.getGreen(),background.getBlue(),backgroundHsb);
    float h=accentHsb[0];
    float s,b;

    // Light backgrounds get a dark, fully saturated accent, and dark ones a bright accent at three
    // quarters of the accent's saturation. For example, blue on look 2 (brightness .85) becomes a
    // dark blue at brightness .25, while on look 3 (black) it keeps its hue at full brightness.
    if (backgroundHsb[2] > .75) {
      s=1.0f;
      b=.25f;
    } else if (backgroundHsb[2] < .25) {
      s=.75f*accentHsb[1];
      b=1.0f;
    } else {
      s=1.0f;
      b=1.0f;
    }
    return Color.getHSBColor(h,s,b);
  }
  
  private static VolatileImage gradientVolatileImage(
    JComponent component,VolatileImage image,int look
  ) {
    Color c1,c2;  
    // Only looks 3, 4, 6, 7 and 8 have gradients. Others return null, which paintGradient passes
    // on to the caller.
    switch (look) {
      case 3: 
      case 8:  c1=colors[0]; c2=colors[1]; break;
      case 4: 
      case 7: c1=colors[2]; c2=colors[3]; break;
      case 6:         c1=colors[4]; c2=colors[5]; break;
      default : return null;
    }
    boolean redraws=false;
    int w=component.getWidth();
    int h=component.getHeight();
    // A same-size image that lost its contents is revalidated, and replaced only if incompatible.
    // A resized or missing image is created anew. Any other image is returned as is, without
    // redrawing.
    if (image != null
      && image.contentsLost()
      && image.getWidth() == component.getWidth()
      && image.getHeight() == component.getHeight()
    ) {
      if (image.validate(component.getGraphicsConfiguration())
        == VolatileImage.IMAGE_INCOMPATIBLE
      )
        image=component.getGraphicsConfiguration().createCompatibleVolatileImage(w,h);
      redraws=true;
    } else if (image != null
      && (image.getWidth() != component.getWidth()
      || image.getHeight() != component.getHeight())
    ) {
      image=component.getGraphicsConfiguration().createCompatibleVolatileImage(w,h);
      redraws=true;
    } else if (image == null
    ) {
      image=component.getGraphicsConfiguration().createCompatibleVolatileImage(w,h);
      redraws=true;
    }
    if (redraws) {     
      image.validate(component.getGraphicsConfiguration());
      Graphics g2=image.getGraphics();
  
      if (isMetal()) {
        if (look != 8 && look != 7) {
          g2.setColor(c2);
          g2.fillRect(0,0,w,h);
          g2.setColor(c1);
          g2.fillRect(0,0,w,h/3);
          g2.setColor(ColorUtil.mix(c2,c1,.25f));
          g2.drawLine(0,h/3-1,w,h/3-1);  
          g2.setColor(ColorUtil.mix(c2,c1,.50f));
          g2.drawLine(0,h/3+0,w,h/3+0);
          g2.setColor(ColorUtil.mix(c2,c1,.75f));  
          g2.drawLine(0,h/3+1,w,h/3+1);
        } else {   
          g2.setColor(c2);
          g2.fillRect(0,0,w,h);
          g2.setColor(c1);
          g2.fillRect(0,0,w/3,h);
          g2.setColor(ColorUtil.mix(c2,c1,.25f));
          g2.drawLine(w/3-1,0,w/3-1,h);  
          g2.setColor(ColorUtil.mix(c2,c1,.50f));
          g2.drawLine(w/3-0,0,w/3-0,h);
          g2.setColor(ColorUtil.mix(c2,c1,.75f));    
          g2.drawLine(w/3+1,0,w/3+1,h);
        }
      } else { 
        // Other look-and-feels blend row by row, or column by column for looks 7 and 8. The mix
        // weight falls from 1 at the first line towards 0 at the last.
        if (look == 8 || look == 7) {
          for (int x = 0; x < w; x++) {
            g2.setColor(ColorUtil.mix(c1,c2, 1f - (float) x/w));
            g2.drawLine(x,0,x,h);
          }
        } else {
          for (int y = 0; y < h; y++) {
            g2.setColor(ColorUtil.mix(c1,c2, 1f - (float) y/h));
            g2.drawLine(0,y,w,y);
          }
        }
      }
      g2.dispose();
    } 
    return image;
  }
  
  public final static BufferedImage gradientImage(
    JComponent component,BufferedImage image
  ) {       
    // A translucent white-to-black overlay, rebuilt only when the image is missing or the
    // component's size changes; otherwise the cached image is returned untouched.
    Color c1=new Color(1f,1f,1f);
    Color c2=new Color(0f,0f,0f);
    if (image == null
      || image.getWidth() != component.getWidth()
      || image.getHeight() != component.getHeight()
    ) {
      int w=component.getWidth();
      int h=component.getHeight();
      image=component.getGraphicsConfiguration().createCompatibleImage(
        w,h,Transparency.TRANSLUCENT
      );
      Graphics g2=image.getGraphics();
      if (isMetal()) {
        // Metal uses the same top-third split as the solid gradient, but at 5% alpha.
        float alpha=.05f;
        g2.setColor(ColorUtil.withAlpha(c2,alpha));
        g2.fillRect(0,h/3+2,w,h-h/3-2);
        g2.setColor(ColorUtil.withAlpha(c1,alpha));
        g2.fillRect(0,0,w,h/3-1);
        g2.setColor(ColorUtil.withAlpha(ColorUtil.mix(c2,c1,.25f),alpha));
        g2.drawLine(0,h/3-1,w,h/3-1);  
        g2.setColor(ColorUtil.withAlpha(ColorUtil.mix(c2,c1,.50f),alpha));
        g2.drawLine(0,h/3+0,w,h/3+0);
        g2.setColor(ColorUtil.withAlpha(ColorUtil.mix(c2,c1,.75f),alpha));    
        g2.drawLine(0,h/3+1,w,h/3+1);
      } else {    
        for (int y = 0; y < h; y++) {
          // ncp is the squared fraction of height left below the row. Alpha peaks where ncp is .5:
          // an ncp of 0 or 1 gives .1, and .5 gives .3. For example, the top row (ncp 1) gets
          // alpha .1.
          float ncp=1f - (float) y/(float) h;
          ncp=ncp*ncp;
          Color c=ColorUtil.mix(c1,c2,ncp);
          if (ncp < .5) ncp=ncp;
          else ncp=1.f - ncp;
          g2.setColor(ColorUtil.withAlpha(c,.1f + .4f*ncp));
          g2.drawLine(0,y,w,y);
        }
      }
      g2.dispose();
    }   
    return image;
  }
   
  /**
   * Recurses through every JComponent child, removing borders and making each transparent and
   * non-opaque.
   */
  public final static void clearStyle(JComponent component) {
    component.setBorder(null);
    component.setBackground(ColorUtil.transparent);
    component.setOpaque(false);  
    Component[] children=component.getComponents();
    for (int i=0;i<children.length;i++)
      if (children[i] instanceof JComponent) 
        clearStyle((JComponent) children[i]);
  }
  
  public final static boolean isMetal() {
    return metalLaf;
  }
  
  public final static void setLookAndFeel(boolean forceMetalLaf) {
    int osType=Platform.getOsType();
    // An OS type of -1 means the platform was never determined, so the look is not installed.
    if (osType == -1) throw new RuntimeException("Unset OS in PlafManager.");
    // Metal is used on every platform type except Mac OS, unless it is forced.
    installLookAndFeel(osType != Platform.MAC || forceMetalLaf);
    // Metal gets near-flat gradient pairs, while the Mac look gets stronger contrast; for example,
    // looks 3 and 8 run from .33 grey to black instead of from .05.
    if (isMetal()) {
      colors[0]=new Color(.05f,.05f,.05f);
      colors[1]=new Color(.00f,.00f,.00f);
      colors[2]=new Color(.95f,.95f,.95f);
      colors[3]=new Color(.92f,.92f,.92f);
      colors[4]=new Color(1f,1f,1f);
      colors[5]=new Color(.97f,.97f,.97f);
    } else {
      colors[0]=new Color(.33f,.33f,.33f);
      colors[1]=new Color(.00f,.00f,.00f);
      colors[2]=new Color(.95f,.95f,.95f);
      colors[3]=new Color(.85f,.85f,.85f);
      colors[4]=new Color(1f,1f,1f);
      colors[5]=new Color(.95f,.95f,.95f);   
    }
  }
   
  private static void installLookAndFeel(boolean metal) {
    try {
      if (metal) {
        // The flag is set before installing, so isMetal reflects the request even when an
        // exception below is only logged.
        metalLaf=true;
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        Class themeClass=Class.forName("javax.swing.plaf.metal.DefaultMetalTheme");
        MetalTheme theme=(MetalTheme) themeClass.newInstance();
        MetalLookAndFeel.setCurrentTheme(theme);
      } else {
         metalLaf=false;
         // This branch enables the screen menu bar and sets package and bundle handling for file
         // dialogs. It also appends /System/Library/Java to the class path before installing
         // Quaqua.
         System.setProperty("apple.laf.useScreenMenuBar","true");
         System.setProperty("com.apple.macos.use-file-dialog-packages","true");
         System.setProperty("JFileChooser.packageIsTraversable","never");
         System.setProperty("JFileChooser.appBundleIsTraversable","never");
         System.setProperty(
           "com.apple.eawt.CocoaComponent.CompatibilityMode","false"
         );
         String classPath=System.getProperty("java.class.path");
         System.setProperty(
           "java.class.path",classPath+":/System/Library/Java"
         );   
         UIManager.setLookAndFeel(QuaquaManager.getLookAndFeelClassName());        
      }
    } catch (ClassNotFoundException e) {
      // Failures are only printed, and the look that was active before stays in place.
      System.out.println("WARNING: failed to set Look or Theme: "+e);
    } catch (InstantiationException e) {
      System.out.println("WARNING: failed to set Look or Theme: "+e);
    } catch (IllegalAccessException e) {
      System.out.println("WARNING: failed to set Look or Theme: "+e);
    } catch (UnsupportedLookAndFeelException e) {
      System.out.println("WARNING: failed to set Look or Theme: "+e);
    }
  }
  
  public final static VolatileImage paintGradient(
    JComponent component,Graphics g2,int look,VolatileImage image
  ) {
    // Drawing repeats while the volatile image loses its contents. The returned image should be
    // passed back on the next paint so it can be reused.
    do {
      image=PlafManager.gradientVolatileImage(component,image,look);
      if (image == null) return null;
      g2.drawImage(image,0,0,component);     
    } while (image != null && image.contentsLost());
    return image;
  }
  
  /**
   * Listeners added here receive each mouse and mouse-motion event that the static toolkit
   * listener forwards.
   */
  public final static void addEventListener(AWTEventListener listener) {
    listeners.add(listener);
  }
  
  public final static ListenerList getListeners() {
    return listeners;
  }
}
