/*
 * Non-root style element for the net.sf.saxon API; it reads no attributes, and compile returns
 * null instead of an instruction.
 */
package org.krysalis.barcode4j.saxon8;

import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.trans.XPathException;

public class BarcodeNonRootStyleElement extends StyleElement {

    public BarcodeNonRootStyleElement() {
    }

    public void prepareAttributes() throws XPathException {
    }

    public Instruction compile(Executable exec) throws XPathException {
        return null;
    }

}
