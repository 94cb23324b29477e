/*
 * Moves the selection's end to the latest end time among its tracks, keeping the start; the end
 * never moves earlier, e.g. end 500 with track ends 300 and 800 gives 800.
 */
package unnamed;

final public class ExtendToLastEndAction implements java.awt.event.ActionListener {
	final private SelectionActions actions;

	public ExtendToLastEndAction(SelectionActions actions) {
		super();
		this.actions = actions;
	}

	final public void actionPerformed(java.awt.event.ActionEvent event) {
		long end = this.actions.selection.end;
		final java.util.Iterator iterator
			= this.actions.selection.getTracks().iterator();
		while (iterator.hasNext()) {
			final Track2 track = (Track2) iterator.next();
			final long endTime = track.getEndTime();
			if (endTime > end) {
				end = endTime;
			}
		}
		this.actions.setRange(this.actions.selection.start, end, true,
							  0);
	}
}
