/*
 * Undoable edit that inserts an effect of a given class at a fixed index in a track's effects
 * list, then adds it at the same position in the audio engine. The insert runs at once on
 * construction and again on each redo, and undo removes it. The list's track is looked up by name
 * each time, while the engine uses the track position captured at construction.
 */
package unnamed;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.InitializationPanel;

public final class InsertEffectCommand extends MovieEdit {

    private Class effectClass;
    private int effectIndex;
    private int trackIndex;
    private final InitializationPanel initPanel;
    /**
     * Track name used with findTrack on every do, undo and redo.
     */
    private String trackKey;
    public Effect effect;


    public InsertEffectCommand( EffectsList effects, Class effectClass, int index, InitializationPanel panel ) {

        this.initPanel = panel;
        this.effectClass = effectClass;
        this.trackKey = effects.owner.name;
        this.effectIndex = index;
        this.trackIndex = Wavelette.trackList.indexOf( effects.owner );

        // Suspend audio engine during edit do/undo/redo:
        Wavelette.suspendAudioEngine();
        try {
            addEffect();
        } finally {
            Wavelette.resumeAudioEngine();
        }

    }


    public final void undo() {
        super.undo();
         Wavelette.suspendAudioEngine();
        EffectsList fx = Wavelette.trackList.findTrack( trackKey ).effects;
        fx.remove( effectIndex );

        // Modify audio engine instance:
        Wavelette.audioEngine.removeEffect( trackIndex, effectIndex );

        Wavelette.resumeAudioEngine();
    }


    public final void redo() {
        super.redo();
        Wavelette.suspendAudioEngine();
        try {
            addEffect();
        } finally {
            Wavelette.resumeAudioEngine();
        }
    }


    // Create the effect in the track's EffectsList and insert it into the audio engine:
    private void addEffect() {
        EffectsList fx = Wavelette.trackList.findTrack( trackKey ).effects;

        try {
            // The checked UserError is rethrown unchecked, so the constructor and redo declare no
            // checked exception.
            effect = fx.insertEffect( effectClass, effectIndex, initPanel );
        } catch ( UserError ue ) { throw new RuntimeException( ue ); }

        // Modify audio engine instance:
        Wavelette.audioEngine.addEffect( trackIndex, effectIndex, effect );
    }

    
    public final String getPresentationName() {
        return "Insert Effect";
    }

    public final void applyEdit() {
        effect = null;
        trackKey = null;
    }
}
