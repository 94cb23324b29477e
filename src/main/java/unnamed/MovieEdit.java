package unnamed;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * Base class for undoable edits; subclasses supply the edit itself and its name.
 */
abstract public class MovieEdit extends AbstractUndoableEdit
{
    /**
     * AbstractUndoableEdit tracks whether undo or redo is currently allowed and throws
     * CannotUndoException otherwise.
     */
    public void undo() throws CannotUndoException
    {
        super.undo();
    }

    public void redo() throws CannotUndoException
    {
        super.redo();
    }

    /**
     * Called when the edit is discarded for good; edits that hold nothing to release keep this.
     */
    public void applyEdit() {}
    abstract public String getPresentationName();

    /**
     * For example, "Undo " followed by the subclass's presentation name.
     */
    public String getUndoPresentationName()
    {
        return new StringBuffer()
                    .append("Undo ") //$NON-NLS-1$
                    .append(getPresentationName()).toString();
    }

    public String getRedoPresentationName()
    {
        return new StringBuffer()
                    .append("Redo ") //$NON-NLS-1$
                    .append(getPresentationName()).toString();
    }

    /**
     * undoOne holds back a track's change events while an edit changes it; redoOne turns them on
     * again.
     */
    public static void undoOne(Track2 coll)
    {
        coll.events.disableEvents();
    }

    public static void redoOne(Track2 coll)
    {
        // Redo notifies listeners of an unspecified change instead of replaying the edit.
        coll.events.enableAndFire(MonitoredChangeEvent.createUnknown(coll.events));
    }

    public static void undoAll(Collection<Track2> colls)
    {
        for(Iterator<Track2> i = colls.iterator(); i.hasNext();)
            i.next().events.disableEvents();
    }

    public static void redoAll(Collection<Track2> colls)
    {
        for(Iterator<Track2> i = colls.iterator(); i.hasNext();)
        {
            Track2 coll = i.next();
            coll.events.enableAndFire(MonitoredChangeEvent.createUnknown(coll.events));
        }
    }

    public static void rollbackAll(Collection<Track2> colls)
    {
        redoAll(colls);
    }
}
