/*
 * Non-instantiable class with no members besides its private constructor.
 */
package xcnf.core.factory;

/**
 * Product factory.
 *
 */
public final class ProductFactories {

    private ProductFactories() {/**/}
}
