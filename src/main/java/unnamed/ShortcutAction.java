/*
 * Abstract Swing action for a keyboard shortcut with position, duration, label and key stroke,
 * plus XML export.
 */
package unnamed;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.jdom.Element;

public abstract class ShortcutAction extends AbstractAction {
	
	public int kind;
	
	public ShortcutAction(int kind) {
		this.kind = kind;
	}
	
	public abstract long getPosition();
	public abstract long getDuration();
	public abstract String getLabel();
	public abstract KeyStroke getKeyStroke();
	
	public abstract Element toXml();
	
	public abstract void setLabel(String label);
	public abstract void setKeyStroke(KeyStroke keyStroke);
	
	public String getKeyStrokeText() {
		return KeyStrokeChooser.toHtml(getKeyStroke());
	}
	
	/**
	 * Returns null when KeyStrokeChooser yields no text for the key stroke; otherwise wraps that
	 * text in a KeyStroke element.
	 */
	public static Element keyStrokeToElement(KeyStroke keyStroke) {
		String text;
		if((text = KeyStrokeChooser.toText(keyStroke)) == null) return null;
		return new Element("KeyStroke").addContent(text);
	}
	
	
}
