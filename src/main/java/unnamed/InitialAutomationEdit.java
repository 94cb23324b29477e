/*
 * An undoable command that sets an automated parameter's INITIAL_VALUE attribute and keeps the
 * earlier value, reapplying old or new on undo and redo. The constructor looks the parameter up
 * again by track, effect and parameter index, throws if it is not the object passed in, and
 * applies the edit at once. Consecutive edits of the same parameter can merge into one.
 */
package unnamed;

public final class InitialAutomationEdit extends Command {
  public double newValue;
  public final double oldValue;
  public final int trackIndex;
  public final int deviceIndex;
  public final int paramIndex;
  public final TransportSession session;
  public final AutomatedParameter parameter;

  public InitialAutomationEdit(AutomatedParameter p,
    double value,
    int trackIx,
    int effectIx,
    int paramIx,
    TransportSession s) {
    session = s;
    trackIndex = trackIx;
    deviceIndex = effectIx;
    paramIndex = paramIx;
    newValue = value; 
    // The lookup goes through the static track list, so the indices must address an existing
    // track, effect and parameter here and at every undo or redo.
    parameter = TransportSession.getTrack(trackIndex).getEffect(deviceIndex).getParameter(paramIndex);

    if (parameter != p) {
      throw new RuntimeException("Automated Parameter Mismatch");
    }

    // This is read before applyValue runs, so oldValue holds the value in place before this edit.
    oldValue = ((Double)p.attributes.get(AutomatedParameter.INITIAL_VALUE)).doubleValue();
    applyValue(newValue);
  }

  @Override
  public final void undo() {
    super.undo();
    applyValue(oldValue);
  }

  @Override
  public final void redo() {
    super.redo();
    applyValue(newValue);
  }

  private void applyValue(double value) {
    Track2 track = TransportSession.getTrack(trackIndex);
    ralbedor.plugins.Effect effect = track.getEffect(deviceIndex);
    AutomatedParameter parameter = effect.getParameter(paramIndex);

    double oldInitial = ((Double)parameter.attributes.get(AutomatedParameter.INITIAL_VALUE)).doubleValue();
    parameter.attributes.put(AutomatedParameter.INITIAL_VALUE, new Double(value));

    parameter.notifier.notifyChange(parameter, value);

    // The parameter gets the change relative to the previous initial value; moving the initial
    // value from 0.25 to 0.75 passes 0.5.
    parameter.setValue(value - oldInitial, 0, false);
    session.beginSession();
  }

  @Override
  public final String getPresentationName() {
    return "Change Initial Automation Value (Embedded)";
  }

  @Override
  public final boolean canMerge(Command u) {
    if (!(u instanceof InitialAutomationEdit)) {
      return false;
    }
    InitialAutomationEdit e2 = (InitialAutomationEdit)u;

    if (e2.parameter != parameter
      || e2.trackIndex != trackIndex
      || e2.deviceIndex != deviceIndex
      || e2.paramIndex != paramIndex
      || e2.session != session) {
      return false;
    }
    // Merges only when the later edit starts where this one ends: 0.2 to 0.5 followed by 0.5 to
    // 0.7 becomes one edit from 0.2 to 0.7.
    if (e2.oldValue != newValue) {
      return false;
    }

    return true;
  }

  @Override
  public final void merge(Command u) {
    if (!canMerge(u)) {
      throw new RuntimeException("Attempt to compound incompatible edits");
    }
    InitialAutomationEdit e2 = (InitialAutomationEdit)u;
    newValue = e2.newValue;
  }

  @Override
  public final String toString() {
    return new StringBuffer("(")
      .append(oldValue)
      .append(" -> ")
      .append(newValue)
      .append(")")
      .toString();
  }

  public final void applyEdit() {
  }
}
