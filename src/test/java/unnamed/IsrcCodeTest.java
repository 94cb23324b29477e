/*
 * Checks that an ISRC code is upper-cased when made and that codes with a short or long five-digit
 * part, or with missing parts, are refused. It also checks that a refused element leaves the
 * earlier code in place and that an offset wraps the designation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jdom.Element;
import org.junit.Test;

public class IsrcCodeTest {

	@Test
	public void isrcIsNormalisedAndMalformedCodesAreRefused() {
		assertEquals("US-ABC-12-00042", new IsrcCode(null, "us-abc-12-00042").toElement().getText());
		String[] malformed = { "US-ABC-12-0042", "US-ABC-12-000420", "US-AB" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				new IsrcCode(null, malformed[i]);
				fail(malformed[i] + " accepted");
			} catch (RuntimeException e) {
			}
		}
	}

	@Test
	public void aRefusedIsrcElementKeepsTheCodeBeforeIt() {
		IsrcCode code = new IsrcCode(null, "US-ABC-12-00042");
		try {
			code.loadFromElement(new Element("ISRC").setText("US-ABC-12-042"));
			fail("malformed ISRC loaded");
		} catch (UserError e) {
			assertEquals(53, e.errorNumber);
		}
		assertEquals("US-ABC-12-00042", code.toElement().getText());
	}

	@Test
	public void designationWrapsAfter99999() {
		// 99998 plus 3 is 100001, and the designation keeps five digits, so it comes out as 00001.
		assertEquals("US-ABC-12-00001", new IsrcCode(null, "US-ABC-12-99998").withOffset(3).toElement().getText());
	}
}
