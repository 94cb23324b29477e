/*
 * Applies the session metadata dialog's values as one undoable edit. The constructor snapshots the
 * current ISRC state, UPC, session properties and CD-Text blocks. It then writes the dialog's
 * fields into the session and snapshots the result as the new state. Undo and redo each write one
 * snapshot back and mark the parent modified. Every access reaches the session through the
 * dialog's outer object via static accessors.
 */
package unnamed;

import unnamed.SessionMetadata.SessionMetadataDialog;

public final class SessionMetadataEdit extends MovieEdit {
	public boolean oldAutoIsrc, newAutoIsrc;
	public IsrcCode oldIsrc, newIsrc;
	public String oldUpc, newUpc;
	public TrackProperties oldProperties = new TrackProperties(), newProperties;
	public CDTextBlockInfo[] oldItems, newItems;
  private final SessionMetadataDialog dialog;

	public SessionMetadataEdit(SessionMetadataDialog sessionMetadataDialog) {
		super();
    this.dialog = sessionMetadataDialog;
		oldProperties.putAll(SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)));
		oldIsrc = SessionMetadata.getIsrcCodes(SessionMetadataDialog.getOuter(dialog));
		newIsrc = new IsrcCode(SessionMetadataDialog.getOuter(dialog), SessionMetadataDialog.getIsrcField(dialog).getText());
		oldAutoIsrc = SessionMetadata.isAutoIsrc(SessionMetadataDialog.getOuter(dialog));
		newAutoIsrc = SessionMetadataDialog.getAutoIncrementBox(dialog).isSelected();
		oldUpc = SessionMetadata.getUpc(SessionMetadataDialog.getOuter(dialog)).getText();
		newUpc = SessionMetadataDialog.getUpcField(dialog).getText();
    // The block array is copied slot by slot, so later replacement of array slots does not change
    // the snapshot. The block objects themselves are shared.
    oldItems = new CDTextBlockInfo[SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length];

		for (int i = 0; i < SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length; i++) {
			oldItems[i] = SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog))[i];
    }

		SessionMetadataDialog.getOuter(dialog).applyIsrcState(newIsrc, newAutoIsrc);
		SessionMetadataDialog.getOuter(dialog).setUpc(newUpc);

		// Only CD-Text keys that have an input panel in the dialog are overwritten. All others
		// keep their stored value.
		for (int i = 0; i < SessionMetadata.cdTextKeys.length; i++) {
			EncodingPanel field = (EncodingPanel)SessionMetadataDialog.getCdTextFields(dialog).get(SessionMetadata.cdTextKeys[i]);
			if (field != null) SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).setProperty(SessionMetadata.cdTextKeys[i], field.getInputText());
		}//for

		// The genre combo index is stored one-based, so index 0 is saved as "1".
		SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).setProperty(
			"GenreCode", Integer.toString(SessionMetadataDialog.getGenreCodeCombo(dialog).getSelectedIndex() + 1));
		SessionMetadataDialog.getCdTextBlocksPanel(dialog).refresh();

		// The new snapshot is taken after all writes, so redo restores exactly what the
		// constructor produced.
		newProperties = new TrackProperties();
		newProperties.putAll(SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)));
		newItems = new CDTextBlockInfo[SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length];

		for (int i = 0; i < SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length; i++) {
			newItems[i] = SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog))[i];
		}//for

		SessionMetadata.getParent(SessionMetadataDialog.getOuter(dialog)).markModified();
	}//Constructor

	public final String getPresentationName() {
		return "Change Session Metadata";
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		int i;

		// Undo writes the old blocks back slot by slot over the current array's length, which
		// assumes that length still matches the snapshot.
		for (i = 0; i < SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length; i++)
			SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog))[i] = oldItems[i];

		SessionMetadataDialog.getOuter(dialog).applyIsrcState(oldIsrc, oldAutoIsrc);
		SessionMetadataDialog.getOuter(dialog).setUpc(oldUpc);
		// Clearing before putAll drops keys that the edit added, instead of only overwriting the
		// old ones.
		SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).clear();
		SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).putAll(oldProperties);
		SessionMetadata.getParent(SessionMetadataDialog.getOuter(dialog)).markModified();
	}//undo

	public final void redo() {
		super.redo();
		int i;

    SessionMetadataDialog.getOuter(dialog).applyIsrcState(newIsrc, newAutoIsrc);
    SessionMetadataDialog.getOuter(dialog).setUpc(newUpc);
    SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).clear();
    SessionMetadata.getSessionProperties(SessionMetadataDialog.getOuter(dialog)).putAll(newProperties);

		for (i = 0; i < SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog)).length; i++)
			SessionMetadata.getCdTextBlocks(SessionMetadataDialog.getOuter(dialog))[i] = newItems[i];

		SessionMetadata.getParent(SessionMetadataDialog.getOuter(dialog)).markModified();
	}//redo

	/**
	 * Releases both property snapshots.
	 */
	public final void applyEdit() {
		newProperties.clear();
		oldProperties.clear();
		oldProperties = null;
		newProperties = null;
	}//applyEdit
}//SessionMetadataEdit
