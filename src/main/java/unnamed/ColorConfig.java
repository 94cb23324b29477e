package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import ralbedor.Wavelette;

/**
 * The application settings: the defaults of DefaultSettings.xml, overridden by the user's
 * properties file in the user data directory. Listeners are visited after every change; before a
 * change from the preferences dialog is taken, each one may reject it through describe.
 */
public final class ColorConfig {
  /**
   * One setting of DefaultSettings.xml: a Setting element with key, label and type ("text",
   * "integer", "color", "choice" with its "choices" separated by '|', or "hidden").
   */
  private static final class Setting {
    final String key, label, type;
    final String[] choices;

    Setting(Element element) {
      key = element.getAttributeValue("key");
      label = element.getAttributeValue("label", key);
      type = element.getAttributeValue("type", "text");
      String list = element.getAttributeValue("choices");
      choices = list == null ? new String[0] : list.split("\\|");
    }
  }

  private final Properties defaults = new Properties();
  private Properties values;
  private final String userFileName;
  /**
   * Section names in file order, each mapped to its Vector of Settings.
   */
  private final Vector sectionNames = new Vector();
  private final Hashtable sections = new Hashtable();
  private final ListenerList listeners = new ListenerList();

  public ColorConfig(URL defaultSettings, String userFileName) throws Exception {
    this.userFileName = userFileName;
    Document document = new SAXBuilder().build(defaultSettings);
    for (Iterator s = document.getRootElement().getChildren("Section").iterator(); s.hasNext();) {
      Element section = (Element) s.next();
      Vector settings = new Vector();
      for (Iterator i = section.getChildren("Setting").iterator(); i.hasNext();) {
        Element element = (Element) i.next();
        Setting setting = new Setting(element);
        defaults.setProperty(setting.key, element.getText());
        settings.add(setting);
      }
      String name = section.getAttributeValue("name");
      sectionNames.add(name);
      sections.put(name, settings);
    }
    readUserSettings();
  }

  private void readUserSettings() throws UserError {
    values = new Properties(defaults);
    values.putAll(Wavelette.settingsStore.load(userFileName));
  }

  public final String getProperty(String key) {
    return values.getProperty(key);
  }

  /**
   * The colour of a setting, gray when it can't be parsed.
   */
  public final Color getColor(String key) {
    return ColorField.parseColor(getProperty(key), Color.GRAY);
  }

  public final void addListener(Configurable listener) {
    listeners.add(listener);
  }

  public final void addConfigurable(Configurable listener) {
    addListener(listener);
  }

  public final void removeListener(Configurable listener) {
    listeners.remove(listener);
  }

  /**
   * Rereads the user's file and visits every listener.
   */
  public final void loadSettings() throws UserError {
    readUserSettings();
    notifyListeners();
  }

  /**
   * Writes the values that differ from the defaults to the user's file.
   */
  public final void saveSettings() throws UserError {
    Properties changed = new Properties();
    for (Enumeration keys = values.propertyNames(); keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      String value = values.getProperty(key);
      if (!value.equals(defaults.getProperty(key))) changed.setProperty(key, value);
    }
    Wavelette.settingsStore.save(userFileName, changed, "XO Wave Settings");
  }

  private void notifyListeners() {
    Object[] all = listeners.toArray2();
    for (int i = 0; i < all.length; i++)
      ((Configurable) all[i]).visit(this);
  }

  /**
   * Takes the given values if no listener rejects them, saves and visits the listeners. Returns
   * the first rejection, or null.
   */
  public final String apply(Properties changed) throws UserError {
    Properties proposed = new Properties(defaults);
    proposed.putAll(values);
    proposed.putAll(changed);
    Object[] all = listeners.toArray2();
    for (int i = 0; i < all.length; i++) {
      String problem = ((Configurable) all[i]).describe(proposed);
      if (problem != null) return problem;
    }
    values = proposed;
    saveSettings();
    notifyListeners();
    return null;
  }

  public final void showPreferencesDialog(Frame owner) {
    showDialog(owner);
  }

  /**
   * The preferences dialog: a tab per section of DefaultSettings.xml.
   */
  public final void showDialog(Frame owner) {
    final LookDialog dialog = new LookDialog(owner, "Preferences", true);
    final Hashtable editors = new Hashtable();
    final Properties edited = new Properties();
    JTabbedPane tabs = new JTabbedPane();
    for (int s = 0; s < sectionNames.size(); s++) {
      String name = (String) sectionNames.get(s);
      LookPanel panel = createSectionPanel((Vector) sections.get(name), editors, edited,
                                           dialog.getLook());
      if (panel != null) tabs.addTab(name, panel);
    }
    dialog.getContentPane().add(tabs);

    LookPanel buttons = new LookPanel().setLook(dialog.getLook());
    ColorButton cancel = new ColorButton("Cancel").setLook(dialog.getLook());
    ColorButton ok = new ColorButton("Ok").setLook(dialog.getLook());
    buttons.add(cancel);
    buttons.add(ok);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.getRootPane().setDefaultButton(ok);
    cancel.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        dialog.hide();
        dialog.dispose();
      }
    });
    ok.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        for (Enumeration keys = editors.keys(); keys.hasMoreElements();) {
          String key = (String) keys.nextElement();
          Object editor = editors.get(key);
          edited.setProperty(key, editor instanceof JTextField ?
              ((JTextField) editor).getText() : ((StyledComboBox) editor).getSelectedItem().toString());
        }
        try {
          String problem = apply(edited);
          if (problem != null) {
            OptionPane.showIndexedDialog(dialog, problem, "Preferences", 0);
            return;
          }
        } catch (UserError err) {
          err.report(dialog);
        }
        dialog.hide();
        dialog.dispose();
      }
    });
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    dialog.show();
  }

  /**
   * A label and an editor per visible setting; the colours of the section share one colour
   * field, chosen through a list of ColorConfigItems. Null when nothing of the section shows.
   */
  private LookPanel createSectionPanel(Vector settings, Hashtable editors,
                                       final Properties edited, int look) {
    final LookPanel rows = new LookPanel(new GridLayout(0, 2, 5, 5)).setLook(look);
    final StyledComboBox colorItems = new StyledComboBox();
    for (int i = 0; i < settings.size(); i++) {
      Setting setting = (Setting) settings.get(i);
      String value = getProperty(setting.key);
      JComponent editor;
      if (setting.type.equals("hidden")) {
        continue;
      } else if (setting.type.equals("color")) {
        colorItems.addItem(new ColorConfigItem(setting.label, setting.key));
        edited.setProperty(setting.key, value);
        continue;
      } else if (setting.type.equals("choice")) {
        StyledComboBox box = new StyledComboBox(setting.choices);
        box.setSelectedItem(value);
        editor = box;
      } else {
        editor = new JTextField(value, 12);
      }
      editors.put(setting.key, editor);
      rows.add(new StyledLabel(setting.label + " : ").setLook(look));
      rows.add(editor);
    }
    if (colorItems.getItemCount() > 0) {
      final ColorField field = new ColorField(getProperty(((ColorConfigItem) colorItems.getItemAt(0)).key));
      rows.add(colorItems);
      rows.add(field);
      ActionListener colorListener = new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          edited.setProperty(((ColorConfigItem) colorItems.getSelectedItem()).key,
                             ColorField.toHex(field.color));
        }
      };
      // The field holds its listeners weakly, so the panel keeps this one.
      rows.putClientProperty(ColorField.class, colorListener);
      field.addColorListener(colorListener);
      colorItems.addItemListener(new ItemListener() {
        public final void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED)
            field.textField.setText(edited.getProperty(((ColorConfigItem) e.getItem()).key));
        }
      });
    }
    return rows.getComponentCount() == 0 ? null : rows;
  }
}
