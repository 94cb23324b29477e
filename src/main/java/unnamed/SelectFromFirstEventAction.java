package unnamed;

final public class SelectFromFirstEventAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public SelectFromFirstEventAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		// Pulls the start back to the earliest first-event time among the tracks. -1 marks a track
		// with no events and is skipped, and the start never moves later.
		long start = this.actions.selection.start;
		final java.util.Iterator iterator
			= this.actions.selection.getTracks().iterator();
		while (iterator.hasNext()) {
			final Track2 track = (Track2) iterator.next();
			final long eventTime = track.getFirstEventTime();
			if (eventTime != -1L && eventTime < start) {
				start = eventTime;
			}
		}
		this.actions.setRange(start, this.actions.selection.end, true, 0);
	}
}
