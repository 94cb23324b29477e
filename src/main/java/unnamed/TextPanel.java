/*
 * Shows a block of text in a read-only text pane with a font 1.25 times larger than the default,
 * inside a scroll pane of fixed height that glue centres vertically. applyValue sets the primary
 * control's enabled state to the opposite of editable, and the secondary and tertiary ones equal
 * to it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class TextPanel extends BoundControl
{
	public boolean editable;
	public JTextPane textPane;
	
	public TextPanel(PanelOwner owner, String help, String text, boolean editable, int height)
	{
		super(new GridLayout(1, 1), owner, help);
		this.editable = editable;
		textPane = new JTextPane();
		textPane.setText(text);
		// The pane is read-only whatever editable says; editable only steers applyValue.
		textPane.setEditable(false);
		textPane.setFont(textPane.getFont().deriveFont(textPane.getFont().getSize() * 1.25f));
		
		textPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		LookPanel pan = LookPanel.createVerticalBox();
		pan.add(Box.createVerticalGlue());
		JScrollPane sp = new BufferedScrollPane(textPane);
		sp.setPreferredSize(new Dimension(500, height));
		// Capping the height stops the box from stretching the scroll pane, so the glue above and
		// below shares the spare space.
		sp.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		pan.add(sp);
        pan.add(Box.createVerticalGlue());
		add(pan);
	}

	public final void applyValue(boolean newValue)
	{
		setPrimaryEnabled(!editable);
		setSecondaryEnabled(editable);
		setTertiaryEnabled(editable);
	}
}
