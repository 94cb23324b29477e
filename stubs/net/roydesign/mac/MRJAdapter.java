/*
 * Stand-in for MRJAdapter (net.roydesign.mac), a Mac OS helper library that no registry serves.
 * Only the member the project calls. On the Mac it sets the menu bar shown while no window is open;
 * other platforms have no such menu bar, so there is nothing to show it on.
 */
package net.roydesign.mac;

import javax.swing.JMenuBar;

public class MRJAdapter {

    public static void setFramelessJMenuBar(JMenuBar menuBar) {
    }
}
