package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A list of items in an order the user sets with Move Up and Move Down, and from which items
 * may be removed when the panel allows it. The order is kept in items.
 */
public final class ItemListPanel extends LookPanel implements ActionListener, ChangeListener {
  public final MonitoredList items = new MonitoredList();
  private final JList list;
  private final ItemModel model = new ItemModel();

  private final class ItemModel extends AbstractListModel {
    public final int getSize() {
      return items.size();
    }

    public final Object getElementAt(int index) {
      return items.get(index);
    }

    final void changed() {
      fireContentsChanged(this, 0, Math.max(items.size() - 1, 0));
    }
  }

  /**
   * title, if not null, is shown above the list.
   */
  public ItemListPanel(boolean removable, String title) {
    super(new BorderLayout(0, 4));
    if (title != null) add(new StyledLabel(title).setLook(3), BorderLayout.NORTH);
    list = new JList(model);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(8);
    add(new JScrollPane(list));
    LookPanel buttons = new LookPanel();
    addButton(buttons, "Move Up");
    addButton(buttons, "Move Down");
    if (removable) addButton(buttons, "Remove");
    add(buttons, BorderLayout.SOUTH);
    items.addChangeListener(this);
  }

  private void addButton(LookPanel buttons, String name) {
    ColorButton button = new ColorButton(name).setLook(3);
    button.addActionListener(this);
    buttons.add(button);
  }

  public final void setItems(Collection newItems) {
    items.clear();
    items.addAll(newItems);
  }

  public final void setCellRenderer(ListCellRenderer renderer) {
    list.setCellRenderer(renderer);
  }

  public final void stateChanged(ChangeEvent e) {
    model.changed();
  }

  /**
   * Dispatches on the button text; without a selection the buttons do nothing.
   */
  public final void actionPerformed(ActionEvent e) {
    int index = list.getSelectedIndex();
    if (index < 0) return;
    String command = e.getActionCommand();
    int to = index;
    if (command.equals("Move Up")) to = index - 1;
    else if (command.equals("Move Down")) to = index + 1;
    else if (command.equals("Remove")) {
      items.remove(index);
      list.setSelectedIndex(Math.min(index, items.size() - 1));
      return;
    }
    if (to < 0 || to >= items.size()) return;
    items.add(to, items.remove(index));
    list.setSelectedIndex(to);
  }
}
