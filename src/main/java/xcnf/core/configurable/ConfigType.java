/*
 * Combines an editor for T with a Configurable taking contexts C and D.
 */
package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;

public interface ConfigType<C, D, T> extends ConfigEditor<T>,
    Configurable<C, D> {

}
