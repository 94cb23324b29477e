package unnamed;

/**
 * Data element for memory of export settings
 */
public final class ExportSettings {
	public byte[] settingsData;
	
	public ExportSettings(final MovieExporter2 owner, final byte[] settingsData) {
		// Stores the settings bytes as given; the owner is not kept.
		this.settingsData = settingsData;
	}
}
