/*
 * Contract for objects that accept a ColorConfig visitor and describe themselves from given
 * Properties.
 */
package unnamed;

import java.util.Properties;

public interface Configurable {
    public void visit(ColorConfig cc);
    public String describe(Properties p);
}
