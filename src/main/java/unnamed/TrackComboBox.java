/*
 * Lists every track name from the global track list, selects the one matching the given name, and
 * resolves the selection back to a track through findTrack.
 */
package unnamed;

import ralbedor.Wavelette;

/**
 * combo box containing track names
 */
public final class TrackComboBox extends StyledComboBox {
	public TrackComboBox(InsertEffectDialog effectSetupDialog, InsertEffectDialog stateChangeListener, String trackName) {
		super();
		refreshTracks(trackName);
		// The listener is added after filling, so the initial items and selection fire no event to
		// the dialog.
		addItemListener(stateChangeListener);
	}

	private void refreshTracks(String trackName) {
		removeAllItems();
		String selectTheseItems = null;
		for (int i = 0; i < Wavelette.trackList.size(); i++) {
			String currentTrackName = ((Track2) Wavelette.trackList.get
				(i)).name;
			addItem(currentTrackName);
			if (currentTrackName.equals(trackName)) {
				selectTheseItems = currentTrackName;
			}
		}
		// When no track has the given name, no explicit selection is made.
		if (selectTheseItems != null)
			setSelectedItem(selectTheseItems);
	}

	public final Track2 getSelectedTrack() {
		return Wavelette.trackList.findTrack
			((String) getSelectedItem());
	}
}
