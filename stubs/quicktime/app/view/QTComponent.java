/*
 * Stand-in for quicktime.app.view.QTComponent of QuickTime for Java (not served, Mac/Windows
 * only): what shows a movie in a window.
 */
package quicktime.app.view;

import java.awt.Component;

public interface QTComponent {

    Component asComponent();
}
