package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's file: a File that can copy itself, block by block, to another file, and that
 * turns names typed by the user into names the file system takes.
 */
public class BackupFile extends File
{
	public BackupFile(String path)
	{
		super(path);
	}

	public BackupFile(String parent, String child)
	{
		super(parent, child);
	}

	public BackupFile(File parent, String child)
	{
		super(parent, child);
	}

	public BackupFile(File file)
	{
		super(file.getPath());
	}

	/**
	 * Told how far a copy has got; returning false stops it.
	 */
	public interface Progress
	{
		public boolean progressChanged(float progress);
	}

	/**
	 * Copies this file's bytes to dest, replacing it. The progress, if not null, is given the
	 * fraction copied after each block, and a copy it stops ends with an IOException.
	 */
	public final void copyWithProgress(File dest, Progress progress) throws IOException
	{
		long total = length(), done = 0;
		FileInputStream in = new FileInputStream(this);
		try {
			FileOutputStream out = new FileOutputStream(dest);
			try {
				byte[] block = new byte[65536];
				int n;
				while ((n = in.read(block)) > 0) {
					out.write(block, 0, n);
					done += n;
					if (progress != null && total > 0 && !progress.progressChanged((float) done / total))
						throw new IOException("Copy of " + getName() + " stopped.");
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Moves this file to dest; where it can't be renamed there, it is copied and then deleted.
	 */
	public final void copyTo(File dest, Progress progress) throws IOException
	{
		if (renameTo(dest)) return;
		copyWithProgress(dest, progress);
		delete();
	}

	/**
	 * Keeps a copy of this file in backup.
	 */
	public final void backup(File backup, Progress progress) throws IOException
	{
		copyWithProgress(backup, progress);
	}

	/**
	 * Deletes this file, or this folder with everything in it. True if all of it is gone.
	 */
	public final boolean deleteRecursively()
	{
		File[] children = listFiles();
		boolean success = true;
		for (int i = 0; children != null && i < children.length; i++)
			success &= new BackupFile(children[i]).deleteRecursively();
		return delete() && success;
	}

	/**
	 * This file with "." and ext added to its name.
	 */
	public final BackupFile withExtension(String ext)
	{
		return new BackupFile(getPath() + "." + ext);
	}

	/**
	 * The name without its audio file extension.
	 */
	public final String getBaseName()
	{
		return AudioFile.fileBaseName(this);
	}

	/**
	 * A name the file system takes: separators and other reserved characters become '_', e.g.
	 * "Vox 1/2" gives "Vox 1_2".
	 */
	public static String toFileName(String name)
	{
		StringBuffer b = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			b.append(c < ' ' || "/\\:*?\"<>|".indexOf(c) != -1 ? '_' : c);
		}
		return b.toString();
	}

	/**
	 * A file name typed by the user, trimmed and made one the file system takes.
	 */
	public static String normalizeName(String name)
	{
		return toFileName(name.trim());
	}
}
