package unnamed;

/**
 * Tells a StateCallback that a background operation's level changed.
 */
public final class MeterEvent {
    public final MeterModule meter;
    public final int value;

    public MeterEvent(MeterModule meter, int value) {
        this.meter = meter;
        this.value = value;
    }
}
