package unnamed;

import ralbedor.Wavelette;

/**
  *  A helper class used to combine a sequence of edits into one undoable.
  *  The current CoalescingEdit is closed (expired) when it has been undone,
  *  when it holds no edits, or when the coalesce interval has elapsed since
  *  the previous edit.
  *    -- if the current CoalescingEdit is expired, or it is not the latest
  *       edit in the edit list,
  *         -> then create a new CoalescingEdit and post it directly to the
  *            session,
  *    -- otherwise merge the edits rather than post them.
  *  @see unnamed.MovieEdit
  */
public final class EditAccumulator
{
    private final UndoStack editList;
    private final long coalesceInterval;
    private long lastEditTime;
    private final String presentationName;
    private final TransportSession session;
    
    /**
     * Starts out empty, so the first coalesce() marks it expired and posts a fresh CoalescingEdit
     * instead of merging into this one.
     */
    private CoalescingEdit currentEdit = new CoalescingEdit();
    
    public EditAccumulator(TransportSession session,
                           String presentationName, long coalesceInterval,
                           UndoStack editList)
    {
        this.editList = editList;
        this.presentationName = presentationName;
        this.coalesceInterval = coalesceInterval;
        this.lastEditTime = 0;
        
        this.session = session;
    }

    public final void addEdit(MovieEdit edit)
    {
        if (edit == null) return;
        mergeEdit(edit);
    }

    public final void mergeEdit(MovieEdit edit)
    {
        currentEdit = currentEdit.coalesce(edit);
    }
    
    public final void finishEdit()
    {
        // Only a non-empty group is marked here; an empty one is expired by the next coalesce()
        // anyway.
        if (currentEdit.edits.size() > 0) currentEdit.expired = true;
    }

    private final class CoalescingEdit extends MovieEdit
    {
        public UndoStack edits = new UndoStack();
        public boolean expired = false;

        /**
         * Discards every edit held by this group.
         */
        public final void applyEdit()
        {
            edits.discardAll();
        }
        
        public final String getPresentationName()
        {
            return EditAccumulator.this.presentationName;
        }
        
        public final void undo()
        {
            super.undo();
            edits.undoAll();
            // Once undone, this group never takes more edits, so any later edit starts a new
            // group.
            expired = true;
        }
        
        public final void redo()
        {
            super.redo();
            edits.redoAll();
        }
        
        public final CoalescingEdit coalesce(MovieEdit edit)
        {
            if (!expired)
            {
                // A lastEditTime of 0 means no edit yet, and a coalesceInterval of 0 turns the
                // timeout off. With an interval of 500 and 600 ms since the last edit, the group
                // expires.
                if ((0 != lastEditTime) && (coalesceInterval != 0) &&
                    (coalesceInterval < (System.currentTimeMillis()-lastEditTime)))
                {
                    expired = true;
                }
            }
            lastEditTime = System.currentTimeMillis();

            if (edits.size() == 0) expired = true;

            // Merging is allowed only while this group is still the top of editList; if anything
            // was posted after it, a new group is started.
            boolean isLive = (!expired) && (editList.peekUndo() == this);
            if (isLive)
            {
                MovieEdit lastEdit;
                if (((lastEdit = edits.peekUndo()) instanceof Command) &&
                    (edit instanceof Command) && 
                    ((Command)lastEdit).canMerge((Command)edit))
                {
                    ((Command) lastEdit).merge((Command) edit);
                    // When the incoming command merges into the last one, any redos in the inner
                    // stack are discarded.
                    edits.discardRedos();
                }
                else
                {
                    edits.addEdit(edit);
                }
                Wavelette.history.refresh();
                return this;
            }
            else
            {
                // The new group always holds the incoming edit, so the next coalesce() does not
                // find it empty.
                CoalescingEdit fresh = new CoalescingEdit();
                fresh.edits.addEdit(edit);
                TransportSession.postEdit(fresh);
                return fresh;
            }
        }
    }
}


/* EOF */
