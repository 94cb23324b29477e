/*
 * A colored button that opens its own popup menu on a mouse press. Menu items added by name report
 * to the button, and the button passes each action on to its own listener list. addActionListener
 * is overridden so that callers register in that list.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupButton extends ColorButton implements MouseListener,
        ActionListener {
    public JPopupMenu popupMenu;

    /**
     * Menu items made by addMenuItem send their actions here, and actionPerformed forwards them to
     * every non-null entry.
     */
    public ListenerList listeners;

    private static JMenuItem createMenuItem(String name,
            ActionListener listener) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(listener);
        return item;
    }

    public PopupButton(String popupName, boolean outline, int backgroundIndex) {
        this(popupName, null, outline, backgroundIndex);
    }

    public PopupButton(String popupName, Font font, boolean outline,
            int backgroundIndex) {
        super(popupName);
        setColorIndex(backgroundIndex);

        listeners = new ListenerList();
        if (outline) {
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
        popupMenu = new JPopupMenu(popupName);
        if (font != null) {
            popupMenu.setFont(font);
            setFont(font);
        }
        addMouseListener(this);
        setFocusable(false);

    }

    /**
     * Items added this way keep only their own listeners and are not forwarded through listeners.
     */
    public final void addItem(JMenuItem item) {
        popupMenu.add(item);
    }

    public final void addMenuItem(String name) {
        popupMenu.add(createMenuItem(name, this));
    }

    public final void addSeparator() {
        popupMenu.addSeparator();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        showPopup(me);
    }

    public void mouseEntered(MouseEvent me) {
    }

    public final void clearItems() {
        popupMenu.removeAll();
    }

    /**
     * The menu opens on every press, whatever the trigger, with its top-left at the button's right
     * edge.
     */
    public final void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        }
        popupMenu.show(this, getWidth(), 0);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void actionPerformed(ActionEvent e) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ActionListener l = (ActionListener) iter.next();
            if (l == null) {
                continue;
            }
            l.actionPerformed(e);
        }
    }
}
