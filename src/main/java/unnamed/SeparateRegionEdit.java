package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * Splits events at the selection start and end on each selected track, so the region becomes
 * separate events.
 */
public final class SeparateRegionEdit extends MovieEdit {
  public final UndoStack edits;
  public final boolean selectedOnly;
  public final Vector savedSelection;

  public SeparateRegionEdit(Selection sel, boolean hasUnsubmittedEvent)
      throws UserError {
    selectedOnly = hasUnsubmittedEvent;
    // When hasUnsubmittedEvent is set, undoAll/redoAll on the saved tracks bracket the splits.
    // undo and redo repeat the same bracketing.
    if (hasUnsubmittedEvent) {
      savedSelection = new Vector();
      savedSelection.addAll(sel.getTracks());
      undoAll(savedSelection);
    } else {
      savedSelection = null;
    }

    long start = sel.start;
    long end = sel.end;
    // Capacity for two splits per track, one at the start and one at the end.
    edits = new UndoStack(2*sel.getTracks().size());
    for (Iterator itr = sel.iterateTracks(); itr.hasNext();) {
      Track t = (Track)itr.next();
      PlayListEvent prevEvent = t.getEventBefore(start);
      // A split is made only where an event begins before the point and runs past it.
      if ((prevEvent != null) && (prevEvent.getEnd() > start)) {
        edits.addEdit(new ClearEditEdit(new Selection(start,start,t),null,-2,true));
      }
      // A zero-length selection has only one split point.
      if (start != end) {
        prevEvent = t.getEventBefore(end);
        if ((prevEvent != null) && (prevEvent.getEnd() > end)) {
          edits.addEdit(new ClearEditEdit(new Selection(end,end,t),null,-2,true));
        }
      }
    }
    if (hasUnsubmittedEvent)
      redoAll(savedSelection);
  }

  public final void undo() {
    super.undo();
    if (selectedOnly)
      undoAll(savedSelection);
    edits.undoAll();
    if (selectedOnly)
      redoAll(savedSelection);
  }

  public final void redo() {
    super.redo();
    if (selectedOnly)
      undoAll(savedSelection);
    edits.redoAll();
    if (selectedOnly)
      redoAll(savedSelection);
  }

  public final String getPresentationName() {
    return "Separate Region";
  }

  /**
   * Discards the held split edits and the saved track list.
   */
  public final void applyEdit() {
    edits.discardAll();
    if (savedSelection != null)
      savedSelection.clear();
  }
}
