/*
 * One shared instance, reached through instance() because the constructor is private, turns each
 * value into its toString text.
 */
package xcnf.core.view.importer.wizard;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a value to its text; null stays null.
 */
final class XCNFStringTransformer implements Transformer<Object, String> {

    private static final XCNFStringTransformer INSTANCE = new XCNFStringTransformer();

    private XCNFStringTransformer() {
    }

    static XCNFStringTransformer instance() {
        return INSTANCE;
    }

    @Override
    public String transform(final Object input) {
        // A null value passes through as null instead of raising a NullPointerException.
        return input == null ? null : input.toString();
    }

}
