/*
 * Keeps a set of numbered copy/paste slots, each a session track paired with an automation buffer,
 * plus a shared slot count and length. resizeBuffers is the only method that changes the slot
 * count, length or slot vectors. It clears the current contents, records the new length and grows
 * the slots, and every step is queued as an undoable edit. It returns those edits wrapped in one
 * TrackEdit. Readers index both vectors by the same slot id.
 */
package unnamed;

import java.util.Vector;

public final class CopyPasteBuffers
{
    /**
     * Parallel vectors: entry i here and entry i in automationBuffers form slot i. resizeBuffers
     * is the only method that adds to them, always one entry to each, and they never shrink.
     */
    private Vector sessionBuffers = new Vector();
    private Vector automationBuffers = new Vector();

    /**
     * Number of slots currently in use. It can be smaller than the vectors' size, because the
     * vectors never shrink, and getMaxEntryLength scans only this many slots.
     */
    public int bufferCount = 0;
    public long bufferLength = 0;

    public final Track2 getSessionBuffer(int id) {
        return (Track2) sessionBuffers.get(id);
    }

    public final AutomationBuffer getAutomationBuffer(int id) {
        return (AutomationBuffer) automationBuffers.get(id);
    }

    public final void clear() {
        bufferCount = 0;
        bufferLength = 0;
        sessionBuffers.clear();
        automationBuffers.clear();
    }

    /**
     * Steps run in a fixed order: clear the old contents, record the length change, then grow the
     * vectors. Each step is added to the same UndoStack, so undoing the returned edit reverses all
     * of them together.
     */
    public final MovieEdit resizeBuffers(final long length, int bufferCount) {
        Selection s = new Selection();
        // The range runs from 0 to the longest content in the slots in use. It is measured here,
        // before bufferCount is reassigned below, so it still covers the old slots.
        s.setRange(0, getMaxEntryLength(), sessionBuffers, false);
        UndoStack undo = new UndoStack();
        undo.addEdit(new ClearEditEdit(s, null, -2, true));
        // Clear the automation of every buffer that existed before the resize
        for (int i = 0; i < this.bufferCount; i++) {
            final AutomationBuffer source = getAutomationBuffer(i);

            MovieEdit clearAutomation = new MovieEdit() {
                private AutomationBuffer buffer = source;
                private AutomationBuffer backup = new AutomationBuffer();

                {
                    // The initializer runs when the edit is built, so the clear happens right
                    // away. The backup copy must come first or the data would be lost.
                    backup.copyFrom(buffer);
                    buffer.clear();
                }

                public final void undo() {
                    super.undo();
                    // Undo expects the buffer to still be empty from the clear. Only then does it
                    // restore the backup.
                    if (!buffer.isEmpty())
                        throw new RuntimeException("Automation buffer failed" +
                                                   " check while undoing" +
                                                   " clear.");
                    buffer.copyFrom(backup);
                }
                public final void redo() {
                    super.redo();
                    // Redo expects the buffer to hold exactly the backed-up data again before
                    // clearing it a second time.
                    if (!backup.hasSameData(buffer))
                        throw new RuntimeException("Automation buffer failed" +
                                                       " check while redoing" +
                                                       " clear.");
                    buffer.clear();
                }
                public final String getPresentationName() {
                    return "Embedded Clear Automation Edit";
                }
                public final void applyEdit() {
                    // Drops both references and empties the backup once the edit is final, so the
                    // old automation data is released.
                    buffer = null;
                    backup.clear();
                    backup = null;
                }
            };
            undo.addEdit(clearAutomation);
        }

        // Reassigned only after the clearing loop, which needs the old count to visit every buffer
        // that existed before.
        this.bufferCount = bufferCount;
        undo.addEdit(new MovieEdit() {
            public final long oldLength, newLength;
            {
                this.newLength = length;
                // Reads the old length before the next line overwrites the field. Undo and redo
                // then swap between the two stored values.
                oldLength = CopyPasteBuffers.getBufferLength(
                                CopyPasteBuffers.this);
                CopyPasteBuffers.this.bufferLength = length;
            }
            public void applyEdit() { }
            public void undo() {
                super.undo();
                CopyPasteBuffers.this.bufferLength = oldLength;
            }
            public void redo() {
                super.redo();
                CopyPasteBuffers.this.bufferLength = newLength;
            }
            public String getPresentationName() {
                return "Embedded change copy/paste buffer length";
            }
        });

        // The vectors only grow. When the count shrinks, the surplus slots remain but fall outside
        // bufferCount.
        if (bufferCount > sessionBuffers.size()) {
            for (int i = sessionBuffers.size(); i < bufferCount; i++) {
                Track2 temp =
                    new Track2("Session Copy/Paste Buffer " + i,
                                           Track2.ONE_VALUE);
                sessionBuffers.add(temp);
                AutomationBuffer buffer = new AutomationBuffer();
                automationBuffers.add(buffer);
            }
        }

        return new TrackEdit(null, undo, "Embedded clear copy/paste buffer edit");
    }

    /**
     * Returns the largest end position among the slots in use. For each slot it checks the end of
     * the last session event and the automation buffer's max position. Example: ends 500 and 300
     * with automation max 800 gives 800. With zero slots it returns 0.
     */
    public final long getMaxEntryLength() {
        long result = 0;
        for (int i = 0; i < bufferCount; i++) {
            PlayListEvent pe;
            if ((pe = getSessionContent(i)) != null && pe.getEnd() > result)
                result = pe.getEnd();
            long length;
            if ((length = getAutomationBuffer(i).maxPosition()) > result) {
                result = length;
            }
        }
        return result;
    }

    /**
     * True exactly when getSessionContent finds a last event in that slot's track.
     */
    public final boolean hasSessionContent(int id) {
        if (getSessionContent(id) != null)
            return true;
        else
            return false;
    }

    /**
     * Only the last event is read; null means the slot has no session content.
     */
    private PlayListEvent getSessionContent(int id) {
        return ((Track2) sessionBuffers.get(id)).getLastEvent();
    }

    public static long getBufferLength(CopyPasteBuffers instance) {
        return instance.bufferLength;
    }
}
