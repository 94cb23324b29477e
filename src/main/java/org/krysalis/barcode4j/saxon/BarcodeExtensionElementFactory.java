/*
 * Maps extension element local names to the style element classes Saxon instantiates. The name
 * "barcode" gets the root element class, and every other name gets the non-root class. Each class
 * is loaded by name on its first request and then cached in a static field.
 */
package org.krysalis.barcode4j.saxon;

import com.icl.saxon.style.ExtensionElementFactory;

public class BarcodeExtensionElementFactory implements ExtensionElementFactory {

    static Class barcodeStyleElementClass;
    static Class barcodeNonRootStyleElementClass;

    public BarcodeExtensionElementFactory() {
    }

    public Class getExtensionClass(String localname) {
        if (localname.equals("barcode")) {
            return barcodeStyleElementClass == null
                    ? (barcodeStyleElementClass = loadClass("org.krysalis.barcode4j.saxon.BarcodeStyleElement"))
                    : barcodeStyleElementClass;
        } else {
            return barcodeNonRootStyleElementClass == null
                    ? (barcodeNonRootStyleElementClass = loadClass("org.krysalis.barcode4j.saxon.BarcodeNonRootStyleElement"))
                    : barcodeNonRootStyleElementClass;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error, because getExtensionClass declares no checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
