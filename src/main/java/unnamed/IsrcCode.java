/*
 * Holds one ISRC as four fixed-length ASCII byte arrays: a 2-character country, a 3-character
 * registrant, a 2-digit year and a 5-digit designation. It converts the code to and from a
 * hyphenated string, a 12-byte array and an ISRC XML element. Every write goes through setCodes,
 * which checks all four lengths before copying, so the arrays never change size. When the owning
 * SessionMetadata has autoIsrc set, getFormatted and toBytes ignore this instance's bytes. They
 * instead number off the session's code through withOffset, which wraps the designation above
 * 99999. createDefault and createMaskFormatter supply starting values and a matching Swing input
 * mask.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import org.jdom.Element;

/**Stores, manipulates and produces data from International Standard Recording Code.
*/
public class IsrcCode
{
	/**Masked field of IsrcCode. Validates according to specification wildcards.*/
	public static final JFormattedTextField.AbstractFormatterFactory isrcMaskFactory
	= new JFormattedTextField.AbstractFormatterFactory() {
  	// Each field that uses this factory gets its own formatter instance. U takes an uppercase
  	// letter, A a letter or digit, and # a digit.
  	public MaskFormatter formatter = createMaskFormatter("UU-AAA-##-#####");
    
    // A new formatter is built on every call, so no two fields share one.
    public final JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field) {
      return createMaskFormatter("UU-AAA-##-#####");
    }
  };
	
	/**Owner of this data*/
	public final SessionMetadata parent;
	
  //Stored as ASCII bytes.
	public final byte[] countryCode = new byte[2];
	public final byte[] registrantCode = new byte[3];
	public final byte[] yearCode = new byte[2];
	public final byte[] designationCode = new byte[5];
	
	public IsrcCode(SessionMetadata parent, byte[] cc,byte[] rc,byte[] yc,byte[] dc) {
    this.parent = parent;
		setCodes(cc,rc,yc,dc);
	}
	
	public IsrcCode(SessionMetadata parent, String code) {
    this.parent = parent;
		parse(code);
	}
	
	/**
	 * setCodes copies byte by byte, so the new instance shares no arrays with from.
	 */
	public IsrcCode(IsrcCode from) {
		parent = from.parent;
		setCodes(from.countryCode,from.registrantCode,from.yearCode,from.designationCode);
	}
	
  private void setCodes(byte[] cc,byte[] rc,byte[] yc,byte[] dc) {
		// All four lengths are checked before any byte is copied, so a bad argument throws and
		// leaves the current code unchanged.
		if(cc.length != 2) throw new RuntimeException("Bad Country Code Length");
		if(rc.length != 3) throw new RuntimeException("Bad Registrant Code Length");
		if(yc.length != 2) throw new RuntimeException("Bad Year Length");
		if(dc.length != 5) throw new RuntimeException("Bad Designation Length");
		
		countryCode[0] = cc[0];
		countryCode[1] = cc[1];
		registrantCode[0] = rc[0];
		registrantCode[1] = rc[1];
		registrantCode[2] = rc[2];
		yearCode[0] = yc[0];
		yearCode[1] = yc[1];
		designationCode[0] = dc[0];
		designationCode[1] = dc[1];
		designationCode[2] = dc[2];
		designationCode[3] = dc[3];
		designationCode[4] = dc[4];
	}
	
	private void copyFrom(IsrcCode from) {
		setCodes(from.countryCode,from.registrantCode,from.yearCode,from.designationCode);
	}
	
	public final void parse(String code) {
		// Hyphens are removed first, so "us-abc-24-00012" and "USABC2400012" both split into US /
		// ABC / 24 / 00012 after uppercasing. Input shorter than seven characters makes substring
		// throw, and anything other than five characters after the year fails the length check in
		// setCodes.
		code = code.replaceAll("-","");
		String ucCode = code.toUpperCase();
		setCodes(
			ucCode.substring(0,2).getBytes(),
			ucCode.substring(2,5).getBytes(),
			ucCode.substring(5,7).getBytes(),
			ucCode.substring(7).getBytes()
		);
	}
	
	public final IsrcCode withOffset(int offset) {
		long designation = getDesignationNumber();
		designation += offset;
		
		// Only overflow past 99999 wraps: designation 99998 with offset 3 gives 100001, then 1,
		// which is formatted as "00001". A negative sum is not wrapped and makes formatDesignation
		// throw.
		while(designation > 99999) {
			designation -= 100000;
		}
		
		return new IsrcCode(parent, countryCode,registrantCode,yearCode,formatDesignation(designation));
	}
	
	private int getDesignationNumber() {
		try
		{
			// Integer.parseInt throws NumberFormatException if the designation bytes are not all
			// digits.
			return Integer.parseInt(new String(designationCode,"US-ASCII"));
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Unsupported Encoding: US-ASCII");
		}
	}
	
	public static byte[] formatDesignation(long number) {
		if(number > 99999 || number < 0) throw new RuntimeException("Out of Bounds ISRC Designation.");
		String designation = Long.toString(number);
	  if(designation.length() > 5) throw new RuntimeException("Out of Bounds ISRC Designation.");
		// Left-pads with zeros to five digits, so 42 becomes "00042".
		while(designation.length() < 5) {
			designation = "0"+designation;
		}
		try
		{
			return designation.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Unsupported Encoding: US-ASCII");
		}
	}
	
	public static IsrcCode ofSession(SessionMetadata parent) {
		if(parent == null) return null;
		IsrcCode isrcCode = parent.ensureIsrcCodes();
		// withOffset(0) returns a new IsrcCode with the same values, so callers get an instance
		// separate from the one the session stores.
		return isrcCode.withOffset(0);
	}
  
  /**Supply default ISRC code.
    @param session If null, or if preferences do not contain registrant code, supply 000 in its place.
  */
  public static IsrcCode createDefault(TransportSession session, SessionMetadata parent) {
    String country = Locale.getDefault().getCountry();
    // Falls back to "US" when the default locale's country is not exactly two uppercase letters.
    if((country.length() != 2) || !country.toUpperCase().equals(country)) country = "US";
    String registrantCode = "000";
    if(session != null) {
    	registrantCode = TransportSession.getPreferences().getProperty("CD_Text_ISRC_Registrant");
    	if(registrantCode != null) registrantCode = registrantCode.toUpperCase();
    }
    // A registrant that is missing, not three characters long, or not made of A–Z and 0–9 is
    // replaced by "000".
    if(registrantCode == null || registrantCode.matches("^\\p{ASCII}") || registrantCode.length() != 3 || !registrantCode.matches("[A-Z[0-9]]{3}"))
    {
    	registrantCode = "000";
    }
    
    GregorianCalendar cal = new GregorianCalendar();
    int year = cal.get(Calendar.YEAR) % 100;
    // Gives a two-digit year with a leading zero, so year % 100 of 7 gives "07". The designation
    // always starts at 00000.
    String yearCode = (year > 9) ? (""+year) : ("0"+year);
    
    return new IsrcCode(parent,country.getBytes(),registrantCode.getBytes(),yearCode.getBytes(),"00000".getBytes());
  }
	
  private String toIsrcString() {
		return (new String(countryCode))+"-"+(new String(registrantCode))+"-"+(new String(yearCode))+"-"+(new String(designationCode));
	}
	
	public final String getFormatted(int offset) {
		if(parent.autoIsrc) {
			// parent must be non-null here. With autoIsrc the text comes from the session's code
			// plus offset, not from this instance's bytes.
			return parent.ensureIsrcCodes().withOffset(offset).toIsrcString();
		} else {
			return toIsrcString();
		}
	}
	
  /**@param mask the MaskFormatter pattern, e.g. UU-AAA-##-#####
  */
	public static MaskFormatter createMaskFormatter(String mask) {
    MaskFormatter result = null;
    try
    {
        result = new MaskFormatter(mask);
    }
    catch (ParseException exc)
    {
        throw new RuntimeException(exc);
    }
    // Unfilled positions show '0', each valid keystroke commits the value, and characters that
    // don't fit the mask are rejected as typed.
    result.setPlaceholderCharacter('0');
    result.setCommitsOnValidEdit(true);
    result.setAllowsInvalid(false);
    return result;
  }
	
	public final Element toElement() {
		Element result = new Element("ISRC");
		// The text keeps its hyphens, and parse strips them again when loadFromElement reads it
		// back.
		result.setText(toIsrcString());
		return result;
	}
	
	public final void loadFromElement(Element metadata) throws UserError {
		TransportSession session = (parent == null) ? null : parent.parent;
		
		// createDefault only supplies a fresh instance here. copyFrom then overwrites it with the
		// current code, which is kept for restoring on failure.
		IsrcCode backup = createDefault(session, parent);
		backup.copyFrom(this);
		
		// The code is reset to defaults before any checks. A null element leaves the default in
		// place, while a wrong element name or unparsable text restores the backup and rethrows as
		// UserError 53.
		copyFrom(createDefault(session, parent));
		
		if(metadata == null) {
			return;
		}
    
    try {
  		if(!metadata.getName().equals("ISRC")) throw new UserError(53,"ISRC Element Expected: "+metadata.getName());
      try {
  			parse(metadata.getText());
      } catch (RuntimeException e) {
        throw new UserError(53,"Invalid ISRC data: "+e);
      }
    } catch (UserError ue) {
      copyFrom(backup);
      throw ue;
    }
	}

	public final byte[] toBytes(int offset) {
		if(parent.autoIsrc) {
			// Follows the same autoIsrc rule as getFormatted. The result is 12 bytes with no
			// hyphens.
			return parent.ensureIsrcCodes().withOffset(offset).toByteArray();
		} else {
			return toByteArray();
		}
	}
	
  private byte[] toByteArray() {
  	byte[] result = new byte[12];
  	result[0] = countryCode[0];
  	result[1] = countryCode[1];
  	result[2] = registrantCode[0];
  	result[3] = registrantCode[1];
  	result[4] = registrantCode[2];
  	result[5] = yearCode[0];
  	result[6] = yearCode[1];
  	result[7] = designationCode[0];
  	result[8] = designationCode[1];
  	result[9] = designationCode[2];
  	result[10] = designationCode[3];
  	result[11] = designationCode[4];
  	return result;
  }
	
}
