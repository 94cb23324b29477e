package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A dict of an XML property list: key elements each followed by their value element. Values are
 * read by key and by their element name, which is the value's type ("string", "integer", "dict",
 * "array", ...).
 */
public final class DictNode {

	private final Element element;
	private final int level;
	/**
	 * Key text to value element, built only for an indexed dict; others are scanned on each
	 * lookup.
	 */
	private HashMap index = null;

	/**
	 * @param level nesting depth, 0 for the outermost dict.
	 * @param indexed whether keys are indexed up front. The dicts directly below an indexed
	 * outermost dict are indexed too (the Tracks dict is looked up once per playlist item);
	 * deeper ones are small and scanned.
	 */
	public DictNode(Element element, int level, boolean indexed) {
		this.element = element;
		this.level = level;
		if (indexed) {
			index = new HashMap();
			List children = element.getChildren();
			for (int i = 0; i + 1 < children.size(); i++) {
				Element child = (Element) children.get(i);
				if (child.getName().equals("key"))
					index.put(child.getText(), children.get(++i));
			}
		}
	}

	/**
	 * The value element of key, or null when the dict has no such key.
	 */
	private Element getValue(String key) {
		if (index != null)
			return (Element) index.get(key);
		Iterator it = element.getChildren().iterator();
		while (it.hasNext()) {
			Element child = (Element) it.next();
			if (child.getName().equals("key") && child.getText().equals(key))
				return it.hasNext() ? (Element) it.next() : null;
		}
		return null;
	}

	/**
	 * Checks the value's type; throws AppException when it has another.
	 */
	private Element getValue(String key, String type) throws AppException {
		Element value = getValue(key);
		if (value != null && !value.getName().equals(type))
			throw new AppException("Value of " + key + " at level " + level + " is " + value.getName() + ", not " + type);
		return value;
	}

	/**
	 * The type of the value of key, or null when the dict has no such key.
	 */
	public final String getType(String key) {
		Element value = getValue(key);
		return value == null ? null : value.getName();
	}

	/**
	 * The text of the value of key, or null when the dict has no such key.
	 */
	public final String getString(String key, String type) throws AppException {
		Element value = getValue(key, type);
		return value == null ? null : value.getText();
	}

	public final DictNode getDict(String key) throws AppException {
		Element value = getValue(key, "dict");
		return value == null ? null : new DictNode(value, level + 1, index != null && level == 0);
	}

	public final ArrayNode getArray(String key) throws AppException {
		Element value = getValue(key, "array");
		return value == null ? null : new ArrayNode(value, level + 1);
	}
}
