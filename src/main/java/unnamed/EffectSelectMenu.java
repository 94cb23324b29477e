/*
 * Builds a popup button's menu of effects and records the user's choice for the insert-effect
 * dialog. When plugins are available, the menu starts with an Audio Unit submenu grouped by
 * manufacturer, followed by the effect tree from EffectGui with every level sorted by key. Each
 * leaf's listener goes through selectFromMenu to select, which stores the chosen class and plugin
 * info, relabels the button, and enables and focuses the dialog's Ok button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ralbedor.plugins.EffectGui;
import ralbedor.plugins.PluginEffect;
import ralbedor.plugins.PluginInfo;

public final class EffectSelectMenu extends PopupButton {
	public Class selectedClass = null;
	public PluginInfo selectedPlugin = null;
	private final InsertEffectDialog dialog;

	public EffectSelectMenu(InsertEffectDialog effectSetupDialog, int look) {
		super("Select an effect >", false, look);
		dialog = effectSetupDialog;
		// Field initializers, including nameComparator, have already run here, because Java runs
		// them right after the superclass constructor and before this body.
		buildMenu();
	}

	private void buildMenu() {
		Hashtable effectMenuTable
			= EffectGui.getPluginsByMenu();

		Object[] roots = effectMenuTable.keySet().toArray();
		Arrays.sort(roots);

		if (PluginEffect.arePluginsAvailable()) {
			
			PluginInfo[] pluginArray = PluginEffect.getPluginArray();
			
			Hashtable menuTable = new Hashtable();
			// A sorted set, so manufacturer submenus appear in alphabetical order even though the
			// Hashtable gives no order.
			TreeSet manufacturers = new TreeSet();
			
			for (int i = 0; i < pluginArray.length; i++) {
				String manufacturer = pluginArray[i].getManufacturer();
				Vector group = (Vector) menuTable.get(manufacturer);
				if (group == null) {
					group = new Vector();
				}
				group.add(pluginArray[i]);
				menuTable.put(manufacturer, group);
				manufacturers.add(manufacturer);
			}
			
			Iterator gi = menuTable.values().iterator();
			while (gi.hasNext()) {
				Vector group = (Vector) gi.next();
				Collections.sort(group, nameComparator);
			}
			
			JMenu au = new JMenu("Audio Unit Plug-ins");
			Iterator mi = manufacturers.iterator();
			while (mi.hasNext()) {
				// make menu for group
				String manufacturerName = (String) mi.next();
				Vector group = (Vector) menuTable.get(manufacturerName);
				JMenu manu = new JMenu(manufacturerName);
				
				// A manufacturer with fewer than 40 plugins gets its items directly; 40 or more
				// are split into submenus labelled by first letters.
				if (group.size() < ITEMS_PER_MENU) {
					for (int i = 0; i < group.size(); i++) {
						final PluginInfo info 
							= (PluginInfo) group.get(i);
						JMenuItem item
							= new JMenuItem(info.getBaseName());
						item.addActionListener(new ActionListener() {
							public final void actionPerformed(ActionEvent e) {
								selectFromMenu
									(EffectSelectMenu.this,
									 info.name,
									 PluginEffect.class,
									 info);
							}
						});
						manu.add(item);
					}
				} else {
		
					JMenu sub = new JMenu("------");
					int firstLetter = (int) ' ';
					int lastLetter = (int) ' ';
		
					for (int i = 0; i < group.size(); i++) {
						final PluginInfo info 
							= (PluginInfo) group.get(i);
						final String name = info.getBaseName();
						lastLetter = name.length() > 0
									 ? (int) name.charAt(0) : (int) ' ';
						if (firstLetter == (int) ' ') {
							firstLetter = lastLetter;
						}
						JMenuItem item = new JMenuItem(name);
						item.addActionListener(new ActionListener() {
							public final void actionPerformed(ActionEvent e) {
								selectFromMenu
									(EffectSelectMenu.this,
									 info.name,
									 PluginEffect.class,
									 info);
							}
						});
						sub.add(item);
						// The item is added before this check, so the first submenu is flushed at
						// index 40 holding 41 items and later ones hold 40. With 100 plugins, the
						// submenus cover indexes 0-40, 41-80 and, after the loop, 81-99. Resetting
						// firstLetter lets the next item's initial start the new label, such as
						// "A...K".
						if ((i % ITEMS_PER_MENU) == 0 && i != 0) {
							String firstPart = "" + (char) firstLetter;
							String lastPart = "" + (char) lastLetter;
							sub.setText(firstPart + "..." + lastPart);
							manu.add(sub);
							sub = new JMenu();
							firstLetter = (int) ' ';
					 }
					}
					// Adds the last, partly filled submenu; a submenu just created by a flush is
					// still empty and is skipped.
					if ((sub.getParent() == null) 
						&& sub.getMenuComponentCount() > 0) {
						String firstPart = "" + (char) firstLetter;
						String lastPart = "" + (char) lastLetter;
						sub.setText(firstPart + "..." + lastPart);
						manu.add(sub);
					}
				}
				au.add(manu);
			}
			addItem(au);
			addSeparator();
		}
		
		// add additional effects to menu
		for (int i = 0; i < roots.length; i++) {
			String root = (String) roots[i];
			Object branch = effectMenuTable.get(root);
			addItem(buildMenuNode(root, branch));
		}
	}

	/**
	 * Orders plugins by base name with String.compareTo, which is case-sensitive, so uppercase
	 * initials sort before lowercase ones.
	 */
	public Comparator nameComparator = new Comparator() {
		public final int compare(Object o1, Object o2) {
			String n1 = ((PluginInfo) o1).getBaseName();
			String n2 = ((PluginInfo) o2).getBaseName();
			return n1.compareTo(n2);
		}
	};


	/**
	 * Reached only through selectFromMenu. Making Ok the default button lets Enter confirm right
	 * after a choice.
	 */
	private final void select(String text, Class effectClass, PluginInfo pluginInfo) {
		selectedClass = effectClass;
		selectedPlugin = pluginInfo;
		setText(text + " >");
		dialog.okButton.setEnabled(true);
		getRootPane().setDefaultButton(dialog.okButton);
		dialog.okButton.requestFocus();
	}

	/**
	 * Recurses over the effect tree. A Class value becomes a clickable leaf that selects it with
	 * no plugin info; any other value is treated as a Hashtable of children, whose keys are sorted
	 * before their nodes are built.
	 */
	private JMenuItem buildMenuNode(String name, Object branch) {
		if (branch instanceof Class) {
			JMenuItem item = new JMenuItem(name);
			final Class v = (Class) branch;
			final String text = name;
			item.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					selectFromMenu(EffectSelectMenu.this, text, v, null);
				}
			});
			return item;
		} else {
			JMenu menu = new JMenu(name);
			Hashtable effectMenuTable = (Hashtable) branch;

			Object[] roots = effectMenuTable.keySet().toArray();
			Arrays.sort(roots);
		
			for (int i = 0; i < roots.length; i++) {
				String root = (String) roots[i];
				menu.add
					(buildMenuNode
						 (root,
						  effectMenuTable.get(root)));
			}
			return menu;
		}
	}

	private static final int ITEMS_PER_MENU = 40;

	/**
	 * The static entry used by every menu listener; it forwards to the private select on the given
	 * menu.
	 */
	public static void selectFromMenu(EffectSelectMenu effectSelectMenu, 
									  String text, Class effectClass, PluginInfo pluginInfo) {
		effectSelectMenu.select(text, effectClass, pluginInfo);
	}
}
