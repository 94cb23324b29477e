package unnamed;

import java.awt.Dimension;

import javax.swing.Box;

import ralbedor.plugins.BasicButterworthFilter;

/**
 * A panel that tracks the size of a Box.
 */
public final class BoxSizedPanel extends LookPanel
{
    private final Box box;

    /**
     * Only box is kept; the first argument is ignored. All three size queries delegate to box,
     * which must not be null.
     */
    public BoxSizedPanel(BasicButterworthFilter.FullPanel panel, Box box) {
        this.box = box;
    }

    public final Dimension getPreferredSize() {
        return box.getPreferredSize();
    }

    public final Dimension getMinimumSize() {
        return box.getMinimumSize();
    }

    public final Dimension getMaximumSize() {
        return box.getMaximumSize();
    }
}
