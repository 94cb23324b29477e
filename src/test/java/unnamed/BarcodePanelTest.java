/*
 * Exports a 13-digit code, typed into a field that uses the UPC formatter, as PNG barcodes. A
 * valid code draws in both symbologies. A wrong check digit, or UPC-A for a code not starting with
 * 0, throws IllegalArgumentException.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFormattedTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BarcodePanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static JFormattedTextField upcField(String code) {
		JFormattedTextField field = new JFormattedTextField(SessionMetadata.upcFormatterFactory.getFormatter(null));
		field.setText(code);
		return field;
	}

	@Test
	public void validUpcIsExportedAsUpcAAndEan13() throws Exception {
		JFormattedTextField field = upcField("0036000291452");
		String[] symbologies = { "upc-a", "ean-13" };
		for (int i = 0; i < symbologies.length; i++) {
			File png = folder.newFile(symbologies[i] + ".png");
			new BarcodePanel(field, symbologies[i]).export(png);
			assertTrue(symbologies[i], ImageIO.read(png).getWidth() > 0);
		}
	}

	@Test
	public void wrongCheckDigitIsRefused() throws Exception {
		// The file is not created beforehand, so its absence after the throw shows that a refused
		// export writes nothing.
		File png = new File(folder.getRoot(), "bad.png");
		try {
			// Differs from the valid code only in its last digit.
			new BarcodePanel(upcField("0036000291453"), "ean-13").export(png);
			fail("bad check digit accepted");
		} catch (IllegalArgumentException e) {
			assertFalse(png.exists());
		}
	}

	@Test
	public void upcAIsRefusedForAnEanNotStartingWithZero() throws Exception {
		JFormattedTextField field = upcField("4006381333931");
		try {
			new BarcodePanel(field, "upc-a").export(new File(folder.getRoot(), "a.png"));
			fail("a 13 digit EAN was drawn as UPC-A");
		} catch (IllegalArgumentException e) {
		}
		// The same code still exports as EAN-13, so the refusal depends on the symbology alone.
		new BarcodePanel(field, "ean-13").export(new File(folder.getRoot(), "e.png"));
	}
}
