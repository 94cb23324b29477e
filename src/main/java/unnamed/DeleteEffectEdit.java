/*
 * Removes one effect from a track's effects list and from the audio engine as an undoable edit.
 * Both static factories ask the user first and return null when nothing is to be deleted.
 * Otherwise the private constructor performs the removal at once. Each change runs between
 * suspendAudioEngine and resumeAudioEngine. removeEffect serves both the first deletion and redo,
 * so the list and the engine change at the same index.
 */
package unnamed;

import ralbedor.plugins.Effect;

final public class DeleteEffectEdit extends MovieEdit {
	public Effect effect;
	/**
	 * Position of the effect in its list, kept so undo can reinsert it at the same place; -1 until
	 * the constructor runs.
	 */
	public int index = -1;
	public Track2 track;
	/**
	 * Position of the track in the session's track list, looked up again on each removal and
	 * reused by undo.
	 */
	public int trackIndex = -1;

	public static DeleteEffectEdit
	confirmDelete(Effect effect, java.awt.Component component) {
		final String displayName = effect.getDisplayName();
		final int answer
            = OptionPane.showOptionDialogAt(component,
                                                                        ("Are you sure you want to delete the effect \""
                                                                         + displayName + '\"' + " from the track "
                                                                         + '\"' + effect.getEffectsList().owner.name + '\"' + "?"),
                                                                        "Delete Effect?", 2, 2);
		// Any dialog result other than 2 builds the edit, which has already deleted the effect by
		// the time it is returned; 2 gives null.
		return answer != 2 ? new DeleteEffectEdit(effect) : null;
	}

	public static DeleteEffectEdit
	chooseAndDelete(Track2 track, java.awt.Component component) {
		final String[] choices = new String[track.effects.size() - 1];
		// choices has one entry fewer than track.effects, and when that leaves zero the user is
		// told so and null is returned.
		if (choices.length == 0) {
			OptionPane.showIndexedDialog(component,
                                                                    ("There are no effects on the track " + track.name
                                                                     + "\n" + "to delete."),
                                                                    "No Effects to Delete", 0);
			return null;
		}
		for (int i = 0; i < choices.length; i++) {
			final Effect effect = track.getEffect(i);
			// The 1-based number keeps labels distinct when two effects share a display name, so
			// the equals search below finds the chosen position.
			choices[i] = (i + 1) + ": " + effect.getDisplayName();
		}
		final Object choice
			= OptionPane.showInputDialog(component,
                                                                     "Which effect would you like to delete from the track "
                                                                     + track.name + "?",
                                                                     "Delete Effect From Track " + track.name, 2, null,
                                                                     choices, choices[0]);
		if (choice == null) {
			return null;
		}
		int i = -1;
		for (int k = 0; k < choices.length; k++) {
			if (choice.equals(choices[k])) {
				i = k;
				break;
			}
		}
		return new DeleteEffectEdit(track.getEffect(i));
	}

	private DeleteEffectEdit(Effect effect) {
		ralbedor.Wavelette.suspendAudioEngine();
		final EffectsList effectslist = effect.getEffectsList();
		this.index = effectslist.indexOf(effect);
		this.track = effectslist.owner;
		this.removeEffect();
		ralbedor.Wavelette.resumeAudioEngine();
	}

	final public void undo() {
		super.undo();
		ralbedor.Wavelette.suspendAudioEngine();
		this.effect.getEffectsList().add(this.index, this.effect);
		ralbedor.Wavelette.audioEngine.addEffect(this.trackIndex,
                                                                           this.index, this.effect);
		ralbedor.Wavelette.resumeAudioEngine();
	}

	final public void redo() {
		super.redo();
		ralbedor.Wavelette.suspendAudioEngine();
		this.removeEffect();
		ralbedor.Wavelette.resumeAudioEngine();
	}

	private void removeEffect() {
		final EffectsList effectslist = this.track.effects;
		this.trackIndex = ralbedor.Wavelette.trackList.indexOf(this.track);
		this.effect = (Effect) effectslist.remove(this.index);
		ralbedor.Wavelette.audioEngine.removeEffect(this.trackIndex,
                                                                            this.index);
	}

	final public String getPresentationName() {
		return "Delete Effect";
	}

	final public void applyEdit() {
		this.effect = null;
		this.track = null;
	}
}
