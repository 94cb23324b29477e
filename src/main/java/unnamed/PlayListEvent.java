/*
 * Abstract event placed on a track's play list. Subclasses supply its start, length, offset, count
 * and name, and copy or cut it at a cut point. They also add it to or remove it from a Track2,
 * render it to float sample buffers or byte arrays, and write it to a JDOM element. The final
 * methods here derive start and end times from getStart and getLength.
 */
package unnamed;

import org.jdom.Element;

public abstract
class PlayListEvent {

    public boolean selected = false;

    public abstract long getStart();
    public abstract long getLength();
    public abstract long getOffset();
    public abstract long getCount();
    public abstract String getName();
    public abstract Object copyAt( long cutPoint, Object inverse );
    public abstract Object cutAt( long cutPoint, Object inverse, boolean cut );

    public abstract void addToTrack( Track2 track );
    public abstract void removeFromTrack( Track2 track );

    public abstract boolean isAnchored();
    public abstract boolean isOpenEnd();
    public abstract boolean isAtBoundary();

    public abstract void renderSamples( float[][] buf, int off, long cursor,
                                        long chunk, PlayListEvent firstEvent,
                                        PlayListEvent lastEvent )
    throws UserError;

    public abstract byte[][] renderBytes( PlayListEvent firstEvent,
                                          PlayListEvent lastEvent )
    throws UserError;

    public abstract Element toElement();

    public abstract int getChannelCount( PlayListEvent event, PlayListEvent event1 );

    public abstract long getSampleCount();

    /**
     * End time is start plus length, e.g. start 1000 and length 250 give 1250; getEnd returns the
     * same value.
     */
    public final long getEndTime() {
	return getStartTime() + getLength();
    }

    public final long getStartTime() {
	return getStart();
    }

    public final long getEnd() {
	return getEndTime();
    }

    public String toString() {
	return "PlayList event: " + getStartTime() + " - " + getEndTime();
    }

    public void setSelected( boolean b ) {
	selected = b;
    }
}
