/*
 * Builds modal dialogs: a content area made from strings, icons, components or nested arrays,
 * above a row of buttons, wrapped in a LookDialog by createDialog. The choice is recorded in
 * selectedIndex, which the static show methods read once the modal show returns. In plain mode
 * each button's action command is its array index, so the result is the index of the pressed
 * button. In selection mode the values appear in a combo box (up to 10) or a scrollable list (more
 * than 10), the buttons are Okay and Cancel, and the result is the selected value's index, reset
 * to -1 by Cancel. Closing the window also yields -1.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralbedor.Wavelette;

/**
 * An <code>OptionPane</code> contains some content and a row of buttons
 * with some useful text for the buttons, e.g. "Yes", "No", "Cancel".
 * The default button is placed last in the row.
 *
 * The content is an <code>Object</code> that can be a <code>String</code>
 * (in which case it's split into one label per line), a <code>Component</code>,
 * or an <code>Icon</code>. Here are some special cases:
 *
 * 1. <code>Object[] content -> stacked vertically</code>
 * 2. <code>Object[] selection values (up to 10) -> Styled ComboBox with all options</code>
 * 3. <code>Object[] selection values (more than 10) -> scrollable JList</code>
 * 4. <code>Object   -> label with its toString()</code>
 */
public final class OptionPane extends LookPanel implements ActionListener {

    /**
     * Order matters: icon arguments index this array (0 error, 1 information, 2 warning, 3
     * question, 4 basic), and a negative index means no icon.
     */
    public static final Icon ICONS[] = new Icon[] {

        Wavelette.loadIcon("dialog/error.png", "Error"),
        Wavelette.loadIcon("dialog/information.png", "Information"),
        Wavelette.loadIcon("dialog/warning.png", "Warning"),
        Wavelette.loadIcon("dialog/question.png", "Question"),
        Wavelette.loadIcon("dialog/basic.png", "Basic")};

    /**
     * Starts at -1. Button presses, the list or combo, and window closing write it; the static
     * helpers read it after the dialog closes.
     */
    private int selectedIndex = -1;
    /**
     * The button whose label equals the default option. It is placed last, gets focus when the
     * window opens and becomes the root pane's default button.
     */
    private ColorButton defaultButton = null;

    /** Controls internal behavior for how we receive events */
    private final boolean directSelection;
    /**
     * Set by createDialog. actionPerformed calls it after recording the choice so the dialog hides
     * and is disposed.
     */
    private ActionListener closeListener;



    /**
     * Option codes map to labels: 0 gives Yes/No, 1 gives Yes/No/Cancel, 2 gives Okay/Cancel, and
     * anything else gives a single Okay. No icon is shown.
     */
    public OptionPane(Object regContent, int regOptions) {
        this(regContent,
             getButtonLabels(regOptions),
             getDefaultOption(regOptions),
             null, true);
    }

    /**
     * regIcon indexes ICONS. A negative value shows no icon.
     */
    public OptionPane(Object regContent, int regOptions, int regIcon) {
        this(regContent,
             getButtonLabels(regOptions),
             getDefaultOption(regOptions),
             regIcon < 0 ? null : ICONS[regIcon], true);
    }

    /**
     * Uses caller-supplied button labels and default. The default is matched against labels with
     * equals.
     */
    public OptionPane(Object regContent, Object[] regButtons, Object regDefOption, int iconIndex) {
        this(regContent, regButtons, regDefOption, iconIndex < 0 ? null : ICONS[iconIndex], true);
    }

    // We're always laying things out in a LookPanel vbox
    private OptionPane(Object regContent, Object[] regButtons, Object regDefOption,
                       Icon regIcon, boolean regUsePlainOption) {

        // When regUsePlainOption is false, regButtons holds selection values rather than button
        // labels.
        super(new BorderLayout());

        Component content = createContent(regContent);
        LookPanel area = LookPanel.createVerticalBox();
        area.add(Box.createVerticalGlue());
        area.add(content);

        // Selection dialogs show Okay/Cancel buttons and put the values in a list or combo box
        Object[] buttonLabels;
        // Selection mode always uses the code-2 labels "Okay", null, "Cancel". Cancel therefore
        // carries command "2", which actionPerformed treats as a wipe.
        Object defaultOption;
        if (regUsePlainOption) {
            buttonLabels = regButtons;
            defaultOption = regDefOption;
        } else {
            buttonLabels = getButtonLabels(2);
            defaultOption = getDefaultOption(2);
        }

        // Scrollable JList? Reserved only for long Object[] lists
        if (!regUsePlainOption && regButtons != null && regButtons.length > 10) {
            // Single selection only, so the list maps to exactly one index.
            final JList list = new JList(regButtons);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(new ListSelectionListener() {
                public final void valueChanged(ListSelectionEvent e) {
                    selectedIndex = list.getSelectedIndex();
                }
            });
            // The default value is selected and scrolled into view. Pressing Okay without changing
            // anything then returns the default's index, or -1 if the default is not in the list.
            list.setSelectedValue(regDefOption, true);
            BufferedScrollPane scroller = new BufferedScrollPane(list);
            area.add(Box.createVerticalGlue());
            area.add(scroller);
            // save index of default option
            selectedIndex = list.getSelectedIndex();
            // In both selection branches, buttons do not set the index; they only confirm it or
            // cancel it.
            directSelection = false;
        }
        // Styled ComboBox for shorter Object[] lists
        else if (!regUsePlainOption && regButtons != null) {
            final StyledComboBox opts = new StyledComboBox(regButtons);
            opts.setColorIndex(3);
            opts.setSelectedItem(regDefOption);
            opts.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent e) {
                    // Changing the selection fires a deselect and then a select. Only the select
                    // event updates the index.
                    if (e.getStateChange() == ItemEvent.DESELECTED) return;
                    selectedIndex = opts.getSelectedIndex();
                }
            });

            area.add(Box.createVerticalGlue());
            opts.setAlignmentX(LEFT_ALIGNMENT);
            // Read right after the default is applied, so an untouched combo returns the default's
            // index.
            selectedIndex = opts.getSelectedIndex();
            area.add(opts);
            directSelection = false;
        }

        else {
            // In plain mode the pressed button's command becomes the result directly.
            directSelection = true;
        }

        area.add(Box.createVerticalGlue());

        add(area);

        LookPanel buttons = new LookPanel();
        // The button row sits in the south of the BorderLayout, below the content area.
        buttons.setLook(1);
        add(buttons, BorderLayout.SOUTH);

        // Create the buttons; the default one goes last
        for (int i = 0; i < buttonLabels.length; i++)
            if (buttonLabels[i] != null) {
                // Null labels get no button but still use up their index, so the labels after them
                // keep their positions.
                ColorButton button = new ColorButton(buttonLabels[i].toString());
                button.setFocusable(true);
                button.setColorIndex(3);
                // The action command is the label's index in the array, not its text.
                // actionPerformed parses it back to an int.
                button.setActionCommand(Integer.toString(i));
                button.addActionListener(this);

                // Held back from the row here and appended after the loop, which places it last.
                if (buttonLabels[i].equals(defaultOption))
                    defaultButton = button;
                else buttons.add(button);
            }

        if (defaultButton != null)
            buttons.add(defaultButton);
        
        // An icon, when given, sits to the west of the content with 8-pixel padding.
        if (regIcon != null) {
            StyledLabel label = new StyledLabel(regIcon);
            label.setLook(3);
            label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            add(label, BorderLayout.WEST);
        }

        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    /**
     * In plain mode the result is the pressed button's index. In selection mode Okay (0) keeps the
     * list or combo index and Cancel (2) sets it to -1. Either way the close listener then hides
     * the dialog.
     */
    public final void actionPerformed(ActionEvent e) {

        if (directSelection)
            selectedIndex = Integer.parseInt(e.getActionCommand());
        else {
           int val = Integer.parseInt(e.getActionCommand());

            // if we're in a selection mode and hit cancel, we
            // need to wipe our selected index.
           if (val == 2) {
               selectedIndex = -1;
           }
        }
        if (closeListener != null)
            closeListener.actionPerformed(e);
    }

    /**
     * Works recursively. An array becomes a vertical stack of its converted elements, and a
     * multi-line string is split and passed back in as an array, so "a\nb" becomes two labels
     * stacked. Icons and components are aligned left, and any other object becomes a label of its
     * toString text.
     */
    private Component createContent(Object regContents) {

        // Stack each element in a vertical box
        if (regContents instanceof Object[]) {
            LookPanel panel = LookPanel.createVerticalBox();

            Object[] list = (Object[]) regContents;

            for (int i = 0; i < list.length; i++)
                panel.add(createContent(list[i]));

            return panel;
        }

        // break into multiple lines of text if \n is detected
        if (regContents instanceof String) {
            String text = (String) regContents;
            // A string without a newline splits to one element and becomes a single label.
            String[] lines = text.split("\n");
            
            if (lines.length == 1) {
                StyledLabel label = new StyledLabel(text);
                label.setLook(3);
                label.setAlignmentX(LEFT_ALIGNMENT);
                return label;
            }
            else
                return createContent(lines);

        } else if (regContents instanceof Icon) {
            StyledLabel icon = new StyledLabel((Icon) regContents);
            icon.setLook(3);
            icon.setAlignmentX(LEFT_ALIGNMENT);
            return icon;
        } else if (regContents instanceof Component) {
            // Only JComponents can take the alignment setting; other Components are returned as
            // they are.
            if (regContents instanceof JComponent)
                ((JComponent) regContents).setAlignmentX(LEFT_ALIGNMENT);
            return (Component) regContents;
        }

        // anything else is shown by its text
        StyledLabel anything = new StyledLabel(regContents.toString());
        anything.setLook(3);

        return anything;
    }

    private static String[] getButtonLabels(int regOptions) {
        switch (regOptions) {
            case 0: return new String[] { "Yes", "No" };
            case 1: return new String[] { "Yes", "No", "Cancel" };
            // The null middle entry keeps Cancel at index 2 while showing only two buttons.
            case 2: return new String[] { "Okay", null, "Cancel" };
            default: return new String[] { "Okay" };
        }
    }


    /**
     * Each code's default is its first label, so the Yes or Okay button is the one placed last.
     */
    private static String getDefaultOption(int regOptions) {
        switch (regOptions) {
            case 0: return "Yes";
            case 1: return "Yes";
            case 2: return "Okay";
            default: return "Okay";
        }
    }

    /**
     * Goes through showConfirmDialog with notification type -1, so no icon is shown.
     */
    public static int showOptionDialog(Component parent, Object message, String title, int options) {
        return showConfirmDialog(parent, message, title, options);
    }

    /**
     * The notification type picks the icon from ICONS.
     */
    public static int showOptionDialogAt(Component parent, Object message, String title, int options, int notificationType) {
        return showOptionDialog(parent, message, title, options, notificationType);
    }

    /**
     * This passes through to the plain-mode builder. Non-null selection values therefore become
     * buttons, not a combo box, and the result is the index of the pressed one.
     */
    public static int showSelectionDialog(Component parent, Object message, String title,
                                          int optionType, int messageType, Icon icon,
                                          Object[] selectionValues, Object initialSelection) {
        return showOptionDialogAt(parent, message, title, optionType, messageType, icon,
                                  selectionValues, initialSelection);
    }

    /**
     * The chain ends in showIndexedDialog with icon index 0, the error icon, and a single Okay
     * button. It returns 0 for Okay or -1 if the window is closed.
     */
    public static int showMessageDialog(Component parent, Object message, String title) {
        return showSelectionDialog(parent, message, title);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int options) {
        return showOptionDialog(parent, message, title, options, -1);
    }

    /**
     * show blocks because the dialog is modal, so selectedIndex is final by the time it is
     * returned.
     */
    public static int showOptionDialog(Component parentComponent, Object message, String title, int options, int notificationType) {

        OptionPane optPane = new OptionPane(message, options, notificationType);

        LookDialog dialog = optPane.createDialog(parentComponent, title);
        dialog.show();

        return optPane.selectedIndex;
    }

    /**
     * With no selection values, shows a text field with Okay and Cancel. initialSelectionValue
     * must then be non-null because its toString fills the field. With values, shows a combo box
     * or list and returns the chosen value.
     */
    public static Object showInputDialog(Component parent, Object message, String title,
                                         int messageType, Icon icon, Object[] selectionValues,
                                         Object initialSelectionValue) {

        if (selectionValues == null) {
            JTextField field = new JTextField(25);
            field.setText(initialSelectionValue.toString());
            // Capping the maximum size at the preferred size stops the vertical box from
            // stretching the field.
            field.setMaximumSize(field.getPreferredSize());

            Object[] temp = new Object[] { message, field };

            OptionPane optPane = new OptionPane(temp, getButtonLabels(2),
                                                getDefaultOption(2), resolveIcon(icon, messageType), true);

            LookDialog dialog = optPane.createDialog(parent, title);
            dialog.show();

            // Closing the window leaves -1 and Cancel leaves 2; both return null.
            if (optPane.selectedIndex != 0) return null;

            return field.getText();
        }

        // Selection mode: up to 10 values go in a combo box, more go in a list.
        OptionPane optPane = new OptionPane(message, selectionValues,
                                            initialSelectionValue,
                                            resolveIcon(icon, messageType), false);

        LookDialog dialog = optPane.createDialog(parent, title);
        dialog.show();

        // Cancel or closing the window leaves a negative index, and both return null.
        if (optPane.selectedIndex < 0) return null;

        // The index comes from the same array, so it maps straight back to the chosen value.
        return selectionValues[optPane.selectedIndex];
    }

    public static int showSelectionDialog(Component parent, Object message, String title) {
        return showIndexedDialog(parent, message, title, 0);
    }

    /**
     * Option code -1 falls to the default label set, a single Okay button.
     */
    public static int showIndexedDialog(Component parent, Object message, String title, int iconIndex) {

        OptionPane optPane = new OptionPane(message, -1, iconIndex);

        LookDialog dialog = optPane.createDialog(parent, title);
        dialog.show();

        return optPane.selectedIndex;
    }

    /**
     * Without selection values the option code supplies the labels. With them, the values are the
     * buttons and initialSelection is the default.
     */
    public static int showOptionDialogAt(Component parentComponent, Object message, String title,
                                         int optionType, int messageType, Icon icon,
                                         Object[] selectionValues, Object initialSelection) {

        OptionPane optPane =
            new OptionPane(message,
                          (selectionValues == null ? getButtonLabels(optionType) : selectionValues),
                          (selectionValues == null ? getDefaultOption(optionType) : initialSelection),
                          resolveIcon(icon, messageType), true);

        LookDialog dialog = optPane.createDialog(parentComponent, title);
        dialog.show();

        return optPane.selectedIndex;
    }

    /**
     * An explicit icon wins. Otherwise a non-negative type indexes ICONS, and a negative one means
     * no icon.
     */
    private static Icon resolveIcon(Icon icon, int notificationType) {
        if (icon != null) return icon;
        else if (notificationType >= 0) return ICONS[notificationType];
        return null;
    }

    /**
     * Uses the parent's top-level ancestor as owner, falling back to the parent itself when there
     * is none. A Frame or Dialog becomes the owner; anything else gives an ownerless dialog.
     */
    public final LookDialog createDialog(Component parent, String title) {

        // Find the root pane visible to this dialog
        Component dialogComponent = parent;

        if (parent instanceof JComponent)
            dialogComponent = ((JComponent) parent).getTopLevelAncestor();

        if (dialogComponent == null) dialogComponent = parent;

        // lock dialog to a particular frame or dialog if there is one
        final LookDialog dialog;
        if (dialogComponent instanceof Frame)
            dialog = new LookDialog((Frame) dialogComponent);
        else if (dialogComponent instanceof Dialog)
            dialog = new LookDialog((Dialog) dialogComponent);
        else
            dialog = new LookDialog();

        // Modal, so the caller's show blocks until a button or the window close hides the dialog.
        dialog.setModal(true);
        dialog.addWindowListener(new WindowAdapter() {
            public final void windowOpened(WindowEvent e) {
                if (defaultButton != null)
                    defaultButton.requestFocus();
            }
            public final void windowClosing(WindowEvent e) {
                // Set before hiding, so callers treat closing the window as no choice.
                selectedIndex = -1;
                dialog.hide();
                dialog.dispose();
            }
        });
        dialog.setLook(3);
        dialog.setResizable(false);
        dialog.setTitle(title);
        dialog.getContentPane().add(this);
        
        // Created here because it needs the dialog. A pane used without createDialog has no close
        // listener, and actionPerformed skips the call.
        closeListener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                dialog.hide();
                dialog.dispose();
            }
        };

        // The root pane's default button is triggered by Enter.
        if (defaultButton != null)
            dialog.getRootPane().setDefaultButton(defaultButton);

        dialog.pack();
        // Centred over the parent, or over the screen when the parent is null.
        dialog.setLocationRelativeTo(parent);
        dialog.getContentPane().setFocusable(false);
        KeyBindings.install(dialog);

        return dialog;
    }
}
