package unnamed;

/**
 * An undoable memory-location change that performs itself when constructed. Undo calls revert, and
 * redo calls reapply, which defaults to apply.
 */
public abstract class MarkerEdit extends MovieEdit
{

    public LocationManager context;

    public Object payload;
    public String presentationName;

    public MarkerEdit(MemoryLocationDialog dialog, String presentationName, LocationManager context, Object payload)
    {
        this.payload = payload;
        this.context = context;
        this.presentationName = presentationName;
        // Runs before any subclass field initializers. A subclass field assigned in apply must not
        // have an initializer, or the initializer resets it.
        apply();
    }

    public final void redo()
    {
        super.redo();
        reapply();
    }

    public final void undo()
    {
        super.undo();
        revert();
    }

    public abstract void apply();

    public abstract void revert();

    public void reapply()
    {
        apply();
    }

    public String getPresentationName()
    {
        return presentationName;
    }

    /**
     * Drops all references. A subclass that needs payload or context afterwards must override
     * this.
     */
    public void applyEdit()
    {
        presentationName = null;
        payload = null;
        context = null;
    }
}
