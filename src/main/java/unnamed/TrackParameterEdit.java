/*
 * Undoable edit that reroutes a track's output and its channel gain matrix, both stored as
 * parameters of the track's last effect. Parameter 0 holds the target track index, or -1 when
 * there is no target, and parameters 1 onward hold the gains row by row. Each constructor
 * snapshots the current state as source values and immediately applies the target values; undo and
 * redo call applyValues with the two sides swapped. applyValues throws unless the effect still
 * holds the expected old state.
 */
package unnamed;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;

public final class TrackParameterEdit extends MovieEdit {

	private final Track2 track;
	
	private final int sourceIndex, targetIndex;
	private final DoubleParameter[][] sourceValues, targetValues;
	
	/**
	 * Will create an edit fetching the contents of the sourceAudioChannels parameter of EffectIO.
	 */
	public TrackParameterEdit(TransportSession session, Track2 track) throws UserError {
		this.track = track;
		Track2 oldTargetTrack = track.getOutputVoice2();
		sourceIndex = (oldTargetTrack == null) ? -1 : session.getTracks().indexOf(oldTargetTrack);
		targetIndex = sourceIndex;
		// Assumes that the last effect is an instance of the EffectIO effect.
		Effect effectIO = track.getEffect(track.effects.size()-1);
		// The matrix is track channels by target channels, using session.mode when there is no
		// target track.
		targetValues = new DoubleParameter[track.channels][(oldTargetTrack == null) ? session.mode : oldTargetTrack.channels];
		int cellCount = track.channels * ((oldTargetTrack == null) ? session.mode : oldTargetTrack.channels);
		int k = 1;
		for (int i=0; i<targetValues.length; i++) {
			for (int j=0; j<targetValues[i].length; j++) {
				// Current gains are copied only when the effect has exactly one parameter per cell
				// after parameter 0. Otherwise a default is built: ones on the diagonal, or all
				// ones when either side has a single channel. For example, 2 by 2 gives 1,0 / 0,1,
				// and 1 by 2 gives 1,1.
				targetValues[i][j] = (cellCount == effectIO.getParameters().size()-1) ?
					new DoubleParameter(effectIO.getParameter(k).getValue(0L)) :
					new DoubleParameter((i == j || targetValues.length == 1 || targetValues[i].length == 1) ? 1.0 : 0.0);
				k ++;
			}
		}
		// Snapshot of the current mix, parameter 1 onward as one row, so undo can restore it.
		sourceValues = new DoubleParameter[1][effectIO.getParameters().size()-1];
		for (int j=0; j<sourceValues[0].length; j++)
			sourceValues[0][j] = new DoubleParameter(effectIO.getParameter(j+1).getValue(0L));
		// Null old values make applyValues skip the old-value check.
		applyValues(null, sourceIndex, targetValues, targetIndex);
	}
	
	/**
	 * Will restore the sourceAudioChannels parameter to the given settings.
	 */
	public TrackParameterEdit(TransportSession session, Track2 track, int newTargetIndex, DoubleParameter[][] gains) throws UserError {
		this.track = track;
		Track2 oldTargetTrack = track.getOutputVoice2();
		sourceIndex = (oldTargetTrack == null) ? -1 : session.getTracks().indexOf(oldTargetTrack);
		targetIndex = newTargetIndex;
		Track2 newTargetTrack = (targetIndex < 0) ? null : session.getTrack(targetIndex);
		// Source gains are read from parameter 1 onward in row order and sized by the current
		// target's channel count.
		sourceValues = new DoubleParameter[track.channels][(oldTargetTrack == null) ? session.mode : oldTargetTrack.channels];
		targetValues = new DoubleParameter[track.channels][(newTargetTrack == null) ? session.mode : newTargetTrack.channels];
		int j = 1;
		Effect effectIO = track.getEffect(track.effects.size()-1);
		for (int i=0; i<sourceValues.length; i++) {
			for (int k=0; k<sourceValues[i].length; k++) {
				sourceValues[i][k] = new DoubleParameter(effectIO.getParameter(j).getValue(0L));
				j ++;
			}
		}
		// gains must be at least track.channels by the new target's channel count.
		for (int i=0; i<targetValues.length; i++)
			for (int k=0; k<targetValues[i].length; k++)
				targetValues[i][k] = new DoubleParameter(gains[i][k]);
		applyValues(sourceValues, sourceIndex, targetValues, targetIndex);
	}
	
	private void applyValues(DoubleParameter[][] oldValues, int oldIndex, DoubleParameter[][] newValues, int newIndex) throws UserError {
		Effect effectIO;
		// Parameter 0 must equal oldIndex, so an edit applied after the routing has changed fails
		// instead of overwriting it.
		if ((effectIO = track.getEffect(track.effects.size()-1)).getParameter(0).asInt(0L) != oldIndex)
			throw new RuntimeException("Failed old target check: " + oldIndex + " : " + effectIO.getParameter(0).asInt(0L));
		if (oldValues != null) {
			//--- Check old values
			int k = 1;
			for (int i=0; i<oldValues.length; i++)
				for (int j=0; j<oldValues[i].length; j++) {
					// Exact equality is expected, because the stored values are copies of what was
					// read from the effect.
					if (oldValues[i][j].getValue(0L) != effectIO.getParameter(k).getValue(0L)) {
						System.out.println("i: " + i + "  j: " + j + " : " + oldValues[i][j].getValue(0L) + " :: " + effectIO.getParameter(k).getValue(0L));
						throw new RuntimeException("Failed old target check.");
					}
					k ++;
				}
		}
		//--- Set new values
		track.effects.insertOutputEffect(newIndex, newValues);
		Wavelette.trackList.refresh();
		Wavelette.updateAudioEngine();
	}
	
	/**
	 * Does nothing, because each constructor has already applied the change.
	 */
	public final void applyEdit() {}
	
	public final void undo() {
		super.undo();
		try {
			// With the sides swapped, the check expects the target state before sourceValues are
			// restored.
			applyValues(targetValues, targetIndex, sourceValues, sourceIndex);
		} catch (UserError e) {
			e.reportDefault();
			throw new RuntimeException("Failure when undoing edit");
		}
		Wavelette.trackList.refresh();
		Wavelette.updateAudioEngine();
	}
	
	public final void redo() {
		super.redo();
		try {
			applyValues(sourceValues, sourceIndex, targetValues, targetIndex);
		} catch (UserError e) {
			e.reportDefault();
			throw new RuntimeException("Failure when redoing edit");
		}
		Wavelette.trackList.refresh();
		Wavelette.updateAudioEngine();
	}

	public final String getPresentationName() {
		return "Change Track Parameters";
	}
	
}
