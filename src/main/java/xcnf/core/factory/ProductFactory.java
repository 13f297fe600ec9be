/*
 * Contract for building a product of type P from a resource R and JSON data.
 */
package xcnf.core.factory;

import com.google.gson.JsonElement;

public interface ProductFactory<P, R> {

    P createProduct(R resource, JsonElement holdingData, Class<P> type);
}
