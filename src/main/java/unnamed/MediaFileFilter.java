/*
 * Abstract filter usable both by Swing file choosers and by java.io listings.
 */
package unnamed;

abstract public class MediaFileFilter extends javax.swing.filechooser.FileFilter
	implements java.io.FilenameFilter {
	public MediaFileFilter() {
		super();
	}
}
