package unnamed;

/**
 * Told when an ImportAudio run ends; completed is false when it was cancelled or failed.
 */
public abstract class ImportAudio$5
{
    public abstract void importFinished(ImportAudio importer, boolean completed);
}
