/*
 * Runs the bundled barcode-example.xsl through Saxon's TransformerFactoryImpl over one-element
 * order documents, and checks the output text, a failed transformation, and a rejected stylesheet.
 */
package org.krysalis.barcode4j.saxon;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Scanner;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

import com.icl.saxon.TransformerFactoryImpl;

public class BarcodeExtensionTest {

    /**
     * Compiles the stylesheet from the test class's resource on every call and returns the
     * serialized output as a string.
     */
    private String transform(String order) throws TransformerException {
        Transformer transformer = new TransformerFactoryImpl().newTransformer(
                new StreamSource(getClass().getResource("barcode-example.xsl").toString()));
        StringWriter out = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(order)), new StreamResult(out));
        return out.toString();
    }

    @Test
    public void exampleStylesheetDrawsTheBarcodeAsSvg() throws Exception {
        // Differs from the failing input below only in its last digit.
        String result = transform("<order upc='4006381333931'/>");
        assertTrue(result, result.contains("<label>"));
        assertTrue(result, result.contains("<svg"));
        assertTrue(result, result.contains("<rect"));
        // The configuration children reach Barcode4J: the symbol is 15mm high.
        assertTrue(result, result.contains("height=\"15mm\""));
    }

    @Test
    public void badCheckDigitFailsTheTransformation() {
        try {
            transform("<order upc='4006381333932'/>");
            fail("bad check digit accepted");
        } catch (TransformerException e) {
            // The error message must name the rejected value.
            assertTrue(e.getMessage(), e.getMessage().contains("4006381333932"));
        }
    }

    @Test(expected = TransformerConfigurationException.class)
    public void barcodeWithoutMessageIsAStylesheetError() throws Exception {
        // Reads the whole resource as one token, because the \A delimiter matches only at the
        // start of input.
        String xsl = new Scanner(getClass().getResourceAsStream("barcode-example.xsl"), "UTF-8").useDelimiter("\\A").next();
        // With the message attribute removed, compiling alone must throw, before any
        // transformation runs.
        new TransformerFactoryImpl().newTransformer(new StreamSource(new StringReader(xsl.replace(" message=\"{@upc}\"", ""))));
    }
}
