/*
 * Holds a session's disc-level metadata and moves it to and from XML: the UPC/EAN code, the
 * default ISRC list with its auto-increment flag, free-form properties and up to eight CD Text
 * block settings. load resets every part to its defaults, then overwrites it from the element and
 * notifies listeners; toXmlForTrack writes the same parts back. The nested modal dialog edits
 * these values and enables Okay only after a change. On Okay it posts a SessionMetadataEdit to
 * TransportSession rather than writing any fields itself. The parallel static arrays drive the
 * dialog's CD Text rows.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;
import javax.swing.text.MaskFormatter;

import org.jdom.Element;

import ralbedor.Wavelette;

public final class SessionMetadata
{
	
	/**
	 * Combo box entries for the genre code: entry i stands for stored code i+1, so "Unknown" is
	 * code 1.
	 */
	public static final String [] genres = {
		"Unknown",
		"Adult Contemporary",
		"Alternative Rock",
		"Children's",
		"Classical",
		"Contemporary Christian",
		"Country",
		"Dance",
		"Easy Listening",
		"Erotic",
		"Folk",
		"Gospel",
		"Hip-Hop",
		"Jazz",
		"Latin",
		"Musical",
		"New Age",
		"Opera",
		"Operetta",
		"Pop",
		"Rap",
		"Reggae",
		"Rock",
		"Rhythm and Blues",
		"Sound Effects",
		"Soundtrack",
		"Spoken Word",
		"World Music"
	};
	
	/**
	 * Display labels for the CD Text rows. This array and the four below are parallel, so index i
	 * in each describes the same row, and all five must keep 23 entries in the same order.
	 */
	public static final String [] cdTextLabels = {
		"Album",
		"Arranger",
		"Artist",
		"Author",
		"Chapter",
		"Comment",
		"Composer",
		"Copyright",
		"Creation Date",
		"Description",
		"Director",
		"Disk Identity",
		"Full Name",
		"Genre",
		"Genre Code",
		"Keywords",
		"Original Artist",
		"Original Format",
		"Performers",
		"Producer",
		"Track",
		"URL",
		"Writer/Songwriter"
	};
	
	/**
	 * Keys under which each row's value is read from sessionProperties and under which the dialog
	 * stores its text field.
	 */
	public static final String [] cdTextKeys = {
		"Album",
		"Arranger",
		"Artist",
		"Author",
		"Chapter",
		"Comment",
		"Composer",
		"Copyright",
		"CreationDate",
		"Description",
		"Director",
		"DiscIdent",
		"FullName",
		"Genre",
		"GenreCode",
		"Keywords",
		"OriginalArtist",
		"OriginalFormat",
		"Performers",
		"Producer",
		"Track",
		"URL",
		"Writer"
	};
	
	/**
	 * Per-row defaults; only GenreCode, at index 14, is non-empty.
	 */
	public static final String [] defaultValues = {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"1",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};
	
	/**
	 * Rows flagged true get an asterisk after their label, which the dialog footer explains as
	 * used for CD Text.
	 */
	public static final boolean [] requiredFlags = {
		false,
		true,	//arranger
		false,
		false,
		false,
		true,
		true,
		false,
		false,
		false,
		false,
		true,
		true,
		true,	//genre
		true,	//genre code
		false,
		false,
		false,
		true,
		false,
		false,
		false,
		true
	};
	
	/**
	 * True only for the GenreCode row, which the dialog shows as a genre combo box instead of a
	 * text field.
	 */
	public static final boolean [] genreCodeFlags = {
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		true,	//genre code
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false
	};
	
	public SessionMetadata(TransportSession session) {
		parent = session;
	}

	/**
	 * Session this metadata belongs to; passed on whenever a default ISRC list is created.
	 */
	public TransportSession parent;

	/**
	 * Receivers of metadataChanged, called through fireChanged after load, setUpc and
	 * applyIsrcState.
	 */
	private ListenerList listeners = new ListenerList();

	/**
	 * Stays null until load or ensureIsrcCodes runs; the dialog reads it directly, so one of them
	 * must run before showDialog.
	 */
	private IsrcCode isrcCodes = null;//list of ISRC codes and info for each one
	public boolean autoIsrc = false;//auto increment ISRCs

	private UpcCode upcCode = new UpcCode();//thirteen digits must be provided
	public TrackProperties sessionProperties = new TrackProperties();//this is a list of free-form Label/value pairs
	/**
	 * Eight fixed slots. load fills every slot with defaults from settings, and toXmlForTrack
	 * writes slots only up to the first null.
	 */
	private final CDTextBlockInfo [] cdTextBlocks = new CDTextBlockInfo [8];

	/**
	 * getFormatter builds a fresh formatter on each call, so each field gets its own instance.
	 * Each # takes one digit, and 2+5+5+1 gives the thirteen UPC digits.
	 */
	public static final JFormattedTextField.AbstractFormatterFactory upcFormatterFactory = new JFormattedTextField.AbstractFormatterFactory() {
		public MaskFormatter formatter = createMaskFormatter("##-#####-#####-#");
		public final JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field) {
			return createMaskFormatter("##-#####-#####-#");
		}
	};

	/**
	 * Modal editor with three tabs: ISRC/UPC subcode data, CD Text language blocks and the per-key
	 * CD Text rows. Every editable control reports to changeTracker, and its dirty flag decides
	 * whether Okay or closing the window posts an edit.
	 */
	static final class SessionMetadataDialog extends LookDialog implements WindowListener, ActionListener
	{
		
		private final ColorButton okayButton;
		private final ColorCheckBox autoIncrementBox;
		private final JFormattedTextField isrcField, upcField;
		private final Hashtable cdTextFields = new Hashtable();
		private JComboBox genreCodeCombo;
		private final CdTextBlockPanel cdTextBlocksPanel;
		private final SessionMetadata outer;

		/**
		 * Shared by all editable controls. The runnable enables Okay, makes it the default button
		 * and lets it take focus; it reads okayButton only when run, after the constructor has
		 * assigned it.
		 */
		public ChangeNotifier changeTracker = new ChangeNotifier(new Runnable()
		{
			public final void run()
			{
				okayButton.setEnabled(true);
				getRootPane().setDefaultButton(okayButton);
				okayButton.setFocusable(true);
			}
		});

		public SessionMetadataDialog(SessionMetadata outer, Frame frame)
		{
			super(frame, "Session Metadata", true);
			this.outer = outer;
			
			Container ct = getContentPane();
			
			LookPanel top = new LookPanel(new SpringLayout()).setLook(getLook());
			top.add(new StyledLabel("Default ISRC: ").setLook(getLook()));
			isrcField = new JFormattedTextField(IsrcCode.isrcMaskFactory.getFormatter(null));
			isrcField.setText(getIsrcCodes(outer).getFormatted(0));
			top.add(isrcField);
			// The checkbox starts from the stored flag, and its listener is added afterwards, so
			// the initial state doesn't mark the dialog dirty.
			top.add(autoIncrementBox = new ColorCheckBox("Auto Increment ISRCs", isAutoIsrc(outer)).setColorIndex(getLook()));
			top.add(new StyledLabel("(disables manual ISRC editing)").setLook(getLook()));
			autoIncrementBox.setFocusable(false);
			autoIncrementBox.addItemListener(changeTracker);
			top.add(new StyledLabel("UPC/EAN Code: ").setLook(getLook()));
			upcField = new JFormattedTextField(upcFormatterFactory.getFormatter(null));
			top.add(upcField);
			upcField.setText(getUpc(outer).getText());
			top.add(LookPanel.createVerticalStrut(10));
			top.add(LookPanel.createVerticalStrut(10));
			// Both barcode panels are built on upcField, and each export button below uses its own
			// panel's exportAction.
			BarcodePanel upcaBarcode = new BarcodePanel(upcField, "upc-a");
			upcaBarcode.setPreferredSize(new Dimension(75, 75));
			upcaBarcode.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			top.add(upcaBarcode);
			BarcodePanel ean13Barcode = new BarcodePanel(upcField, "ean-13");
			ean13Barcode.setPreferredSize(new Dimension(75, 75));
			ean13Barcode.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			top.add(ean13Barcode);
			LookPanel currentPanel = new LookPanel();
			currentPanel.add(new StyledLabel("UPC-A").setLook(getLook()));
			currentPanel.add(new ColorButton(upcaBarcode.exportAction).setColorIndex(getLook()));
			top.add(currentPanel);
			currentPanel = new LookPanel();
			currentPanel.add(new StyledLabel("EAN-13").setLook(getLook()));
			currentPanel.add(new ColorButton(ean13Barcode.exportAction).setColorIndex(getLook()));
			top.add(currentPanel);
			// Six rows of two: ISRC label and field, checkbox and its note, UPC label and field,
			// two struts, two barcodes, two export panels.
			CompactGridLayout.makeCompactGrid(top, 6, 2, 0, 0, 0, 0);
			
			LookPanel cdTextPanel = new LookPanel().setLook(getLook());
			// The panel receives the live cdTextBlocks array, not a copy.
			cdTextBlocksPanel = new CdTextBlockPanel(getCdTextBlocks(outer), getLook());
			cdTextBlocksPanel.addListener(changeTracker);
			cdTextPanel.add(cdTextBlocksPanel);
			
			LookPanel center = new LookPanel(new SpringLayout()).setLook(getLook());
			center.add(LookPanel.createTransparentFiller());
			center.add(EncodingPanel.createLookPanel(getLook()));
			for (int i = 0; i < cdTextLabels.length; i++) {
				
				String label = cdTextLabels[i];
				String text;
				if (requiredFlags[i])
					text = label + "*: ";
				else
					text = label + ": ";
				StyledLabel labelLabel = new StyledLabel(text).setLook(getLook());
				center.add(labelLabel);
				
				if (genreCodeFlags[i]) {
					String key = cdTextKeys[i];
					if (key.equals("GenreCode")) {
						genreCodeCombo = new StyledComboBox(genres);
						// A missing or non-numeric property falls back to code 1. Example: a
						// stored "5" becomes index 4, which shows "Classical".
						int code = 1;
						try {
							code = Integer.parseInt(getSessionProperties(outer).getProperty(key));
						} catch (NumberFormatException e) {
							code = 1;
						}
						code -= 1;//offset for combo box
						// The selection is set before the item listener is added, so loading it
						// doesn't count as a change.
						genreCodeCombo.setSelectedIndex(code);
						genreCodeCombo.addItemListener(changeTracker);
						center.add(genreCodeCombo);
					} else {
						StyledLabel jl = new StyledLabel("Unknown Special Property").setLook(getLook());
						center.add(jl);
					}
				} else {
					EncodingPanel jt = new EncodingPanel(getSessionProperties(outer).getProperty(cdTextKeys[i]), 15);
					center.add(jt);
					jt.getDocument().addDocumentListener(changeTracker);
					// Text fields are kept by key so their values can be read back through
					// getCdTextFields.
					cdTextFields.put(cdTextKeys[i], jt);
				}
			}
			center.add(new StyledLabel("* Used for CD Text.").setLook(getLook()));
			center.add(LookPanel.createTransparentFiller());
			// 25 rows: the header row, one row for each of the 23 CD Text labels, and the footer
			// row.
			CompactGridLayout.makeCompactGrid(
				center,
				cdTextLabels.length+2, 2, //rows, cols
				0, 0, //initX, initY
				0, 0);//xPad, yPad

			LookPanel bottom = new LookPanel();
			ColorButton cancelButton;
			bottom.add(cancelButton = createButton("Cancel", false));
			cancelButton.setColorIndex(getLook());
			bottom.add(okayButton = createButton("Okay", true));
			okayButton.setColorIndex(getLook());
			// Stays disabled until changeTracker's runnable enables it.
			okayButton.setEnabled(false);
			
			CachedTabbedPane tabPane = new CachedTabbedPane();
				BufferedScrollPane upper = new BufferedScrollPane(top).setCacheMode(1);
				LookPanel topPanel = LookPanel.createVerticalBox();
				topPanel.add(upper);
				topPanel.add(LookPanel.createVerticalGlue());
			tabPane.addTab("CD Subcode Data (ISRC/UPC)", topPanel);
			tabPane.addTab("CD Text Languages", new BufferedScrollPane(cdTextPanel).setCacheMode(1));
			tabPane.addTab("CD Text and Session Export Text", new BufferedScrollPane(center).setCacheMode(1));
			
			ct.add(tabPane);
			
			ct.add("South", bottom);
			// Closing the window goes through windowClosing, so unsaved changes can be confirmed
			// first.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(this);
			pack();
			cancelButton.requestFocus();
			setLocationRelativeTo(frame);
			// These listeners are added after both fields received their initial text, so filling
			// them doesn't mark the dialog dirty.
			upcField.getDocument().addDocumentListener(changeTracker);
			isrcField.getDocument().addDocumentListener(changeTracker);
		}

		public final void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			handleCommand(command);
		}

		private void handleCommand(String command)
		{
			// With nothing changed, Okay behaves like Cancel and just closes.
			if (command.equals("Cancel") || !changeTracker.dirty) {
				hide();
				dispose();
				return;
			}

			if (command.equals("Okay")) {
				// The edit is built from the whole dialog and posted to the session, and no
				// metadata is written here.
				TransportSession.postEdit(new SessionMetadataEdit(this));
				dispose();
				return;
			}

			System.out.println("Unknown command string in SessionText....actionPerformed: " + command);
		}

		private ColorButton createButton(String label, boolean isDefault)
		{
			ColorButton button = new ColorButton(label);
			button.addActionListener(this);
			if (isDefault) getRootPane().setDefaultButton(button);
			return button;
		}

		public final void windowClosing(WindowEvent e)
		{
			if (changeTracker.dirty) {
				// Yes applies as Okay and No closes without applying. Cancel, or closing the
				// prompt, leaves the dialog open.
				int option = OptionPane.showConfirmDialog(this, "Do you want to apply your changes?", "Apply changes?", JOptionPane.YES_NO_CANCEL_OPTION);
				if (option == JOptionPane.YES_OPTION)
					handleCommand("Okay");
				else if (option == JOptionPane.NO_OPTION) {
					hide();
					dispose();
				}
			} else {
				hide();
				dispose();
			}
		}

		/**
		 * Static accessors that let code holding only the dialog read its controls and the
		 * metadata it edits.
		 */
		public static SessionMetadata getOuter(SessionMetadataDialog dialog) { return dialog.outer; }
		public static JFormattedTextField getIsrcField(SessionMetadataDialog dialog) { return dialog.isrcField; }
		public static JFormattedTextField getUpcField(SessionMetadataDialog dialog) { return dialog.upcField; }
		public static ColorCheckBox getAutoIncrementBox(SessionMetadataDialog dialog) { return dialog.autoIncrementBox; }
		public static Hashtable getCdTextFields(SessionMetadataDialog dialog) { return dialog.cdTextFields; }
		public static JComboBox getGenreCodeCombo(SessionMetadataDialog dialog) { return dialog.genreCodeCombo; }
		public static CdTextBlockPanel getCdTextBlocksPanel(SessionMetadataDialog dialog) { return dialog.cdTextBlocksPanel; }

		public final void windowClosed(WindowEvent e) { }
		public final void windowOpened(WindowEvent e) { }
		public final void windowIconified(WindowEvent e) { }
		public final void windowDeiconified(WindowEvent e) { }
		public final void windowActivated(WindowEvent e) { }
		public final void windowDeactivated(WindowEvent e) { }

	}

	private void fireChanged()
	{
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			((SessionMetadataListener) it.next()).metadataChanged();
		}
	}

	/**
	 * Every part is reset before reading, so elements missing from the XML leave defaults rather
	 * than old values. el may be the SessionMetaData element itself or its parent. A null element,
	 * or a parent without that child, still notifies listeners with the defaults.
	 */
	public final void load(Element el) throws UserError
	{
		upcCode.clear();
		isrcCodes = IsrcCode.createDefault(parent, this);
		sessionProperties.clear();
		autoIsrc = false;
		
		// The settings string supplies the default slots. XML blocks then replace slots from 0
		// upward, at most eight, and any extra blocks are ignored.
		CdTextBlockPanel.fillBlocks(cdTextBlocks, Wavelette.settings.getProperty("Default CD Text Language and Encodings"));
		
		if (el == null) {
			fireChanged();
			return;
		}
		if (!el.getName().equals("SessionMetaData"))
			el = el.getChild("SessionMetaData");
		if (el == null) {
			fireChanged();
			return;
		}
		Element upc = el.getChild("UPC13");
		upcCode.fromXml(upc);
		Element isrc = el.getChild("DefaultISRC");
		if (isrc != null) {
			Element child = isrc.getChild("UseAutoISRC");
			// Only the presence of UseAutoISRC matters, not its content.
			autoIsrc = child != null;
			child = isrc.getChild("ISRC");
			isrcCodes.loadFromElement(child);
		}
		Element cdTextBlockInfoList = el.getChild("CDTextBlockInfos");
		if (cdTextBlockInfoList != null) {
			Iterator iterator = cdTextBlockInfoList.getChildren("CDTextBlockInfo").iterator();
			for (int i=0; i<cdTextBlocks.length && iterator.hasNext(); i++) {
				Element block = (Element) iterator.next();
				cdTextBlocks[i] = new CDTextBlockInfo(block);
			}
		}
		Element propertiesElement = el.getChild("Properties");
		sessionProperties.load(propertiesElement);
		fireChanged();
	}

	public final Element toXml()
	{
		return toXmlForTrack(0);
	}
	
	/**
	 * offset goes to the ISRC list's withOffset before writing, and toXml passes 0. The CD Text
	 * loop stops at the first empty slot, so blocks after a gap are not written.
	 */
	public final Element toXmlForTrack(int offset)
	{
		Element root = new Element("SessionMetaData");
		root.addContent(upcCode.toXml());
		Element el = new Element("DefaultISRC");
		el.addContent(isrcCodes.withOffset(offset).toElement());
		if (autoIsrc)
			el.addContent(new Element("UseAutoISRC"));
		root.addContent(el);
		root.addContent(sessionProperties.toElement());
		el = new Element("CDTextBlockInfos");
		for (int i=0; i<cdTextBlocks.length && cdTextBlocks[i] != null; i++)
			el.addContent(cdTextBlocks[i].toElement());
		root.addContent(el);
		return root;
	}
	
	/**
	 * Returns a new array of the same length, holding a new CDTextBlockInfo built from each
	 * non-null slot and null where the slot is empty.
	 */
	public final CDTextBlockInfo [] copyCdTextBlocks()
	{
		CDTextBlockInfo [] newCdTextBlocks = new CDTextBlockInfo [cdTextBlocks.length];
		for (int i=0; i<cdTextBlocks.length; i++)
			newCdTextBlocks[i] = cdTextBlocks[i] == null ? null : new CDTextBlockInfo(cdTextBlocks[i]);
		return newCdTextBlocks;
	}
	
	/**
	 * A null codes keeps the current list but still sets the auto flag and notifies listeners.
	 */
	public final void applyIsrcState(IsrcCode codes, boolean autoIncrement)
	{
		if (codes != null)
			isrcCodes = codes;
		autoIsrc = autoIncrement;
		fireChanged();
	}
	
	/**
	 * Creates the default list on first use when load hasn't run.
	 */
	public final IsrcCode ensureIsrcCodes()
	{
		if (isrcCodes == null)
			isrcCodes = IsrcCode.createDefault(parent, this);
		return isrcCodes;
	}
	
	public final void addChangeListener(SessionMetadataListener object)
	{
		listeners.add(object);
	}

	public final void setUpc(String newUPC)
	{
		upcCode.setFromString(newUPC);
		fireChanged();
	}

	/**
	 * Returns the UPC's own digit array, so writing to it changes the stored code without
	 * notifying listeners.
	 */
	public final byte [] getUpcData()
	{
		return upcCode.digits;
	}

	public final void showDialog(Frame frame)
	{
		new SessionMetadataDialog(this, frame).show();
	}
	
	/**
	 * A bad mask becomes an unchecked exception. Unfilled positions show '0', each valid keystroke
	 * commits the value, and keystrokes that don't fit the mask are refused.
	 */
	public static MaskFormatter createMaskFormatter(String format)
	{
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(format);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		formatter.setPlaceholderCharacter('0');
		formatter.setCommitsOnValidEdit(true);
		formatter.setAllowsInvalid(false);
		return formatter;
	}
	
	public static IsrcCode getIsrcCodes(SessionMetadata metadata) {
		return metadata.isrcCodes;
	}

	public static boolean isAutoIsrc(SessionMetadata metadata) {
		return metadata.autoIsrc;
	}

	public static UpcCode getUpc(SessionMetadata metadata) {
		return metadata.upcCode;
	}

	public static CDTextBlockInfo[] getCdTextBlocks(SessionMetadata metadata) {
		return metadata.cdTextBlocks;
	}

	public static TrackProperties getSessionProperties(SessionMetadata metadata) {
		return metadata.sessionProperties;
	}

	public static TransportSession getParent(SessionMetadata metadata) {
		return metadata.parent;
	}

}
