/*
 * Turns a JDOM element into an html/body string that Swing text can render, using one shared
 * outputter set up once.
 */
package unnamed;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class XmlHelper {

    private static XMLOutputter outputter;
    static {
        Format f;
        (f = Format.getRawFormat()).setOmitDeclaration(true);
        f.setOmitEncoding(true);
        f.setExpandEmptyElements(true);
        outputter = new XMLOutputter(f);
    }

    /**
     * The element is cloned, so the caller's tree stays unchanged, and renamed to body inside an
     * html root. For example, a Desc element with text Hi gives <html><body>Hi</body></html>, with
     * no declaration, and empty tags are written out in full as in <br></br>. A null element gives
     * null.
     */
    public static String toBodyXml(Element el) {
        if (el == null) {
            return null;
        }
        Element bodyEl = (Element) el.clone();
        bodyEl.setName("body");
        Element newB;
        (newB = new Element("html")).addContent(bodyEl);
        Document bodyDoc = new Document(newB);
        return outputter.outputString(bodyDoc);
    }
}
