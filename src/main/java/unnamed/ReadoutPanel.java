/*
 * Panel holding one LevelMeter for a DoubleParameter. The meter is rebuilt from scratch on every
 * configuration change, using the hold time in Audio_Unit_Readout_Hold.
 */
package unnamed;

import java.awt.GridLayout;
import java.util.Properties;

public final class ReadoutPanel extends LookPanel implements Configurable {
  public final DoubleParameter model;
  public final int readoutIndex;

  public ReadoutPanel(DoubleParameter model, int readoutIndex, ColorConfig config) {
    super(new GridLayout(1, 1));
    this.model = model;
    this.readoutIndex = readoutIndex;
    config.addListener(this);
    this.visit(config);
  }

  public final void visit(ColorConfig config) {
    this.removeAll();
    int holdTime = Integer.parseInt(config.getProperty("Audio_Unit_Readout_Hold"));
    LevelMeter meter;
    (meter = new LevelMeter(this.model, holdTime, false)).setSize(this.readoutIndex);
    this.add(meter);
  }

  /**
   * There are no settings to check, and null means the properties are accepted.
   */
  public final String describe(Properties properties) {
    return null;
  }
}
