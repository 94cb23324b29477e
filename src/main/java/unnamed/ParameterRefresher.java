/*
 * A listener registered with register on a DoubleParameter; each change then refreshes audio
 * engine parameters and marks the session modified.
 */
package unnamed;

import ralbedor.Wavelette;

public final class ParameterRefresher implements ParameterListener {
  public ParameterRefresher(DoubleParameter p) {};

  public final void register(DoubleParameter p) {
    p.addListener(this);
  }

  public final void parameterChanged(ParameterChangeEvent event) {
    Wavelette.audioEngine.updateParameters();
    Wavelette.session.markModified();
  }
}
