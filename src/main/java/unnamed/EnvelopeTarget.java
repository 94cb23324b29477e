/*
 * Records which parameter an envelope generator drives. It holds either direct track, effect and
 * parameter references, or pending indices from loaded data that resolve once the session has
 * matching tracks. getIndices turns the references back into current positions, caching them and
 * recomputing when the cached path no longer reaches the same parameter. Resolving also
 * re-registers the parameter in the tracker's targetedParameters.
 */
package unnamed;

import ralbedor.plugins.Effect;

public final class EnvelopeTarget {
	
	// data
	private AutomatedParameter parameter;
	private Effect effect;
	private Track2 track;
	private int[] cachedIndices;
	private int[] pendingIndices;
	private final TargetParameterTracker tracker;

	// initialize
	public EnvelopeTarget(TargetParameterTracker tracker, Track2 track, Effect effect, AutomatedParameter parameter) {
		this.tracker = tracker;
		this.track = track;
		this.effect = effect;
		this.parameter = parameter;
	}
	
	public EnvelopeTarget(TargetParameterTracker tracker, int[] indices) {
		this.tracker = tracker;
		pendingIndices = indices;
		resolve();
	}
	
	/**
	 * If any index is -1 or out of range, all three references are cleared but pendingIndices is
	 * kept. Later calls therefore retry, e.g. indices {2,0,1} wait while the session has only two
	 * tracks.
	 */
	private void resolve() {
		if (track != null && effect != null && parameter != null) {
			pendingIndices = null;
			cachedIndices = null;
			return;
		}
		if (pendingIndices == null) {
			track = null;
			effect = null;
			parameter = null;
			return;
		}
		if (pendingIndices[0] == -1 || pendingIndices[0] >= TransportSession.getTracks().size()) {
			track = null;
			effect = null;
			parameter = null;
			return;
		}
		final Track2 newTrack = TransportSession.getTrack(pendingIndices[0]);
		this.track = newTrack;
		final int effectIndex = pendingIndices[1];
		if (effectIndex == -1 || effectIndex >= newTrack.effects.size()) {
			track = null;
			effect = null;
			parameter = null;
			return;
		}
		final Effect newEffect = track.getEffect(effectIndex);
		this.effect = newEffect;
		final int paramIndex = pendingIndices[2];
		if (paramIndex == -1 || paramIndex >= newEffect.getParameters().size()) {
			track = null;
			effect = null;
			parameter = null;
			return;
		}
		this.parameter = this.effect.getParameter(paramIndex);
		tracker.targetedParameters.put(parameter, null); // put target back in table of targeted params.
		cachedIndices = null;
		pendingIndices = null;
	}
	
	public final int[] getIndices() {
		resolve();
		// A target still pending has no current position, so callers get null.
		if (pendingIndices != null)
			return null;
		if (cachedIndices == null) {
			cachedIndices = computeIndices();
			return cachedIndices;
		}
		// The cached path is followed again and compared by identity. If tracks or effects have
		// moved, or a stale index throws ArrayIndexOutOfBoundsException, the indices are
		// recomputed.
		if (cachedIndices != null) {
			try {
				AutomatedParameter found = TransportSession.getTrack(cachedIndices[0]).getEffect(cachedIndices[1]).getParameter(cachedIndices[2]);
				if (found != parameter)
					cachedIndices = computeIndices();
				return cachedIndices;
			}
			catch (ArrayIndexOutOfBoundsException err) {
				cachedIndices = computeIndices();
				return cachedIndices;
			}
		}
		return cachedIndices;
	}
	
	/**
	 * Each step yields null as soon as the track, effect or parameter is no longer found in its
	 * owning list.
	 */
	private int[] computeIndices() {
		final int[] rv = new int[3];
		rv[0] = track.session.indexOf(track);
		if (rv[0] == -1)
			return null;
		rv[1] = track.effects.indexOf(effect);
		if (rv[1] == -1)
			return null;
		rv[2] = effect.getParameters().indexOf(parameter);
		if (rv[2] == -1)
			return null;
		return rv;
	}
	
	// static fx
	public final static AutomatedParameter parameterOf(EnvelopeTarget target) {
		return target.parameter;
	}
	
}
