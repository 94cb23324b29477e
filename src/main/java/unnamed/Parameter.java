/*
 * Abstract numeric value whose reading may depend on a time argument. Subclasses supply getValue
 * and the timed setValue, and every conversion and shortcut here goes through those two. The
 * untimed setters and the copy and XML paths use time 0. Listeners receive a ParameterChangeEvent
 * from notifyListeners, which accepts keepOverriding only between startOverride and endOverride.
 */
package unnamed;

import java.util.Iterator;

import org.jdom.Element;

public abstract class Parameter
{
	/**
	 * Linear search returning the first matching index, or -1; name must be non-null, while
	 * entries of names may be null.
	 */
	public static int indexOf(String[] names, String name)
	{
		for (int i = 0; i < names.length; ++i)
		{
			if (name.equals(names[i]))
				return i;
		}
		return -1;
	}

	public double value = 0;

	public ListenerList listeners = new ListenerList();
	public boolean overriding = false;
	
	public static int getDefaultFlags()
	{
		// 576 is 0x200 | 0x40, so both flag tests below are true for the default.
		return 576;
	}
	
	public static boolean hasFlag512(int flags)
	{
		// Bit 0x200 is a positive int, so > 0 is the same test as != 0 here.
		if ((flags & 0x200) > 0)
			return true;
		else
			return false;
	}
	
	public static boolean hasFlags512And64(int flags)
	{
		if ((flags & 0x200) > 0 && (flags & 0x40) > 0)
			return true;
		else
			return false;
	}

	public final boolean isPositive(long time)
	{
		// Strictly greater than zero, so 0, negative values and NaN all give false.
		if (getValue(time) > 0)
			return true;
		else
			return false;
	}

	/**
	 * The casts truncate toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
	 * out-of-range values clamp to the type's limits.
	 */
	public final long asLong(long time) { return (long)getValue(time); }
	public final int asInt(long time) { return (int)getValue(time); }
	public final float asFloat(long time) { return (float)getValue(time); }
	public final int getInt(long time) { return asInt(time); }
	public final long getLong(long time) { return asLong(time); }
	public final double valueAt(long time) { return getValue(time); }
	public abstract double getValue(long time);

	public abstract void setValue(double value, int time);
	public final void setValue(double value) { setValue(value, 0); }
	public final void setValue(float value) { setValue(value, 0); }
	public final void setValue(boolean value) { setValue(value ? 1 : 0, 0); }
	/**
	 * Throws NumberFormatException for text that is not a number.
	 */
	public final void setValue(String value) { setValue(Double.parseDouble(value), 0); }

	/////////////////////////////
	// Constructors
	/////////////////////////////
	// Null Constructor
	/////////////////////////////
	public Parameter()
	{
	}

	/////////////////////////////
	// Double Constructor
	/////////////////////////////
	public Parameter(double value)
	{
		this.value = value;
	}

	/////////////////////////////
	// Boolean Constructor
	/////////////////////////////
	public Parameter(boolean value)
	{
		this.value = value ? 1 : 0;
	}

	/////////////////////////////
	// Copy Constructor
	/////////////////////////////
	public Parameter(Parameter p)
	{
		// Copies only the value at time 0, not the listeners or the override state.
		this.value = p.getValue(0);
	}

	/////////////////////////////
	// XML Constructor
	/////////////////////////////
	public Parameter(Element element) throws UserError
	{
		if (element != null && element.getName().equals("Parameter"))
		{
			try
			{
				// A missing Value attribute yields null, which parseDouble rejects with
				// NullPointerException, reported as the first error below.
				value = Double.parseDouble(element.getAttributeValue("Value"));
			}
			catch (NullPointerException npe)
			{
				throw new UserError(53, "Parameter without text");
			}
			catch (NumberFormatException nfe)
			{
				throw new UserError(53, "Mis-formatted Number in Parameter.");
			}
		}
		else
			throw new UserError(53, "Bad Parameter Element.");
	}

	public Element toElement(int index)
	{
		Element pe = new Element("Parameter");
		pe.setAttribute("Index", String.valueOf(index));
		// The index comes from the caller; the value written is the one at time 0, which the XML
		// constructor reads back.
		pe.setAttribute("Value", String.valueOf(getValue(0)));
		return pe;
	}
	
	public final void addListener(ParameterListener listener)
	{
		listeners.add(listener);
	}
	
	public final void removeListener(ParameterListener listener)
	{
		listeners.remove(listener);
	}
	
	public void notifyListeners(double newValue, int duration, boolean keepOverriding)
	{
		// keepOverriding is allowed only while an override started by startOverride is open.
		if (keepOverriding && !overriding)
			throw new RuntimeException("Attempt to override when not overriding.");
		ParameterListener listener;
		// One event is built and shared by all listeners; null entries in the list are skipped.
		ParameterChangeEvent pce = new ParameterChangeEvent(this,
				newValue, duration, keepOverriding);
		Iterator iter = listeners.iterator();
		while (iter.hasNext())
		{
			listener = (ParameterListener)iter.next();
			if (listener != null)
				listener.parameterChanged(pce);
		}
	}
	
	// Marks the start of an override; notifyListeners with keepOverriding
	// requires one to be in progress.
	public void startOverride()
	{
		if (overriding)
			new RuntimeException("Starting override but already overriding.");
		overriding = true;
	}
	
	// Marks the end of an override.
	public void endOverride()
	{
		if (!overriding)
			new RuntimeException("Ending override but not overriding.");
		// After this, any keepOverriding notification throws until startOverride runs again.
		overriding = false;
	}
	
	public String toString()
	{
		return "Parameter: " + value;
	}
}
