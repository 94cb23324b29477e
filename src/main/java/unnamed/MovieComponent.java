/*
 * Base panel for a movie view that follows the audio transport. attach registers it with the audio
 * engine and the session's undo manager, refreshes it and sizes it. Engine state changes stop or
 * start playback and move the movie time when it is stopped or differs from the transport by more
 * than 0.1 seconds, while stateChanged refreshes. Subclasses supply playback, timing and display;
 * updateSize derives a size from the content's preferred size and aspectRatio.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.Wavelette;

public abstract class MovieComponent extends JPanel 
  implements Recordable, ChangeListener, ComponentListener {

  public Component content = null;
  public Component header = null;
  public MovieFile undoManager;
  public int aspectRatio = 0;
  /**
   * When set, fixedSize replaces the preferred, minimum and maximum size, so layout managers
   * cannot stretch the view.
   */
  public Dimension fixedSize = null;

  public MovieComponent(TransportSession s) {
    super(new GridLayout(1,1));
    undoManager = s.undoManager;
  }
  
  /**
   * Registration and the first refresh happen here, not in the constructor; a refresh failure is
   * reported, and the size is still computed afterwards.
   */
  public final void attach() {
    Wavelette.audioEngine.addListener(this);
    undoManager.addListener(this);
    try {
      refresh();
    } catch (UserError e) {
      e.report(this);
    }
    updateSize();
  }
  
  public final void setAspectRatio(int numerator) {
    aspectRatio = numerator;
    updateSize();
  }

  public Dimension getPreferredSize() {
    if (fixedSize == null) {
      return super.getPreferredSize();
    } else {
      return fixedSize;
    }    
  }
    
  public Dimension getMaximumSize() {
    if (fixedSize == null) {
      return super.getMaximumSize();
    } else {
      return fixedSize;
    }
  }
  
  public Dimension getMinimumSize() {
    if (fixedSize == null) {
      return super.getMinimumSize();
    } else {
      return fixedSize;
    }
  }
  
  public abstract void refresh() throws UserError;
  
  // Player control
  public abstract void stop() throws UserError;
  public abstract void play() throws UserError;
  public abstract long getTime();
  public abstract boolean isActive();
  public abstract void setTime(long nanos) throws UserError;
  
  public void stateChanged(ChangeEvent e) {
    try {
      refresh();
    } catch (UserError err) {
      err.report(this);
    }
  }
  
  public final void onServerStateChanged(Callback c) {
    try {
      // States 0, 1, 2 and 6 stop the movie, and 4 starts it if it is not already active; any
      // other state is only logged.
      switch (c.state) {
        case 0:
        case 1:
        case 2:
        case 6:
          stop();
          break;
        case 4:
          if (!isActive()) play();
          break;
        default:
          System.out.println("Unknown state in MovieComponent.WADStateChanged");
      }
      
      long time = c.getPosition();
      // While playing, a gap of up to 100,000,000 ns (0.1 s) between transport and movie time
      // causes no seek; when not active, the time is always set.
      if (isActive()
          && Math.abs(Wavelette.session.transport.samplesToNanos(time) 
            - getTime())
            <= 100000000L) {
        return;
      }
      
      // This inner catch reports a seek failure on its own; the outer one covers failures from
      // stop and play.
      try {
        setTime(Wavelette.session.transport.samplesToNanos(time));
      } catch (UserError e) {
        e.report(this);
      }
    } catch (UserError e) {
      e.report(this);
    }
  }
  
  // Helpers
  public final void updateSize() {
    // With a positive aspectRatio, it is used as the target height and the width is scaled to
    // match. For example, 640x480 content with 240 gives 320x240. Without content the size is 0 x
    // aspectRatio. Otherwise the size is at least 80x60 and fixedSize is cleared.
    int width, height;
      if (content == null) {
        width = 0;
        height = 0;
      } else {
        width = (content.getPreferredSize()).width;
        height = (content.getPreferredSize()).height;
    }
    if (aspectRatio > 0) {
      if (height == 0 || width == 0) {
        width = 0;
        height = aspectRatio;
      } else {
        width = width * aspectRatio / height;
        height = aspectRatio;
      }
      fixedSize = new Dimension(width, height);
    } else {
      fixedSize = null;
      if (width > 80) {
        width = width;
      } else {
        width = 80;
      }
      if (height > 60) {
         height = height;
      } else {
        height = 60;
      }
    }
    // The size is applied directly as well as through fixedSize, and revalidate lets the parent
    // lay the view out again.
    setSize(width, height);
    revalidate();
  }

  public abstract void refreshDisplay();
  
  // Component Listener Methods
  public void componentResized(ComponentEvent e) {
    updateSize();
  }
  
  public void componentMoved(ComponentEvent e) {
  }
  
  public void componentShown(ComponentEvent e) {
  }
  
  public void componentHidden(ComponentEvent e) {
  }
}
