package unnamed;

import java.util.Iterator;
import java.util.Properties;

import org.jdom.Element;

/**
 * Free-form metadata of a file, a CD track or the session: tag names, such as those in
 * AudioFile.metadataTags, with their text. Saved as a Properties element with one Property child
 * a tag.
 */
public final class TrackProperties extends Properties
{
	public TrackProperties()
	{
	}

	public TrackProperties(TrackProperties source)
	{
		putAll(source);
	}

	public final Element toElement()
	{
		Element result = new Element("Properties");
		for (Iterator i = keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			Element property = new Element("Property");
			property.setAttribute("Name", key);
			property.setText(getProperty(key));
			result.addContent(property);
		}
		return result;
	}

	/**
	 * Replaces the contents with those of a Properties element; a missing element leaves this
	 * empty.
	 */
	public final void load(Element element)
	{
		clear();
		if (element == null)
			return;
		for (Iterator i = element.getChildren("Property").iterator(); i.hasNext(); ) {
			Element property = (Element) i.next();
			setProperty(property.getAttributeValue("Name"), property.getText());
		}
	}
}
