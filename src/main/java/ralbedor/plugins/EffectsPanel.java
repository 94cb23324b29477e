/*
 * Shows the full editor panel of one selected effect inside a collapsible section, with a header
 * row of buttons to edit in a separate window, insert before or after, delete, and add effects.
 * setEffect is the central path: it swaps the displayed EffectPanel, moves the effect-deleted
 * registration, updates the label, refreshes every button through init() and fires a layout
 * change. actionPerformed dispatches on the button's action command and reads the effect from
 * effectPanel. Separate editor windows are tracked per effect in two weak maps, one for shown and
 * one for hidden dialogs, so a window is reused rather than rebuilt. The inner _ChannelStripGui is
 * a compact strip whose expanded state lives in a boolean parameter.
 */
package ralbedor.plugins;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.ColorButton;
import unnamed.ComponentDecorator;
import unnamed.ComponentHelp;
import unnamed.DeleteEffectEdit;
import unnamed.DoubleParameter;
import unnamed.EffectEditorPanel2;
import unnamed.InsertEffectDialog;
import unnamed.LookPanel;
import unnamed.ListenerList;
import unnamed.ParameterChangeEvent;
import unnamed.ParameterListener;
import unnamed.SectionPanel;
import unnamed.StyledLabel;
import unnamed.Track2;
import unnamed.TransportSession;
import unnamed.UserError;

import ralbedor.Wavelette;

/*
The {@link ralbedor.plugins.EffectsPanel EffectsPanel} shows information about the current {@link ralbedor.plugins.EffectGui EffectGui}.  If it 
shows the effect's panel, it might also show a {@link ralbedor.plugins.EffectDialog EffectDialog} window.
*/

public final class EffectsPanel
       extends SectionPanel implements EffectDeletedListener, ActionListener
{
   /**
    * Panel built by the current gui's fullGui and the only object this registers on for deletions;
    * null while nothing is selected.
    */
   private EffectPanel effectPanel;
   /**
    * Gui whose panel is shown; the header buttons read it through getCurrentGui to decide whether
    * they are enabled.
    */
   private EffectGui currentGui;
   /**
    * Filled by the EffectsPanel$2 constructor; setEffect casts each entry to EffectsPanel$2 to
    * call init(), so only such buttons may be added here.
    */
   private final Vector panels = new Vector();

   private  final StyledLabel label = new StyledLabel();
   private  final Frame frame;
   private  final ListenerList layoutListeners = new ListenerList();
   private  final TransportSession manager;
   private  final JComponent[] topPanelObjects;
   /**
    * Maps each effect, held as a weak key, to its currently visible EffectDialog.
    */
   private         WeakHashMap dialogs       = new WeakHashMap();
   /**
    * Dialogs that were hidden or closed, kept so that reopening shows the same window instead of
    * building a new one.
    */
   private         WeakHashMap hiddenDialogs = new WeakHashMap();

   public EffectsPanel(final Frame             frame,
                       final TransportSession  manager,
                       final EffectEditorPanel2 parent,
                       final ComponentHelp     helpRegistry)
   {
      // Content is laid out left to right with no gaps.
      super(
         parent,
         new FlowLayout(FlowLayout.LEFT,0,0),
         helpRegistry
      );

      this.manager = manager;
      this.frame   = frame;

      currentGui = null;
      effectPanel = null;

      // Components the section shows in its header, returned by getTopPanelObjects; glue and
      // struts space the button groups. Each EffectsPanel$2 adds itself to panels while this array
      // is built, so the setEffect call below already reaches every button.
      topPanelObjects = new JComponent[]{
         (JComponent) Box.createGlue(),
         new EffectsPanel$2(this,"edit/edit_effect_in_new_window.png","EditEffectInNewWindow",this,false){
            public final void init()
            {
               // Enabled whenever any effect is shown.
               setEnabled( EffectsPanel.getCurrentGui(EffectsPanel.this) != null );
            }
         },
         (JComponent) Box.createHorizontalStrut(10),
         new EffectsPanel$2(this,"edit/insert_effect_after.png","InsertEffectAfter",this,false){
            public final void init()
            {
               // Inserting needs the effect's list to find its position, so an effect that belongs
               // to no list (labelled main) leaves this disabled.
               setEnabled( EffectsPanel.getCurrentGui(EffectsPanel.this) != null && EffectsPanel.getCurrentGui(EffectsPanel.this).getEffect().getEffectsList() != null );
            }
         },
         new EffectsPanel$2(this,"edit/insert_effect_before.png","InsertEffectBefore",this,false){
            public final void init()
            {
               setEnabled( EffectsPanel.getCurrentGui(EffectsPanel.this) != null && EffectsPanel.getCurrentGui(EffectsPanel.this).getEffect().getEffectsList() != null );
            }
         },
         (JComponent) Box.createHorizontalStrut(15),
         new EffectsPanel$2(this,"edit/delete_effect_from_track.png","DeleteEffect",this,false){
            public final void init()
            {
               // Delete has the same requirement as insert: the shown effect must belong to a
               // list.
               setEnabled( EffectsPanel.getCurrentGui(EffectsPanel.this) != null && EffectsPanel.getCurrentGui(EffectsPanel.this).getEffect().getEffectsList() != null );
            }
         },
         (JComponent) Box.createGlue(),
         new EffectsPanel$2(this,"edit/add_effect_to_track.png","InsertEffect",this,true){
            public final void init()
            {
               // Adding a new effect never depends on the selection.
               setEnabled( true );
            }
         }
      };

      // Starts with nothing selected, which sets the label text and runs each button's init.
      setEffect(null,false);
   }

   public final StyledLabel getLabel(){ return label; }
   public final String getKey(){ return "Effects"; }
   public final String getLabelText (){ return null; }
   public final Icon   getLabelIcon (){ return Wavelette.loadIcon("xo/effect.dark.png","Edit Effect"); }
   public final Component[] getTopPanelObjects(){ return topPanelObjects; }

   /**
    * Shows gui's panel, or clears the section when gui is null. goodEffect forces the swap even
    * while the section is collapsed; a collapsed, non-forced call leaves everything unchanged.
    * Example: collapsed with goodEffect false, the listener stays on the old panel and the method
    * returns at the isExpanded check.
    */
   public final void setEffect(final EffectGui gui, final boolean goodEffect)
   {
      // The condition is the exact negation of the early return below, so the deletion listener is
      // dropped only when this call really replaces or clears the panel.
      if( effectPanel!=null && (gui==null || isExpanded() || goodEffect) ) effectPanel.removeEffectDeletedListener(this);

      if( gui == null )
      {
         label.setText("No Effect Selected");
         currentGui       = null;
         effectPanel = null;
         // Runs after currentGui is cleared, because each init reads it.
         for( int i=0 ; i<panels.size() ; i++ ) ((EffectsPanel$2) panels.get(i)).init();
         removeAll();
         fireLayoutChangedEvent();
         return;
      }

      if( !isExpanded() && !goodEffect ) return;

      removeAll();

      final Effect   eff  = gui.getEffect();
      // An effect outside any list has no owning track, and the label then reads main.
      final Track2 track = eff.getEffectsList()==null ? null : eff.getEffectsList().owner;

      currentGui    = gui;
      // A new panel is built on every call, with horizontal false and the section's look and help
      // registry.
      effectPanel = gui.fullGui(false,getLook(),helpComponentRegistry);
      effectPanel.addEffectDeletedListener(this);
      label.setText( (track==null ? "main" : track.name) + ": " + gui.getName() );
      add(effectPanel);
      // The section background follows the effect panel's.
      setBackground( effectPanel.getBackground() );
      // Showing an effect always opens the section, so later non-forced calls are accepted until
      // the user collapses it again.
      setExpanded( true );
      requestView();
      // Runs after currentGui is set, because each init reads it.
      for( int i=0 ; i<panels.size() ; i++ ) ((EffectsPanel$2) panels.get(i)).init();
      fireLayoutChangedEvent();
   }

   public final void addLayoutChangeListener(final ComponentDecorator decorator)
   {
      layoutListeners.add(decorator);
   }

   public final void removeLayoutChangedListener(final ComponentDecorator decorator)
   {
      layoutListeners.remove(decorator);
   }

   /**
    * Deleting the displayed effect clears the section just as if nothing were selected.
    */
   public final void effectDeleted(final Effect eff)
   {
      // The only registration is on the panel stored in effectPanel, so this compares against the
      // effect on display.
      if( eff == effectPanel.getEffect() ) setEffect(null,false);
   }

   /**
    * eff is null while nothing is shown; the insert and delete branches use it, and their buttons
    * are enabled only while an effect that belongs to a list is shown.
    */
   public final void actionPerformed(final ActionEvent event)
   {
      final String command = event.getActionCommand();

      final Effect eff = effectPanel==null ? null : effectPanel.getEffect();

      if( command.equals("EditEffectInNewWindow") )
      {
         openEffectDialog(event,currentGui);
      }
      else if( command.equals("InsertEffectAfter") || command.equals("InsertEffectBefore") )
      {
         final int pos;
         // The insert position comes from the effect's index in its list; -1 means it is no longer
         // there, which is reported as an error and no dialog opens.
         if( (pos=eff.getEffectsList().indexOf(eff))==-1 )
         {
            (new UserError(44, "could not get index of effect")).report(frame);
         }
         else
         {
            // After inserts at pos+1, before at pos. Example: an effect at index 2 gives position
            // 3 for after and 2 for before.
            setEffectAfterInsert( new InsertEffectDialog(
               manager,
               command.equals("InsertEffectAfter") ? pos+1 : pos, 
               eff.getEffectsList(),
               frame,
               frame
            ));
         }
      }
      else if( command.equals("InsertEffect") )
      {
         // With no tracks there is nowhere to add an effect, so the error is reported and nothing
         // else happens.
         if( Wavelette.trackList.size()==0 )
         {
            (new UserError(81)).report(frame);
            return;
         }
         if( Wavelette.trackList.size()==0 )
         {
            (new UserError(83)).report(frame);
            return;
         }
         // Unlike the insert case, this dialog is built without a position or list.
         setEffectAfterInsert( new InsertEffectDialog(
            manager,
            frame,
            frame
         ));
      }
      else if( command.equals("DeleteEffect") )
      {
         // Deletion goes through an edit produced by confirmDelete and handed to the session,
         // rather than removing the effect directly.
         TransportSession.postEditIfNotNull( DeleteEffectEdit.confirmDelete(eff,frame) );
      }
      else if( command.equals("Show/Hide Effect Editor") )
      {
         // Toggles the section; collapsing keeps the shown effect.
         setExpanded( !isExpanded() );
      }
   }

   /**
    * When an insertion is posted, its new effect is shown here. goodEffect is true, so the effect
    * appears even if the section is collapsed.
    */
   public final void setEffectAfterInsert(final InsertEffectDialog dlog)
   {
      dlog.addEffectListener(new EffectsPanel$6(){
         public final void effectInserted(final Effect eff, final boolean posted)
         {
            try{
               // A null effect or an unposted insertion leaves the display unchanged.
               if( eff==null ) return;
               if( posted ) setEffect(eff.createEffectGui(getLook(),getHelpRegistryForInsert(EffectsPanel.this)),true);
            }
            catch(ClassNotFoundException e){
               // the effect's gui could not be created; nothing is shown
            }
            catch(InstantiationException e){
               // the effect's gui could not be created; nothing is shown
            }
            catch(IllegalAccessException e){
               // the effect's gui could not be created; nothing is shown
            }
         }
      });
   }

   /**
    * Toggles a separate editor window for gui's effect. A visible window is hidden and moved to
    * hiddenDialogs; otherwise a hidden one is reused, or a new one is built with its own
    * horizontal full gui and no help registry. Every path removes the effect from one map before
    * putting it in the other, so each effect has at most one entry across both.
    */
   public final void openEffectDialog(final ActionEvent event, final EffectGui gui)
   {
      final Effect eff = gui.getEffect();

      EffectDialog window = (EffectDialog) dialogs.get(eff);
      if( window != null )
      {
         //it's visible, so hide it:
         window.hide();
         dialogs.remove(eff);
         hiddenDialogs.put(eff,window);
         return;
      }

      window = (EffectDialog) hiddenDialogs.get(eff);
      if( window == null )
      {
         // The clicked component is passed to the dialog when the source is a Component, and null
         // otherwise.
         final Object source = event.getSource();
         window = new EffectDialog(
            frame,
            source instanceof Component ? (Component) source : null,
            gui,
            gui.fullGui(true,getLook(),null)
         );
         dialogs.put(eff,window);
         final EffectDialog created = window;
         // Closing the window from its frame moves it to the hidden map, so the next toggle shows
         // it again instead of trying to hide it.
         window.addWindowListener(new WindowAdapter(){
            public final void windowClosing(final WindowEvent event)
            {
               dialogs.remove(eff);
               hiddenDialogs.put(eff,created);
            }
         });
      }
      // pack sizes the window to its contents before it is shown.
      window.pack();
      window.show();
      // Whether new or reused, the window leaves the hidden map and is recorded as visible.
      hiddenDialogs.remove(eff);
      dialogs.put(eff,window);
   }

   /**
    * Builds a compact strip for one effect gui; the strip's expanded state is kept in parameter.
    */
   public final _ChannelStripGui getChannelStripGui(
      final EffectGui      effectGui,
      final ComponentHelp  helpComponentRegistry,
      final int            colorIndex,
      final DoubleParameter parameter
   )
   {
      return new _ChannelStripGui(effectGui,helpComponentRegistry,colorIndex,parameter);
   }

   /**
    * Static accessors used by EffectsPanel$2 and the anonymous classes above to read private
    * fields.
    */
   public static EffectGui getCurrentGui(final EffectsPanel panel){ return panel.currentGui; }
   public static ComponentHelp getHelpRegistry(final EffectsPanel panel){ return panel.helpComponentRegistry; }
   public static Vector getPanels(final EffectsPanel panel){ return panel.panels; }
   public static ComponentHelp getHelpRegistryForInsert(final EffectsPanel panel){ return panel.helpComponentRegistry; }
   public static WeakHashMap getDialogs(final EffectsPanel panel){ return panel.dialogs; }
   public static WeakHashMap getHiddenDialogs(final EffectsPanel panel){ return panel.hiddenDialogs; }

   /**
    * Strip view of one effect: a bottom row of edit, new-window and expand buttons, with the
    * effect gui placed above the row only while parameter is positive. The strip listens to
    * parameter, so a change made here or elsewhere re-runs parameterChanged.
    */
   public final class _ChannelStripGui extends LookPanel implements ActionListener, ParameterListener
   {
      private DoubleParameter   parameter;
      private EffectGui          effectGui;
      private final EffectsPanel outer = EffectsPanel.this;
      private ColorButton        expandButton;

      private _ChannelStripGui(
         final EffectGui      effectGui,
         final ComponentHelp  helpComponentRegistry,
         final int            colorIndex,
         final DoubleParameter parameter
      ){
         super(new BorderLayout());

         this.effectGui = effectGui;
         this.parameter = parameter;

         this.parameter.addListener(this);

         final Box topRow = Box.createHorizontalBox();

         final ColorButton editButton = new ColorButton( Wavelette.loadIcon("edit/edit_effect.png","Edit") );
         editButton.setBorder(BorderFactory.createEmptyBorder());
         editButton.setActionCommand("Edit");
         editButton.addActionListener(this);
         helpComponentRegistry.addHelpKey(editButton,"EditThisEffect");
         topRow.add(editButton);
         topRow.add(Box.createHorizontalStrut(2));

         final ColorButton windowButton = new ColorButton( Wavelette.loadIcon("edit/edit_effect_in_new_window.png","Edit In New Window") );
         windowButton.setBorder(BorderFactory.createEmptyBorder());
         windowButton.setActionCommand("Edit in new window");
         windowButton.addActionListener(this);
         helpComponentRegistry.addHelpKey(windowButton,"EditThisEffectInNewWindow");
         topRow.add(windowButton);
         topRow.add(Box.createHorizontalStrut(2));

         expandButton = new ColorButton( effectGui.getVeryShortName() );
         expandButton.setBorder(BorderFactory.createEmptyBorder());
         expandButton.setActionCommand("show/hide full");
         expandButton.addActionListener(this);
         expandButton.setColorIndex(colorIndex);
         // Making the maximum width unbounded lets the name button take the row's spare space in
         // the box.
         final Dimension expandMax = expandButton.getMaximumSize();
         expandMax.width = Integer.MAX_VALUE;
         expandButton.setMaximumSize(expandMax);
         expandButton.setHorizontalAlignment(SwingConstants.LEFT);
         helpComponentRegistry.addHelpKey(expandButton,"ExpandEffectInStrip");
         topRow.add(expandButton);

         add(topRow,BorderLayout.SOUTH);

         // Applies the current parameter value once, adding the gui or setting the right arrow;
         // expandButton must already exist at this point.
         parameterChanged(null);
      }

      /**
       * This override does not change component visibility; it only sets the parameter that the
       * strip listens to.
       */
      public final void setVisible(final boolean visible)
      {
         parameter.setBoolean(visible);
      }

      public final void actionPerformed(final ActionEvent event)
      {
         final String command = event.getActionCommand();

         if( command.equals("Edit") )
         {
            // Shows this effect in the outer section with goodEffect true, so a collapsed section
            // still accepts it.
            outer.setEffect(effectGui,true);
         }
         else if( command.equals("Edit in new window") )
         {
            outer.openEffectDialog(event,effectGui);
         }
         else if( command.equals("show/hide full") )
         {
            // Flips the stored state read at time 0; the layout changes in parameterChanged, not
            // here.
            parameter.setBoolean( !parameter.isPositive(0L) );
         }
      }

      /**
       * Height follows the preferred size; width may grow up to 32767.
       */
      public final Dimension getMaximumSize()
      {
         final Dimension d = super.getPreferredSize();
         d.width = 32767;
         return d;
      }

      public final Dimension getPreferredSize()
      {
         // The strip reports its minimum size as its preferred size.
         return super.getMinimumSize();
      }

      /**
       * Ignores event and reads the parameter at time 0, which is why the constructor can pass
       * null.
       */
      public final void parameterChanged(final ParameterChangeEvent event)
      {
         if( parameter.isPositive(0L) )
         {
            add( effectGui, BorderLayout.NORTH );
            expandButton.setIcon( Wavelette.loadIcon("arrows/7x7/up.png","Up") );
         }
         else
         {
            remove( effectGui );
            expandButton.setIcon( Wavelette.loadIcon("arrows/7x7/right.png","Right") );
         }

         // Revalidates so the layout picks up the added or removed gui.
         revalidate();
      }
   }
}
