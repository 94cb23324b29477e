/*
 * Turns a help element of mixed text and child elements into an HTML body string, and gives null
 * for null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jdom.Element;
import org.junit.Test;

public class XmlHelperTest {

    @Test
    public void helpTextElementBecomesHtmlBody() {
        Element help = new Element("description");
        help.addContent("Press ");
        help.addContent(new Element("b").setText("F1"));
        help.addContent(new Element("br"));
        // The empty br comes out as an open and close pair.
        assertEquals("<html><body>Press <b>F1</b><br></br></body></html>", XmlHelper.toBodyXml(help).trim());
        // The source element keeps its name.
        assertEquals("description", help.getName());
        assertNull(XmlHelper.toBodyXml(null));
    }
}
