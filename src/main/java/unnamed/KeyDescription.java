/*
 * Holds the help text for one key: a name, a one-line description and a multi-line description. It
 * is built either from plain strings or from an XML element, and each constructor prints the key
 * when it is not null.
 */
package unnamed;

import org.jdom.Element;

public final class KeyDescription {
    public final String key;
    public final String oneLineDescription;
    public final String name;
    public final String multiLineDescription;

    public KeyDescription(String key, String oneLineDescription, String name,
            String multiLineDescription) {
        this.key = key;
        this.oneLineDescription = oneLineDescription;
        this.name = name;
        this.multiLineDescription = multiLineDescription;
        logKey();
    }


    /**
     * The element's own tag name becomes the key. A Name child is required, because getChild
     * returns null without one.
     */
    public KeyDescription(Element element) {
        key = element.getName();
        name = element.getChild("Name").getText();
        oneLineDescription = element.getChildText("OneLineDescription");
        // The multi-line description becomes an html/body string, or null if the child is absent.
        multiLineDescription = XmlHelper.toBodyXml(element
                .getChild("MultiLineDescription"));
        element.getChildText("ToolTipText");
        logKey();
    }

    private void logKey() {
        if (key != null) {
            System.out.println("Got data for key: " + key);
        }
    }
}
