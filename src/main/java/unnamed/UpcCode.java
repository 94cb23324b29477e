/*
 * Holds a 13-digit UPC as US-ASCII digit bytes, all '0' by default, and converts it to and from a
 * UPC13 XML element.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.jdom.Element;

final public class UpcCode
{

    public final byte digits[] = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, //UPCs use 13 digits
    };

    private void copyDigits(byte data[])
    {
        // Copies at most 13 bytes. Positions past the end of data keep their previous digits, and
        // non-digit bytes become '0'.
        for(int i = 0; i < 13 && i < data.length; i++)
        {
            digits[i] = Character.isDigit((char)data[i]) ?
                    data[i] :
                    //48 == '0' in US-ASCII
                    (byte)48;
        }
    }

    public final Element toXml()
    {
        Element element = new Element("UPC13");
        element.setText(new String(digits));
        return element;
    }

    public final void fromXml(Element e) throws UserError
    {
        // Cleared first, so a null element leaves all zeros.
        clear();
        if(e == null) return;

        if(!e.getName().equals("UPC13")) throw new UserError(53,
            new StringBuffer().append("UPC13 Element Expected: ").append(e.getName()).toString());

        setFromString(e.getText());
    }

    public final void clear()
    {
        for(int i = 0; i < 13; i++)
        {
            digits[i] = (byte)48; //'0'
        }
    }

    public final void setFromString(String newUpc)
    {
        // Non-digits are dropped before copying, e.g. "0-12345-67890-5" keeps its 12 digits. The
        // 13th position is not cleared here.
        newUpc = newUpc.replaceAll("\\D", ""); //nondigit
        try
        {
            copyDigits(newUpc.getBytes("US-ASCII"));
        } catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public final String getText()
    {
        return new String(digits);
    }
}
