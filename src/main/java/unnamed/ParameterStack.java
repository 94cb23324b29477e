/*
 * Holds an effect's automated parameters in a stacking order, alongside a parallel list of each
 * parameter's index in the effect. The two lists are always changed together, so slot n in one
 * matches slot n in the other, and the last slot is the top. The order is rebuilt from the
 * effect's default stacking order on construction and whenever the effect's parameter set reports
 * a change, which discards any earlier moveToTop calls.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.plugins.Effect;

public final class ParameterStack implements ChangeListener {

	private Vector parameters;
	private Vector indices;
	private Effect effect;
	
	public ParameterStack(Effect effect) {
		this.effect = effect;
		parameters = new Vector();
		indices = new Vector();
		rebuildOrder();
		effect.getParameters().addChangeListener(this);
	}
	
	private void rebuildOrder() {
		//create list of orders
		int[] order = null;
		try {
			order = effect.getDefaultParameterStackingOrder();
		} catch (UserError e) {
			e.reportDefault();
		}
		//gather up automated parameters
		Vector unstacked = new Vector();
		Vector unstackedIndices = new Vector();
		for (int i=0; i<effect.parameters.size(); i++) {
			AutomatedParameter p;
			if ((p = effect.getParameter(i)).isAutomated()) {
				unstacked.add(p);
				unstackedIndices.add(new Integer(i));
			}
		}
		// The default order is used only when it has exactly one entry per automated parameter. A
		// null order, including one left null after a reported UserError, or an order of the wrong
		// length falls back to effect order.
		if ((order == null) || (unstacked.size() != order.length)) {
			//installing the stacking order would fail, so just install
			//the parameters as ordered.
			parameters = unstacked;
			indices = unstackedIndices;
			if (order != null)
				System.out.println("WARNING: stacking order wrong size in " + effect.getGUIName());
		} else {
			//install stacking order
			parameters = new Vector();
			indices = new Vector();
			parameters.setSize(unstacked.size());
			indices.setSize(unstackedIndices.size());
			// order[i] is the stack slot for the i-th automated parameter. For example, with order
			// {2,0,1} the first automated parameter goes to slot 2 and the second goes to slot 0.
			for (int i=0; i<order.length; i++) {
				int j = order[i];
				parameters.set(j, unstacked.get(i));
				indices.set(j, unstackedIndices.get(i));
			}
		}
	}
	
	public final void moveToTop(AutomatedParameter p) {
		moveToTopOrThrow(p, true);
	}

	public final void moveToTopIfPresent(AutomatedParameter p) {
		moveToTopOrThrow(p, false);
	}

	private void moveToTopOrThrow(AutomatedParameter p, boolean throwIfMissing) {
		if (isTop(p)) return;
		int t = parameters.indexOf(p);
		if (t == -1)
			if (throwIfMissing)
				throw new RuntimeException("Parameter not in stack");
			else
				return;
		// Removing the entry and appending it at the end puts p on top while the others keep their
		// relative order.
		Object o = parameters.remove(t);
		Object o2 = indices.remove(t);
		parameters.add(o);
		indices.add(o2);
	}
	
	/**
	 * Throws on an empty stack, as isTop does.
	 */
	public final AutomatedParameter peekTop() {
		return (AutomatedParameter) parameters.get(parameters.size()-1);
	}

	public final AutomatedParameter peekBottom() {
		return (AutomatedParameter) parameters.get(0);
	}

	public final boolean isTop(AutomatedParameter p) {
		if (p == parameters.get(parameters.size()-1))
			return true;
		else
			return false;
	}
	
	public final Iterator parameterIterator() {
		return parameters.iterator();
	}

	public final Iterator indexIterator() {
		return indices.iterator();
	}

	/**
	 * Walks from top to bottom directly over the list; removal is not supported.
	 */
	public final Iterator reverseIterator() {
		return new Iterator() {
			public int index = parameters.size();
			public final boolean hasNext() {
				if (index > 0) return true;
				else return false;
			}
			public final Object next() {
				return parameters.get(--index);
			}
			public final void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public final void stateChanged(ChangeEvent e) {
		rebuildOrder();
	}
	
}
