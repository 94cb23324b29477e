package unnamed;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.jdom.Element;

/**
 * A text field showing a sample count in one of the time bases of a TimeMap: samples, bars and
 * beats, timecode or time span. An offset (a length) is converted without the map's zero points,
 * a position with them. Text typed in the field is read back in the same base.
 */
public final class OffsetField extends LookPanel implements ParameterListener, ActionListener {
  /**
   * The time bases, in the index order of TimeMap.timebase.
   */
  public static final String[] timeBaseNames = {"Samples", "Bars & Beats", "Timecode", "Min:Sec"};
  public static final String[] baseNames = timeBaseNames;
  public static final String[] displayLabels = timeBaseNames;

  public static int indexOfLabel(String label) {
    return Parameter.indexOf(timeBaseNames, label);
  }

  public static int indexOfName(String name) {
    return indexOfLabel(name);
  }

  public static int baseIndexOf(String name) {
    return indexOfLabel(name);
  }

  /**
   * The index of a Quantizer mode name, -1 if unknown.
   */
  public static int parseMode(String name) {
    return Parameter.indexOf(Quantizer.modeNames, name);
  }

  /**
   * The time base saved by toElement, or -1 for an unknown name.
   */
  public static int fromElement(Element element) {
    return indexOfName(element.getTextTrim());
  }

  public static Element toElement(long timeBase) {
    return new Element("TimeBase").setText(timeBaseNames[(int) timeBase]);
  }

  private final JTextField field = new JTextField(12);
  private final TimeMap timeMap;
  private final boolean offset;
  private int base;
  private long value;
  private final ListenerList listeners = new ListenerList();
  private ChangeNotifier changeNotifier = null;

  public OffsetField(long value, int base, TimeMap timeMap, boolean offset, boolean tracking) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    this.timeMap = timeMap;
    this.offset = offset;
    this.base = base;
    this.value = value;
    field.setHorizontalAlignment(JTextField.RIGHT);
    field.addActionListener(this);
    field.addFocusListener(new FocusAdapter() {
      public final void focusLost(FocusEvent e) {
        commit();
      }
    });
    add(field);
    showValue();
  }

  /**
   * The base follows the given parameter.
   */
  public OffsetField(long value, DoubleParameter base, TimeMap timeMap, boolean offset, boolean tracking) {
    this(value, base.asInt(0), timeMap, offset, tracking);
    base.addListener(this);
  }

  private void showValue() {
    field.setText(format(value));
  }

  /**
   * The value in the field's base.
   */
  public final String format(long sample) {
    switch (base) {
      case 1: return timeMap.toBarsBeats(sample, offset, true).toDisplayString();
      case 2: return timeMap.toTimecode(sample, offset).toDisplayString(TimeMap.isDropFrame(timeMap.timecodeType));
      case 3: return timeMap.toTimeSpan(sample, offset).getVersionString();
      default: return String.valueOf(sample);
    }
  }

  /**
   * Reads text in the field's base: the numbers of its parts in order, whatever separates them,
   * with a leading '-' for negative values; missing parts count as 0. Throws
   * NumberFormatException for text without a number.
   */
  public final long parse(String text) {
    text = text.trim();
    boolean negative = text.startsWith("-");
    String[] parts = text.substring(negative ? 1 : 0).split("[^0-9]+");
    int[] n = new int[5];
    int count = 0;
    for (int i = 0; i < parts.length && count < n.length; i++)
      if (parts[i].length() > 0) n[count++] = Integer.parseInt(parts[i]);
    if (count == 0) throw new NumberFormatException("No number in \"" + text + "\"");
    switch (base) {
      case 1: {
        SamplePosition position = new SamplePosition();
        // Bars and beats are shown from 1.
        position.bar = negative ? -n[0] - 1 : n[0] - 1;
        position.beat = Math.max(n[1] - 1, 0);
        position.tick = n[2];
        return timeMap.fromBarsBeats(position, offset);
      }
      case 2: {
        Timecode time = new Timecode();
        time.negative = negative;
        time.hours = n[0];
        time.minutes = n[1];
        time.seconds = n[2];
        time.frames = n[3];
        time.subframes = n[4];
        return timeMap.fromTimecode(time, offset);
      }
      case 3:
        return timeMap.fromTimeSpan(new VersionNumber(negative, n[0], n[1], n[2], n[3]), offset);
      default:
        long samples = Long.parseLong(text.substring(negative ? 1 : 0).replaceAll("[^0-9]", ""));
        return negative ? -samples : samples;
    }
  }

  /**
   * Takes the typed text; text that can't be read restores the shown value.
   */
  private void commit() {
    if (!field.isEditable()) return;
    long old = value;
    try {
      value = parse(field.getText());
    } catch (NumberFormatException e) {
      // the old value is shown again below
    }
    showValue();
    if (value != old) fireChanged();
  }

  private void fireChanged() {
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OffsetChanged");
    Object[] all = listeners.toArray2();
    for (int i = 0; i < all.length; i++)
      ((ActionListener) all[i]).actionPerformed(event);
    if (changeNotifier != null) changeNotifier.actionPerformed(event);
  }

  public final void actionPerformed(ActionEvent e) {
    commit();
  }

  public final void parameterChanged(ParameterChangeEvent e) {
    setIndex(e.source.asInt(0));
  }

  public final void addListener(ActionListener listener) {
    listeners.add(listener);
  }

  public final void setChangeNotifier(ChangeNotifier notifier) {
    changeNotifier = notifier;
  }

  /**
   * Shows the value in another base.
   */
  public final void setIndex(int base) {
    commit();
    this.base = base;
    showValue();
  }

  public final long getValue() {
    commit();
    return value;
  }

  public final long getSample() {
    return getValue();
  }

  public final long getAmount() {
    return getValue();
  }

  public final void setValue(long value) {
    this.value = value;
    showValue();
  }

  public final void setSample(long value) {
    setValue(value);
  }

  public final void setPosition(long value) {
    setValue(value);
  }

  public final void setEditable(boolean editable) {
    field.setEditable(editable);
  }

  public final void setFieldEditable(boolean editable) {
    setEditable(editable);
  }

  public final void setActive(boolean active) {
    field.setEnabled(active);
  }

  public final void setFieldFont(Font font) {
    field.setFont(font);
  }
}
