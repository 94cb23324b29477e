package org.krysalis.barcode4j.saxon8;

import javax.xml.transform.TransformerConfigurationException;

import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.style.StyleElement;

public class BarcodeNonRootStyleElement extends StyleElement {

    public BarcodeNonRootStyleElement() {
    }

    public void prepareAttributes() throws TransformerConfigurationException {
    }

    /**
     * Returns no instruction, so this element compiles to nothing of its own.
     */
    public Instruction compile(Executable exec) throws TransformerConfigurationException {
        return null;
    }

}
