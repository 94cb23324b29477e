/*
 * Mutable holder for one Fade reference, kept in a public field.
 */
package unnamed;

public final class ReferenceHolder {
	
	public Fade payload;

	public ReferenceHolder(Fade payload) {
		this.payload = payload;
	}

}
