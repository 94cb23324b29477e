package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JComboBox;

import org.junit.Test;

public class CdTextBlockPanelTest {

	private static String describe(CDTextBlockInfo block) {
		return block == null ? null : block.language + ":" + block.encoding;
	}

	@Test
	public void settingFillsBlocksFromTheFirstSlotSkippingRefusedEntries() {
		CDTextBlockInfo[] blocks = new CDTextBlockInfo[8];
		CdTextBlockPanel.fillBlocks(blocks, "en:ISOLatin1Modified;English:ISO-8859-1;fr:ASCII");
		assertEquals("en:ISOLatin1Modified", describe(blocks[0]));
		assertEquals("fr:ASCII", describe(blocks[1]));
		assertNull(blocks[2]);
		CdTextBlockPanel.fillBlocks(blocks, "English:ISO-8859-1");
		assertEquals(":ASCII", describe(blocks[0]));
		assertNull(blocks[1]);
	}

	/**
	 * A row set to Unused leaves no gap: the rows after it move up.
	 */
	@Test
	public void unusedRowsLeaveNoGapInTheBlocks() {
		CDTextBlockInfo[] blocks = new CDTextBlockInfo[8];
		CdTextBlockPanel.fillBlocks(blocks, "en:ASCII;fr:ASCII;de:ISOLatin1Modified");
		CdTextBlockPanel panel = new CdTextBlockPanel(blocks, 1);
		// Three header labels, then label, language field and encoding combo for each row.
		((JComboBox) panel.getComponent(3 + 3 * 1 + 2)).setSelectedItem(CdTextBlockPanel.UNUSED);
		panel.refresh();
		assertEquals("en:ASCII", describe(blocks[0]));
		assertEquals("de:ISOLatin1Modified", describe(blocks[1]));
		assertNull(blocks[2]);
	}
}
