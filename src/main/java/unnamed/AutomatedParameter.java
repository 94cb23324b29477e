package unnamed;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

import ralbedor.Wavelette;
import ralbedor.plugins.Effect;
import ralbedor.plugins.ParameterInfo;

/**
 * Effect parameter whose value can follow an automation curve. The curve maps Long times to Double
 * values and always holds a point at time 0, the initial value. With more than one point the value
 * follows the curve, except while overriding.
 */
public final class AutomatedParameter extends Parameter
{
	public static final String INITIAL_VALUE = "InitialValue";
	private static final Long ZERO = new Long(0);

	public final MonitoredTreeMap automation = new MonitoredTreeMap();
	public final Hashtable attributes = new Hashtable();
	public String name;
	public double minValue, maxValue;
	/** The automation type: 1 automated, 3 discrete (switches and indexes), 0 neither. */
	public int flags;
	public Color color;
	public ParameterScale scale;
	public TransportSession session;
	/** Told about each change of the initial value. */
	public Callback notifier;
	/** The parameters linked with this one, or null. */
	public LinkedParameters syncGroup;
	public Effect effect;

	public static boolean isDiscrete(int flags)
	{
		return flags == 3;
	}

	public AutomatedParameter(TransportSession session, ParameterInfo info)
	{
		super(info.defaultVal);
		describe(session, info);
		setInitial(value);
	}

	/**
	 * Reads the value and the automation points that toElement writes.
	 */
	public AutomatedParameter(Element element, TransportSession session, ParameterInfo info)
		throws UserError
	{
		super(element);
		describe(session, info);
		try
		{
			for (Iterator i = element.getChildren("Point").iterator(); i.hasNext();)
			{
				Element p = (Element) i.next();
				automation.put(new Long(p.getAttributeValue("Time")),
					new Double(p.getAttributeValue("Value")));
			}
		}
		catch (RuntimeException e)
		{
			throw new UserError(53, "Mis-formatted automation point in Parameter.");
		}
		if (automation.get(ZERO) == null)
			automation.put(ZERO, new Double(value));
		attributes.put(INITIAL_VALUE, automation.get(ZERO));
	}

	private void describe(TransportSession session, ParameterInfo info)
	{
		this.session = session;
		name = info.name;
		minValue = info.min;
		maxValue = info.max;
		flags = info.automationType;
		color = info.color;
		scale = info.scale != null ? info.scale : ParameterScale.INSTANCE;
		notifier = Wavelette.audioEngine;
	}

	/**
	 * Ties the parameter to its effect. The indexes are looked up again when an edit needs them,
	 * since tracks and effects move.
	 */
	public final void attach(int trackIndex, int effectIndex, int parameterIndex, Effect effect)
	{
		this.effect = effect;
	}

	public final boolean isAutomated()
	{
		return flags == 1;
	}

	public final double getValue(long time)
	{
		if (overriding || automation.size() < 2)
			return value;
		return getCurveValue(time);
	}

	/**
	 * The curve at the given time: linear between points, flat before the first and after the
	 * last one.
	 */
	public final double getCurveValue(long time)
	{
		Long t = new Long(time);
		Long before = automation.get(t) != null ? t : (Long) automation.lowerKey(t);
		if (before == null)
			before = (Long) automation.first();
		if (before == null)
			return value;
		double v0 = ((Double) automation.get(before)).doubleValue();
		Long after = (Long) automation.higherKey(before);
		if (after == null || time <= before.longValue())
			return v0;
		double v1 = ((Double) automation.get(after)).doubleValue();
		return v0 + (v1 - v0) * (time - before.longValue()) / (after.longValue() - before.longValue());
	}

	/**
	 * Sets the plain value; without automation the initial value follows it.
	 */
	public final void setValue(double newValue, int modifiers)
	{
		double change = newValue - value;
		value = newValue;
		if (automation.size() < 2)
			setInitial(newValue);
		notifyEngine();
		notifyListeners(change, modifiers, overriding);
	}

	/**
	 * Shifts the value and the initial point of the curve by change.
	 */
	public final void setValue(double change, int modifiers, boolean adjusting)
	{
		value += change;
		setInitial(((Double) automation.get(ZERO)).doubleValue() + change);
		notifyEngine();
		notifyListeners(change, modifiers, adjusting);
	}

	/** The engine hears the new value of a parameter in a track. */
	private void notifyEngine()
	{
		if (notifier != null)
			notifier.notifyChange(this, value);
	}

	private void setInitial(double initial)
	{
		Double d = new Double(initial);
		automation.put(ZERO, d);
		attributes.put(INITIAL_VALUE, d);
	}

	/**
	 * Starting an override on a linked parameter holds the others of its group as well.
	 */
	public final void startOverride()
	{
		super.startOverride();
		if (syncGroup != null)
			syncGroup.lockOthers(this);
	}

	public final void endOverride()
	{
		super.endOverride();
		if (syncGroup != null)
			syncGroup.unlockOthers(this);
	}

	public final void lock()
	{
		super.startOverride();
	}

	public final void unlock()
	{
		super.endOverride();
	}

	public final void setLinkedParameters(LinkedParameters group)
	{
		syncGroup = group;
	}

	/**
	 * A bend of a fine-tune drag: 100 pixels move through the whole range, in the given direction.
	 */
	public final double computeChange(int direction, int startY, int currentY)
	{
		return direction * (startY - currentY) * (maxValue - minValue) / 100.0;
	}

	public final double computeValue(double old, int direction, int startY, int currentY)
	{
		return Math.max(minValue, Math.min(maxValue, old + computeChange(direction, startY, currentY)));
	}

	/**
	 * Sets the initial value through an undoable edit, which is applied at once.
	 */
	public final Command createEdit(double newValue)
	{
		return new InitialAutomationEdit(this, newValue,
			Wavelette.trackList.indexOf(effect.effectsList.owner),
			effect.effectsList.indexOf(effect), effect.parameters.indexOf(this), session);
	}

	/**
	 * Adds one Point child per automation point when the curve has more than the initial one.
	 */
	public final Element toElement(int index)
	{
		Element pe = super.toElement(index);
		if (automation.size() > 1)
		{
			for (Iterator i = automation.keys(); i.hasNext();)
			{
				Long t = (Long) i.next();
				pe.addContent(new Element("Point").setAttribute("Time", t.toString())
					.setAttribute("Value", automation.get(t).toString()));
			}
		}
		return pe;
	}
}
