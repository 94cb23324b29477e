/*
 * Smooths reported playback positions for display. While running, getValue extrapolates from the
 * last accepted position at the transport's sample rate, and each new report is blended in with
 * weight one seventh. It snaps straight to the report when the transport starts or stops, or when
 * smoothing is off.
 */
package unnamed;

public final class PositionSmoother
{
    private TransportSession owner;
    private boolean active;
    private long lastTime;
    private long value;

    static private boolean enabled = true;
    
    public PositionSmoother(TransportSession owner)
    {
	this.owner = owner;
	update(0, false);
    }

    public void update(long newPos, boolean running)
    {
	long time = System.currentTimeMillis();
	
	if (active != running && running) {
	    value = newPos;
	    lastTime = time;
	    active = running;
	    return;
	}

	active = running;
	
	if (!running || !enabled) {
	    value = newPos;
            lastTime = time;
	    return;
	}

	double predictedValue = value + 
	    (owner.transport.getSampleRate() * (time - lastTime)) /
	    1000.0;

	double diff = predictedValue - (newPos - 
			       owner.transport.getSampleRate() /
			       1000.0);

	// a report well ahead of the prediction is taken as is, otherwise it is blended in
	if (diff < 0) {
	    value = newPos;
	    lastTime = time;
	} else {
	    // Integer weighted average: value 1000 and report 1700 give (6000 + 1700) / 7 = 1100, and
	    // lastTime is averaged the same way.
	    value *= 6;
	    value += newPos;
	    value /= 7;
	    lastTime *= 6;
	    lastTime += time;
	    lastTime /= 7;
	}
    }

    public double getValue()
    {
	if (!active || !enabled) return value;

	return (value + 
		(owner.transport.getSampleRate() *
		     (System.currentTimeMillis() - lastTime)) /
		1000.0);
    }
};
