package unnamed;

/**
 * Told by SessionMetadata after its fields were loaded or changed.
 */
public interface SessionMetadataListener {
	public void metadataChanged();
}
