/*
 * Refers to a non-CD memory location by its index in the manager's list, taken at construction;
 * getLocation returns whatever sits at that index, so it finds the same location only while list
 * order is restored.
 */
package unnamed;

public final class LocationRef
{
    public int index;
    private final LocationManager outer;
    public LocationRef(LocationManager outer, ShortcutAction location)
    {
        this.outer = outer;
        if( location instanceof CdTrack )
        throw new RuntimeException("Can't use a CD Track Here.");
        index = LocationManager.getLocations(outer).indexOf(location);
    }

    public final ShortcutAction getLocation()
    {
        return (ShortcutAction)LocationManager.getLocations(outer).get(index);
    }
}
