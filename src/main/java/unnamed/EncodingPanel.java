/*
 * Shows a line of text next to two read-only versions of it. One version is the text after a round
 * trip through Latin-1, applied after CharsetMapper.foldAccents. The other is the text after a
 * round trip through ASCII. A document listener on the input field recomputes both outputs on
 * every insert, remove or attribute change, so the outputs track the input. createLookPanel builds
 * a matching header row whose labels line up with the input, Latin and ASCII columns in that
 * order.
 */
package unnamed;

import java.awt.GridLayout;
import java.nio.charset.Charset;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class EncodingPanel extends LookPanel
{
	private final JTextField inputField;
	private final JTextField asciiField;
	private final JTextField latinField;
	/**
	 * Charset.encode replaces characters the charset cannot map with its replacement byte, so
	 * after decoding "café" shows as "caf?" in the ASCII field.
	 */
	private static final Charset asciiCharset = Charset.forName("ASCII");
	private static final Charset latin1Charset = Charset.forName("ISO-8859-1");

	public EncodingPanel(int columns) { this("", columns); }
	public EncodingPanel(String text, int columns)
	{
		super(new GridLayout(1, 3));
		inputField = new JTextField(columns);
		asciiField = new JTextField(columns);
		asciiField.setEditable(false);
		
		latinField = new JTextField(columns);
		latinField.setEditable(false);
		
		// Add listener.
		inputField.getDocument().addDocumentListener(new DocumentListener() {
			public final void changedUpdate(DocumentEvent dv) { onInputChanged(EncodingPanel.this); }
			public final void insertUpdate(DocumentEvent dv) { onInputChanged(EncodingPanel.this); }
			public final void removeUpdate(DocumentEvent dv) { onInputChanged(EncodingPanel.this); }
		});
		
		add(inputField);
		// Latin is added before ASCII so the columns match the header labels from createLookPanel.
		add(latinField);
		add(asciiField);
		
		// Runs after the listener is attached and every field exists, so the initial text fills
		// both outputs by the same path as typing.
		setInputText(text);
	}
	
	public final Document getDocument() { return inputField.getDocument(); }
	
	// Pass text into name field.
	public final void setInputText(String text)
	{
		inputField.setText(text);
	}
	
	public final String getInputText()
	{
		return inputField.getText();
	}
	
	public static LookPanel createLookPanel(int look)
	{
		LookPanel lp = new LookPanel(new GridLayout(1, 3));
		lp.add(new StyledLabel("Unicode").setLook(look));
		lp.add(new StyledLabel("Latin").setLook(look));
		lp.add(new StyledLabel("ASCII").setLook(look));
		return lp;
	}
	
	private void updateOutputs()
	{
		String input = getInputText();
		
		asciiField.setText(asciiCharset.decode(asciiCharset.encode(input)).toString());
		
		String folded = CharsetMapper.foldAccents(input);
		
		String latinOut = latin1Charset.decode(latin1Charset.encode(folded)).toString();

		latinField.setText(latinOut);
	}
	
	public static void onInputChanged(EncodingPanel panel)
	{
		panel.updateOutputs();
	}
}
