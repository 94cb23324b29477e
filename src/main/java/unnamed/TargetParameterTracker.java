/*
 * Maps envelope-generator effects to the parameters they drive and tracks which parameters are
 * taken. It listens to the session's track list, each track's effect list and each effect's
 * parameter list. On any change it relabels and rebuilds the selector menus, calls the registered
 * SelectorRefreshers and writes each resolvable target into its generator's specificInfo. Targets
 * are stored as an EnvelopeGeneratorInfo element, and setTargetEdit makes changes undoable.
 */
package unnamed;

import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

import ralbedor.plugins.Effect;
import ralbedor.plugins.EnvelopeGenerator;

public final class TargetParameterTracker implements ChangeListener {
	
	// data
	public WeakHashMap selectorMenus;
	/**
	 * Generator to a WeakHashMap used as a set of SelectorRefreshers.
	 */
	public WeakHashMap listeners;
	public final TransportSession project;
	/**
	 * Used as a weak set of taken parameters; every put stores a null value.
	 */
	public WeakHashMap targetedParameters;
	/**
	 * Generator to EnvelopeTarget; a plain Hashtable, so generators with targets stay strongly
	 * referenced.
	 */
	public Hashtable targets;
	
	public TargetParameterTracker(TransportSession project) {
		selectorMenus = new WeakHashMap();
		listeners = new WeakHashMap();
		targets = new Hashtable();
		targetedParameters = new WeakHashMap();
		
		this.project = project;
		initialize();
	}
	
	/**
	 * Registers on the track list, every effect list and every parameter list. stateChanged calls
	 * it again, so tracks and effects added later also get watched.
	 */
	private void initialize() {
		for (int i=0; i<TransportSession.getTracks().size(); i++) {
			final Track2 track = TransportSession.getTrack(i);
			for (int j=0; j<track.effects.size(); j++) {
				final Effect effect = track.getEffect(j);
				effect.getParameters().addChangeListener(this);
			}
			track.effects.addChangeListener(this);
		}
		TransportSession.getTracks().addChangeListener(this);
	}
	
	public final int[] getTargetIndices(Effect generator) {
		final EnvelopeTarget targetData = (EnvelopeTarget)targets.get(generator);
		if (targetData == null)
			return null;
		return targetData.getIndices();
	}
	
	/**
	 * Goes through getTargetIndices, so a pending or no-longer-found target yields null.
	 */
	public final AutomatedParameter getTargetParameter(Effect generator) {
		final int[] indices = getTargetIndices(generator);
		if (indices != null) {
			final Track2 targetTrack = TransportSession.getTrack(indices[0]);
			final Effect targetEffect = targetTrack.getEffect(indices[1]);
			final AutomatedParameter targetParameter = targetEffect.getParameter(indices[2]);
			return targetParameter;
		}
		return null;
	}
	
	public final Element buildTargetElement(Effect generator) {
		final int[] indices = getTargetIndices(generator);
		Element el = new Element("EnvelopeGeneratorInfo");
		// With no target the element stays empty, which loadTarget reads back as no target.
		if (indices == null)
			return el;
		Element target = new Element("TargetParameter");
		target.setAttribute("VoiceIndex", String.valueOf(indices[0]));
		target.setAttribute("EffectIndex", String.valueOf(indices[1]));
		target.setAttribute("ParameterIndex", String.valueOf(indices[2]));
		el.addContent(target);
		return el;
	}
	
	public final void loadTarget(Effect generator, Element el) throws UserError {
		// always clear target data, even if we couldn't parse the data
		targets.remove(generator);
		if (el == null)
			return;
		// A wrongly named element throws UserError 53. A missing TargetParameter child or
		// attribute just leaves the generator without a target.
		if (!"EnvelopeGeneratorInfo".equals(el.getName()))
			throw new UserError(53, "Invalid Element: "+el.getName()+"\n"+"expected:"+"EnvelopeGeneratorInfo");
		
		final Element targetEl = el.getChild("TargetParameter");
		try {
			if (targetEl == null) 
				return;
			final String voiceIndexString = targetEl.getAttributeValue("VoiceIndex");
			final String effectIndexString = targetEl.getAttributeValue("EffectIndex");
			final String parameterIndexString = targetEl.getAttributeValue("ParameterIndex");
			if (voiceIndexString == null || effectIndexString == null || parameterIndexString == null) {
				System.out.println("WARNING: missing parameter target data.");
				return;
			}
			final int[] indices = new int[3];
			indices[0] = Integer.parseInt(voiceIndexString);
			indices[1] = Integer.parseInt(effectIndexString);
			indices[2] = Integer.parseInt(parameterIndexString);
			// E.g. VoiceIndex "1", EffectIndex "0", ParameterIndex "3" gives {1,0,3}. This becomes
			// an EnvelopeTarget that resolves immediately if the session already has those items.
			targets.put(generator, new EnvelopeTarget(this,indices));
		}
		catch (NumberFormatException err) {
			throw new UserError(53, "Invalid number: "+err);
		}
	}
	
	public final void setTarget(Effect effect, Effect targetEffect, AutomatedParameter targetParameter) {
		Track2 targetTrack = null;
		if (targetEffect != null)
			targetTrack = targetEffect.getEffectsList().owner;
		// A null effect, a null target effect or a target effect with no owning track clears the
		// entry and frees its parameter.
		if (targetTrack == null || targetEffect == null || effect == null) {
			// clear the target
			EnvelopeTarget target = effect == null ? null : (EnvelopeTarget)targets.remove(effect);
			if (target != null)
				targetedParameters.remove(EnvelopeTarget.parameterOf(target));
			return;
		}
		// put returns the previous target, whose parameter is freed before the new one is marked.
		// When old and new parameters match, the remove-then-put leaves it marked.
		EnvelopeTarget oldTarget = (EnvelopeTarget)targets.put(effect, new EnvelopeTarget(this,targetTrack,targetEffect,targetParameter));
		if (oldTarget != null)
			targetedParameters.remove(EnvelopeTarget.parameterOf(oldTarget));
		targetedParameters.put(targetParameter, null);
	}
	
	public final ColorButton createSelectorMenu(Effect generator, int backgroundIndex) {
		final SelectParameterItem menu = new SelectParameterItem(this,generator,backgroundIndex);
		// Registered first because refreshSelectorLabel looks the generator up in selectorMenus.
		selectorMenus.put(menu, generator);
		refreshSelectorLabel(menu);
		return menu;
	}
	
	public final void addListener(Effect generator, SelectorRefresher refresher) {
		WeakHashMap listenersTable = (WeakHashMap)listeners.get(generator);
		if (listenersTable == null) {
			listenersTable = new WeakHashMap();
			listeners.put(generator, listenersTable);
		}
		// The value is null; the inner map serves as a weak set of refreshers.
		listenersTable.put(refresher,null);
	}
	
	
	// handle change events
	public final void stateChanged(ChangeEvent e) {
		
		// refresh parameter selector menus
		final Set set = selectorMenus.keySet();
		// Menus are refreshed first, then refreshers, then specificInfo, and finally listeners are
		// re-registered.
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			SelectParameterItem menu = (SelectParameterItem)iterator.next();
			refreshSelectorLabel(menu);
		}
		
		// notify listeners
		final Object[] refresherTables = listeners.values().toArray();
		for (int i=0; i<refresherTables.length; i++) {
			if (refresherTables[i] == null)
				continue;
			final WeakHashMap subSet = (WeakHashMap)refresherTables[i];
			if (subSet == null)
				continue;
			final Object[] subArray = subSet.keySet().toArray();
			for (int j=0; j<subArray.length; j++) {
				if (subArray[j] == null)
					continue;
				final SelectorRefresher refresher = (SelectorRefresher)subArray[j];
				refresher.refresh();
			}
		}
		
		// store the current target data in each generator
		final Enumeration enumeration = targets.keys();
		while(enumeration.hasMoreElements()) {
			final Effect effect = (Effect)enumeration.nextElement();
			int[] indices = ((EnvelopeTarget)targets.get(effect)).getIndices();
			// Only resolvable targets are written; a pending target leaves the generator's
			// previous specificInfo in place.
			if (indices != null)
				effect.specificInfo = buildTargetElement(effect);
		}
		
		initialize();
	}
	
	/**
	 * createEdit must be true, or this throws. The new target is applied in the edit's initializer before
	 * posting, and Minimum and Maximum are then set through their own sub-edits.
	 */
	public final void setTargetEdit(final Effect generator, int[] newIndices, final boolean createEdit) {
		if (createEdit==false) throw new RuntimeException("Must create edit");
		// Old indices are captured now for undo; null means no target, so undo then clears it.
		final int[] oldIndices = getTargetIndices(generator);
		final int[] newIndicesCopy = newIndices;
		final int[] oldIndicesCopy = oldIndices;
		TransportSession.postEdit(new MovieEdit() {
			
			public final MovieEdit minimumEdit;
			public final MovieEdit maximumEdit;
			
			{
				MovieEdit minEdit = null;
				MovieEdit maxEdit = null;
				// The target is applied before the sub-edits are built, so Minimum and Maximum take
				// the current value of the newly targeted parameter.
				AutomatedParameter targetValue = applyTarget(newIndicesCopy);
				updateTarget(newIndicesCopy);
				if (targetValue != null) {
					minEdit = generator.getParameter(EnvelopeGenerator.MINIMUM).createEdit(targetValue.valueAt(TransportSession.getStateBus().position));
					maxEdit = generator.getParameter(EnvelopeGenerator.MAXIMUM).createEdit(targetValue.valueAt(TransportSession.getStateBus().position));
				}
				minimumEdit = minEdit;
				maximumEdit = maxEdit;
			}
			
			public final String getPresentationName() {return "Change Envelope Generator Target Parameter";}
			
			public final void redo() {
				super.redo();
				applyTarget(newIndicesCopy);
				updateTarget(newIndicesCopy);
				if (minimumEdit != null) minimumEdit.redo();
				if (maximumEdit != null) maximumEdit.redo();
			}
			
			public final void undo() {
				super.undo();
				applyTarget(oldIndicesCopy);
				updateTarget(oldIndicesCopy);
				// Undo reverses the sub-edits in the opposite order to redo, maximum before
				// minimum.
				if (maximumEdit != null) maximumEdit.undo();
				if (minimumEdit != null) minimumEdit.undo();
			}
			
			public final void applyEdit() {
				if (minimumEdit != null) minimumEdit.applyEdit();
				if (maximumEdit != null) maximumEdit.applyEdit();
			}
			
			// Null or any -1 index clears the target; otherwise the parameter is looked up by
			// position. stateChanged then refreshes everything, and this generator's refreshers
			// run once more. The returned parameter seeds Minimum and Maximum.
			private final AutomatedParameter applyTarget(final int[] applyIndices) {
				AutomatedParameter targetParameter = null;
				if (applyIndices == null || applyIndices[0] == -1 || applyIndices[1] == -1 || applyIndices[2] == -1)
					setTarget(generator, null, null);
				else {	
					Track2 targetTrack = TransportSession.getTrack(applyIndices[0]);
					Effect targetEffect = targetTrack.getEffect(applyIndices[1]);
					targetParameter = targetEffect.getParameter(applyIndices[2]);
					
					setTarget(generator, targetEffect, targetParameter);
				}
				// stateChanged never reads its event, so null is passed.
				stateChanged(null);
				WeakHashMap listenerTable = (WeakHashMap)listeners.get(generator);
				if (listenerTable ==null) return targetParameter;
				final Object[] refreshers = listenerTable.keySet().toArray();
				for (int k=0; k<refreshers.length; k++) {
					if (refreshers[k] != null) {
						final SelectorRefresher refresher = (SelectorRefresher)refreshers[k];
						refresher.refresh();
					}
				}
				return targetParameter;
			}
			
			// Finds the generator's own position: voiceIndex is its track's index in the session,
			// effectIndex its index in that track's effect list. That position and the target
			// indices go to the state bus before specificInfo is rewritten.
			private void updateTarget(int[] applyIndices) {
				final int effectIndex = generator.getEffectsList().indexOf(generator);
				final int voiceIndex = TransportSession.getTracks().indexOf(generator.getEffectsList().owner);
				TransportSession.getStateBus().setTargetIndices(voiceIndex, effectIndex, applyIndices);
				generator.specificInfo = buildTargetElement(generator);
				project.beginSession();
			}
			
		});
	}
	
	private void refreshSelectorLabel(SelectParameterItem selector) {
		final Effect effect = (Effect)selectorMenus.get(selector);
		final int[] indices = getTargetIndices(effect);
		// The width of this default label sets the budget that a target label is abbreviated to.
		String label = "Select Target Effect and Parameter";
		final FontMetrics fontMetrics = selector.getFontMetrics(selector.getFont());
		final int targetWidth = fontMetrics.stringWidth(label);
		boolean targeted = false;
		// Negative indices are treated as no target. rebuildMenu then receives false and adds no
		// removal item.
		if (indices != null && indices[0] >= 0 && indices[1] >= 0 && indices[2] >= 0) {
			final Track2 targetTrack = TransportSession.getTrack(indices[0]);
			final Effect targetEffect = targetTrack.getEffect(indices[1]);
			final AutomatedParameter targetParameter = targetEffect.getParameter(indices[2]);
			label = targetTrack.name+": "+targetEffect.getDisplayName()+": "+targetParameter.name;
			label = TextAbbreviator.fitToWidth(label, targetWidth, fontMetrics);
			targeted = true;
		}
		selector.setText(label);
		selector.rebuildMenu(targeted);
	}
	
}
