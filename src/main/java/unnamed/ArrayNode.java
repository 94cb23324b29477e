package unnamed;

import java.util.List;

import org.jdom.Element;

/**
 * An array of an XML property list: its child elements are the values, in order.
 */
public final class ArrayNode {

	private final List values;
	private final int level;

	public ArrayNode(Element element, int level) {
		values = element.getChildren();
		this.level = level;
	}

	public final int size() {
		return values.size();
	}

	/**
	 * Throws AppException when the value at i is not a dict.
	 */
	public final DictNode getDict(int i) throws AppException {
		Element value = (Element) values.get(i);
		if (!value.getName().equals("dict"))
			throw new AppException("Array entry " + i + " at level " + level + " is " + value.getName() + ", not dict");
		return new DictNode(value, level + 1, false);
	}
}
