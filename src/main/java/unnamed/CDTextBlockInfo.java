/*
 * Holds the text encoding and language of a CD-Text block, checks both on construction, and writes
 * them to or reads them from a JDOM element named CDTextBlockInfo.
 */
package unnamed;

import org.jdom.Element;

public final class CDTextBlockInfo {

    public final String encoding;
    public final String language;

    /**
     * Accepts only "ASCII" or "ISOLatin1Modified" as encoding, and a language that is empty or
     * exactly two characters long.
     */
    public CDTextBlockInfo(String encoding, String language) {
        if (encoding == null || language == null) {
            throw new NullPointerException();
        }
        if (!encoding.equals("ASCII") &&
            !encoding.equals("ISOLatin1Modified")) {
            throw new RuntimeException("Unknown encoding");
        }
        if (!language.equals("") && language.length() != 2) {
            throw new RuntimeException("Invalid language");
        }
        this.encoding = encoding;
        this.language = language;
    }

    /**
     * Applies the same checks as the plain constructor, but reports bad values as a UserError with
     * code 53.
     */
    public CDTextBlockInfo(Element e) throws UserError {
        if (!e.getName().equals("CDTextBlockInfo")) {
            throw new RuntimeException(
                "Invalid XML element received. " +
                e.getName() + " received, but " +
                "CDTextBlockInfo" +
                " expected"
            );
        }
        this.encoding = e.getAttributeValue("encoding");
        this.language = e.getText();
        if (!encoding.equals("ASCII") &&
            !encoding.equals("ISOLatin1Modified")) {
            throw new UserError(
                53,
                "Unknown encoding in CD Text Info Block."
            );
        }
        if (!language.equals("") && language.length() != 2) {
            throw new UserError(
                53,
                "Unknown or invalid language CD Text Info Block: " +
                language + "."
            );
        }
    }

    public static final String[] ENCODINGS = new String[] {
        "ASCII", "ISOLatin1Modified"
    };

    /**
     * Copies without checking, because the source object already passed the checks in its own
     * constructor.
     */
    public CDTextBlockInfo(CDTextBlockInfo that) {
        this.encoding = that.encoding;
        this.language = that.language;
    }

    /**
     * An empty language with ASCII passes both checks.
     */
    public static CDTextBlockInfo createDefault() {
        return new CDTextBlockInfo("ASCII", "");
    }

    /**
     * Puts encoding in an attribute and language in the text, the layout the element constructor
     * reads back.
     */
    public final Element toElement() {
        return (new Element("CDTextBlockInfo")).
            setAttribute("encoding", encoding).
            setText(language);
    }

}
