package unnamed;

/**
 * Holds a list index, not the object; getLocation returns whatever sits there.
 */
public final class LocationRef
{
    public int index;
    private final LocationManager outer;
    public LocationRef(LocationManager outer, ShortcutAction l)
    {
        this.outer = outer;
        if( l instanceof CdTrack )
        throw new RuntimeException("Can't use a CD Track Here.");
        index = LocationManager.getLocations(outer).indexOf(l);
    }

    public final ShortcutAction getLocation()
    {
        return (ShortcutAction)LocationManager.getLocations(outer).get(index);
    }
}
