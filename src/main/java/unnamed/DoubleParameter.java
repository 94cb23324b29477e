/*
 * Keeps its own double, value2, beside the inherited value, and offers typed setters. Most setters
 * wrap the inherited setValue between startOverride and endOverride. The two-argument setValue and
 * addValue change value2 directly and pass notifyListeners the difference, so listeners receive a
 * delta rather than the new value.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class DoubleParameter extends Parameter
{

    public double value2 = 0;

    public DoubleParameter()
    {
        super();
        // Each constructor copies the inherited value after super, so value2 starts out equal to
        // it.
        this.value2 = this.value;
    }

    public DoubleParameter(double value)
    {
        super(value);
        this.value2 = this.value;
    }
    
    public DoubleParameter(boolean value)
    {
        super(value);
        this.value2 = this.value;
    }

    public DoubleParameter(DoubleParameter src)
    {
        super(src);
        this.value2 = src.value2;
    }

    public final void setIndex(int ix)
    {
        startOverride();
        // The index is stored as a numeric value, so a choice found by setChoice becomes its
        // position, for example 2.0.
        this.setValue((float) ix);
        endOverride();
    }
    
    public final void setDouble(double val)
    {
        startOverride();
        this.setValue(val);
        endOverride();
    }
    
    public final void copyFrom(DoubleParameter other)
    {
        startOverride();
        this.setValue(other.value2);
        endOverride();
    }

    public final void setLong(long val)
    {
        setDouble(val);
    }

    public final void setByName(String[] names, String value)
    {
        setChoice(names, value);
    }

    public final void setFloat(float val)
    {
        startOverride();
        this.setValue(val);
        endOverride();
    }
    
    public final void setBoolean(boolean value)
    {
        startOverride();
        this.setValue(value);
        endOverride();
    }
    
    public final void setBooleanIfChanged(boolean value)
    {
        // The method returns early, without any override block or set, when isPositive(0) already
        // matches the requested boolean.
        if (isPositive(0)==value) return;
        startOverride();
        this.setValue(value);
        endOverride();
    }
    
    public final void setString(String value)
    {
        startOverride();
        this.setValue(value);
        endOverride();
    }
    
    public final void setValue(double newValue, int extra)
    {
        // The delta is taken before value2 is overwritten: if value2 is 3.0 and newValue is 5.0,
        // listeners get 2.0.
        double dv = newValue-value2;
        value2 = newValue;
        super.notifyListeners(dv, extra, true);
    }
    
    public final void setChoice(String[] names, String value)
        throws NoSuchElementException
    {
        if (value == null) throw new NoSuchElementException("value is null");
        // This is a linear search, so with duplicate names the lowest index wins. An empty array
        // always throws.
        for (int pass=0; pass<names.length; pass++)
        {
            if (value.equals(names[pass]))
            {
                setIndex(pass);
                return;
            }
        }
        throw new NoSuchElementException(value + " Is not a valid value.");
    }
    
    private void addValue(double extra)
    {
        startOverride();
        // Listeners receive the increment itself, with 0 as the extra argument.
        value2 += extra;
        super.notifyListeners(extra, 0, true);
        endOverride();
    }
    
	public final void increment(int increment)
	{
		addValue(increment);
	}
	
    public final double getValue(long entryID)
    {
        return value2;
    }
	
	public final String toString()
	{
		return String.valueOf("SimpleParameter: "+value2);
	}	
	
}


/* EOF */
