/*
 * Draws a 21-slot level meter for a DoubleParameter, horizontal or rotated to vertical, with a
 * held peak marker and a clip slot that flashes and then closes after an overload. It listens to
 * the level source and to Wavelette.settings. Level changes update the silence flag and queue a
 * low-priority repaint. paint itself advances the peak hold and the clip animation, so that state
 * moves once per repaint, not once per level change. Colors come from the settings through visit.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Properties;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.Meter;

public final class MeterView extends LookPanel implements ParameterListener, Configurable {

  private DoubleParameter levelSource;
  /**
   * Starting at 100 means no clip flash is drawn until the first overload resets it to 0, unless
   * the meter is taller than 204 pixels.
   */
  private int clipBlinkPhase = 100;
  private int peakPosition = 0;
  private int peakTicks = 0;
  private boolean silent = true;
  private boolean vertical;
  private final double minLevel;
  private final double maxLevel;
  private final boolean highlightClip;
  private Color clipColor;
  private Color dimClipColor;
  private Color normalColor;
  private Color dimNormalColor;

  public MeterView(DoubleParameter l, boolean o) {
    this(l, o, 0f, 1f, true);
  }

  public MeterView(DoubleParameter l, boolean o, double minLevel, double maxLevel, boolean highlightClip) {
    super(null);
    vertical = o;
    this.minLevel = minLevel;
    this.maxLevel = maxLevel;
    this.highlightClip = highlightClip;
    
    l.addListener(this);
    levelSource = l;
    Wavelette.settings.addListener(this);

    // Loads the colors here because paint needs them before any settings change arrives.
    visit(null);
  }

  /**
   * Shows the overall level, meter parameter 0, of an effect. A null effect or one without meters
   * shows silence.
   */
  public MeterView(Effect effect, int channels, boolean o, boolean highlightClip) {
    this(levelOf(effect), o, 0f, 1f, highlightClip);
  }

  public final void setEffect(Effect effect, int channels) {
    // Moves this listener from the old source to the new one so only the shown effect drives
    // repaints, then refreshes as if the level had changed.
    levelSource.removeListener(this);
    levelSource = levelOf(effect);
    levelSource.addListener(this);
    parameterChanged(null);
  }

  private static DoubleParameter levelOf(Effect effect) {
    if (effect == null || effect.getMeterParameters().size() == 0)
      return new DoubleParameter(-1.0);
    return effect.getMeterParameter(0);
  }

  public final boolean isOpaque() {
    return false;
  }

  public final Dimension getPreferredSize() {
    return (vertical) ? Meter.verticalSize : Meter.horizontalSize;
  }

  public final Dimension getMinimumSize() {
    return (vertical) ? Meter.verticalSize : Meter.horizontalSize;
  }

  public final Dimension getMaximumSize() {
    return (vertical) ? Meter.verticalSize : Meter.horizontalSize;
  }

  public final void parameterChanged(ParameterChangeEvent event) {
    // A negative level means silence; leaving silence resets the peak hold, so a peak from before
    // the silence is not shown.
    if (levelSource.asFloat(0L) < 0) {
      silent = true;
    } else if (silent) {
      silent = false;
      peakPosition = 0;
      peakTicks = 0;
    }
    if (isShowing()) {
      LowPriorityRepainter.queueRepaint(this);
    }
  }

  public final void paint(Graphics graphics) {
    Graphics2D g = (Graphics2D)graphics;

    int w = getWidth();
    int h = getHeight();

    if (vertical) {
      w = getHeight();
      h = getWidth();
      // Swaps width and height and rotates, so the horizontal drawing code below fills a vertical
      // component with segment 0 at the bottom.
      g.transform(new AffineTransform(0,-1,-1,0,h,w));
    }

    g.setColor(Color.GRAY);
    g.fillRect(0,0,w,h);

    // With the default 0 to 1 range, a level of 0.42 gives ceil(8.4) = 9 lit segments; a level
    // above 1 gives 21 or more, which is the clip case.
    int x = (int)Math.ceil(20.0 
      * levelSource.getValue(0L)
      / (maxLevel - minLevel));
    if (x < 0) {
      x = 0;
    }
    // Twenty level segments plus one clip slot share the width, so a 105-pixel meter gets 5-pixel
    // slots.
    int wi = w/21;

    // compute peak
    if (x > peakPosition) {
      peakPosition = x;
      peakTicks = 0;
    }
    // The peak holds for wi - 2 repaints, its marker narrowing by one pixel each time, then falls
    // back to the current level.
    if (peakTicks < wi - 2) {
      peakTicks++;
    } else {
      peakPosition = x;
      peakTicks = 0;
    }

    g.setColor(normalColor);
    for (int c=0; c<x && c < 20 ; c++ ) {
      g.fill3DRect((wi) * c + 1, 1, wi -1, h - 2, true);
    }

    g.setColor(dimNormalColor);
    for (int c=x; c < 20 ; c++) {
      g.fill3DRect((wi) * c + 1, 1, wi -1, h-2, true);
    }

    if (peakPosition > 0 && peakPosition < 20 && peakPosition > x) {
      g.setColor(normalColor);
      g.fill3DRect((wi) * (peakPosition-1) + 1, 1, wi-1 - peakTicks, h - 2, true);
    }

    // A level past the 20th segment lights the clip slot and restarts its animation at phase 0.
    if(x>20 ) {
      if (highlightClip) {
        g.setColor(clipColor);
      } else {
        g.setColor(normalColor);
      }
      g.fill3DRect((wi) * 20 + 1, 1, wi, h-2, true);
      clipBlinkPhase=0;
    } else {
      if (highlightClip) {
        g.setColor(dimClipColor);
      } else {
        g.setColor(dimNormalColor);
      }
      g.fill3DRect((wi) * 20 + 1, 1, wi, h-2, true);
      // After a clip, the lit band inside the dim slot shrinks by one pixel at top and bottom per
      // repaint; at a height of 12 it shows for phases 0 to 3 and then stops.
      if (h - 4 - clipBlinkPhase * 2>0) {
        if (highlightClip) {
          g.setColor(clipColor);
        } else {
          g.setColor(normalColor);
        }
        g.fill3DRect((wi) * 20 + 1, 1 + clipBlinkPhase, 
          wi, h - 2 - clipBlinkPhase * 2, true);
        clipBlinkPhase++;
      }
    }
  }

  // Configurable methods
  public final void visit(ColorConfig prefs) {
    clipColor = Color.decode(Wavelette.settings.getProperty("Color_Meter_Clip_color"));
    dimClipColor = clipColor.darker().darker().darker();
    normalColor = Color.decode(Wavelette.settings.getProperty("Color_Meter_color"));
    dimNormalColor = normalColor.darker().darker().darker().darker().darker();
  }
  
  public final String describe(Properties prefs) {
    return null;
  }
}
