/*
 * Piecewise-linear map between values and pixels: minValue to splitValue spans pixels 0 to
 * splitPixel, and splitValue to maxValue spans splitPixel to maxPixel.
 */
package unnamed;

public final class TwoSegmentScale implements CurveFunction {
	public double minValue;
	public double lowerSlope, lowerInverseSlope;
	public double upperSlope, upperInverseSlope;
	public int splitPixel;
	public double splitValue;
	public TwoSegmentScale(int maxPixel, double minValue, double maxValue,
			int splitPixel, double splitValue) {
		this.minValue = minValue;
		this.splitPixel = splitPixel;
		this.splitValue = splitValue;
		
		// Compute scaling components.
		lowerSlope = splitPixel / (splitValue - minValue);
		lowerInverseSlope = (splitValue - minValue) / splitPixel;
		upperSlope = (maxPixel - splitPixel) / (maxValue - splitValue);
		upperInverseSlope = (maxValue - splitValue) / (maxPixel - splitPixel);
	}
	/**
	 * Adds 0.5 before the int cast to round; with minValue 0 and splitValue 10 at pixel 50,
	 * lowerSlope is 5, so value 4 gives pixel 20.
	 */
	public final int sampleAt(Parameter parameter, long time) {
		double val;
		if ((val = parameter.getValue(time)) < splitValue) {
			return (int)((val - minValue) * lowerSlope + 0.5);
		} else {
			return splitPixel + (int)((val - splitValue) * upperSlope + 0.5);
		}
	}
	/**
	 * Inverse of sampleAt without rounding: pixel 20 gives back 4 in that example.
	 */
	public final double gainAt(int pixel) {
		if (pixel < splitPixel) {
			return pixel * lowerInverseSlope + minValue;
		} else {
			return (pixel - splitPixel) * upperInverseSlope + splitValue;
		}
	}
}
