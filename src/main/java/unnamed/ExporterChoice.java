/*
 * Pairs a display label with an export component identifier, and toString returns the label so
 * that a choice dialog lists that text.
 */
package unnamed;

import quicktime.std.comp.ComponentIdentifier;

/**
 * Wrapper class for exporter/label pairs
 */
public final class ExporterChoice {
	public String label;
	public ComponentIdentifier identifier;
	
	public ExporterChoice(final MovieExporter2 owner, final String label, final ComponentIdentifier identifier) {
		this.label = label;
		this.identifier = identifier;
	}
	
	public final String toString() {
		return label;
	}
}
