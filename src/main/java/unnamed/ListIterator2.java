/*
 * Iterates a sublist through its parent list's snapshot iterator and keeps the sublist's end index
 * in step with each add or remove.
 */
package unnamed;

public final class ListIterator2
extends MonitoredList.SnapshotIterator {
	
	private final SubList outer;
	
	public ListIterator2(final SubList outer, final int start, final int end) {
		SubList.getParent(outer).super(start, end);
		this.outer = outer;
	}
	
	public final void add(Object e) {
		super.add(e);
		outer.end++;
	}
	
	public final void remove() {
		super.remove();
		outer.end--;
	}
	
}
