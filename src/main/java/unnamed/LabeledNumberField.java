/*
 * Shows and edits a Parameter's value as text. The value is read at the Callback's position,
 * formatted in US style, and optional labels are mapped to values in both directions.
 * parameterChanged pulls the model value into the text. EditWatcher turns edits and Enter into
 * deferred commits that parse the text and write valid values to the model inside
 * startOverride/endOverride. Invalid text turns red, and a one-second timer or focus loss then
 * reloads the model value. The updating flag and watcher.ready stop each direction from triggering
 * the other. With the click constructor, a click can also set a fixed value.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class LabeledNumberField extends JTextField
                                      implements ParameterListener, MouseListener, ActionListener, ChangeListener {

    public static String[] negativeInfinityTokens = {"-inf", "-Inf", "-INF", "off", "Off", "OFF", "--"};

    public final EditWatcher   watcher = new EditWatcher();
    public final Parameter     valueModel;
    /**
     * Labels are shown in place of the formatted number for exact Double matches. labelToValue
     * also holds aliases. Both tables are filled only by addLabel.
     */
    public final Hashtable     valueToLabel;
    public final Hashtable     labelToValue;
    public final Callback      clock;
    public final NumberFormat  format;
    public final double        minValue,
                               maxValue;

    /**
     * With the click constructor, this is the value written to the model on a click. Otherwise it
     * is only moved to the midpoint when outside the range; for example, a range of 10 to 20 gives
     * 15.
     */
    public double               value       = 0.0;
    /**
     * When positive, this is passed to setValue instead of the click's modifier flags.
     */
    public int                  clickArg    = 0;

    /**
     * True while parameterChanged writes the text, so the document events caused by setText do not
     * schedule a commit.
     */
    private boolean             updating    = false;

    public LabeledNumberField(boolean editable, int digitsAfterPoint, int digitsBeforePoint,
                              double minValue, double maxValue, Parameter parameter,
                              double clickVal, int clickArg, Callback clock) {
        // The mouse listener is registered only here, so clicks have no effect on fields built
        // with the other constructor.
        this(editable, digitsAfterPoint, digitsBeforePoint, minValue, maxValue, parameter, clock);
        initClickAction(clickVal, clickArg);
    }

    public LabeledNumberField(boolean editable, int digitsAfterPoint, int digitsBeforePoint,
                              double minValue, double maxValue, Parameter parameter,
                              Callback clock) {
        super();

        this.clock = clock;

        // model-stuff
        valueModel = parameter;
        this.minValue = minValue;
        this.maxValue = maxValue;

        // internal labels
        valueToLabel = new Hashtable();
        labelToValue = new Hashtable();

        // colors
        if (valueModel instanceof AutomatedParameter) {
            AutomatedParameter aParam = (AutomatedParameter) valueModel;

            setForeground(new Color((aParam.color).getRGB()));
        }

        // values
        if (value < minValue || value > maxValue) value = 0.5 * (minValue + maxValue);

        // layout-stuff
        setColumns(digitsBeforePoint);

        // US format with grouping off produces a '.' decimal point and no separators. That is the
        // form Double.parseDouble in parseValue accepts back.
        format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(digitsAfterPoint);
        format.setGroupingUsed(false);

        setEditable(editable);
        // A non-editable field is also non-focusable, which makes refocus do nothing for it.
        setFocusable(editable);

        // editing-mode -- in editable mode, drop the focus when the user
        // presses space or enter
        if (editable) {
            addKeyListener(new KeyListener() {
                public final void keyPressed(KeyEvent e) { }
                public final void keyReleased(KeyEvent e) { }
                public final void keyTyped(KeyEvent e) {
                    final char ch;

                    if ((((ch = e.getKeyChar()) == ' ') || (ch == '\n'))) {
                        refocusOf(LabeledNumberField.this);
                    }
                }
            });
        }

        // The watcher is registered before the first parameterChanged call. The updating flag
        // keeps that initial setText from committing back to the model.
        addFocusListener(watcher);
        getDocument().addDocumentListener(watcher);
        valueModel.addListener(this);
        addActionListener(this);
        parameterChanged(null);

        if (valueModel instanceof AutomatedParameter) {
            ((AutomatedParameter) valueModel).automation.addChangeListener(this);
        }
    }

    private void initClickAction(double clickVal, int clickArg) {
        value       = clickVal;
        this.clickArg = clickArg;
        addMouseListener(this);
    }

    // ---------------- i: ParameterListener ----------------

    public final void parameterChanged(ParameterChangeEvent e) {
        String str;

        updating = true;

        // Without a clock, the value is read at position 0.
        final double currValue = (clock == null) ? valueModel.getValue(0L) : valueModel.getValue(clock.position);

        if ((str = (String) valueToLabel.get(new Double(currValue))) == null) {
            str = format.format(currValue);
        }
        // While the watcher is writing the model, ready is false and the echo is not shown. For
        // example, typed "1.50" is not rewritten to "1.5" mid-edit.
        if (!str.equals(getText()) && watcher.ready) {
            setText(str);
            setForeground(validColor());
            refocus();
        }

        updating = false;
    }
    
    /**
     * The colour of a valid value: the parameter's own colour, else black.
     */
    private Color validColor() {
        return (valueModel instanceof AutomatedParameter)
               ? new Color(((AutomatedParameter) valueModel).color.getRGB()) : Color.BLACK;
    }

    /**
     * Toggling focusability off and on takes the focus away while leaving the field focusable
     * afterwards.
     */
    private void refocus() {
        if (isFocusable()) {
            setFocusable(false);
            setFocusable(true);
        }
    }

    /**
     * Returns null for "", ".", unparsable text or a value outside the range. Labels are tried
     * first but are range-checked too. For example, with a range of 0 to 10, "12" gives null and
     * "5" gives 5.0.
     */
    private Double parseValue(String str) {
        double val;
        Double doubleObj;

        try {
            // empty string -- ignore
            if (str.equals("") || str.equals(".")) return null;

            // try the label table
            if ((doubleObj = (Double) labelToValue.get(str)) != null) {
                val = doubleObj.doubleValue();
            } else {
            // numerical processing (yes, we know about 'infinity' and 'NaN' ; )
                val = Double.parseDouble(str);
            }

            // out-of-range
            if (val > maxValue || val < minValue) return null;

            return new Double(val);

        } catch (NumberFormatException e1) {
            return null;
        }
    }

    /**
     * Enter commits through the same deferred path as typed edits.
     */
    public final void actionPerformed(ActionEvent e) {
        watcher.scheduleCommit();
    }

    // ---------------------------- i: MouseListener ----------------

    public final void mouseClicked(MouseEvent e) {
        // A double-click commits in an editable field, and any click commits in a read-only one.
        if (e.getClickCount() >= 2 || !isEditable()) {
            valueModel.startOverride();

            if (clickArg > 0) {
                valueModel.setValue(value, clickArg);
            } else {
                valueModel.setValue(value, e.getModifiersEx());
            }

            valueModel.endOverride();
        }
    }

    public final void mousePressed(MouseEvent e) { }
    public final void mouseReleased(MouseEvent e) { }
    public final void mouseEntered(MouseEvent e) { }
    public final void mouseExited(MouseEvent e) { }

    // ---------------------------- i: ChangeListener ----------------

    public final void stateChanged(ChangeEvent e) {
        // A change in the automation re-reads the value, because it may change what the model
        // returns at the clock position.
        parameterChanged(null);
    }

    // -------------------- i: Inner Classes --------------------
    
    /**
     *  A DocumentChangeListener should be used for receiving
     *  notification when the textfield is modified in a way that
     *  doesn't trigger the JTextField's ActionListener.
     */
    private final class EditWatcher
            implements DocumentListener, ActionListener, FocusListener {
        
        /**
         * Single-shot, one second. When it fires, EditWatcher.actionPerformed reloads the text
         * from the model, reverting the invalid input.
         */
        public Timer    delayTimer;
        /**
         * False only while this watcher is writing the model, so parameterChanged does not
         * overwrite the user's text.
         */
        public boolean  ready;
        
        private EditWatcher() {
            this.delayTimer = new Timer(1000, this);
            delayTimer.setRepeats(false);
            delayTimer.stop();
            this.ready = true;
        }

        public final void insertUpdate(DocumentEvent e) {
            scheduleCommit();
        }

        public final void removeUpdate(DocumentEvent e) {
            scheduleCommit();
        }
        
        public final void changedUpdate(DocumentEvent e) {
            scheduleCommit();
        }
        
        public final void scheduleCommit() {
            if (updating) return;   // a parameterChanged event is being dispatched

            // A new edit cancels any pending revert.
            delayTimer.stop();

            // Parsing and any setText are deferred, because Swing does not allow a document to be
            // modified from inside its own DocumentListener notification.
            SwingUtilities.invokeLater(new Runnable() {
                public final void run() {
                    final String s = LabeledNumberField.this.getText();
                    final Double newValue;
                    String label;
                    
                    // invalid input is shown in red and reverted after a delay
                    if ((newValue = parseValue(s)) != null) {
                        // A value with a different canonical label gets that label instead, for
                        // example alias "OFF" becoming "off". The resulting document event
                        // schedules another commit, and that one matches and writes the model.
                        if ((label = (String) valueToLabel.get(newValue)) != null && !label.equals(s)) {
                            LabeledNumberField.this.setText(label);
                        } else {
                            setForeground(validColor());
                            LabeledNumberField.EditWatcher.this.ready = false;
                            valueModel.startOverride();
                            valueModel.setValue(newValue.doubleValue());
                            valueModel.endOverride();
                            LabeledNumberField.EditWatcher.this.ready = true;
                        }
                    } else {
                        setForeground(Color.RED);
                        delayTimer.start();
                    }
                }
            });
        }
        
        public final void actionPerformed(ActionEvent e) {
            scheduleRefresh(LabeledNumberField.this);
        }

        public final void focusGained(FocusEvent e) { }

        /**
         * Leaving the field reverts any pending invalid text at once, instead of waiting for the
         * timer.
         */
        public final void focusLost(FocusEvent e) {
            delayTimer.stop();
            scheduleRefresh(LabeledNumberField.this);
        }
    }
    
    // ---------------- o: static LabeledNumberField ----------------

    public static boolean isUpdating(LabeledNumberField v) {
        return v.updating;
    }

    public static Double parseValueOf(LabeledNumberField v, String s) {
        return v.parseValue(s);
    }

    /**
     * Adding a label again for the same value replaces the displayed label, while older labels and
     * aliases still parse. The text is refreshed at once.
     */
    public final void addLabel(double value, String label, String[] aliases) {
        Double doubl = new Double(value);
        valueToLabel.put(doubl, label);
        labelToValue.put(label, doubl);
        if (aliases != null) {
            for (int i = 0; i < aliases.length; i++) {
                labelToValue.put(aliases[i], doubl);
            }
        }
        parameterChanged(null);
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts cannot stretch or shrink the
     * field.
     */
    public final Dimension getMinimumSize() {
        return super.getPreferredSize();
    }
    public final Dimension getMaximumSize() {
        return super.getPreferredSize();
    }

    private void refreshLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                parameterChanged(null);
            }
        });
    }

    public static void scheduleRefresh(LabeledNumberField v) { v.refreshLater(); }
    public static void refocusOf(LabeledNumberField v) {
        v.refocus();
    }
}
// EOF
