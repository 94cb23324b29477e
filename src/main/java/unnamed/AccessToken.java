package unnamed;

// Marker type for the constructor of MonitoredListIterator.
public final class AccessToken
{
}
