package unnamed;

/**
 * Told when an event it listens to has been changed by an edit.
 */
public interface SelectionListener
{
	public void editApplied(ReferenceHolder hold);
}
