/*
 * Effect gui for a level meter with two parameters, a hold time and an enable flag. setup stores
 * the effect and embeds a meter panel sized to the channel count, taken from the owning track, or
 * from the session mode when the effect belongs to no list. fullGui builds a MeterPanel that lays
 * out meter views, level meters, hold controls and a clickable enable label either horizontally or
 * vertically. Static methods describe the parameters, their count, the menu path and the names.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

import org.jdom.Element;

import unnamed.ComponentHelp;
import unnamed.DoubleParameter;
import unnamed.LabeledNumberField;
import unnamed.LevelMeter;
import unnamed.LookPanel;
import unnamed.MeterPanel2;
import unnamed.MeterView;
import unnamed.Parameter;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterListener;
import unnamed.ParameterSlider2;
import unnamed.StyledLabel;
import unnamed.VerticalLabelUI;

import ralbedor.Wavelette;

public class Meter extends EffectGui
{
   public Effect effect;

   public Meter()
   {
      super(new BorderLayout());
   }

   /**
    * Index 0 gives the hold time, default 100 in 0 to 1000; every other index gives the enable
    * flag, default 1 in 0 to 1.
    */
   public static ParameterInfo getParameterInfo(
      final int                      whichParam,
      final int                      numLegalChannels,
      final InitializationPanel      initInfo,
      final List                     modulators,
      final Element                  initPanelElt
   )
   {
      return whichParam==0
         ? new ParameterInfo("Meter Hold",100.0,0.0,1000.0,0)
         : new ParameterInfo("Meter Enable/Disable",1.0,0.0,1.0,3);
   }

   /**
    * Fixed at two whatever the channel count, matching the two cases above.
    */
   public static int getParameterCount(final int numLegalChannels, final InitializationPanel initInfo)
   {
      return 2;
   }

   public static String getWADName(final InitializationPanel initInfo)
   {
      return "meter";
   }

   /**
    * One overall meter plus one per channel; for example, two channels give 3.
    */
   public static int getNumberOfMeterParameters(final int numLegalChannels, final Effect effect)
   {
      return 1 + numLegalChannels;
   }

   public void setup(final Effect effect, final int look, final ComponentHelp helpRegistry)
   {
      this.effect = effect;
      // An effect outside any list takes its channel count from the session mode.
      final int numChannels = effect.getEffectsList() == null ? Wavelette.session.mode : effect.getEffectsList().owner.channels;
      add( new MeterPanel2(effect,numChannels,false,true) );
   }

   public static String[] getMenuPath(){ return new String[]{"Basic","Meter"}; }

   /**
    * Reads the effect stored by setup, so setup must run first.
    */
   public EffectPanel fullGui(final boolean horizontal, final int look, final ComponentHelp helpRegistry)
   {
      return new MeterPanel(effect,horizontal,look,helpRegistry);
   }

   public Effect getEffect(){ return effect; }

   /**
    * Full editor for the meter. The hold controls and the enable label are built only when the
    * effect belongs to a list.
    */
   final class MeterPanel
         extends EffectPanel
         implements MouseListener, ParameterListener
   {
      public Effect effect;
      public StyledLabel autoHold;

      public MeterPanel(
         final Effect        effect,
         final boolean       horizontal,
         final int           look,
         final ComponentHelp helpRegistry
      ){
         super(effect);

         setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

         this.effect = effect;

         LookPanel holdPanel = null;
         if( effect.getEffectsList() != null )
         {
            holdPanel = new LookPanel((LayoutManager)null);
            holdPanel.setOpaque(false);
            holdPanel.setLayout( new BoxLayout( holdPanel, BoxLayout.Y_AXIS ) );

            // Horizontal mode puts the hold label above the slider; vertical mode puts it beside
            // the number field instead.
            if( horizontal )
            {
               final StyledLabel holdLabel = (new StyledLabel("Meter Hold: ")).setLook(look);
               holdLabel.setAlignmentX(0.5f);
               holdLabel.setForeground(Color.WHITE);
               holdPanel.add(holdLabel);
            }

            final Parameter holdParam = (Parameter) effect.parameters.get(0);
            // The slider and the number field below both edit the hold parameter over 0 to 1000.
            holdPanel.add( new ParameterSlider2(
               0,1000,0.0,1000.0,
               holdParam,
               Wavelette.audioEngine,
               helpRegistry
            ));

            final LookPanel holdPanel2 = new LookPanel();
            holdPanel2.setOpaque(false);
            if( !horizontal )
            {
               final StyledLabel holdLabel = (new StyledLabel("Meter Hold: ")).setLook(look);
               holdLabel.setForeground(Color.WHITE);
               holdPanel2.add(holdLabel);
            }
            holdPanel2.add( new LabeledNumberField(
               false,
               0,5,0.0,1000.0,holdParam,100.0,0,
               Wavelette.audioEngine
            ));
            final StyledLabel label = (new StyledLabel("ms")).setLook(look);
            label.setForeground(Color.WHITE);
            holdPanel2.add(label);
            holdPanel.add(holdPanel2);
         }

         // All three level meters read meter parameter 0 and differ only in their second argument.
         final LevelMeter meter0 = new LevelMeter( (DoubleParameter) effect.meterParameters.get(0), 0, true );
         final LevelMeter meter1 = new LevelMeter( (DoubleParameter) effect.meterParameters.get(0),40, true );
         final LevelMeter meter2 = new LevelMeter( (DoubleParameter) effect.meterParameters.get(0),-1, true );

         autoHold = null;
         if( effect.getEffectsList() != null )
         {
            // Placeholder text that the parameterChanged call below replaces at once.
            autoHold = (new StyledLabel("--*--UNSET--*--")).setLook(look);
            autoHold.setHorizontalAlignment(SwingConstants.LEFT);
            autoHold.addMouseListener(this);
            autoHold.setAlignmentX(0);
            // In horizontal mode the label is drawn vertically.
            if( horizontal ) autoHold.setUI( new VerticalLabelUI(false) );
            autoHold.setAlignmentY(1);
            autoHold.setForeground(Color.WHITE);
         }

         final Parameter enableParameter;
         (enableParameter = (Parameter)effect.parameters.get(1)).addListener(this);

         // This event makes the label show the current enable state at construction;
         // parameterChanged reads only the event's source.
         parameterChanged( new ParameterChangeEvent(enableParameter,0.0,0,false) );

         final int numChannels = effect.effectsList==null ? Wavelette.session.mode : effect.effectsList.owner.channels;

         if( horizontal )
         {
            Box row = Box.createHorizontalBox();
            row.add( new MeterView(effect.getMeterParameter(0),true) );

            if( autoHold != null ) row.add( autoHold );
            else row.add(Box.createHorizontalStrut(6));
            // A single channel uses only the overall view; otherwise channel views use meter
            // parameters 1 to numChannels, for example 1 and 2 for stereo.
            if( numChannels!=1 )
            {
               for( int i=0 ; i<numChannels ; i++ )
               {
                  row.add( new MeterView(effect.getMeterParameter(i+1),true) );
                  row.add( Box.createHorizontalStrut(4) );
               }
            }
            row.setAlignmentX(0);
            add(row);

            row = Box.createHorizontalBox();
            row.add( meter0 );
            row.add( meter1 );
            row.add( meter2 );
            row.setAlignmentX(0);
            add(row);

            if( holdPanel != null )
            {
               // Caps the hold panel's width at the level-meter row's preferred width.
               holdPanel.setMaximumSize(new Dimension(row.getPreferredSize().width,holdPanel.getPreferredSize().height));
               holdPanel.setAlignmentX(0);
               add( holdPanel );
            }
            add( Box.createGlue() );
            // Preferred and maximum size are pinned to the minimum, so the horizontal panel does
            // not grow.
            final Dimension size = getMinimumSize();
            setPreferredSize(size);
            setMaximumSize(size);
         }
         else
         {
            // In vertical mode, the hold controls and level meters share one row, added below the
            // meter views.
            final Box labelRow = Box.createHorizontalBox();
            if( holdPanel != null ) labelRow.add( holdPanel );
            labelRow.add( meter0 );
            labelRow.add( meter1 );
            labelRow.add( meter2 );

            add( Box.createVerticalStrut(7) );

            add( new MeterView( (DoubleParameter) effect.meterParameters.get(0), false ) );

            final LookPanel row2 = new LookPanel(new FlowLayout(FlowLayout.LEFT,1,1));
            row2.setOpaque(false);
            if( autoHold != null ) row2.add( autoHold );
            else                   row2.add(Box.createVerticalStrut(6));
            add(row2);

            if( numChannels!=1 )
            {
               for( int i=0 ; i<numChannels ; i++ )
               {
                  add( new MeterView( (DoubleParameter) effect.meterParameters.get(i+1), false ) );
                  add( Box.createVerticalStrut(4) );
               }
            }
            add( labelRow );
            add( Box.createVerticalStrut(4) );
            add( Box.createGlue() );
         }
      }

      /**
       * Without the label (effect in no list) nothing happens; otherwise a flag of 0 shows
       * Disabled and any other value shows Normal.
       */
      public final void parameterChanged(final ParameterChangeEvent event)
      {
         if( autoHold == null ) return;

         if( event.source.asInt(0L)==0 )
         {
            autoHold.setText("Disabled");
         }
         else
         {
            autoHold.setText("Normal");
         }
      }

      public final void mouseClicked(final MouseEvent e)
      {
         final Parameter param;
         // Clicking the label toggles the enable flag through (value+1)%2: 0 becomes 1 and 1
         // becomes 0.
         final int value = ( param=effect.getParameter(1) ).asInt(0L);
         final int newValue = (value+1)%2;
         param.startOverride();
         param.setValue(newValue);
         param.endOverride();
      }

      public final void mousePressed(final MouseEvent e){}
      public final void mouseReleased(final MouseEvent e){}
      public final void mouseEntered(final MouseEvent e){}
      public final void mouseExited(final MouseEvent e){}
   }

   /**
    * Fixed sizes for the two orientations, one the transpose of the other.
    */
   public static final Dimension horizontalSize = new Dimension(400,18);
   public static final Dimension verticalSize   = new Dimension (18,400);

   public String getName (){ return "Meter";  }
   public String getShortName (){ return "Meter";  }
   public String getVeryShortName (){ return "Mtr";  }

   /**
    * Returns false for this gui's strip view.
    */
   public boolean shouldStripViewBeInitiallyExpanded(){ return false; }
}
