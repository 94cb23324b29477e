/*
 * Lets the user build a KeyStroke from four modifier toggles and a combo of function keys F1 to
 * F16, with a label showing the result. setStroke pushes a stroke into the controls while the
 * updating flag suppresses notifications. Any later toggle or combo change reaches
 * notifyStrokeListeners, which refreshes the label and hands getStroke's result to each registered
 * KeyStrokeListener. In stacked mode the controls sit in an inner row above the label; otherwise
 * everything shares one flow row.
 */
package unnamed;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.KeyStroke;

public final class KeyStrokeChooser extends LookPanel implements ItemListener, ParameterListener {
	public DoubleParameter cmdBox;
	public DoubleParameter altBox;
	public DoubleParameter shiftBox;
	public DoubleParameter ctrlBox;

	public StyledComboBox keyCombo;
	public StyledLabel valueLabel;
	
	public final int look2;
	
	/**
	 * KEY_NAMES and KEY_CODES are parallel arrays: index i in the combo selects KEY_CODES[i], and
	 * index 0 stands for no key.
	 */
	public static final String[] KEY_NAMES = {
		"None",
		"F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12", "F13", "F14", "F15", "F16"
	};

	public static final int[] KEY_CODES = {
		KeyEvent.VK_UNDEFINED,
		KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5, KeyEvent.VK_F6, 
		KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12, 
		KeyEvent.VK_F13, KeyEvent.VK_F14, KeyEvent.VK_F15, KeyEvent.VK_F16
	};

	public KeyStrokeChooser(KeyStroke keyStroke, boolean stacked, int look) {
		super(stacked ? new GridLayout(2, 1) : new FlowLayout());

		LookPanel panel1;
		if(!stacked) {
			panel1 = this;
		} else {
			panel1 = new LookPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			add(panel1);
		}
		
		look2 = look;
		cmdBox = new DoubleParameter(false);
		altBox = new DoubleParameter(false);
		shiftBox = new DoubleParameter(false);
		ctrlBox = new DoubleParameter(false);
		
		// The Mac branch labels the meta and alt toggles with HTML character references, while
		// other platforms use the names Platform supplies.
		if(Platform.getPlatformType() == Platform.MAC) {
			panel1.add(new ToggleButton("<html>&#" + 8984 + ";</html>", cmdBox, look));
			panel1.add(new ToggleButton("<html>&#" + 8997 + ";</html>", altBox, look));
		} else {
			panel1.add(new ToggleButton(Platform.getMetaKeyName(), 
				cmdBox, look));
			panel1.add(new ToggleButton(Platform.getAltKeyName(), 
				altBox, look));
		}
		panel1.add(new ToggleButton("<html>&#" + 8679 + ";</html>", shiftBox, look));
		panel1.add(new ToggleButton("^", ctrlBox, look));
		
		panel1.add(keyCombo = new StyledComboBox(KEY_NAMES));
		add(valueLabel = (new StyledLabel()).setLook(look));
		
		// The initial stroke is set before any listener is attached, so building the panel
		// notifies nobody.
		setStroke(keyStroke);
		keyCombo.setFocusable(false);
		
		cmdBox.addListener(this);
		altBox.addListener(this);
		shiftBox.addListener(this);
		ctrlBox.addListener(this);
		keyCombo.addItemListener(this);
	}
	
	public boolean updating = false;
	/**
	 * Each modifier toggle is set from its mask bit; a null stroke clears them all and selects
	 * index 0. The flag is lowered before updateDisplay, so the label refreshes but listeners are
	 * skipped.
	 */
	public final void setStroke(KeyStroke stroke) {
		updating = true;
		
		cmdBox.setBoolean(stroke != null && (stroke.getModifiers() & KeyEvent.META_DOWN_MASK) > 0);
		altBox.setBoolean(stroke != null && (stroke.getModifiers() & KeyEvent.ALT_DOWN_MASK) > 0);
		shiftBox.setBoolean(stroke != null && (stroke.getModifiers() & KeyEvent.SHIFT_DOWN_MASK) > 0);
		ctrlBox.setBoolean(stroke != null && (stroke.getModifiers() & KeyEvent.CTRL_DOWN_MASK) > 0);

			
		for(int i = 0; i < KEY_CODES.length; i++) {
			if(stroke != null && stroke.getKeyCode() == KEY_CODES[i]) {
				keyCombo.setSelectedIndex(i);
				updating = false;
				updateDisplay();
				return;
			}
		}
		keyCombo.setSelectedIndex(0);
		updating = false;
		updateDisplay();
	}
	
	public ListenerList listeners = new ListenerList();
	public final void addStrokeListener(KeyBindings.KeyStrokeListener listener) {
		listeners.add(listener);
	}
	
	private void notifyStrokeListeners() {
		if(updating) return;
		updateDisplay();
		KeyStroke stroke = getStroke();

		Iterator iterator = listeners.iterator();
		KeyBindings.KeyStrokeListener listener;
		while(iterator.hasNext()) {
			listener = (KeyBindings.KeyStrokeListener) iterator.next();
			listener.strokeChanged(stroke);
		}
	}
	
	/**
	 * Builds modifier symbols followed by the key name, so shift with F5 gives "<html>&#8679;
	 * F5</html>"; a null stroke or a key code outside KEY_CODES gives "None".
	 */
	public static String toHtml(KeyStroke stroke) {
		if(stroke == null) return "None";

		int mods = stroke.getModifiers();
		String result = "<html>";
		
		if(Platform.getPlatformType() == Platform.MAC) {
			result += ((mods & KeyEvent.META_DOWN_MASK) > 0) ? "&#8984; " : "";
			result += ((mods & KeyEvent.ALT_DOWN_MASK) > 0) ? "&#8997; " : "";

		} else {
			result += ((mods & KeyEvent.META_DOWN_MASK) > 0) ? Platform.getMetaKeyName() + " " : "";
			result += ((mods & KeyEvent.ALT_DOWN_MASK) > 0) ? Platform.getAltKeyName() + " " : "";
		}
		
		result += ((mods & KeyEvent.SHIFT_DOWN_MASK) > 0) ? "&#8679; " : "";
		result += ((mods & KeyEvent.CTRL_DOWN_MASK) > 0) ? "^ " : "";
		
		for(int i = 0; i < KEY_CODES.length; i++) {
			if(stroke != null && stroke.getKeyCode() == KEY_CODES[i]) {
				return result + KEY_NAMES[i] + "</html>";
			}
		}
		
		return "None";
	}

	/**
	 * Emits modifier words in the order meta, alt, shift, control, so ctrl+alt+F3 gives "alt
	 * control F3"; a key code outside KEY_CODES gives an empty string.
	 */
	public static String toText(KeyStroke stroke) {
		if(stroke == null) return "";
		
		int mods = stroke.getModifiers();
		String result = "";
		
		result += ((mods & KeyEvent.META_DOWN_MASK) > 0) ? "meta " : "";
		result += ((mods & KeyEvent.ALT_DOWN_MASK) > 0) ? "alt " : "";
		result += ((mods & KeyEvent.SHIFT_DOWN_MASK) > 0) ? "shift " : "";
		result += ((mods & KeyEvent.CTRL_DOWN_MASK) > 0) ? "control " : "";
		for(int i = 0; i < KEY_CODES.length; i++) {
			if(stroke != null && stroke.getKeyCode() == KEY_CODES[i]) {
				return result + KEY_NAMES[i];
			}
		}
		return "";
	}
	
	/**
	 * "Invalid" appears in red when a key is chosen but getStroke rejects the combination.
	 */
	private void updateDisplay() {
		if(keyCombo.getSelectedIndex() == 0) {
			valueLabel.setText("None");
			valueLabel.setForeground(PlafManager.foregroundColor(look2));
		} else if(getStroke() == null) {
			valueLabel.setText("Invalid");
			valueLabel.setForeground(PlafManager.tintColor(Color.RED, look2));
		} else {
			valueLabel.setText(toHtml(getStroke()));
			valueLabel.setForeground(PlafManager.foregroundColor(look2));
		}
	}
	
	public final KeyStroke getStroke() {
		if(keyCombo.getSelectedIndex() == 0) {
			return null;
		}
		
		// A plain F1 without modifiers is not accepted.
		KeyStroke result;
		// Each toggle adds its mask when isPositive(0) holds on its parameter; the combined masks
		// and the chosen key code form the stroke.
		if((result = KeyStroke.getKeyStroke(KEY_CODES[keyCombo.getSelectedIndex()],
			(cmdBox.isPositive(0)? KeyEvent.META_DOWN_MASK : 0) 
			| (altBox.isPositive(0)? KeyEvent.ALT_DOWN_MASK : 0) 
			| (shiftBox.isPositive(0)? KeyEvent.SHIFT_DOWN_MASK : 0)
			| (ctrlBox.isPositive(0)? KeyEvent.CTRL_DOWN_MASK : 0))).equals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0))) return null;
		else return result;
	}

	/**
	 * Combo and toggle changes both use the same notification path.
	 */
	public final void itemStateChanged(ItemEvent e) {
		notifyStrokeListeners();
	}
	public final void parameterChanged(ParameterChangeEvent e) {
		notifyStrokeListeners();
	}
}
