/*
 * Holds a named start-to-end range with an optional keystroke; triggering it as a shortcut action
 * starts playback over exactly that range, and toXml writes name, keystroke, start and end.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class PlaybackBounds extends ShortcutAction {

    public String name;
    private KeyStroke keyStroke;
    public long start, end;
    private TransportSession owner;

    public PlaybackBounds(String name, long start, long end, KeyStroke keyStroke,
			   TransportSession owner) {
	super(3);
	this.name = name;
	this.start = start;
	this.end = end;
	this.keyStroke = keyStroke;
	this.owner = owner;
    }
  
    public void actionPerformed(ActionEvent e) {
	// The last argument is true only when the range ends exactly at the session end, for example a
	// range 0 to 96000 in a session ending at 96000.
	TransportSession.getStateBus().start(owner.clock, start, end, 
				   end == Wavelette.session.end);
    }

    public String getLabel() { return name; }

    public void setLabel(String s) { name = s; }

    public KeyStroke getKeyStroke() { return keyStroke; }

    public void setKeyStroke(KeyStroke ks) { keyStroke = ks; }

    public Element toXml() {
	Element e = new Element("PlaybackBounds");
	
	e.addContent(new Element("Name").addContent(name));
	
	Element f = keyStrokeToElement(keyStroke);
	if (f != null) e.addContent(f);

	e.addContent(new Element("Start").addContent(String.valueOf(start)));
	e.addContent(new Element("End").addContent(String.valueOf(end)));

	return e;
    }

    public long getPosition() { return start; }

    /**
     * Nothing keeps end after start, so a reversed range gives a negative duration.
     */
    public long getDuration()  { return end - start; }
  
}
