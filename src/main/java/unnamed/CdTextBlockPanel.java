package unnamed;

import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits the CD-Text blocks of a session: one row per block slot, each with a two letter language
 * and an encoding, or "Unused". The rows are written back into the live block array by refresh.
 */
public final class CdTextBlockPanel extends LookPanel
{
	public static final String UNUSED = "Unused";

	private final CDTextBlockInfo [] blocks;
	private final JTextField [] languageFields;
	private final StyledComboBox [] encodingCombos;
	private final ListenerList listeners = new ListenerList();

	public CdTextBlockPanel(CDTextBlockInfo [] blocks, int look)
	{
		super(new GridLayout(blocks.length + 1, 3, 4, 2));
		setLook(look);
		this.blocks = blocks;
		languageFields = new JTextField [blocks.length];
		encodingCombos = new StyledComboBox [blocks.length];
		add(new StyledLabel("Block").setLook(look));
		add(new StyledLabel("Language").setLook(look));
		add(new StyledLabel("Encoding").setLook(look));
		String [] choices = new String [CDTextBlockInfo.ENCODINGS.length + 1];
		System.arraycopy(CDTextBlockInfo.ENCODINGS, 0, choices, 0, CDTextBlockInfo.ENCODINGS.length);
		choices[choices.length - 1] = UNUSED;
		ChangeNotifier forward = new ChangeNotifier(new Runnable() {
			public final void run() { fireChanged(); }
		});
		for (int i = 0; i < blocks.length; i++) {
			add(new StyledLabel(Integer.toString(i + 1)).setLook(look));
			languageFields[i] = new JTextField(blocks[i] == null ? "" : blocks[i].language, 2);
			encodingCombos[i] = new StyledComboBox(choices);
			encodingCombos[i].setSelectedItem(blocks[i] == null ? UNUSED : blocks[i].encoding);
			languageFields[i].getDocument().addDocumentListener(forward);
			encodingCombos[i].addItemListener(forward);
			add(languageFields[i]);
			add(encodingCombos[i]);
		}
	}

	public final void addListener(ChangeListener l)
	{
		listeners.add(l);
	}

	private void fireChanged()
	{
		java.util.Iterator it = listeners.iterator();
		while (it.hasNext())
			((ChangeListener) it.next()).stateChanged(new ChangeEvent(this));
	}

	/**
	 * Writes the rows into the block array. Used rows fill it from slot 0 with no gaps, in row
	 * order, and the slots after them become null. A language that is not two letters is stored
	 * empty.
	 */
	public final void refresh()
	{
		int next = 0;
		for (int i = 0; i < blocks.length; i++) {
			String encoding = (String) encodingCombos[i].getSelectedItem();
			if (UNUSED.equals(encoding))
				continue;
			String language = languageFields[i].getText().trim();
			blocks[next++] = new CDTextBlockInfo(encoding, language.length() == 2 ? language : "");
		}
		while (next < blocks.length)
			blocks[next++] = null;
	}

	/**
	 * Fills the array from a setting such as "en:ISOLatin1Modified;fr:ASCII": one block per entry,
	 * language before the colon and encoding after it. Entries that CDTextBlockInfo refuses are
	 * skipped. Slots without an entry become null; with no usable entry, slot 0 gets the default
	 * block.
	 */
	public static void fillBlocks(CDTextBlockInfo [] blocks, String setting)
	{
		int next = 0;
		if (setting != null) {
			StringTokenizer entries = new StringTokenizer(setting, ";");
			while (entries.hasMoreTokens() && next < blocks.length) {
				String entry = entries.nextToken().trim();
				int colon = entry.indexOf(':');
				try {
					blocks[next] = new CDTextBlockInfo(entry.substring(colon + 1), colon < 0 ? "" : entry.substring(0, colon));
					next++;
				} catch (RuntimeException e) {
					System.out.println("Ignoring CD Text language and encoding: " + entry);
				}
			}
		}
		if (next == 0)
			blocks[next++] = CDTextBlockInfo.createDefault();
		while (next < blocks.length)
			blocks[next++] = null;
	}
}
