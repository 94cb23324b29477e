/*
 * Carries the directory a session load could not find, so the opener can ask for another.
 */
package ralbedor;

import java.io.File;

import unnamed.UserError;

public final class MissingDirectoryException extends UserError
{
    public File directory = null;
    
    public MissingDirectoryException(Wavelette wavelette, File directory)
    {
        super(0);
        this.directory = directory;
    }
}
