/*
 * Registers Audio Unit plugin descriptions in a shared table and builds the Swing controls for one
 * plugin effect. Static helpers resolve a PluginInfo, a parameter description, a parameter count
 * or an XML element from an initialization panel when one is given, and otherwise from a stored
 * XML element. PluginTrackPanel lays out one control per shown parameter, sorted by order and
 * subOrder. It uses a one-column compact strip or a four-column scrolling view with preset,
 * settings and quality controls, and rebuilds itself when the parameter or meter lists report a
 * change. Choosing a preset asks the state bus to apply it, feeds the returned values into the
 * effect and posts an AudioUnitUndoableEdit. Help keys and label text switch on
 * UpdateChecker.isPro().
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import unnamed.ParameterCheckBox;
import unnamed.LabeledNumberField;
import unnamed.LookPanel;
import unnamed.Configurable;
import unnamed.ParameterValueLabel;
import unnamed.ComponentHelp;
import unnamed.ParameterBinding;
import unnamed.SavePresetAction;
import unnamed.StyledLabel;
import unnamed.UpdateStatusListener;
import unnamed.ColorButton;
import unnamed.TextAbbreviator;
import unnamed.ColorUtil;
import unnamed.ReadoutPanel;
import unnamed.PlafManager;
import unnamed.AutomatedParameter;
import unnamed.TransportSession;
import unnamed.MeterView;
import unnamed.BufferedScrollPane;
import unnamed.CompactGridLayout;
import unnamed.DoubleParameter;
import unnamed.StyledComboBox;
import unnamed.Callback;
import unnamed.ParameterComboBox2;
import unnamed.ParameterSlider2;
import unnamed.ByteArrayKey;
import unnamed.AudioUnitSettingsAction;
import unnamed.AutomationBuffer;
import unnamed.EffectsList;
import unnamed.UpdateChecker;
import unnamed.ColorConfig;
import unnamed.Track2;
import unnamed.UserError;

import ralbedor.Wavelette;
import ralbedor.plugins.PluginInfo.ParameterInfo;

public class PluginEffect extends EffectGui {
   /**
    * Shared by every PluginEffect and keyed by a ByteArrayKey wrapping the info's key bytes;
    * putting a second info whose key makes an equal ByteArrayKey replaces the first.
    */
   public static final Hashtable plugins = new Hashtable();
   /**
    * Set by setup. getName, getShortName, getVeryShortName and both panels dereference it, so
    * setup must run before any of them.
    */
   public Effect                 effect;
   public static void registerPlugin(PluginInfo info) {
      PluginEffect.plugins.put(new ByteArrayKey(info.key), info);
   }
   /**
    * Registers each element in array order, so if two share a key the later one stays in the
    * table.
    */
   public static void registerPlugins(PluginInfo[] infos) {
      for (int i = 0; i < infos.length; ++i) {
         PluginEffect.plugins.put(new ByteArrayKey(infos[i].key), infos[i]);
      }
   }
   public static boolean arePluginsAvailable() {
      if (PluginEffect.plugins.size() > 0) {
         return true;
      }
      return false;
   }
   /**
    * The array is sized to the table, so toArray fills it in place; entries come out in Hashtable
    * iteration order, not in registration order.
    */
   public static PluginInfo[] getPluginArray() {
      PluginInfo[] infos = new PluginInfo[PluginEffect.plugins.size()];
      return (PluginInfo[])PluginEffect.plugins.values().toArray(infos);
   }
   /**
    * The panel is bound to the static Wavelette.session, not to any effect's session.
    */
   public static InitializationPanel getInitializationPanel(final PluginInfo info, int channels,
   final int sampleRate) throws UserError {
      return new Callback.AudioUnitInitializationPanel(Wavelette.session, info, channels, sampleRate);
   }
   public static String getWADName(final InitializationPanel panel) {
      return "AudioUnit";
   }
   /**
    * Returns -1 when no panel is given. A panel that is not a
    * Callback.AudioUnitInitializationPanel fails the cast with ClassCastException.
    */
   public static int getParameterCount(final int nChan, final InitializationPanel panel) {
      if (panel == null) {
         return -1;
      }
      return ((Callback.AudioUnitInitializationPanel)panel).getPluginInfo().getParameterCount();
   }
   public static int getNumberOfMeterParameters(int nChan, final Effect effect) {
      return effect.getPluginInfo().getMeterCount();
   }
   /**
    * With a panel the given element is ignored and a new element is built from the panel's
    * PluginInfo; without one the element is returned unchanged.
    */
   public static Element getPluginXMLElement(final Element element, final InitializationPanel panel) {
      if (panel != null) {
         return getPluginElement(panel);
      }
      return element;
   }
   private static Element getPluginElement(final InitializationPanel panel) {
      return ((Callback.AudioUnitInitializationPanel)panel).getPluginInfo().getXMLElement();
   }
   /**
    * Without a panel a new PluginInfo is parsed from the element on every call, and a parsing
    * failure surfaces as UserError.
    */
   public static PluginInfo getPluginInfo(final Element element, final InitializationPanel panel) throws UserError {
      if (panel != null) {
         return ((Callback.AudioUnitInitializationPanel)panel).getPluginInfo();
      }
      return new PluginInfo(element);
   }
   /**
    * Only name, unit, default value, min, max and display type are copied into the returned
    * ParameterInfo. Without a panel the whole element is parsed again for each index.
    */
   public static ParameterInfo getParameterInfo(int index, final int nChan, final InitializationPanel panel, final List list, final Element element) throws UserError {
      ParameterInfo info = null;
      if (panel != null) {
         info = ((Callback.AudioUnitInitializationPanel)panel).getPluginInfo().getParameterInfo(index);
      }
      else {
         info = new PluginInfo(element).getParameterInfo(index);
      }
      return new ParameterInfo(info.name, info.unit, info.defaultValue, info.min, info.max, info.displayType);
   }
   public void setup(final Effect effect, final int look, final ComponentHelp help) {
      this.effect = effect;
      // Compact strip view: the track panel is built with expanded set to false.
      this.add(new PluginTrackPanel(effect, false, look, help));
   }
   public static String[] getMenuPath() {
      return new String[]{ "Audio Unit Plug-in", "Audio Unit Plug-in" };
   }
   public EffectPanel fullGui(final boolean full, final int look, final ComponentHelp help) {
      // The full view wraps a PluginTrackPanel built with expanded set to true.
      return new EffectPanel(this.effect) {
         {
            this.add(new PluginTrackPanel(this.effect, true, look, help));
         }
      };
   }
   public Effect getEffect() {
      return this.effect;
   }
   public String getName() {
      return this.effect.getPluginInfo().name;
   }
   public String getShortName() {
      return TextAbbreviator.abbreviate(this.effect.getPluginInfo().name, 10);
   }
   /**
    * Shortens the plugin name after dropping a vendor part, and names under 5 characters return
    * unchanged and unabbreviated. A name starting with "Apple: AU" loses those 9 characters, so
    * "Apple: AUXyz" gives "Xyz". Otherwise everything up to the first ':' (character code 58) is
    * dropped, so "Foo: Reverb" gives "Reverb". The remainder then goes through
    * TextAbbreviator.abbreviate with a limit of 4.
    */
   public String getVeryShortName() {
      String s;
      if ((s = this.effect.getPluginInfo().name).length() < 5) {
         return s;
      }
      if (s.startsWith("Apple: AU")) {
         s = s.substring(9);
      }
      else if (s.indexOf(58) != -1) {
         // Drop the vendor prefix up to the colon and the space after it
         int colon = s.indexOf(58) + 1;
         // The length check keeps charAt in range when the colon ends the name: "Abcd:" gives
         // colon 5 and an empty remainder.
         if (s.length() > colon && s.charAt(colon) == ' ') {
            ++colon;
         }
         s = s.substring(colon);
      }
      return TextAbbreviator.abbreviate(s, 4);
   }
   public boolean shouldStripViewBeInitiallyExpanded() {
      return false;
   }
   /**
    * Label whose text and help key follow pro status. It registers with the preferences as a
    * Configurable and with UpdateChecker, and a click asks the state bus to show the pro page.
    */
   final class PresetLabel extends StyledLabel implements Configurable, MouseListener, UpdateStatusListener {
      public final ComponentHelp listener;
      public PresetLabel(final int look, final ComponentHelp listener) {
         super();
         this.listener = listener;
         this.setLook(look);
         // Look 0 keeps the default foreground; any other look gets red tinted for that look.
         if (look != 0) {
            this.setForeground(PlafManager.tintColor(Color.RED, look));
         }
         PluginEffect.this.effect.getSession();
         TransportSession.getPreferences().addConfigurable(this);
         UpdateChecker.addListener(this);
         this.addMouseListener(this);
         this.updateText();
      }
      /**
       * With no help listener the method returns at once, so the text is never set. In pro mode
       * the help key is "Blank" and the text is cleared. Otherwise the text is the
       * Audio_Unit_Unregistered_Behaviour preference followed by " Mode!", so a value V shows "V
       * Mode!".
       */
      private void updateText() {
         if (this.listener == null) {
            return;
         }
         if (UpdateChecker.isPro()) {
            this.listener.addHelpKey(this, "Blank");
            this.setText(null);
         }
         else {
            this.listener.addHelpKey(this, "AudioUnitAuditionMode");
            final StringBuffer stringBuffer = new StringBuffer();
            PluginEffect.this.effect.getSession();
            this.setText(stringBuffer.append(TransportSession.getPreferences().getProperty("Audio_Unit_Unregistered_Behaviour")).append(" Mode!").toString());
         }
      }
      public final String describe(final Properties properties) {
         return null;
      }
      /**
       * Re-reads the preference each time the preferences visit their configurables, so the label
       * follows a change to that setting.
       */
      public final void visit(final ColorConfig colorconfig) {
         this.updateText();
      }
      public final void mouseClicked(final MouseEvent mouseevent) {
         PluginEffect.this.effect.getSession();
         TransportSession.getStateBus().showProPage(true);
      }
      public final void mouseEntered(final MouseEvent mouseevent) {
      }
      public final void mouseExited(final MouseEvent mouseevent) {
      }
      public final void mousePressed(final MouseEvent mouseevent) {
      }
      public final void mouseReleased(final MouseEvent mouseevent) {
      }
      /**
       * Update-check notifications re-evaluate pro status and reset the text.
       */
      public final void onChecking() {
         this.updateText();
      }
      public final void refreshStatus() {
      }
   }
   /**
    * Holds the parameter controls for one effect, either compact or full. It listens to the plugin
    * info, to UpdateChecker and to the effect's parameter and meter lists, and rebuilds its whole
    * content from scratch.
    */
   public final class PluginTrackPanel extends EffectPanel implements UpdateStatusListener {
      public final boolean        expanded;
      public final int            look;
      private final PluginEffect  pluginEffect;
      public final ComponentHelp  listener;
      /**
       * Used as a set with null values. Weak keys let components dropped by a rebuild be collected
       * without being removed here, while onChecking still reaches every live one.
       */
      public final WeakHashMap    trackedComponents = new WeakHashMap();
      public final ChangeListener changeListener    = new ChangeListener() {
         private final PluginTrackPanel trackPanel;
         {
            this.trackPanel = PluginTrackPanel.this;
         }
         // Any change to either list rebuilds all controls, then revalidates so the new layout
         // takes effect.
         public final void stateChanged(final ChangeEvent changeevent) {
            this.trackPanel.relayout(this.trackPanel);
            this.trackPanel.revalidate();
         }
      };
      /**
       * The help key is applied at once, and onChecking walks every tracked component, not only
       * the new one.
       */
      private void trackComponent(final Component component) {
         this.trackedComponents.put(component, null);
         this.onChecking();
      }
      public PluginTrackPanel(final Effect effect, final boolean expanded, final int look, final ComponentHelp listener) {
         super(new BorderLayout(), effect);
         this.pluginEffect = PluginEffect.this;
         this.listener = listener;
         this.look = look;
         this.expanded = expanded;
         effect.getPluginInfo().addListener(this);
         effect.getParameters().addChangeListener(this.changeListener);
         effect.getMeterParameters().addChangeListener(this.changeListener);
         UpdateChecker.addListener(this);
         // Listeners are attached before the first build, so later changes trigger rebuilds.
         this.rebuildLayout();
      }
      private void rebuildLayout() {
         // Each rebuild starts empty and recreates every control; nothing from a previous build is
         // reused.
         this.removeAll();
         this.trackComponent(this);
         final LookPanel parameterPanel = new LookPanel(new SpringLayout());
         this.trackComponent(parameterPanel);
         final int columns = this.expanded ? 4 : 1;
         final Callback stateBus = TransportSession.getStateBus();
         final Vector bindings = new Vector();
         // Parameters beyond either the effect's list or the plugin info's parameter count are
         // left out, so 10 parameters with a count of 8 give controls for 0 to 7 only.
         for (int i = 0; i < this.effect.parameters.size() && i < this.effect.getPluginInfo().getParameterCount(); ++i) {
            bindings.add(new ParameterBinding(this.effect.getParameter(i), this.effect.getPluginInfo().getParameterInfo(i)));
         }
         // Meter parameters are paired with meter infos by the same index.
         if (this.effect.getMeterParameters() != null) {
            for (int i = 0; i < this.effect.getMeterParameters().size(); ++i) {
               bindings.add(new ParameterBinding(this.effect.getMeterParameter(i), this.effect.getPluginInfo().getMeterInfo(i)));
            }
         }
         // Sorts by order, then by subOrder. Collections.sort is stable, so bindings with equal
         // keys keep insertion order, with plugin parameters ahead of meters.
         Collections.sort(bindings, new Comparator() {
            public final int compare(final Object first, final Object second) {
               final ParameterBinding parameterBinding = (ParameterBinding)first;
               final ParameterBinding parameterBinding2 = (ParameterBinding)second;
               final int fOrder = parameterBinding.info.order;
               final int fOrder2 = parameterBinding2.info.order;
               final int fSubOrder = parameterBinding.info.subOrder;
               final int fSubOrder2 = parameterBinding2.info.subOrder;
               if (fOrder < fOrder2) {
                  return -1;
               }
               if (fOrder > fOrder2) {
                  return 1;
               }
               if (fSubOrder < fSubOrder2) {
                  return -1;
               }
               if (fSubOrder > fSubOrder2) {
                  return 1;
               }
               return 0;
            }
         });
         // rows counts the grid rows. Every branch below must add exactly columns cells per
         // row and increment rows once. Skipped parameters add neither.
         int lastOrder = -1;
         // The compact view starts with the preset label, which is the single cell of the first
         // row.
         int rows = 0;
         if (!this.expanded) {
            ++rows;
            final PresetLabel presetLabel;
            (presetLabel = this.pluginEffect.new PresetLabel(this.look, this.listener)).setFont(presetLabel.getFont().deriveFont(9.0f));
            presetLabel.setHorizontalAlignment(SwingConstants.CENTER);
            parameterPanel.add(presetLabel);
         }
         for (int index = 0; index < bindings.size(); ++index) {
            final ParameterBinding parameterBinding = (ParameterBinding)bindings.get(index);
            // A change of order starts a new group. In the full view a spacer row of four cells
            // (filler, 2-pixel strut, two fillers) separates groups but never comes before the
            // first, so orders 0, 0, 1 give one spacer, placed before the third binding.
            if (index == 0 || parameterBinding.info.order != lastOrder) {
               if (this.expanded && index != 0) {
                  parameterPanel.add(LookPanel.createTransparentFiller());
                  parameterPanel.add(Box.createVerticalStrut(2));
                  parameterPanel.add(LookPanel.createTransparentFiller());
                  parameterPanel.add(LookPanel.createTransparentFiller());
                  ++rows;
               }
               lastOrder = parameterBinding.info.order;
            }
            final ParameterInfo info = parameterBinding.info;
            if (parameterBinding.parameter instanceof AutomatedParameter) {
               final AutomatedParameter parameter = (AutomatedParameter)parameterBinding.parameter;
               // The compact view shows only parameters set to show in the channel strip. Hidden
               // parameters are never shown.
               if (!this.expanded && !info.showInStrip) {
                  // Skipped parameters add no cells and no row, which keeps the row count matching
                  // the cells.
                  continue;
               }
               if (info.hidden) {
                  continue;
               }
               boolean controlAdded = false;
               // A discrete parameter gets a combo box when its integer range has exactly one
               // entry per value name, e.g. min 0 and max 3 with 4 names. Failing that, a discrete
               // 0-to-1 range gets a check box. Every other case falls through to a slider.
               if (AutomatedParameter.isDiscrete(parameter.flags)) {
                  if ((int)parameter.maxValue - (int)parameter.minValue + 1 == info.values.size()) {
                     if (this.expanded) {
                        parameterPanel.add(new StyledLabel(String.valueOf(parameter.name) + ": ").setLook(this.look));
                     }
                     parameterPanel.add(new ParameterComboBox2(info.values.toArray(), parameter, (int)parameter.minValue, stateBus));
                     if (this.expanded) {
                        parameterPanel.add(LookPanel.createTransparentFiller());
                        parameterPanel.add(LookPanel.createTransparentFiller());
                     }
                     controlAdded = true;
                  }
                  else if (parameter.maxValue == 1.0 && parameter.minValue == 0.0) {
                     // In the full view the four cells are a name label, the check box, a filler,
                     // then either the first value name or a filler.
                     if (this.expanded) {
                        parameterPanel.add(new StyledLabel(String.valueOf(parameter.name) + ": ").setLook(this.look));
                     }
                     parameterPanel.add(new ParameterCheckBox(parameter.name, parameter, stateBus).setLook(this.look));
                     if (this.expanded) {
                        parameterPanel.add(LookPanel.createTransparentFiller());
                        if (info.values.size() > 0) {
                           parameterPanel.add(new StyledLabel(" " + info.values.get(0).toString()).setLook(this.look));
                        }
                        else {
                           parameterPanel.add(LookPanel.createTransparentFiller());
                        }
                     }
                     controlAdded = true;
                  }
               }
               if (!controlAdded) {
                  boolean discrete = AutomatedParameter.isDiscrete(parameter.flags);
                  // Discrete sliders get one step per whole value, truncated, so min 2 and max 10
                  // give 0 to 8. Continuous sliders get 0 to 5000 whatever their range.
                  int maxValue = (int)(parameter.maxValue - parameter.minValue);
                  if (!discrete) {
                     // Continuous parameters get a fixed slider resolution
                     maxValue = 5000;
                  }
                  final ParameterSlider2 slider = new ParameterSlider2(0, maxValue, parameter, stateBus, this.listener);
                  if (discrete) {
                     slider.setSnapToTicks(true);
                  }
                  if (this.expanded) {
                     parameterPanel.add(new StyledLabel(String.valueOf(parameter.name) + ": ").setLook(this.look));
                     parameterPanel.add(slider);
                     // maxValue is reused as the field width: the digit count of the longer of min
                     // and max as whole numbers, plus 3 for continuous parameters. Min -24 and max
                     // 12 give 3, or 6 when continuous.
                     maxValue = Math.max(new StringBuffer().append("").append((long)parameter.maxValue).toString().length(), new StringBuffer().append("").append((long)parameter.minValue).toString().length());
                     if (!discrete) {
                        maxValue += 3;
                     }
                     final LabeledNumberField labeledNumberField;
                     parameterPanel.add(labeledNumberField = new LabeledNumberField(true, discrete ? 0 : 3, maxValue, parameter.minValue, parameter.maxValue, parameter, info.unit, 0, stateBus));
                     // Draws a 2-pixel right edge in the parameter's colour and a 1-pixel top line
                     // blended halfway between the look's background and the field's own
                     // background.
                     labeledNumberField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, parameter.color), BorderFactory.createMatteBorder(1, 0, 0, 0, ColorUtil.blend(PlafManager.backgroundColor(this.look), labeledNumberField.getBackground(), 0.5f))));
                     // A value label is used only when the discrete range starts at 0 and the
                     // names cover every value, e.g. max 2 with 3 names. Otherwise the first value
                     // name, if there is one, follows as plain text.
                     if (discrete && parameter.minValue == 0.0 && parameter.maxValue + 1.0 == info.values.size()) {
                        parameterPanel.add(new ParameterValueLabel(info.values.toArray(), parameter, stateBus).setLook(this.look));
                     }
                     else if (info.values.size() > 0) {
                        parameterPanel.add(new StyledLabel(" " + info.values.get(0).toString()).setLook(this.look));
                     }
                     else {
                        parameterPanel.add(LookPanel.createTransparentFiller());
                     }
                  }
                  else {
                     // The compact slider sits in a 1x1 grid, with its preferred, minimum and
                     // maximum width all fixed at 75 pixels so the layout cannot stretch it.
                     final LookPanel lookPanel;
                     (lookPanel = new LookPanel(new GridLayout(1, 1))).add(slider);
                     final Dimension preferredSize;
                     (preferredSize = lookPanel.getPreferredSize()).width = 75;
                     lookPanel.setPreferredSize(preferredSize);
                     lookPanel.setMinimumSize(preferredSize);
                     lookPanel.setMaximumSize(preferredSize);
                     parameterPanel.add(lookPanel);
                  }
               }
               // One row for each automated parameter that got controls.
               ++rows;
            }
            else {
               // Meters are shown only in the full view.
               if (!this.expanded) {
                  continue;
               }
               final DoubleParameter doubleParameter = (DoubleParameter)parameterBinding.parameter;
               parameterPanel.add(new StyledLabel(String.valueOf(info.name) + ": ").setLook(this.look));
               // A meter row has four cells: a name label, the meter, a numeric readout sized to
               // the meter's height and the first value name.
               final MeterView meterView = new MeterView(doubleParameter, false, info.defaultValue, info.min, false);
               parameterPanel.add(meterView);
               parameterPanel.add(new ReadoutPanel(doubleParameter, meterView.getHeight(), TransportSession.getPreferences()));
               parameterPanel.add(new StyledLabel(" " + info.values.get(0).toString()).setLook(this.look));
               ++rows;
            }
         }
         // Arranges the cells into rows by columns; the rows counted above must match the cells
         // added.
         CompactGridLayout.makeCompactGrid(parameterPanel, rows, columns, 0, 0, 0, 0);
         if (this.expanded) {
            final BufferedScrollPane bufferedScrollPane = new BufferedScrollPane(parameterPanel, 20, 31);
            parameterPanel.setLook(this.look);
            // The width grows by the vertical scroll bar's width, and by at least 20 pixels, so
            // the bar does not cover the controls.
            final Dimension preferredSize2;
            (preferredSize2 = bufferedScrollPane.getPreferredSize()).width += Math.max(bufferedScrollPane.getVerticalScrollBar().getWidth(), 20);
            // The height is capped by the height limit of the settings. Scrolling steps are a tenth
            // and a half of it, so 300 gives 30 and 150.
            preferredSize2.height = Math.min(preferredSize2.height, this.effect.getPluginInfo().heightLimit);
            bufferedScrollPane.setPreferredSize(preferredSize2);
            bufferedScrollPane.getVerticalScrollBar().setUnitIncrement(preferredSize2.height / 10);
            bufferedScrollPane.getVerticalScrollBar().setBlockIncrement(preferredSize2.height / 2);
            this.add("West", bufferedScrollPane);
         }
         else {
            this.add("West", parameterPanel);
         }
         if (this.expanded) {
            // Full view only: a row with the pro-status label, the settings button, the preset
            // chooser and the save-preset button.
            final LookPanel lookPanel2 = new LookPanel();
            this.trackComponent(lookPanel2);
            lookPanel2.add(this.pluginEffect.new PresetLabel(this.look, this.listener));
            final ColorButton colorButton;
            (colorButton = new ColorButton(new AudioUnitSettingsAction(this, "Settings"))).applyLook(this.look);
            colorButton.setFocusable(false);
            lookPanel2.add(colorButton);
            final PluginInfo pluginInfo;
            // Three preset lists are read, one for each type index 0 to 2, which the loop below
            // relies on.
            final Vector[] presetLists = (pluginInfo = this.effect.getPluginInfo()).presetLists;
            lookPanel2.add(new StyledLabel("Preset:").setLook(this.look));
            final Vector labels = new Vector();
            final Vector presets = new Vector();
            // labels holds the shown entries and presets the matching presets, always at the same
            // index. The default entry and each type header map to null.
            labels.add(pluginInfo.defaultPresetName);
            presets.add(null);
            // Each preset type gets a header entry followed by its presets
            for (int type = 0; type < 3; ++type) {
               labels.add(new StringBuffer().append(PluginInfo.PRESET_TYPE_DISPLAY_NAMES[type]).append(":").toString());
               presets.add(null);
               for (int i = 0; i < presetLists[type].size(); ++i) {
                  final PluginPreset preset = (PluginPreset)presetLists[type].get(i);
                  labels.add(new StringBuffer().append("   ").append(preset.displayName).toString());
                  presets.add(presetLists[type].get(i));
               }
            }
            // With two presets of type 0 and none of the other types, the entries are the default
            // name, the type 0 header, two indented preset names, then the type 1 and type 2
            // headers.
            final StyledComboBox presetBox = new StyledComboBox(labels).setColorIndex(this.look);
            presetBox.addItemListener(new ItemListener() {
               private final StyledComboBox comboBox;
               private final Vector values;
               private final Callback callback;
               private final PluginTrackPanel trackPanel;
               {
                  this.trackPanel = PluginTrackPanel.this;
                  this.comboBox = presetBox;
                  this.values = presets;
                  this.callback = stateBus;
               }
               public final void itemStateChanged(final ItemEvent itemevent) {
                  // Only selections are handled.
                  if (itemevent.getStateChange() == ItemEvent.DESELECTED) {
                     return;
                  }
                  int selectedIndex;
                  // Entry 0, the default preset name, is ignored.
                  if ((selectedIndex = this.comboBox.getSelectedIndex()) == 0) {
                     return;
                  }
                  // A header entry snaps the selection back to entry 0, whose own event then
                  // returns early.
                  if (this.values.get(selectedIndex) != null) {
                     final PluginPreset preset = (PluginPreset)this.values.get(selectedIndex);
                     final Track2 track = this.trackPanel.effect.getEffectsList().owner;
                     // The state bus gets the track's index in its session, the effect's index in
                     // its list, and the preset's type, index and name. A null answer skips the
                     // local update, but the session is still marked modified.
                     final String values = this.callback.applyPreset(track.session.indexOf(track), this.trackPanel.effect.getEffectsList().indexOf(this.trackPanel.effect), preset.presetType, preset.presetIndex, preset.displayName);
                     if (values != null) {
                        this.trackPanel.applyPreset(preset, values);
                     }
                     Wavelette.session.markModified();
                  }
                  else {
                     this.comboBox.setSelectedIndex(0);
                  }
               }
            });
            presetBox.setFocusable(false);
            lookPanel2.add(presetBox);
            final ColorButton colorButton2;
            (colorButton2 = new ColorButton(new SavePresetAction(this, "Save Preset", pluginInfo, stateBus))).applyLook(this.look);
            colorButton2.setFocusable(false);
            lookPanel2.add(colorButton2);
            this.add(lookPanel2, "North");
            this.add("South", lookPanel2);
            // Quality selectors appear only when the plugin reports its render quality as
            // writable.
            if (pluginInfo.isRenderQualityWritable) {
               final LookPanel lookPanel3 = LookPanel.createHorizontalBox();
               lookPanel3.add(new StyledLabel("Playback Quality: ").setLook(this.look));
               lookPanel3.add(new ParameterComboBox2(PluginInfo.QUALITY_STRINGS, pluginInfo.playbackQuality));
               lookPanel3.add(Box.createHorizontalStrut(10));
               lookPanel3.add(new StyledLabel("Offline Quality: ").setLook(this.look));
               lookPanel3.add(new ParameterComboBox2(PluginInfo.QUALITY_STRINGS, pluginInfo.offlineQuality));
               this.add("North", lookPanel3);
            }
         }
         // Validates this panel and its window, if there is one, so the rebuilt controls are laid
         // out at once.
         this.validate();
         final Container topLevelAncestor;
         if ((topLevelAncestor = this.getTopLevelAncestor()) != null) {
            topLevelAncestor.validate();
         }
         this.repaint();
      }
      public final void refresh() {
         this.rebuildLayout();
      }
      /**
       * Puts the values the engine answered for the preset into the effect's parameters and the
       * preset's name and type into its description, as an edit that Undo takes back.
       */
      final void applyPreset(final PluginPreset preset, final String answer) {
         final PluginInfo info = this.effect.getPluginInfo();
         final EffectsList effects = this.effect.getEffectsList();
         final int index = effects.indexOf(this.effect);
         // The answer is split on whitespace and each token is parsed as a double, so "0.5 1 -3"
         // gives 0.5, 1.0 and -3.0. A token that is not a number throws NumberFormatException
         // before the try block.
         final StringTokenizer tokens = new StringTokenizer(answer);
         final double[] values = new double[tokens.countTokens()];
         for (int i = 0; i < values.length; ++i) {
            values[i] = Double.parseDouble(tokens.nextToken());
         }
         final AutomationBuffer automation = new AutomationBuffer();
         // Captures the effect's automation over the whole timeline before anything changes. The
         // same buffer later serves as both the undo and the redo target.
         automation.captureData(effects.owner, 0L, Long.MAX_VALUE, index, false, true);
         try {
            // Both copies come from the current XML, so before keeps the old preset name and type
            // and only after receives the new ones.
            final PluginInfo before = new PluginInfo(info.getXMLElement());
            final PluginInfo after = new PluginInfo(info.getXMLElement());
            after.presetName = preset.displayName;
            after.presetType = preset.presetType;
            // Initial values are read before applyState and again when the edit is built, giving
            // the undo list and the redo list.
            final Vector beforeValues = this.getInitialValues();
            PluginInfo.applyState(info, this.effect, after, values, effects, preset.presetType, this.effect.getSession(), new Runnable() {
               public final void run() {
               }
            });
            // Both sides get the same info.classInfoData bytes and Long.MAX_VALUE as end time.
            // preset.presetType is passed as the edit's preset index, so the edit's presentation
            // name shows the preset type.
            TransportSession.postEdit(new AudioUnitUndoableEdit(info, effects.owner, index, info.classInfoData, before, preset.presetType, this.effect.getSession(), automation, Long.MAX_VALUE, beforeValues, info.classInfoData, after, values, automation, Long.MAX_VALUE, this.getInitialValues()));
         }
         catch (final UserError userError) {
            // A UserError from copying the PluginInfo or applying state is reported against this
            // panel, and no edit is posted.
            userError.report(this);
         }
      }
      /**
       * Returns one entry per parameter in index order, holding whatever the INITIAL_VALUE
       * attribute stores; the undo code casts these entries to Double.
       */
      private Vector getInitialValues() {
         final Vector values = new Vector();
         for (int i = 0; i < this.effect.getParameters().size(); ++i) {
            values.add(this.effect.getParameter(i).attributes.get(AutomatedParameter.INITIAL_VALUE));
         }
         return values;
      }
      public final void onChecking() {
         if (this.listener == null) {
            return;
         }
         final Component[] array2 = new Component[0];
         // A snapshot of the tracked components that are still alive; keys already collected are
         // absent.
         final Component[] array = (Component[])this.trackedComponents.keySet().toArray(array2);
         final String s;
         // Pro mode gives every tracked component the "Blank" help key, and otherwise
         // "AudioUnitAuditionMode".
         if (UpdateChecker.isPro()) {
            s = "Blank";
         } else {
            s = "AudioUnitAuditionMode";
         }
         for (int n = 0; n < array.length; ++n) {
            this.listener.addHelpKey(array[n], s);
         }
      }
      public final void refreshStatus() {
      }
      /**
       * Rebuilds the given panel; the change listener passes this panel itself.
       */
      public void relayout(final PluginTrackPanel pluginTrackPanel) {
         pluginTrackPanel.rebuildLayout();
      }
   }
}
