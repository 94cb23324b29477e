/*
 * Popup button whose menu nests tracks, then effects, then parameters. It offers only parameters
 * with flags equal to 1 that no generator already targets. Each leaf hands its track, effect and
 * parameter indices to a SelectParameterListener. TargetParameterTracker calls rebuildMenu from
 * refreshSelectorLabel, passing whether a target is set.
 */
package unnamed;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ralbedor.plugins.Effect;

public final class SelectParameterItem extends PopupButton {
	
	// data
	public final Effect effect;
	private final TargetParameterTracker tracker;
	
	// initialize
	public SelectParameterItem(TargetParameterTracker tracker,Effect effect, int backgroundIndex) {
		super("Select a Parameter", false, backgroundIndex);
		this.tracker = tracker;
		this.effect = effect;
		rebuildMenu(false);
	}
	
	// methods
	public final void rebuildMenu(boolean populateForRemoval) {
		clearItems();
		int activeTracks = 0;
		// add new connections
		for (int trackIndex=0; trackIndex<TransportSession.getTracks().size(); trackIndex++) {
			int activeEffects = 0;
			final Track2 track = TransportSession.getTrack(trackIndex);
			final JMenu trackMenu = new JMenu(track.name);
			for (int effectIndex=0; effectIndex<track.effects.size(); effectIndex++) {
				int activeParameters = 0;
				final Effect effect = track.effects.getEffect(effectIndex);
				// Plugin and output effects are left out entirely.
				if ((!effect.isPlugin() && !effect.isOutput())) {
					final JMenu effectMenu = new JMenu(effect.getDisplayName());
					for (int parameterIndex=0; parameterIndex<effect.getParameters().size(); parameterIndex++) {
						final AutomatedParameter parameter = effect.getParameter(parameterIndex);
						// Parameters already in targetedParameters are hidden, including this
						// generator's own current target.
						if (tracker.targetedParameters.containsKey(parameter))
							continue;
						if (parameter.flags != 1)
							continue;
						activeParameters++;
						final JMenuItem parameterItem = new JMenuItem(parameter.name);
						final int[] parameterIndices = new int[3];
						parameterIndices[0] = trackIndex;
						parameterIndices[1] = effectIndex;
						parameterIndices[2] = parameterIndex;
						parameterItem.addActionListener(new SelectParameterListener(this,parameterIndices));
						effectMenu.add(parameterItem);
					}
					// Empty effect and track submenus are dropped, so every path shown leads to an
					// eligible parameter.
					if (activeParameters > 0) {
						activeEffects++;
						trackMenu.add(effectMenu);
					}
				}
			}
			if (activeEffects > 0) {
				activeTracks++;
				addItem(trackMenu);
			}
			
		}
		// Returning here means that with no eligible parameters, even a targeted generator gets no
		// removal entry.
		if (activeTracks == 0) {
			addMenuItem("No Eligible Parameters");
			return;
		}
		
		// add an item for removing the target
		if (populateForRemoval) {
			final JMenuItem removalItem = new JMenuItem("Remove Target Parameter");
			// All -1 indices denote no target, which applyTarget in TargetParameterTracker treats
			// as clearing.
			final int[] dummyIndices = new int[]{-1,-1,-1};
			removalItem.addActionListener(new SelectParameterListener(this,dummyIndices));
			addItem(removalItem);
		}
		
	}
	
	public static TargetParameterTracker trackerOf(SelectParameterItem item) {
		return item.tracker;
	}

}
