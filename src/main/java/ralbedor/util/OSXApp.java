/*
 * Callbacks that OSXAdapter invokes on the Swing event thread.
 */
package ralbedor.util;

import java.io.File;

public interface OSXApp
{
	public void showAbout();
	public void showPreferences();
	public void quit();
	public void openFile(File file);
}
