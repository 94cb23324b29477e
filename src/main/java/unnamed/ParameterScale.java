package unnamed;

/**
 * Maps a parameter's range onto a pixel extent, linearly: pixel 0 is the maximum and pixel extent
 * the minimum, as on a canvas whose y axis runs down. Subclasses may reshape the mapping.
 */
public class ParameterScale
{
	public static final ParameterScale INSTANCE = new ParameterScale();

	public double pixelToValue(AutomatedParameter p, int extent, int pixel)
	{
		return p.maxValue - (p.maxValue - p.minValue) * pixel / extent;
	}

	public int valueToPixel(AutomatedParameter p, int extent, double value)
	{
		return (int) Math.round((p.maxValue - value) * extent / (p.maxValue - p.minValue));
	}

	/**
	 * The change of value for a move from pixel x0 to pixel x1.
	 */
	public double deltaValue(AutomatedParameter p, int extent, int x0, int x1)
	{
		return pixelToValue(p, extent, x1) - pixelToValue(p, extent, x0);
	}
}
