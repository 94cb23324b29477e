/*
 * Marker type that adds nothing to ChangeListener beyond a distinct name.
 */
package unnamed;

import javax.swing.event.ChangeListener;

public interface ViewChangeListener extends ChangeListener { }
