package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class MonitoredListTest {

    private static MonitoredList letters() {
        MonitoredList l = new MonitoredList();
        l.addAll(Arrays.asList(new String[] {"a", "b", "c", "d", "e"}));
        return l;
    }

    /** Iterating a view visits each of its elements once, up to its end. */
    @Test
    public void subListIteratesItsWholeView() {
        StringBuffer seen = new StringBuffer();
        for (Iterator i = letters().subList(1, 4).iterator(); i.hasNext();)
            seen.append(i.next());
        assertEquals("bcd", seen.toString());
    }

    /** Adding and removing through the view's iterator moves the view's end with the list. */
    @Test
    public void subListIteratorKeepsTheViewInStep() {
        MonitoredList l = letters();
        List view = l.subList(1, 3);
        ListIterator i = view.listIterator();
        i.next();
        i.add("x");
        assertEquals(Arrays.asList(new String[] {"b", "x", "c"}), Arrays.asList(view.toArray()));
        i.next();
        i.remove();
        assertEquals(Arrays.asList(new String[] {"b", "x"}), Arrays.asList(view.toArray()));
        assertEquals(Arrays.asList(new String[] {"a", "b", "x", "d", "e"}), Arrays.asList(l.toArray()));
    }
}
