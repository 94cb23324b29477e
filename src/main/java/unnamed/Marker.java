/*
 * Holds a named session position with an optional keystroke, which can be written to XML and, as a
 * shortcut action, starts playback from that position. The position is final, so moving a marker
 * means building a new one with the copy constructor that takes a new start.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class Marker extends ShortcutAction {

    public String name;
    public final long start;
    public KeyStroke keyStroke;
    private final TransportSession owner;

    /**
     * Markers are equal when names, positions, owners and keystrokes all match, with two null
     * keystrokes counting as a match.
     */
    public boolean equals(Object o) {
	if (o instanceof Marker) {
	    Marker m = (Marker)o;
	    if ((m.keyStroke == null && keyStroke != null) ||
		(m.keyStroke != null && keyStroke == null))
		return false;
	    if (m.keyStroke != null && keyStroke != null &&
		!keyStroke.equals(m.keyStroke))
		return false;
	    if (!m.name.equals(name)) return false;
	    if (m.start != start) return false;
	    if (!owner.equals(m.owner)) return false;
	    return true;
	} else {
	    return false;
	}
    }

    public Marker(Marker m) {
	this(m.name, m.start, m.keyStroke, m.owner);
    }

    public Marker(Marker m, long s) {
	this(m.name, s, m.keyStroke, m.owner);
    }

    public Marker(String n, long s, KeyStroke k, TransportSession o) {
	super(2);
	owner = o;
	name = n;
	start = s;
	keyStroke = k;
    }
    
    // plays from the marker to the current end if that lies after it, else to the session end
    public void actionPerformed(ActionEvent e) {
	// If the current bounds end at 48000 and the marker sits at 12000, playback runs 12000 to
	// 48000 with the last argument false; a marker at or past 48000 plays to the session end with
	// it true.
	long end = TransportSession.getStateBus().boundsEnd;
	if (end > start) {
	    TransportSession.getStateBus().start(owner.clock, start, end, false);
	} else {
	    TransportSession.getStateBus().start(owner.clock, start, Wavelette.session.end, true);
	}
    }

    public String getLabel() { return name; }

    public void setLabel(String s) { this.name = s; }

    public KeyStroke getKeyStroke() { return keyStroke; }

    public void setKeyStroke(KeyStroke ks) { keyStroke = ks; }

    public Element toXml() {
	Element e = new Element("Marker");
	
	e.addContent(new Element("Name").addContent(name));
	
	Element f = keyStrokeToElement(keyStroke);
	if (f != null) e.addContent(f);

	e.addContent(new Element("Position").addContent(String.valueOf(start)));

	return e;
    }

    public long getPosition() { return start; }

    public long getDuration()  { return -1; }
  
};
