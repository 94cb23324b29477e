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

    abstract public void applyEdit();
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

    public static void undoOne(Track coll)
    {
        coll.events.revertChange();
    }

    public static void redoOne(Track coll)
    {
        // Redo notifies listeners of an unspecified change instead of replaying the edit.
        coll.events.fireChange(MonitoredChangeEvent.createUnknown(coll.events));
    }

    public static void undoAll(Collection<Track> colls)
    {
        for(Iterator<Track> i = colls.iterator(); i.hasNext();)
            ((Track)i.next()).events.revertChange();
    }

    public static void redoAll(Collection<Track> colls)
    {
        for(Iterator<Track> i = colls.iterator(); i.hasNext();)
        {
            Track coll = (Track)i.next();
            coll.events.fireChange(MonitoredChangeEvent.createUnknown(coll.events));
        }
    }

    public static void rollbackAll(Collection<Track> colls)
    {
        for(Iterator<Track> i = colls.iterator(); i.hasNext();)
        {
            Track coll = (Track)i.next();
            coll.events.fireRollback(MonitoredChangeEvent.createUnknown(coll.events));
        }
    }
}
