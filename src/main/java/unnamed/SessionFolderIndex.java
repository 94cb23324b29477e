/*
 * Keeps a shared, static index of the folders inside the open session's CD masters directory,
 * split into two maps keyed by folder name. rescan rebuilds both maps but doesn't notify anyone,
 * so callers call notifyListeners afterwards to have each registered listener's refresh run.
 */
package unnamed;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import ralbedor.Wavelette;

public final class SessionFolderIndex {

	private static Hashtable folderMap = new Hashtable();//non-empty folders without a .xowk file
	private static Hashtable otherMap = new Hashtable();//everything else
	private static ListenerList listeners = new ListenerList();//to notify folder list changes

	public static void addListener(FolderIndexListener l) {
		listeners.add(l);
	}

	public static Hashtable getFolderMap() {
		return folderMap;
	}

	public static Hashtable getOtherMap() {
		return otherMap;
	}

	public static void notifyListeners() {
		fireListeners();
	}

	/**
	 * Both maps are cleared first, so with no session open they stay empty. Example: a folder
	 * holding Mix.XOWK lowercases to mix.xowk and goes to otherMap, while a folder holding only
	 * other files goes to folderMap.
	 */
	public static void rescan() throws UserError {
		folderMap.clear();
		otherMap.clear();
		if (!Wavelette.isSessionOpen()) return;
		//get subfolder names and put in either folderMap or otherMap
		File[] folders = Wavelette.getCDMastersDirectory().listFiles();
nextFolder:
		for (int i=0; i<folders.length; i++) {
			if (folders[i].isHidden() || !folders[i].isDirectory()) {
				otherMap.put(folders[i].getName(), folders[i]);
				continue;
			}
			File[] files = folders[i].listFiles();
			if (files == null || files.length == 0) {
				otherMap.put(folders[i].getName(), folders[i]);
				continue;
			}
			for (int j=0; j<files.length; j++) {
				String name = files[j].getName();
				name = name.toLowerCase();
				if (name.endsWith(".xowk")) {
					otherMap.put(folders[i].getName(), folders[i]);
					continue nextFolder;
				}
			}
			folderMap.put(folders[i].getName(), folders[i]);
		}
	}

	private static void fireListeners() {
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			FolderIndexListener l = (FolderIndexListener) it.next();
			l.refresh();
		}
	}

}
