/*
 * Shows the current value of a DoubleParameter as short text in a small fixed-size black box,
 * either linearly or as decibels of attenuation, with peak hold. Parameter events drive
 * updateText, which folds each reading into the held peak and rebuilds the text and its colour in
 * shared fields. Paint fits a font once and draws that text centred. A mouse click resets the held
 * peak, and colours are reloaded from the settings whenever the preferences notify the meter.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

import javax.swing.JPanel;

import ralbedor.Wavelette;

final public class LevelMeter extends JPanel implements ParameterListener, Configurable
{
    /**
     * Multiplying a natural log by this gives a base-10 log, so 20 * ln(a) * DB_SCALE is the usual
     * amplitude-to-decibel formula.
     */
    public static final double DB_SCALE = 1 / Math.log(10);

    private static Font LABEL_FONT = new Font("SansSerif", Font.BOLD, 32); //$NON-NLS-1$

    private Font derivedFont = null;
    private DoubleParameter source;
    private boolean clipping;
    private Color normalColor;
    private Color clipColor;
    private Dimension size = new Dimension(44, 28);
    /**
     * Number of updateText calls a peak is held before a new reading replaces it; -1 holds it
     * until a click resets it.
     */
    private final int holdCount;
    /**
     * Positive infinity marks no reading yet. In log mode the peak is the smallest attenuation
     * seen (the loudest); in linear mode it is the largest value.
     */
    private float peak = Float.POSITIVE_INFINITY;
    private int holdCounter = 0;
    private final boolean logScale;
    private float lastPeak = -2;
    public String text = null;
    public Color textColor = null;

    public LevelMeter(DoubleParameter newSource, int newHoldCount, boolean newLogScale)
    {
        super(null);

        logScale = newLogScale;
        setSource(newSource);

        holdCount = newHoldCount;

        addMouseListener(new MouseAdapter()
        {
            public final void mouseClicked(MouseEvent e)
            {
                peak = Float.POSITIVE_INFINITY;
                holdCounter = 0;

                if(source != null)
                    source.setIndex(0);
            }
        });
        
        // Registering with the preferences lets visit reload the colours when they change;
        // visit(null) loads them now so they exist before the first paint.
        TransportSession.getPreferences().addListener(this);
        visit(null);
    }

    public final void setSource(DoubleParameter newSource)
    {
        if(source != null)
        {
            source.removeListener(this);
        }
        source = newSource;
        if(source != null)
        {
            source.addListener(this); 
        }
    }

    public final void setSize(int newSize)
    {
        // Width is twice the height, e.g. setSize(20) gives 40 x 20; clearing the fitted font
        // makes the next paint refit the text.
        size = new Dimension(newSize * 2, newSize);
        derivedFont = null;
    }

    public final Dimension getPreferredSize()
    {
        return size;
    }

    public final Dimension getMinimumSize()
    {
        return size;
    }

    public final Dimension getMaximumSize()
    {
        return size;
    }

    /**
     * A negative raw value marks clipping. The first non-negative value after that clears the
     * flag, drops the held peak and hold count, and writes 0 back to the source.
     */
    public final void parameterChanged(ParameterChangeEvent event)
    {
        if(source == null)
        {
            updateText();
            repaint();
            return;
        }
        double value = source.getValue(Wavelette.audioEngine.position);
        if(value < 0)
        {
            clipping = true;
        } else
        if(clipping)
        {
            clipping = false;
            peak = Float.POSITIVE_INFINITY;
            holdCounter = 0;
            source.setValue(0.0f);
        }

        updateText();
        if(isShowing() || value != lastPeak)
        {
            LowPriorityRepainter.queueRepaint(this);
        }
    }

    public final void paint(Graphics gg)
    {
        Graphics2D g2 = (Graphics2D)gg;
        int width = getSize().width;
        int height = getSize().height;

        g2.setColor(Color.black);
        g2.fillRect(0, 0, width - 1, height - 1);
        g2.setColor(Color.gray);
        g2.drawRect(0, 0, width - 1, height - 1);

        // Tries sizes 32 down to 9 and keeps the first size whose ascent and width for the sample
        // "0.0" both fit inside a 2-pixel margin; if none fits, the loop ends at 9. The result
        // stays cached until setSize clears it.
        if(derivedFont == null)
        {
            derivedFont = LABEL_FONT;
            for(int s = 32; s > 8; s--)
            {
                derivedFont = LABEL_FONT.deriveFont((float)s);
                FontRenderContext frc = g2.getFontRenderContext();
                LineMetrics lm = derivedFont.getLineMetrics("0.0", frc);
                Rectangle2D bounds = derivedFont.getStringBounds("0.0", frc);
                int ascent = (int)lm.getAscent();
                int advance = (int)bounds.getWidth();

                if(ascent < height - 2 && advance < width - 2)
                    break;
            }
        }

        g2.setFont(derivedFont);
        
        if(text == null || textColor == null)
        	updateText();

        g2.setColor(textColor);

        FontRenderContext frc = g2.getFontRenderContext();
        LineMetrics lm = derivedFont.getLineMetrics(text, frc);
        Rectangle2D bounds = derivedFont.getStringBounds(text, frc);
        int ascent = (int)lm.getAscent();
        int advance = (int)bounds.getWidth();

        // The baseline at (height + ascent) / 2 centres the ascent band vertically, e.g. height 28
        // and ascent 12 give baseline 20.
        g2.drawString(text, (width - advance) / 2, (height + ascent) / 2);
    }

    private void updateText()
    {
        float current;
        if(source == null)
        {
            current = -1.0f;
        } else
        {
            current = source.asFloat(Wavelette.audioEngine.position);
        }

        String newText;        
        if(logScale)
        {
            //log scale display
            current = (float)negativeDb(current);
            if(holdCount == -1)
            {
                if(current < peak)
                    peak = current;
            } else
            {
                // With a finite hold, the peak is also replaced once holdCounter reaches
                // holdCount. For example, holdCount 3 keeps a peak for three calls, and the fourth
                // call takes the current reading.
                if(current < peak ||
                    holdCounter >= holdCount)
                {
                    peak = current;
                    holdCounter = 0;
                }

                holdCounter++;
            }

            current = peak;
            lastPeak = peak;
            //a negative peak marks clipping
            if(peak < 0)
            {
                // Negative attenuation means an amplitude above 1. Amplitude 2 gives about -6.02
                // dB, which is drawn in the clip colour with the sign dropped, as "6.0".
                textColor = clipColor;

                current = -current;
            } else
            {
                textColor = normalColor;
            }

            // Zero gives "00", 0.25 gives ".25", 0.0625 gives ".06", 3.5 gives "3.5" and 42.7
            // gives "42.". Anything of 100 or more, including the infinite attenuation of a zero
            // amplitude, gives "--".
            if(current == 0)
            {
                newText = "00";//$NON-NLS-1$
            } else
            if(current < 1.0f)
            {
                StringBuffer newStr = new StringBuffer();
                int hundredths = (int)(current * 100);
                newStr.append(hundredths < 10 ? ".0" : ".");
                newStr.append(hundredths);
                newText = newStr.toString();
            } else
            if(current < 10.0f)
            {
                int whole = (int)current;
                int decimal = (int)(current * 10 - (whole * 10));
                StringBuffer newStr = new StringBuffer();
                newStr.append(whole);
                newStr.append(".");
                newStr.append(decimal);
                newText = newStr.toString();
            } else
            if(current < 100)
            {
                StringBuffer newStr = new StringBuffer();
                newStr.append((int)current);
                newStr.append(".");
                newText = newStr.toString();
            } else
            {
                newText = "--";

            }
        } else
        {
            //linear scale
            if(holdCount == -1)
            {
                // Linear mode keeps the maximum; the infinity test lets the first reading replace
                // the unset peak.
                if(current > peak || peak == Float.POSITIVE_INFINITY)
                    peak = current;
            } else
            {
                if(current > peak || peak == Float.POSITIVE_INFINITY ||
                            holdCounter >= holdCount)
                {
                    peak = current;
                    holdCounter = 0;
                }

                holdCounter++;
            }

            current = peak;
            lastPeak = peak;
            textColor = normalColor;

            if(current < 0)
            {
                newText = "--";
            } else
            if(current == 0)
            {
                newText = "00";
            } else
            if(current < 1.0f)
            {
                StringBuffer newStr = new StringBuffer();
                int hundredths = (int)(current * 100);
                newStr.append(hundredths < 10 ? ".0" : ".");
                newStr.append(hundredths);
                newText = newStr.toString();
            } else
            if(current < 10.0f)
            {
                int whole = (int)current;
                int decimal = (int)(current * 10 - (whole * 10));
                StringBuffer newStr = new StringBuffer();
                newStr.append(whole);
                newStr.append(".");
                newStr.append(decimal);
                newText = newStr.toString();
            } else
            if(current < 100)
            {
                StringBuffer newStr = new StringBuffer();
                newStr.append((int)current);
                newStr.append(".");
                newText = newStr.toString();
            } else
            {
                newText = "--";
            }
        }

        text = newText;
    }

    private static double negativeDb(double amplitude)
    {
        return -20 * Math.log(amplitude) * DB_SCALE;
    }

    public static double amplitudeToDb(double amplitude)
    {
        return 20 * Math.log(amplitude) * DB_SCALE;
    }

    public static double dbToAmplitude(double db)
    {
        // exp(db / (20 * DB_SCALE)) equals 10^(db / 20), e.g. -20 dB gives 0.1.
        return Math.exp(db / (20 * DB_SCALE));
    }

    /**
     * The argument is not read, so the constructor can pass null. New colours reach the text only
     * at the next updateText.
     */
    public final void visit(ColorConfig subconfig)
    {
        normalColor = Color.decode(
                Wavelette.settings.getProperty("Color_Meter_color"));
        clipColor = Color.decode(
                Wavelette.settings.getProperty("Color_Meter_Clip_color"));
        repaint();
    }
    public final String describe(Properties savedDefaults)
    {
        return null;
    }
}
