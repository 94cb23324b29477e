/*
 * Style element that the factory returns for any extension name other than "barcode"; it reads no
 * attributes, and its process step does nothing.
 */
package org.krysalis.barcode4j.saxon;

import com.icl.saxon.Context;
import com.icl.saxon.style.StyleElement;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

public class BarcodeNonRootStyleElement extends StyleElement {

    public BarcodeNonRootStyleElement() {
    }

    public void prepareAttributes() throws TransformerConfigurationException {
    }

    public void process(Context context) throws TransformerException {
    }

}
