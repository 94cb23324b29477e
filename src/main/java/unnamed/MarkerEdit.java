/*
 * applyMarker removes one marker and inserts the other at the removed marker's index, so apply,
 * revert and reapply all come down to that call with the old and new copies swapped. The
 * position-based constructor resolves the marker through findMarker and delegates to the marker
 * constructor. The dialog constructor leaves both copies null and calls apply, which subclasses
 * can override.
 */
package unnamed;

/**
 * Adds, moves or removes one marker, where markerPos -1 means remove. A null oldMarker means add,
 * and a null newMarker means remove.
 *
 * Built with a dialog, it is an undoable memory-location change that performs itself when
 * constructed. Undo calls revert, and redo calls reapply, which defaults to apply.
 */
public class MarkerEdit extends MovieEdit {
	public final String actionName;
	public final Marker oldMarker, newMarker;
	public final LocationManager markerList;

    public LocationManager context;

    public Object payload;
    public String presentationName;

	public MarkerEdit(LocationManager cursors, Marker selectedMarker, long markerPos, boolean markChanged) {
		markerList = cursors;

		// Nothing changes when the marker is already at markerPos, or when removal is asked for
		// with no marker. In both cases the copies stay null and nothing is printed or applied.
		if (selectedMarker != null && selectedMarker.start == markerPos) {
			oldMarker = null;
			newMarker = null;
			actionName = "Move Marker Edit";
			return;
		} else if (selectedMarker == null && markerPos == -1L) {
			oldMarker = null;
			newMarker = null;
			actionName = "Move Marker Edit";
			return;
		} else if (markerPos == -1L) {
			actionName = "Remove Marker Edit";
			// Both stored markers are new Marker objects built from selectedMarker, not
			// selectedMarker itself.
			oldMarker = new Marker(selectedMarker);
			newMarker = null;
		} else if (selectedMarker == null) {
			actionName = "Add Marker Edit";
			oldMarker = null;
			// An added marker gets an empty name and no keystroke.
			newMarker = new Marker("", markerPos, null, cursors.owner);
		} else {
			actionName = "Move Marker Edit";
			oldMarker = new Marker(selectedMarker);
			newMarker = new Marker(selectedMarker, markerPos);
		}//if

		System.out.println("New " + actionName);
		applyMarker(oldMarker, newMarker);
	}//Constructor

    public MarkerEdit(MemoryLocationDialog dialog, String presentationName, LocationManager context, Object payload)
    {
        actionName = null;
        oldMarker = newMarker = null;
        markerList = context;
        this.payload = payload;
        this.context = context;
        this.presentationName = presentationName;
        apply();
    }

	public MarkerEdit(LocationManager cursors, long markerPos, long newPos, boolean markChanged) {
		this(cursors, findMarker(cursors, markerPos), newPos, markChanged);

	}//Constructor

	private static Marker findMarker(LocationManager markerList, long pos) {
		Marker[] markers = markerList.getMarkers(pos);
		// pos -1 yields null. Otherwise the last marker that getMarkers returns for pos is used.
		return (pos == -1L) ? null : markers[markers.length - 1];
	}//findMarker

	public String getPresentationName() {
		// Dialog edits have no actionName, so the stored presentationName is shown instead.
		return actionName != null ? actionName : presentationName;
	}//getPresentationNAme

	public final void undo() {
		super.undo();
		revert();
	}//undo

	public final void redo() {
		super.redo();
		reapply();
	}//redo

    public void apply()
    {
        applyMarker(oldMarker, newMarker);
    }

    public void revert()
    {
        applyMarker(newMarker, oldMarker);
    }

    public void reapply()
    {
        apply();
    }

	private void applyMarker(Marker deleteSrc, Marker insertItem) {
		// index stays -1 when nothing is removed, so an added marker is inserted with -1. A move
		// reinserts the marker at the index it was removed from.
		int index = -1;
		if (deleteSrc != null) index = markerList.removeLocation(deleteSrc);

		if (insertItem != null) {
			markerList.addMarker(insertItem.name, insertItem.start, insertItem.keyStroke, index);
		}
	}//applyMarker

    /**
     * Drops the dialog's name, payload and context. actionName and the marker copies stay.
     */
    public void applyEdit()
    {
        presentationName = null;
        payload = null;
        context = null;
    }

}//MarkerEdit
