package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.DefaultBarcodeClassResolver;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * Draws the code typed in a field as a barcode of one Barcode4J symbology ("upc-a" or "ean-13"),
 * and exports it as a PNG image. Barcode4J checks the check digit: a code it refuses is drawn as
 * its error message, and exporting it fails.
 */
public final class BarcodePanel extends JPanel implements DocumentListener
{
	private final JTextComponent field;
	private final String symbology;

	public final AbstractAction exportAction = new AbstractAction("Export...")
	{
		public final void actionPerformed(ActionEvent e)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setSelectedFile(new File(symbology + ".png"));
			if (chooser.showSaveDialog(BarcodePanel.this) != JFileChooser.APPROVE_OPTION)
				return;
			try {
				export(chooser.getSelectedFile());
			} catch (IllegalArgumentException ex) {
				JOptionPane.showMessageDialog(BarcodePanel.this, ex.getMessage(), "Invalid Code", JOptionPane.ERROR_MESSAGE);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(BarcodePanel.this, ex.getMessage(), "Export Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	public BarcodePanel(JTextComponent field, String symbology)
	{
		this.field = field;
		this.symbology = symbology;
		setBackground(Color.white);
		field.getDocument().addDocumentListener(this);
	}

	/**
	 * The digits of the field. A UPC-A is an EAN-13 whose first digit is 0, so that digit is
	 * dropped for "upc-a".
	 */
	public final String getMessage()
	{
		String digits = field.getText().replaceAll("\\D", "");
		if (symbology.equals("upc-a") && digits.length() == 13 && digits.charAt(0) == '0')
			digits = digits.substring(1);
		return digits;
	}

	private BarcodeGenerator createGenerator()
	{
		try {
			return (BarcodeGenerator) new DefaultBarcodeClassResolver().resolveBean(symbology).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unknown symbology: " + symbology, e);
		}
	}

	/**
	 * Writes the barcode to a PNG file. Throws IllegalArgumentException for a code Barcode4J
	 * refuses, before the file is created.
	 */
	public final void export(File file) throws IOException
	{
		BarcodeGenerator generator = createGenerator();
		String message = getMessage();
		BitmapCanvasProvider canvas = new BitmapCanvasProvider(300, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		generator.generateBarcode(canvas, message);
		canvas.finish();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			javax.imageio.ImageIO.write(canvas.getBufferedImage(), "png", out);
		} finally {
			out.close();
		}
	}

	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		try {
			BarcodeGenerator generator = createGenerator();
			String message = getMessage();
			BarcodeDimension size = generator.calcDimensions(message);
			double scale = Math.min(width / size.getWidthPlusQuiet(), height / size.getHeightPlusQuiet());
			g2.translate(insets.left, insets.top);
			g2.scale(scale, scale);
			generator.generateBarcode(new Java2DCanvasProvider(g2, 0), message);
		} catch (IllegalArgumentException e) {
			g.setColor(Color.black);
			g.drawString("Invalid code", insets.left + 2, insets.top + height / 2);
		} finally {
			g2.dispose();
		}
	}

	public final void insertUpdate(DocumentEvent e) { repaint(); }
	public final void removeUpdate(DocumentEvent e) { repaint(); }
	public final void changedUpdate(DocumentEvent e) { repaint(); }
}
