package xcnf.core.view.importer.wizard;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a value through a keylist; a value the keylist neither holds nor can take as a key
 * fails with a message that names the value, so the record is reported as not importable.
 */
final class KeyListHospitalTransformer implements Transformer<Object, Object> {

    private final Transformer<Object, ?> transformer;

    KeyListHospitalTransformer(final Transformer<Object, ?> transformer) {
        this.transformer = transformer;
    }

    @Override
    public Object transform(final Object input) {
        try {
            return transformer.transform(input);
        } catch (final RuntimeException failure) {
            throw new IllegalArgumentException("Wert nicht in der Schl\u00fcsselliste: " + input, failure);
        }
    }

}
