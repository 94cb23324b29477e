/*
 * Declares an int result from a sample rate and curve length, and a gain for each sample index.
 */
package unnamed;

public interface CurveFunction {
	public abstract int sampleAt(Parameter sampleRate, long curveLength);
	
	public abstract double gainAt(int sample);
}
