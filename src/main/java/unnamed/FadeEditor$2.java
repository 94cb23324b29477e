/*
 * Wraps a ClearEditEdit as an undoable step named "Remove Fade", running the superclass step
 * before forwarding each undo, redo and apply call.
 */
package unnamed;

public final class FadeEditor$2 extends MovieEdit {
	private final ClearEditEdit clearEdit;

	public FadeEditor$2(FadeEditor editor, ClearEditEdit edit) {
		super();
		clearEdit = edit;
	}

	public final void undo() {
		super.undo();
		clearEdit.undo();
	}

	public final void redo() {
		super.redo();
		clearEdit.redo();
	}

	public final String getPresentationName() {
		return "Remove Fade";
	}

	public final void applyEdit() {
		clearEdit.applyEdit();
	}
}
