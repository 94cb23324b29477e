package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.Element;

final public class SessionFiles
{
	/**
	 * For the current user.dir (the directory
	 * the program was started in) and the passed-in
	 * File object, return the relative path to
	 * the file, or null if the file path equals
	 * the user.dir path or does not start with it.
	 */
    static private String relativePath(File file) throws IOException
    {
        // Canonical paths make the prefix test compare resolved locations. For user.dir /home/u
        // and file /home/u/s/a.wav, the result is "s/a.wav".
        String  filePath = file.getCanonicalPath();
        File    dir      = new File(System.getProperty("user.dir"));
        String  dirPath  = dir.getCanonicalPath();
        
        // Completely equal?
        if (filePath.equals(dirPath))
            return null;

        // Not inside the user.dir location.
        if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator))
            return null;
        
        // Chop off the directory path from the filename path.
        filePath = filePath.substring(dirPath.length());
        
        // Remove leading slash
        if (filePath.charAt(0) == File.separator.charAt(0))
            filePath = filePath.substring(1);

        return filePath;
    }

	/**
	 * Converts a string using the system path separator
	 * to one that's suitable for insertion into a session
	 * document which always uses /.
	 */
    static private String toUnixSeparators(String path)
	{
		// Null passes through, so callers can convert optional paths directly.
		if (path == null)
			return null;

		char platformSeparator = File.separator.charAt(0);
		if (platformSeparator == '/')
			return path;

		return path.replace(platformSeparator, '/');
	}

	/**
	 * Converts a string using / as the path separator to one
	 * appropriate for reading with the File class.
	 */
	static private String toSystemSeparators(String path)
	{
		if (path == null)
			return null;

		char platformSeparator = File.separator.charAt(0);
		if (platformSeparator == '/')
			return path;

		return path.replace('/', platformSeparator);
	}

	/**
	 * Given a file, returns the Element in a session
	 * document that describes the given file.
	 */
	public static Element fileToElement(File file) throws IOException
	{
		Element fileElement = new Element("File");

		// A null file gives an empty File element, which getPathFromElement later rejects with a
		// UserError.
		if (file == null)
			return fileElement;

		fileElement.setAttribute("Name", file.getName());

		Element relativePathElement = new Element("RelativePath");
		String relativePath = relativePath(file);
		// RelativePath is written only for files under user.dir. AbsolutePath is always written.
		if (relativePath != null)
		{
			relativePathElement.addContent(toUnixSeparators(relativePath));
			fileElement.addContent(relativePathElement);
		}
		
		Element absolutePathElement = new Element("AbsolutePath");
		absolutePathElement.addContent(toUnixSeparators(file.getCanonicalPath()));
		fileElement.addContent(absolutePathElement);

		return fileElement;
	}

	/**
	 * Takes a File element from a session file and returns the string
	 * path contained within, without the part up to the first /
	 * (does not check for existence).
	 */
	public static String getPathFromElement(Element fileElement) throws UserError
	{
		if (!fileElement.getName().equals("File"))
			throw new UserError(44,
				"Non-File element passed to file:"+fileElement.getName());

		String path = null;
		
		path = fileElement.getChildText("RelativePath");
		// An empty RelativePath counts as missing, so the absolute path is used instead.
		if (path == null || path.equals(""))
			path = fileElement.getChildText("AbsolutePath");
		if (path == null)
			throw new UserError(44,
				"Both relative and absolute paths missing from file object.");
		
		// Everything up to and including the first '/' is dropped. "s/a.wav" gives "a.wav", and
		// "/home/u/x" gives "home/u/x".
		int pos = path.indexOf('/');
		if (pos == -1)
			return path;

		return path.substring(pos+1);
	}
	
	/**
	 * Takes a Element from a session file and if the BackupFile points
     * to a file that exists, returns it.  If no file can be found that
     * matches, FileNotFoundException is thrown.
	 */
	public static BackupFile resolveExistingFile(Element fileElement) throws FileNotFoundException, UserError
	{
		if (!fileElement.getName().equals("File"))
			throw new UserError(44,
				"Non-File element passed to file:"+fileElement.getName());

        // Get paths from the document.
		String relativePath       = fileElement.getChildText("RelativePath");
        // These stay null unless their path was present. The exception choice below depends on
        // that.
        BackupFile relativeFile   = null;
		String absolutePath       = null;
        BackupFile absoluteFile   = null;
		
		// Make sure we have a good path to the file; priority goes to opening
		// the file defined by relative then absolute path.
		if (relativePath != null && ((relativeFile = new BackupFile(System.getProperty("user.dir"), toSystemSeparators(relativePath))).exists()))
            return relativeFile;

        // The absolute path is read only after the relative file is found not to exist.
        absolutePath = fileElement.getChildText("AbsolutePath");
        if (absolutePath != null && ((absoluteFile = new BackupFile(toSystemSeparators(absolutePath))).exists()))
            return absoluteFile;
        
        // At this point we have to throw; list the most appropriate one.
        if (null != absoluteFile)
            throw new FileNotFoundException(absoluteFile.getName());
        // The absolute file's name is reported before the relative one, and only the name, not the
        // full path.
        if (null != relativeFile)
            throw new FileNotFoundException(relativeFile.getName());
        if (null != relativePath)
            throw new FileNotFoundException(toSystemSeparators(relativePath));
        if (null != absolutePath)
            throw new FileNotFoundException(toSystemSeparators(absolutePath));
        // Reached when the element has neither path.
        throw new FileNotFoundException("Session file does not correctly specify a path.");
	}

    /**
	 * Takes a File element from a session file and returns a File object
	 * for it, preferring the relative path over the absolute one.  Note
	 * that the file may not actually exist.
	 */
	public static BackupFile resolveFile(Element fileElement) throws UserError
	{
		if (!fileElement.getName().equals("File"))
			throw new UserError(44,
				"Non-File element passed to file:"+fileElement.getName());

        // Get paths from the document.
		String relativePath       = fileElement.getChildText("RelativePath");
        BackupFile relativeFile   = null;
		String absolutePath       = null;
        BackupFile absoluteFile   = null;
		
		// Make sure we have a good path to the file; priority goes to opening
		// the file defined by relative then absolute path.
		if (relativePath != null && ((relativeFile = new BackupFile(System.getProperty("user.dir"), toSystemSeparators(relativePath))).exists()))
            return relativeFile;

        absolutePath = fileElement.getChildText("AbsolutePath");
        if (absolutePath != null && ((absoluteFile = new BackupFile(toSystemSeparators(absolutePath))).exists()))
            return absoluteFile;
        
        // Prefer a file whose parent directory exists.
        if (null != relativeFile)
        {
            // The relative file wins if its directory exists. The absolute file's directory is
            // checked next.
            if (relativeFile.getParentFile().exists())
                return relativeFile;
        }
        if (null != absoluteFile)
        {
            if (absoluteFile.getParentFile().exists())
                return absoluteFile;
        }
        // Failing those checks, a file whose directory is missing is still returned, relative
        // first.
        if (null != relativeFile)
            return relativeFile;
        if (null != absoluteFile)
            return absoluteFile;

		// Thrown only when neither path is present in the element.
		throw new UserError(44,
            "Session file does not correctly specify a path.");
	}
}
