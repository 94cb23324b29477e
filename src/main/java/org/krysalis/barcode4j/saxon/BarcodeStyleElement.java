package org.krysalis.barcode4j.saxon;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.svg.SVGCanvasProvider;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.icl.saxon.Context;
import com.icl.saxon.expr.Expression;
import com.icl.saxon.om.NamePool;
import com.icl.saxon.om.NodeInfo;
import com.icl.saxon.output.Outputter;
import com.icl.saxon.style.StyleElement;

/**
 * Element class for the "barcode" extension element. Its "message" attribute (an attribute value
 * template) is the text to encode, the optional "orientation" attribute turns the symbol by 0, 90,
 * 180 or 270 degrees, and its child elements are the Barcode4J configuration: the first names the
 * symbology (for example "ean-13"), and its own children set that symbology's options. Processing
 * it writes the barcode as SVG into the result tree.
 */
public class BarcodeStyleElement extends StyleElement {

    private Expression message;
    private int orientation;

    public BarcodeStyleElement() {
    }

    public boolean isInstruction() {
        return true;
    }

    public boolean mayContainTemplateBody() {
        return true;
    }

    public void prepareAttributes() throws TransformerConfigurationException {
        String messageAttribute = getAttributeValue("", "message");
        if (messageAttribute == null) {
            reportAbsence("message");
            return;
        }
        message = makeAttributeValueTemplate(messageAttribute);
        String orientationAttribute = getAttributeValue("", "orientation");
        try {
            orientation = orientationAttribute == null ? 0 : Integer.parseInt(orientationAttribute.trim());
        } catch (NumberFormatException e) {
            compileError("orientation must be 0, 90, 180 or 270: " + orientationAttribute);
        }
    }

    public void validate() throws TransformerConfigurationException {
        checkWithinTemplate();
    }

    public void process(Context context) throws TransformerException {
        String text = message.evaluateAsString(context);
        try {
            BarcodeGenerator generator = BarcodeUtil.getInstance().createBarcodeGenerator(toConfiguration(this));
            SVGCanvasProvider canvas = new SVGCanvasProvider(false, orientation);
            generator.generateBarcode(canvas, text);
            Outputter out = context.getOutputter();
            NamePool pool = context.getController().getNamePool();
            for (Node node = canvas.getDOMFragment().getFirstChild(); node != null; node = node.getNextSibling()) {
                copy(node, out, pool);
            }
        } catch (TransformerException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformerException("Barcode for \"" + text + "\" failed: " + e.getMessage(), this, e);
        }
    }

    /**
     * Mirrors the element tree under the given element: each child element becomes a child
     * configuration of the same local name, and an element without child elements gets its text
     * as value.
     */
    static DefaultConfiguration toConfiguration(Node element) {
        DefaultConfiguration configuration = new DefaultConfiguration(element.getLocalName(), "stylesheet");
        boolean hasChildElements = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasChildElements = true;
                configuration.addChild(toConfiguration(child));
            }
        }
        String text = ((NodeInfo) element).getStringValue().trim();
        if (!hasChildElements && text.length() > 0) {
            configuration.setValue(text);
        }
        return configuration;
    }

    /**
     * Writes a DOM node and its subtree to the result tree.
     */
    private static void copy(Node node, Outputter out, NamePool pool) throws TransformerException {
        if (node.getNodeType() == Node.TEXT_NODE) {
            out.writeContent(node.getNodeValue());
            return;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        String uri = node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
        String prefix = node.getPrefix() == null ? "" : node.getPrefix();
        String local = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
        int nameCode = pool.allocate(prefix, uri, local);
        out.writeStartTag(nameCode);
        out.writeNamespaceDeclaration(pool.allocateNamespaceCode(prefix, uri));
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            String name = attribute.getNodeName();
            if (name.equals("xmlns") || name.startsWith("xmlns:")) {
                continue;
            }
            out.writeAttribute(pool.allocate("", "", name), attribute.getNodeValue());
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            copy(child, out, pool);
        }
        out.writeEndTag(nameCode);
    }

}
