/*
 * Funnels action, item, document, parameter and change events from Swing controls into one
 * optional Runnable and a dirty flag, so one object can be registered on many kinds of component
 * to learn that something was edited.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ChangeNotifier implements ActionListener, ItemListener, DocumentListener,
		ParameterListener, ChangeListener {
	/**
	 * May be null, as after the no-argument constructor; notifyChanged then only marks the object
	 * dirty.
	 */
	public Runnable callback;

	public ChangeNotifier(Runnable callback_) {
		callback = callback_;
	}

	public ChangeNotifier() {
		super();
	}
    
    /**
     * Set by every event and never cleared in this class, so a holder must reset it after acting
     * on it.
     */
    public boolean dirty = false;

	public final void actionPerformed(ActionEvent e) {
		notifyChanged();
        dirty = true;
	}

	public final void itemStateChanged(ItemEvent e) {
		notifyChanged();
	}

	public final void insertUpdate(DocumentEvent e) {
		notifyChanged();
	}

	public final void removeUpdate(DocumentEvent e) {
		notifyChanged();
	}

	public final void changedUpdate(DocumentEvent e) {
		notifyChanged();
	}

	public final void parameterChanged(ParameterChangeEvent e) {
		notifyChanged();
	}

	public final void stateChanged(ChangeEvent e) {
		notifyChanged();
	}

	public final void notifyChanged() {
        dirty = true;
		if (callback != null)
			callback.run();
	}

}
