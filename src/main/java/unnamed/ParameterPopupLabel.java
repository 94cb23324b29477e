/*
 * A button that pops up a menu of radio items on mouse press, each item tied to a fixed double.
 * Choosing an item sets the shared DoubleParameter, and changes to the parameter select the
 * matching item. A "none" item in the same button group is selected when the value matches no
 * item, and it is shown only once it has been given text. items and values are parallel by index,
 * while entries holds menu order with null standing for a separator. The popup is rebuilt from
 * entries on each press, and toMenu builds a JMenu from the same entries.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.border.Border;

public class ParameterPopupLabel extends ColorButton implements MouseListener, ParameterListener, ActionListener
{
	private JPopupMenu			popup;
	public DoubleParameter	parameter;
	private Vector					items		= new Vector(), values = new Vector(), entries = new Vector();
	private JRadioButtonMenuItem	noneItem	= new JRadioButtonMenuItem("Should not be made visible", true);
	private boolean				noneItemVisible = false;
	private ButtonGroup			group		= new ButtonGroup();

	public ParameterPopupLabel(String name, DoubleParameter param)
	{
		this(name, null, param);
	}

	private Border	savedBorder	= null;

	public ParameterPopupLabel(String name, Font font, DoubleParameter param)
	{
		super(name);
		// The original border is saved before the light gray line replaces it; init puts it back.
		savedBorder = getBorder();
		parameter = param;
		param.addListener(this);
		setBorder(BorderFactory.createLineBorder(Color.lightGray));
		popup = new JPopupMenu(name);
		if (font != null)
		{
			popup.setFont(font);
			setFont(font);
		}
		addMouseListener(this);
		setFocusable(false);
		group.add(noneItem);
	}

	public ParameterPopupLabel(String name, Icon icon, Font font, DoubleParameter param)
	{
		super(icon);
		savedBorder = getBorder();
		parameter = param;
		param.addListener(this);
		setBorder(BorderFactory.createLineBorder(Color.lightGray));
		popup = new JPopupMenu(name);
		if (font != null)
		{
			popup.setFont(font);
			setFont(font);
		}
		addMouseListener(this);
		setFocusable(false);
		group.add(noneItem);
	}

	public final void init()
	{
		setBorder(savedBorder);
	}

	public final JRadioButtonMenuItem setNoneItemText(String name)
	{
		boolean selected;
		selected = noneItem.isSelected();
		// The replacement none item keeps the old one's selection state; null text makes it hidden
		// again.
		group.remove(noneItem);
		if (name == null)
		{
			noneItem = new JRadioButtonMenuItem("Should not be made visible", selected);
			noneItemVisible = false;
		}
		else
		{
			noneItem = new JRadioButtonMenuItem(name, selected);
			noneItemVisible = true;
		}
		group.add(noneItem);

		return noneItem;
	}

	public final void addItem(String name, double value)
	{
		JRadioButtonMenuItem item;
		item = new JRadioButtonMenuItem(name, false);
		item.addActionListener(this);
		group.add(item);
		entries.add(item);
		values.add(new Double(value));
		items.add(item);
		// Values are compared exactly against the parameter's value at index 0.
		if (parameter.getValue(0) == value)
			item.setSelected(true);
	}

	public void parameterChanged(ParameterChangeEvent e)
	{
		// With duplicate values the first matching item wins.
		for (int i = 0; i < values.size(); i++)
			if (((Double) values.get(i)).doubleValue() == parameter.getValue(0))
			{
				JRadioButtonMenuItem item;
				if (!(( (item = (JRadioButtonMenuItem) items.get(i))).isSelected()))
					item.setSelected(true);
				return;
			}
		if (!noneItem.isSelected())
			noneItem.setSelected(true);
	}

	public void actionPerformed(ActionEvent ae)
	{
		JRadioButtonMenuItem item;
		item = (JRadioButtonMenuItem) ae.getSource();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) == item)
			{
				double value;
				// The parameter is left untouched when the chosen value already equals it.
				if ((value = ((Double) values.get(i)).doubleValue()) != parameter.getValue(0))
					parameter.setDouble(value);
				return;
			}
		System.out.println("WARNING: unknown action in parameter-based pop-up: " + ae);
	}

	public final void addSeparator()
	{
		// A null entry becomes a separator in both the popup and toMenu.
		entries.add(null);
	}

	/**
	 * A Swing component has only one parent, so items added here leave the popup until
	 * refreshPopup adds them back.
	 */
	public final JMenu toMenu()
	{
		JMenu menu;
		menu = new JMenu(popup.getLabel());
		JMenuItem item;
		for (int i = 0; i < entries.size(); i++)
		{
			if ((item = (JMenuItem) entries.get(i)) == null)
				menu.addSeparator();
			else
				menu.add(item);
		}
		if (noneItemVisible)
			menu.add(noneItem);

		return menu;
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public final void showPopup(MouseEvent e)
	{
		refreshPopup();
		if (e.isPopupTrigger())
			;
		// The popup opens at the label's right edge, level with its top.
		popup.show(this, getWidth(), 0);
	}

	private void refreshPopup()
	{
		popup.removeAll();
		JMenuItem item;
		for (int i = 0; i < entries.size(); i++)
		{
			if ((item = (JMenuItem) entries.get(i)) == null)
				popup.addSeparator();
			else
				popup.add(item);
		}
		if (noneItemVisible)
			popup.add(noneItem);
	}

	public final void clearItems()
	{
		items.clear();
		values.clear();
		entries.clear();
		noneItem = new JRadioButtonMenuItem("Should not be made visible", false);
		noneItemVisible = false;
		// A new group is needed because the old group still holds the discarded items.
		group = new ButtonGroup();
		group.add(noneItem);
	}
}
