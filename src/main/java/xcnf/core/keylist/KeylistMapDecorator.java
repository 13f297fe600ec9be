/*
 * Exposes a Keylist's value map as a Map whose get also accepts keys the keylist knows but the map
 * lacks, and returns such a key itself. Null or blank string keys give null, and unknown keys
 * throw NoSuchElementException. Subclasses provide castToKeyClass, which converts a key to the
 * type the keylist expects.
 */
package xcnf.core.keylist;

import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.collections4.map.AbstractMapDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public abstract class KeylistMapDecorator extends AbstractMapDecorator<String, Object> {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeylistMapDecorator.class);

    private final Keylist keylist;

    protected KeylistMapDecorator(Keylist keylist) {
        super(keylist.getValueMap());
        this.keylist = Objects.requireNonNull(keylist);
    }

    @Override
    public Object get(Object key) {
        // A key such as "  " is empty after trim, so it returns null without a lookup.
        if (key == null || key instanceof String && key.toString().trim().length() == 0) {
            return null;
        }
        Object value = super.get(key);
        if (value != null) {
            return value;
        }
        try {
            // A key the map lacks but the keylist can resolve is returned unchanged.
            if (keylist.getValue(castToKeyClass(key)) != null) {
                return key;
            }
        } catch (NumberFormatException castToKeyClassFailed) {
            // A key that cannot be converted is logged and then treated as unknown.
            Loggers.logHandledThrowable(LOGGER, castToKeyClassFailed);
        }
        throw new NoSuchElementException(Objects.toString(key));
    }

    protected abstract Object castToKeyClass(Object key);

    @Override
    public int hashCode() {
        return Objects.hash(decorated(), keylist);
    }

    @Override
    public boolean equals(Object object) {
        // The exact runtime class must match, so two different subclasses never compare equal,
        // even over the same map.
        if (object == null || !getClass().equals(object.getClass())) {
            return false;
        }
        KeylistMapDecorator that = (KeylistMapDecorator) object;
        return this.decorated().equals(that.decorated()) && keylist.equals(that.keylist);
    }

}
