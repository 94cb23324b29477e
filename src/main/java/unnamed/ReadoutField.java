package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A read-only field that shows the one-line description of the current help item.
 */
public final class ReadoutField extends JTextField implements HelpListener
{

    /** The generator of the events for this widget. */
    public ComponentHelp help;

    public ReadoutField(ComponentHelp help)
    {
        super();
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setOpaque(false);

        // A null argument gets a private ComponentHelp. The field still registers with it but only
        // shows what that instance reports.
        if (help == null) {
            help = new ComponentHelp();
        }

        this.help = help;
        this.setEditable(false);
        this.setFocusable(false);

        help.addListener(this);
    }

    public final void onHelpChanged(KeyDescription key)
    {
        setText(key.oneLineDescription);
        // Moves the caret to 0 so a long description is shown from its start.
        setCaretPosition(0);
    }

    public final void onHelpRefresh()
    {
        // A refresh blanks the readout until the next help item arrives.
        setText("");
    }
}
