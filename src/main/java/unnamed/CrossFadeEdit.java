package unnamed;

import ralbedor.Wavelette;

/**
 *  The CrossFadeEdit class represents an editing action that creates
 *  either a cross fade between two adjacent regions or a fade in or
 *  fade out within one region. The regions involved are trimmed to
 *  make room for the fade.
 *
 * @see         MovieEdit
 * @see         RegionInstance
 * @see         Fade
 * @see         TrimRegionEdit
 */
public final class CrossFadeEdit extends MovieEdit {
	/**
	 * Optional edit from the session, undone and redone together with this one.
	 */
	private final MovieEdit companionEdit;

	//Keep track of the major components of the edit.
	private final long startTime;
	private final long endTime;
	//1 = fade in, 2 = fade out, 3 = cross fade.
	private final int fadeType;
	private final int trackId;
	private final TrimRegionEdit fadeOutEdit;
	private final TrimRegionEdit fadeInEdit;
	private final Fade fadeCurve;
	private final Track2 track;

	/**
	 *  Creates a new CrossFadeEdit that represents a cross fade
	 *  between two regions and updates the region list appropriately.
	 *
	 *
	 * @param  first          The RegionInstance that is where the cross fade starts
	 * @param  second         The RegionInstance that is where the cross fade ends
	 * @param  startTime      The desired starting point for the fade
	 * @param  endTime        The desired ending point for the fade
	 * @param  track          The track that first and second are located within
	 * @param  trackNum       The number that identifies the track
	 * @param  inputCurve     The curve for the fade in.
	 * @param  outputCurve    The curve for the fade out.
	 * @param  updateList     Whether to bracket the changes with the
	 *      track update calls.
	 * @param  makeCompanion  Whether to create a companion edit.
	 */
	public CrossFadeEdit(RegionInstance first, RegionInstance second, long startTime,
			long endTime, Track2 track, int trackNum, int inputCurve,
			int outputCurve, boolean updateList, boolean makeCompanion) {
		// Cross-fade constructor. Times outside their region fall back to the region midpoint. For
		// example, first from 1000 to 3000 with startTime 500 gives 2000.
		System.out.println("----Creating Cross Fade.");

		this.track = track;
		trackId = trackNum;

		if (updateList) {
			undoOne(track);
		}

		//Set correct fade type: cross fade.
		fadeType = 3;

		//Calculate and set the start time.
		if (startTime >= first.startTime && startTime <= first.getEnd()) {
			this.startTime = startTime;
		} else {
			//The fade has to start within the first RegionInstance.
			//We choose to make it at the halfway mark
			this.startTime = (first.startTime + first.getEnd()) / 2;
		}

		//Calculate and set the end time.
		if (endTime >= second.startTime && endTime <= second.getEnd()) {
			//The fade can be anywhere in the second RegionInstance.
			this.endTime = endTime;
		} else {
			//The fade has to end within the second RegionInstance.
			//We choose to make it at the halfway mark.
			this.endTime = (second.startTime + second.getEnd()) / 2;
		}

		//Check to ensure that the two regions are next to each
		// other,
		//with the appropriate RegionInstance as first.
		if (track.getNextEvent(first) != second) {
			if (updateList) {
				redoOne(track);
			}
			throw new RuntimeException("Attempted to create "
					+ "fade from non-sequiential region");
		}

		// The edges are taken before the trims are built, so Fade gets the original region
		// boundaries.
		long firstEnd = first.getEnd();

		//Make a TrimRegionEdit for handling first region.
		fadeInEdit = new TrimRegionEdit(null, 0, this.startTime
				- firstEnd, first, track, trackNum, false, false,
				false);

		long secondStart = second.startTime;

		//Make a TrimRegionEdit for handling second region
		fadeOutEdit = new TrimRegionEdit(null, this.endTime
				- secondStart, 0, second, track, trackNum, false,
				false, false);

		//Create Fade corresponding to curve
		fadeCurve = new Fade(this.startTime, this.endTime, track,
				(RegionInstance) track.findEventAt(this.startTime - 1),
				firstEnd,
				(RegionInstance) track.getEventAt(this.endTime),
				secondStart, inputCurve, outputCurve);

		//Register a copy of the Fade with the track and the audio engine.
		Fade fade = new Fade(this.fadeCurve.startTime, this.fadeCurve, track);
		track.addFade(fade);
		Wavelette.audioEngine.addEvent(trackNum, fade);

		if (makeCompanion) {
			companionEdit = Wavelette.session.computeSessionEndEdit();
		} else {
			companionEdit = null;
		}

		if (updateList) {
			redoOne(track);
		}
	}

	/**
	 *  Creates a new CrossFadeEdit that represents a fade
	 *  in or a fade out within a region and updates the
	 *  region list appropriately.
	 *
	 *
	 * @param  region         The RegionInstance that is being faded
	 * @param  startTime      The desired starting point for the fade
	 * @param  endTime        The desired ending point for the fade
	 * @param  track          The track that the region is located within
	 * @param  trackNum       The number that identifies the track
	 * @param  inputCurve     The curve for the fade in.
	 * @param  outputCurve    The curve for the fade out.
	 * @param  updateList     Whether to bracket the changes with the
	 *      track update calls.
	 * @param  makeCompanion  Whether to create a companion edit.
	 */
	public CrossFadeEdit(RegionInstance region, long startTime, long endTime,
			Track2 track, int trackNum, int inputCurve, int outputCurve,
			boolean updateList, boolean makeCompanion) {

		System.out.println("----Creating Fade in or out.");

		if (updateList) {
			undoOne(track);
		}

		//Figure out what kind of fade this is.
		// Fade in?
		if ((startTime <= region.startTime)
				&& (endTime < region.getEnd())
				&& (endTime > region.startTime)
				&& (track.getPreviousEvent(region) == null || startTime >= track.getPreviousEvent(
						region).getEnd())) {
			// Fade in: starts at or before the region start, ends inside the region, and does not
			// begin before the previous region ends. For example, region 1000 to 5000 with fade
			// 800 to 1500.
			fadeType = 1;
		//Fade out?
		} else if ((startTime > region.startTime)
				&& (startTime < region.getEnd())
				&& (endTime >= region.getEnd())
				&& (track.getNextEvent(region) == null || endTime <= track.getNextEvent(
						region)
						.getStart())) {
			// Fade out mirrors this. For example, fade 4000 to 5200 on the same region.
			fadeType = 2;
			//Otherwise the fade is invalid.
		} else {

			System.out.println(region);
			System.out.println(startTime);
			System.out.println(endTime);

			if (updateList) {
				redoOne(track);
			}
			throw new RuntimeException("Invalid Fade in or Fade out");

		}
		this.track = track;
		trackId = trackNum;

		//Save fade points.
		this.startTime = startTime;
		this.endTime = endTime;

		//Edge of the region that gets trimmed -- used for fadeCurve.
		long regionEdgeTime;
		if (fadeType == 1) {

			regionEdgeTime = region.startTime;

			// Fade in trims the region start by endTime minus the start. For example, 1500 - 1000
			// gives 500.
			fadeInEdit = new TrimRegionEdit(null, this.endTime
					- regionEdgeTime, 0, region, track, trackNum, false,
					false, false);
			fadeOutEdit = null;

		} else {

			regionEdgeTime = region.getEnd();

			//Create a new TrimRegionEdit to handle trimming the
			//end of the region out
			fadeOutEdit = new TrimRegionEdit(null, 0, this.startTime
					- regionEdgeTime, region, track, trackNum, false,
					false, false);
			fadeInEdit = null;
		}

		//Region before the fade, only for a fade out.
		RegionInstance first = (fadeType == 1) ? null
				: (RegionInstance) track
						.findEventAt(this.startTime - 1);

		//Region after the fade, only for a fade in.
		RegionInstance last = (fadeType == 1) ? (RegionInstance) track
				.getEventAt(this.endTime)
				: null;

		//Instantiate the Fade for these changes.
		fadeCurve = new Fade(this.startTime, this.endTime, track, first,
				((fadeType == 2) ? regionEdgeTime : -1),
				last, (fadeType == 1) ? regionEdgeTime : -1,
				inputCurve, outputCurve);

		//Register a copy of the Fade with the track and the audio engine.
		Fade fade = new Fade(this.fadeCurve.startTime, this.fadeCurve, track);
		track.addFade(fade);
		Wavelette.audioEngine.addEvent(trackNum, fade);

		//Also check if a companion was wanted. If so
		//create it.
		if (makeCompanion) {
			companionEdit = Wavelette.session.computeSessionEndEdit();
		} else {
			companionEdit = null;
		}

		if (updateList) {
			redoOne(track);
		}
	}

	/**
	 *  Undoes the CrossFadeEdit: removes the Fade and undoes the
	 *  companion and trim edits.
	 */
	public final void undo() {
		super.undo();

		undoOne(track);
		//Call the companion's undo.
		if (companionEdit != null) {
			companionEdit.undo();
		}
		//Remove the Fade from the list.
		Fade fade = (Fade) track.removeEventAt(new Long(fadeCurve.startTime));
		Wavelette.audioEngine.removeEvent(trackId, fade);

		//Undo the two trim edits.
		if (fadeOutEdit != null) {
			fadeOutEdit.undo();
		}
		if (fadeInEdit != null) {
			fadeInEdit.undo();
		}

		redoOne(track);
	}

	/**
	 *  Redoes the CrossFadeEdit: redoes the trim edits, adds the Fade
	 *  again and redoes the companion edit.
	 */
	public final void redo() {
		super.redo();

		undoOne(track);
		//Redo the trim edits.
		if (fadeInEdit != null) {
			fadeInEdit.redo();
		}
		if (fadeOutEdit != null) {
			fadeOutEdit.redo();
		}
		//Add the Fade to the list.
		Fade fade = new Fade(fadeCurve.startTime, fadeCurve, track);
		track.addFade(fade);
		Wavelette.audioEngine.addEvent(trackId, fade);

		//Get our companion and redo it.
		if (companionEdit != null) {
			companionEdit.redo();
		}

		redoOne(track);
	}

	/**
	 *  Returns the Fade that this CrossFadeEdit created.
	 *
	 * @return    The Fade stored in the track at the fade's start time.
	 */
	public final Fade getFade() {
		// Returns the copy currently registered with the track, not fadeCurve itself.
		return ((Fade) track.getEventByKey(new Long(fadeCurve.startTime)));

	}

	/**
	 *  Returns the name of this CrossFadeEdit.
	 *
	 * @return    The name of this CrossFadeEdit.
	 */
	public final String getPresentationName() {

		return "Create Fade";
	}

	/**
	 *  Applies the companion edit, if any.
	 */
	public final void applyEdit() {
		// The fade itself is applied in the constructor, so only the companion is forwarded here.
		if (companionEdit != null) {
			companionEdit.applyEdit();
		}
	}
}
