package unnamed;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

//==========================================================================//

/**
 * This class represents an ongoing automation edit operation
 */
public final class AutomationEdit
{
	//------------------------------------------------------------------------------------------	
	// operation types

	private static final int MOVE=1;
	private static final int DELETE=2;
	private static final int INSERT=3;
	private static final int FINE_TUNE_AREA=4;

	/** Thrown when an insert hits an existing point */
	static final class PointExistsException extends Exception
	{
	}

	//------------------------------------------------------------------------------------------	
	// data members 

	/** the initially affected track */
	private AutomatedParameter track;
	
	/** Keeps track of pressed modifiers */
	private int modifiers;
	
	/** The draw area with an accurate mapping between positions and times */
	private AutomationCanvas canvas;
	
	/** The left time of the time slice that is affected by this operation */
	private long leftPoint=-1;
	
	/** The right time of the time slice that is affected by this operation */
	private long rightPoint=-1;

	/** The y position from which the mouse was dragged for operations FINE-TUNE_AREA */
	private int startY=-1;

	/** The current y position to which the mouse was dragged for operations FINE-TUNE_AREA */
	private int currentY=-1;

	/** The bend direction for operations FINE-TUNE_AREA */
	private int direction=-1; 
    
	/** The point to immediately operate on */
	private long point=-1;

	/** Remember the deltas for all tracks */
	private double[] deltas;

	/** The position that a new point will be inserted on */
	private long snappedTime=-1;

	/** The current value for the insert operation */
	private double value=0;

	/** True if there are automation points before the start of the selection, which may need adjusting */
	private boolean hasLeft;

	/** True if there are automation points after the end of the selection, which may need adjusting */
	private boolean hasRight;

	/** The type of this operation */
	private int operation=0;

	//------------------------------------------------------------------------------------------	

	/** 
	 * Create an operation with the given click position 
	 * This constructor should be used for insert operations. 
	 *
	 * @throws PointExistsException if the click hits an existing point.
	 */
	public AutomationEdit(AutomatedParameter param, MouseEvent m, AutomationCanvas canvas)
	throws PointExistsException
	{
		track=param;
		modifiers =m.getModifiersEx();
		this.canvas=canvas;
		operation =INSERT;
        // For an insert, point is only known after this call, and the deltas must be read at that
        // time.
        updateFromEvent(m,true);
		computeDeltas(param,point);
	}

	/** 
	 * Create an operation with the given click position 
	 * This constructor should be used for move and delete operations.
	 */
	public AutomationEdit(AutomatedParameter param, long point, MouseEvent m, AutomationCanvas canvas, boolean move)
	{
		this.track=param;
		modifiers =m.getModifiersEx();
		this.canvas=canvas;
		this.point=point; 	
		operation =move?MOVE:DELETE;
		// Time 0 is never deleted; a delete request on it becomes a move.
		if (point==0)
			operation=MOVE;

		try
		{ 
			// With addPoint false no exception can occur.
			updateFromEvent(m,false);
		} catch (PointExistsException e)
		{
			// not thrown when no point is added
		}
		computeDeltas(param,point);
	}

	/**
	 * Create an operation for bending points 
	 * This constructor should be used for fine-tune operations
	 */
	public AutomationEdit(AutomatedParameter param, 
		Selection selection,
		MouseEvent m, AutomationCanvas canvas, 
		int bendDirection, 
		boolean affectLeftBorder, 
		boolean affectRightBorder)
	{
		this.track=param;
		modifiers =m.getModifiersEx();
		this.canvas=canvas;
		point=-1;
		direction = bendDirection;
		hasLeft= affectLeftBorder;
		hasRight = affectRightBorder;
		leftPoint =selection.start;
		rightPoint=selection.end;
		// Both start equal, so the bend begins with no change.
		startY=currentY=m.getY();
		operation = FINE_TUNE_AREA;
	}

	//------------------------------------------------------------------------------------------
	
	/** Remember the value differences between the linked tracks and the given one */
	private void computeDeltas(AutomatedParameter param,long point)
	{
		AutomatedParameter[] linked = getTracks();
		deltas=new double[linked.length];
		for (int i = 0; i < linked.length; i++)
			deltas[i] = linked[i].getCurveValue(point)-param.getCurveValue(point);
	}

	//------------------------------------------------------------------------------------------	

	/** 
	 * True if this action will result in an modification of the given 
	 * automation parameter.
	 */
	public final boolean affects(AutomatedParameter param)
	{
		if (param==track)
			return true;
		AutomatedParameter[] params = getTracks();
		for (int i=0; i<params.length; i++)
			if (param==params[i])
				return true;
		return false;
	}
	
	//------------------------------------------------------------------------------------------	
	
	/**
	 * Returns the index of the given track in the linked tracks.
	 *
	 * @return the index of the given track, or -1 if it can't be found
	 */
	private int indexOfTrack(AutomatedParameter param)
	{
		AutomatedParameter[] tracks=getTracks();
		for (int i=0; i<tracks.length; i++)
			if (param==tracks[i])
				return i;
		return -1;	
	}

	/** Returns the array of linked tracks */
	private AutomatedParameter[] getTracks()
	{
		final LinkedParameters group=track.syncGroup;
		// Without a sync group there are no linked tracks, and affects is true only for the own
		// track.
		if (group==null)
			return new AutomatedParameter[] {};
	    return group.parameters;
	}

	/** Returns the synchronization mode, possibly overridden by the pressed modifiers */
	private int getMode(AutomatedParameter param)
	{
		// Mode 0 turns synchronization off and mode 2 sets linked tracks to the same value. Other
		// modes add deltas. The bounds-only modifier wins when both modifiers are held.
		int mode= param.syncGroup.getMode();
		if (Parameter.hasFlags512And64(modifiers))
			 mode=2; // bounds only
		else if (Parameter.hasFlag512(modifiers))
			 mode=0; // synchronization off
		return mode;
	}
	
	private static double clamp( double value, AutomatedParameter param )
	{
		// The result lies in [minimum, maximum]. Example: with range 0..1, 1.3 gives 1 and -0.2
		// gives 0.
		value=java.lang.Math.min(value,param.maxValue);
		value=java.lang.Math.max(value,param.minValue);
		return value;
	}

	//------------------------------------------------------------------------------------------	
	
	/**
	 * Update the current operation with the given mouse event
	 */
	public final void mouseDragged(MouseEvent m)
	{

		switch (operation )
		{
			case FINE_TUNE_AREA :
	        	currentY=m.getY(); 
				break;

			case INSERT :
			case MOVE : 
				try
				{
					updateFromEvent(m,false);
				} catch (PointExistsException e)
				{
					// ignore this drag
				}
				break;

			case DELETE :
				// A delete ignores drags; its point is fixed at creation.
				return;

			default :
				throw new RuntimeException("unknown operation type:"+operation );
		}
	}

	/**
	 * Update the current state from the given mouse event.
	 *
	 * @param addPoint if true, the point is set to the clicked time (use for insert)
	 * @throws PointExistsException if a point is added at a position that already has a point
	 */
	private void updateFromEvent(MouseEvent m, boolean addPoint)
	throws PointExistsException
	{
		// x is clamped to [0, width-1], so drags outside the canvas map to the edge times.
		final int eventX =java.lang.Math.min(
			Math.max(0,m.getX()),canvas.getWidth()-1);
		final int y=m.getY();

		snappedTime=canvas.getPosition(
			eventX,true
		);
				
		if (addPoint)
		{
			// had no point before
			point=snappedTime;
			// The existing-point check uses the snapped time, before neighbour limits apply.
			if (track.automation.get(new Long(point))!=null)
				throw new PointExistsException();
		}
		// A point at time 0 stays at 0. Any other point is kept strictly between its neighbours,
		// so a move never reaches or passes them. Example: with neighbours at 100 and 200, a snap
		// to 90 gives 101 and a snap to 250 gives 199.
		if (point==0)
			snappedTime=0;
		else
		{
			final Long lower=(Long)track.automation.lowerKey(new Long(point));
			if (lower!=null && snappedTime<=lower.longValue())
				snappedTime=lower.longValue()+1;
			// point+1 makes ceilingKey skip the point being moved.
			final Long upper=(Long)track.automation.ceilingKey(new Long(point+1));
			if (upper!=null && snappedTime>=upper.longValue())
				snappedTime=upper.longValue()-1;
		}
		value= canvas.pixelToValue(track,y);
		if (AutomatedParameter.isDiscrete(track.flags))
			value=java.lang.Math.floor(value+0.5);
		value=clamp(value, track);
	}

	//------------------------------------------------------------------------------------------	

	/** Returns the id's of the points that will need recalculation */
	public final long[] getPointIds(AutomatedParameter automation)
	{
		switch (operation )
		{

			case MOVE : 
			case DELETE : 
				if (automation==track)
					// got the point of the current track 
					if (automation.automation.get(new Long(point))!=null)
					{
						final long[] result=new long[1]; result[0]=point; 
						return result;
					} else
						return new long[0];
				
				// is it in the group of linked points?
				if (affects(automation))
				{ 
					// in linked points, but synchronization off?
					if (getMode(automation)==0)
						return new long[0];
				
					// apply linked point
					if (automation.automation.get(new Long(point))!=null)
					{ 
						final long[] result=new long[1]; result[0]=point;
						return result;
					} else
						return new long[0];
				}
				return new long[0];

			case INSERT : 
				long[] points = getTargetPoints(automation);
				// only linked tracks report an existing point at the target time
				if (automation!=track && points.length>=1)
				{
					final long p=points[0];
					if (affects(automation) && automation.automation.get(new Long(p))!=null)
					{
						final long[] result=new long[1];result[0]=p;
						return result; 
					} else 
						return new long[0];
				} else
					return new long[0]; 
			
			case FINE_TUNE_AREA :
			{
				final Vector accu=new Vector();
				if (hasLeft)
				{ 
					// The left border uses the point just before the selection, when the start is
					// above 0, and the start itself. The right border uses the last time inside
					// and the end. Only keys with an existing point are reported.
					if (leftPoint>0) 
						accu.add(new Long(leftPoint-1)); 
					accu.add(new Long(leftPoint)); 
				}
				if (hasRight) 
					{ 
						accu.add(new Long(rightPoint-1)); 
						accu.add(new Long(rightPoint)); 
					}

				// remove entries without an existing point
				for (final Iterator i=accu.iterator();i.hasNext();)
				{
					final Object key =i.next();
					if (automation.automation.get(key)==null) 
						i.remove();
				}

				long[] result=new long[accu.size()];
				for (int i=0;i<result.length;i++)
					result[i]=((Long)accu.get(i)).longValue();
				return result;
			}

			default :
				return new long[0];
		}			
	}

	/** Returns the values that new points should have on the affected tracks (in same order as getTracks) */
	public final double[] getValues(AutomatedParameter param)
	{
		switch (operation )
		{
			case MOVE : 
			case INSERT : 
				final double result[] = new double[1];
				if (param==track)
				{
					result[0] = value;
					return result;
				}

				// another track? find index
				final int index = indexOfTrack(param);

				if (-1==index)
					return new double[0];
				
				// check for mode 
				switch (getMode(param))
				{ 
					case 0 :
						// synchronization off
						return new double[0];
	
					case 2 : 
						// bounds only: no delta application
						result[0] = value;
						return result;

					default :
						// apply delta
						result[0] = clamp(value + deltas[index], param);
						return result;
				}
	
			case DELETE : 
				return new double[0];

			case FINE_TUNE_AREA :
			{
				final Vector accu=new Vector();
				if (hasLeft)
				{ 
					// The outer border points keep their current values and the inner ones get the
					// bend. The order matches getTargetPoints.
					if (leftPoint>0) 
						accu.add(new Double(param.getValue(leftPoint-1))); 
					accu.add(new Double(computeAdjustedValue(param, leftPoint))); 
				}
				if (hasRight) 
					{ 
						accu.add(new Double(computeAdjustedValue(param, rightPoint-1))); 
						accu.add(new Double(param.getValue(rightPoint))); 
					}
				final double[] values=new double[accu.size()];
				for (int i=0;i<values.length;i++)
					values[i] = ((Double)accu.get(i)).doubleValue();
				return values;
			}

			default :
				return new double[0];
		}
	}

	/** Returns the times that new points will be inserted at (in same order as getTracks) */
	public final long[] getTargetPoints(AutomatedParameter param)
	{
		switch (operation )
		{

			case INSERT:
			case MOVE : 
				// synchronization switched off for a linked track
				if (param != track 
						&& affects(param) && getMode(param)==0)
					return new long[0];

				// is it in the group of linked points?
				if (!affects(param))
					return new long[0];

				final long[] result=new long[1]; result[0]=snappedTime;
				return result;

			case DELETE : 
				return new long[0];

			case FINE_TUNE_AREA : 
			{
				// The order must match getValues so values pair with their times.
				final Vector accu = new Vector();
				if (hasLeft)
				{ 
					if (leftPoint>0) 
						accu.add( new Long(leftPoint-1) ); 
					accu.add( new Long(leftPoint) ); 
				}
				if (hasRight) 
					{ 
						accu.add(new Long(rightPoint-1)); 
						accu.add(new Long(rightPoint)); 
					}
				long[] points=new long[accu.size()];
				for (int i=0;i<points.length;i++)
					points[i]=((Long)accu.get(i)).longValue();
				return points;
			}

			default :
				return new long[0];
		}
	}

	//------------------------------------------------------------------------------------------	

	/** Returns the adjusted automation value given a track and a position */
	public final double getValueAt(AutomatedParameter auto, long time)
	{
		if (!affects(auto))
			return auto.getValue(time);
		
		switch (operation)
		{
			case INSERT :
			case DELETE :
			case MOVE :
				break;
			
			case FINE_TUNE_AREA :
				// The bend applies only within [leftPoint, rightPoint), and only to times that
				// hold a point.
				if ( time >= leftPoint && time < rightPoint ) {
					if (null==(Double)auto.automation.get(new Long(time)))
						throw new RuntimeException("Query for automation adjustment on non-existing automation point.");
					return computeAdjustedValue(auto,time);
				}

		}
		return (Double)auto.automation.get(new Long(time));
	}

	private double computeAdjustedValue(AutomatedParameter auto, long time)
	{
		double old = auto.getValue(time);
		return auto.computeValue(old, direction, startY, currentY);

	}

	/** Returns an iterator over all points affected */
	public final Iterator getPointsIterator(AutomatedParameter auto)
	{
		if (!affects(auto))
			throw new RuntimeException("Parameter is not affected");
		return auto.automation.keysInRange(new Long(leftPoint),new Long(rightPoint));
	}

	//------------------------------------------------------------------------------------------	

	/**
	 * Describes a current operation with a given prefix, for use
	 * in dialogs and menu entries.
	 */
	public final String describe(String prefix, 
			TimeMap timeMap)
	{
		String name= prefix + ": " + track.name;
		switch (operation)
		{
			case MOVE : 
			case INSERT : 					
				name+=" (";
				name+=timeMap.formatTime(snappedTime,false); 
				name+=")";
				name+=" : "; 
				// For the own track getValues always returns one value.
				return name+(float)getValues(track)[0];
				
			case DELETE:
				name = "Deleting: " + name + " ";
				name+= "(" +timeMap.formatTime(point,false);
				name+=")";
				return name;
			
			case FINE_TUNE_AREA :
				if (hasAdjustments()) 
				{
					name+=" (" 
						+ timeMap.formatTime(leftPoint,false)
						+ " - "
						+ timeMap.formatTime(rightPoint,false)
						+ ")";

					name+= " Change: ";	
					name+= track.computeChange(direction, startY, currentY);
				} 
				else
					name = "No Automation points to adjust.";
				
				return name;				
								
			default :
				return null;
		}
	}

	//------------------------------------------------------------------------------------------	

	/** True if this operation really has adjustments */
	public final boolean hasAdjustments()
	{
		if (operation==FINE_TUNE_AREA)
		{
			// A fine-tune counts as adjusting when any affected track has a border value or a
			// point in range.
			if (getValues(track).length>0 ||
				getPointsIterator(track).hasNext())
					return true;
			
			// scan linked tracks as well
			final AutomatedParameter[] tracks=getTracks();
			for (int i=0;i<tracks.length;i++)
				if (getValues(tracks[i]).length>0 ||
					getPointsIterator(tracks[i]).hasNext())
						return true; 
			return false;
		}
		else if (point==-1 || snappedTime==-1)
			return false;
		else
			return true;
	}

	//------------------------------------------------------------------------------------------
}
//==========================================================================//
