/*
 * Pairs a display label with a lookup key; equality and hashing depend only on the key, while
 * toString shows the label, so lists display the label.
 */
package unnamed;

public final class ColorConfigItem {

    public String label;
    public String key;


    public ColorConfigItem( String label, String key ) {
        this.label = label;
        this.key = key;
    }


    public final String toString() {
        return label;
    }


    /**
     * Items sharing a key are equal even when their labels differ.
     */
    public final boolean equals( Object another ) {
        if ( another instanceof ColorConfigItem == false ) return false;
        if ( ( ( ColorConfigItem ) another ).key.equals( this.key ) ) return true;
        return false;
    }


    public final int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
