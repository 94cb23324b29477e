/*
 * Reverts or reapplies a change to the plugin state of one effect on a track. It keeps a before
 * side and an after side, each with raw bytes, a PluginInfo, an automation buffer with an end time
 * and a Vector of parameter values; the after side also has a value array. undo and redo each find
 * the effect by its index in the track's effects list and write the stored bytes into currentInfo.
 * Each then calls PluginInfo.applyState with a Runnable that restores automation and parameter
 * values. The static getters give those Runnables access to the private fields, and applyEdit has
 * an empty body.
 */
package ralbedor.plugins;

import java.util.Vector;

import unnamed.AutomationBuffer;
import unnamed.TransportSession;
import unnamed.EffectsList;
import unnamed.MovieEdit;
import unnamed.Track2;

public final class AudioUnitUndoableEdit extends MovieEdit {
   private final Track2 track;
   /**
    * The effect is looked up again by this index on every undo and redo, so the index must still
    * select the same effect in track.effects when the edit is replayed.
    */
   private final int effectIndex;
   private final byte[] savedBytes;
   private final PluginInfo info;
   /**
    * Passed to applyState on both sides, and used as the index into
    * PluginInfo.getPresetTypeNames() for the presentation name.
    */
   private final int presetIndex;
   private final TransportSession transport;
   private final AutomationBuffer undoTarget;
   /**
    * End of the time range, starting at 0, over which undoTarget restores automation on undo.
    */
   private final long timestamp;
   /**
    * Holds one entry per parameter in index order; undo casts each entry to Double, so any other
    * element type throws ClassCastException.
    */
   private final Vector parameterValues;
   private final byte[] redoBytes;
   private final PluginInfo redoInfo;
   private final double[] redoValues;
   private final AutomationBuffer redoTarget;
   private final long redoTimestamp;
   private final Vector redoParameterValues;
   /**
    * Receives savedBytes through restoreBytes on undo and redoBytes on redo.
    */
   private final PluginInfo currentInfo;
   public AudioUnitUndoableEdit(final PluginInfo currentInfo, final Track2 track, final int effectIndex, final byte[] savedBytes, final PluginInfo info, final int presetIndex, final TransportSession transport, final AutomationBuffer undoTarget, final long timestamp, final Vector parameterValues, final byte[] redoBytes, final PluginInfo redoInfo, final double[] redoValues, final AutomationBuffer redoTarget, final long redoTimestamp, final Vector redoParameterValues) {
      this.currentInfo = currentInfo;
      this.track = track;
      this.effectIndex = effectIndex;
      this.savedBytes = savedBytes;
      this.info = info;
      this.presetIndex = presetIndex;
      this.transport = transport;
      this.undoTarget = undoTarget;
      this.timestamp = timestamp;
      this.parameterValues = parameterValues;
      this.redoBytes = redoBytes;
      this.redoInfo = redoInfo;
      this.redoValues = redoValues;
      this.redoTarget = redoTarget;
      this.redoTimestamp = redoTimestamp;
      this.redoParameterValues = redoParameterValues;
   }
   public final void undo() {
      super.undo();
      final EffectsList effects = this.track.effects;
      final Effect effect = effects.getEffect(this.effectIndex);
      // Undo hands applyState an empty value array, while redo hands it redoValues; on this side
      // the Runnable writes the parameter values instead.
      final double[] array = new double[0];
      PluginInfo.restoreBytes(this.currentInfo, this.savedBytes);
      PluginInfo.applyState(effect.getPluginInfo(), effect, this.info, array, effects, this.presetIndex, this.transport, new Runnable() {
         private final Effect targetEffect;
         private final AudioUnitUndoableEdit owner;
         {
            this.owner = AudioUnitUndoableEdit.this;
            this.targetEffect = effect;
         }
         // Automation is restored first. Then each parameter takes its saved value again.
         public final void run() {
            // Restores automation for the effect at effectIndex over the range 0 to the stored
            // timestamp.
            AudioUnitUndoableEdit.getUndoTarget(this.owner).restoreData(AudioUnitUndoableEdit.getTrack(this.owner), 0L, AudioUnitUndoableEdit.getTimestamp(this.owner), AudioUnitUndoableEdit.getEffectIndex(this.owner), true, TransportSession.getStateBus());
            if (this.targetEffect.getParameters().size() != AudioUnitUndoableEdit.getParameterValues(this.owner).size()) {
               System.out.println("WARNING: Size Mismatch (Audio Unit undo): " + this.targetEffect.getParameters().size() + " : " + AudioUnitUndoableEdit.getParameterValues(this.owner).size());
            }
            // Writes stop at the shorter list. With 5 parameters and 4 saved values the warning
            // prints, parameters 0 to 3 are set and parameter 4 keeps its current value.
            for (int i = 0; i < this.targetEffect.getParameters().size() && i < AudioUnitUndoableEdit.getParameterValues(this.owner).size(); ++i) {
               this.targetEffect.getParameter(i).setValue(((Double)AudioUnitUndoableEdit.getParameterValues(this.owner).get(i)).doubleValue());
            }
         }
      });
   }
   public final void redo() {
      super.redo();
      final EffectsList effects = this.track.effects;
      final Effect effect = effects.getEffect(this.effectIndex);
      PluginInfo.restoreBytes(this.currentInfo, this.redoBytes);
      PluginInfo.applyState(effect.getPluginInfo(), effect, this.redoInfo, this.redoValues, effects, this.presetIndex, this.transport, new Runnable() {
         private final Effect targetEffect;
         private final AudioUnitUndoableEdit owner;
         {
            this.owner = AudioUnitUndoableEdit.this;
            this.targetEffect = effect;
         }
         // Mirrors the undo Runnable but uses redoTarget, redoTimestamp and redoParameterValues.
         public final void run() {
            AudioUnitUndoableEdit.getRedoTarget(this.owner).restoreData(AudioUnitUndoableEdit.getTrack(this.owner), 0L, AudioUnitUndoableEdit.getRedoTimestamp(this.owner), AudioUnitUndoableEdit.getEffectIndex(this.owner), true, TransportSession.getStateBus());
            if (this.targetEffect.getParameters().size() != AudioUnitUndoableEdit.getRedoParameterValues(this.owner).size()) {
               System.out.println("WARNING: Size Mismatch (Audio Unit redo): " + this.targetEffect.getParameters().size() + " : " + AudioUnitUndoableEdit.getRedoParameterValues(this.owner).size());
            }
            for (int i = 0; i < this.targetEffect.getParameters().size() && i < AudioUnitUndoableEdit.getRedoParameterValues(this.owner).size(); ++i) {
               this.targetEffect.getParameter(i).setValue(((Double)AudioUnitUndoableEdit.getRedoParameterValues(this.owner).get(i)).doubleValue());
            }
         }
      });
   }
   public final void applyEdit() {
   }
   public final String getPresentationName() {
      // A presetIndex outside the array from getPresetTypeNames throws
      // ArrayIndexOutOfBoundsException.
      return "Audio Unit: " + PluginInfo.getPresetTypeNames()[this.presetIndex];
   }
   /**
    * These accessors read the fields of the edit they are given; the anonymous Runnables in undo
    * and redo call them with owner set to the enclosing edit.
    */
   public static Track2 getTrack(final AudioUnitUndoableEdit edit) {
      return edit.track;
   }
   public static long getTimestamp(final AudioUnitUndoableEdit edit) {
      return edit.timestamp;
   }
   public static int getEffectIndex(final AudioUnitUndoableEdit edit) {
      return edit.effectIndex;
   }
   public static AutomationBuffer getUndoTarget(final AudioUnitUndoableEdit edit) {
      return edit.undoTarget;
   }
   public static Vector getParameterValues(final AudioUnitUndoableEdit edit) {
      return edit.parameterValues;
   }
   public static long getRedoTimestamp(final AudioUnitUndoableEdit edit) {
      return edit.redoTimestamp;
   }
   public static AutomationBuffer getRedoTarget(final AudioUnitUndoableEdit edit) {
      return edit.redoTarget;
   }
   public static Vector getRedoParameterValues(final AudioUnitUndoableEdit edit) {
      return edit.redoParameterValues;
   }
}
