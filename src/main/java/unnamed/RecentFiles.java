/*
 * Keeps a shared, lazily loaded list of up to ten recently used files, most recent first, read
 * from and written to a path-separated list file in the user data directory. FileMenu listeners
 * are refreshed after each addition.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import ralbedor.Wavelette;

/**
 * Container class to keep track of Recent Document loads.
 */
public final class RecentFiles {
	private static ListenerList listeners = new ListenerList();

	/**
	 * Ten slots, filled from index 0 with nulls after the last entry; null until first loaded.
	 */
	public static BackupFile[] files = null;

	public static BackupFile[] getRecentFiles() throws UserError {
		loadRecent();
		return files;
	}

	public static void addListener(FileMenu listener) {
		listeners.add(listener);
	}

	private static void notifyListeners() {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			FileMenu m = (FileMenu) i.next();
			m.refresh();
		}
	}

	private static void loadRecent() throws UserError {
		if (files == null) {
			files = new BackupFile[10];

			File file = new File(
					Wavelette.getUserDataDirectory(),
					"recent.1.list");

			try {
				FileInputStream in = new FileInputStream(file);
				byte[] bytes = new byte[1024 * 10];
				// A single read of at most 10 KB; entries whose files no longer exist are skipped,
				// so the rest stay packed at the front.
				in.read(bytes);
				String lines = new String(bytes, "UTF-8");
				String[] paths = TextUtils.split(lines, 10,
						File.pathSeparator);
				int actual = 0;
				for (int i = 0; i < paths.length; ++i) {
					BackupFile p = new BackupFile(paths[i]);
					if (p.exists()) {
						files[actual++] = p;
					}
				}

				in.close();
			}
			catch (FileNotFoundException e) {
				// A missing list file leaves the array non-null and all null, so loading is not
				// tried again.
				return;
			}
			catch (EOFException e) {
				return;
			}
			catch (IOException e) {
				throw new UserError(66, e);
			}
		}
	}

	public static void addRecent(File file) throws UserError {
		if (!file.exists())

		return;
		loadRecent();
		for (int i = 0; i < 10; ++i) {
			// A repeat is removed by shifting later entries left, then everything shifts right;
			// adding B to [A, B, C] gives [A, C], then [B, A, C].
			if (file.equals(files[i])) {
				for (int j = i; j < 9; ++j) {
					files[j] = files[j + 1];
				}
				files[9] = null;
			}
		}
		for (int i = 9; i > 0; --i) {
			files[i] = files[i - 1];
		}

		files[0] = new BackupFile(file);

		File listFile = new File(
				Wavelette.getUserDataDirectory(),
				"recent.1.list");

		try {
			String paths = "";

			for (int i = 0; i < 10
					&& files[i] != null; ++i) {
				paths += files[i].getAbsolutePath() + File.pathSeparator;
			}

			FileOutputStream out = new FileOutputStream(listFile);
			out.write(paths.getBytes("UTF-8"));
			out.close();
		}
		catch (FileNotFoundException e) {
			throw new UserError(66, e);
		}
		catch (IOException e) {
			throw new UserError(66, e);
		}

		notifyListeners();
	}
}
