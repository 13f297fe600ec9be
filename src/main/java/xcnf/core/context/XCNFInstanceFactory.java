package xcnf.core.context;

import xcnf.core.scripting.XcnfScriptFactory;
import xcnf.core.util.ClassLoaderUtils;

/**
 * Creates instances by class name: classes on the class path by reflection, otherwise classes
 * kept as Groovy source in the table xcnf_script of the context's data source.
 */
public final class XCNFInstanceFactory implements ViewContextObject {

    private final ViewContext viewContext;

    XCNFInstanceFactory(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public <T> T newInstanceOf(Class<?> genesisClassLoaderClass, String className, Class<T> designatedClassType,
            Object... constructorParameters)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        try {
            return ClassLoaderUtils.newInstanceOf(genesisClassLoaderClass, className, designatedClassType,
                    constructorParameters);
        } catch (ClassNotFoundException notOnClassPath) {
            // A script class is made with its no-argument constructor.
            XCNFDataSource dataSource = viewContext.getDataSource();
            if (dataSource == null || constructorParameters.length > 0) {
                throw notOnClassPath;
            }
            return new XcnfScriptFactory(dataSource).newInstanceOf(className.trim(), designatedClassType);
        }
    }
}
