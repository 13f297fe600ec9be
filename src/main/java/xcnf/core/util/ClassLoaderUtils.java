package xcnf.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;

/**
 * Utility class related to {@link ClassLoader} instances.
 */
public final class ClassLoaderUtils {
    /** the static java logger of this class loader utility class */
    private static final Logger LOGGER = LoggerFactory.getLogger(ClassLoaderUtils.class);

    /**
     * Private constructor for preventing class instantiation.
     */
    private ClassLoaderUtils() { /* not needed */ }

    /**
     * Returns a new instance of the specified class with the following designated class type using the class loader
     * of the designated class type and its constructor parameters.
     * @param <T> the designated class type of the new instance
     * @param className the name of the class which should be instantiated
     * @param designatedClassType the designated class type the new instance should have
     * @param constructorParameters the parameters of the constructor; if no parameters are passed, then the
     * declared constructor without any parameters will be called
     * @return the new instance of the specified class
     * @throws InstantiationException if the instance could not be reflected
     * @throws IllegalAccessException if the specified class or parts of it are protected from being loaded and
     * instantiated
     * @throws ClassNotFoundException if the specified class could not be found
     */
    public static <T> T newInstanceOf(final String className, final Class<T> designatedClassType,
            final Object... constructorParameters) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        /*
         * use the designated class type as the genesis class loader class type to request the corresponding class
         * loader which should be used for instantiating the desired class
         */
        return newInstanceOf(designatedClassType, className, designatedClassType, constructorParameters);
    }

    /**
     * Returns a new instance of the specified class with the following designated class type using a class loader of
     * the provided genesis class loader class type and its constructor parameters.
     * @param <T> the designated class type of the new instance
     * @param genesisClassLoaderClass the "genesis" class type of the requested class loader which should be used to
     * instantiate the new instance; if the provided class loader class has a {@code null} value as its underlying class
     * loader, then the current thread's context class loader will be requested to be used for the instantiation of the
     * specified class
     * @param className the name of the class which should be instantiated
     * @param designatedClassType the designated class type the new instance should have
     * @param constructorParameters the parameters of the constructor; if no parameters are passed, then the
     * declared constructor without any parameters will be called
     * @return the new instance of the specified class
     * @throws InstantiationException if the instance could not be reflected
     * @throws IllegalAccessException if the specified class or parts of it are protected from being loaded and
     * instantiated
     * @throws ClassNotFoundException if the specified class could not be found
     */
    public static <T> T newInstanceOf(final Class<?> genesisClassLoaderClass, final String className,
            final Class<T> designatedClassType, final Object... constructorParameters) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        /*
         * use the genesis class loader class type to request the corresponding class loader which should be used for
         * instantiating the desired class
         */
        final ClassLoader genesisClassLoader = genesisClassLoaderClass.getClassLoader();
        // Bootstrap classes such as String report a null class loader, so the thread's context
        // class loader is used instead.
        return newInstanceOf(genesisClassLoader == null ? Thread.currentThread().getContextClassLoader() : genesisClassLoader, className, designatedClassType,
            constructorParameters);
    }

    /**
     * Returns a new instance of the specified class with the following designated class type using the provided class
     * loader and its constructor parameters.
     * @param classLoader the class loader which should be used to load and initialize the requested class
     * @param className the name of the class which should be instantiated
     * @param designatedClassType the designated class type the new instance should have
     * @param constructorParameters the parameters of the constructor; if no parameters are passed, then the
     * declared constructor without any parameters will be called
     * @return the new instance of the specified class
     * @throws InstantiationException if the instance could not be reflected
     * @throws IllegalAccessException if the specified class or parts of it are protected from being loaded and
     * instantiated
     * @throws ClassNotFoundException if the specified class could not be found
     */
    private static <T> T newInstanceOf(final ClassLoader classLoader, final String className,
            final Class<T> designatedClassType, final Object... constructorParameters) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        // Without parameters, the declared no-argument constructor is used even if it is not
        // public. Calling an inaccessible one raises IllegalAccessException, which passes through
        // unchanged like ClassNotFoundException.
        try {
            /* calculate the desired class name */
            final String trimmedClassName = className.trim();
            // The trimmed name is looked up, so surrounding whitespace does not stop a legacy name
            // from being mapped. Mapping runs only when the setting enables it.
            final String desiredClassName = XCNFSettings.getInstance().isLegacyClassNameMappingEnabled() ? mapLegacyClassNameToDesiredClassName(trimmedClassName) : trimmedClassName;

            /* execute the actual instance creation */
            return Deprecations.check(
                designatedClassType.cast(
                    constructorParameters.length == 0 ? classLoader.loadClass(desiredClassName).getDeclaredConstructor().newInstance() : newReflectiveInstanceOf(classLoader, desiredClassName, constructorParameters)
                )
            );
        } catch (IllegalArgumentException | NoSuchMethodException | SecurityException | InvocationTargetException | ClassCastException | NoClassDefFoundError cause) {
            // Reflection errors, a failed cast to the designated type and a missing dependent
            // class all end as InstantiationException. It carries the untrimmed name and the
            // original cause.
            throw newInstantiationException(className, cause);
        }
    }

    /**
     * Maps the provided class name to its desired replacement if necessary.
     * @param className the class name whose replacement should be resolved
     * @return the desired class name replacement for the provided class name
     */
    @Deprecated(forRemoval = true, since = "11.0")
    public static final String mapLegacyClassNameToDesiredClassName(final String className) {
        // Names without an entry are returned unchanged. A mapped name logs a warning on every
        // lookup.
        if (!ClassLoaderLegacyMapping.LEGACY_CLASS_NAME_TO_DESIRED_CLASS_NAME.containsKey(className)) {
            return className;
        }
        final String desiredClassName = ClassLoaderLegacyMapping.LEGACY_CLASS_NAME_TO_DESIRED_CLASS_NAME.get(className);
        LOGGER.warn("The requested {} legacy class has been replaced by {}. Consider to make a transition away from the retired class to its replacement.", className, desiredClassName);
        return desiredClassName;
    }

    /**
     * Returns a new instance of the specified class using the provided class loader for initializing it.
     * @param classLoader the class loader to use when loading the new instance
     * @param className the name of the class which should be instantiated
     * @param constructorParameters the parameters of the constructor which will be requested for initializing the new
     * object instance
     * @return a new instance of the desired class
     * @throws InstantiationException if the instance could not be reflected
     * @throws IllegalAccessException if the specified class or parts of it are protected from being loaded and
     * instantiated
     * @throws ClassNotFoundException if the specified class could not be found
     */
    private static Object newReflectiveInstanceOf(final ClassLoader classLoader, final String className,
            final Object[] constructorParameters) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        final Class<?> loadedClass = classLoader.loadClass(className);
        final Class<?>[] paramTypes = new Class[constructorParameters.length];
        for (int i = 0; i < constructorParameters.length; i++) {
            paramTypes[i] = constructorParameters[i] == null ? Object.class : constructorParameters[i].getClass();
        }
        // Only public constructors are considered, and getConstructors returns them in no
        // particular order. With several of the same arity, the first that accepts the arguments
        // wins.
        for (final Constructor<?> constructor : loadedClass.getConstructors()) {
            if (constructor.getParameterCount() == paramTypes.length) {
                try {
                    // Arguments are converted as reflection allows: an Integer fits an int
                    // parameter, but null fits no primitive.
                    return constructor.newInstance(constructorParameters);
                } catch (InvocationTargetException cause) {
                    // An exception thrown by the constructor body ends the search instead of
                    // trying the next candidate.
                    throw newInstantiationException(className, cause);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException means the argument types did not fit, so the
                    // loop moves on.
                    LOGGER.trace("Constructor did not fit.", e);
                }
            }
        }
        // This is reached when no public constructor of the right arity accepted the arguments,
        // including when the class has no public constructor.
        throw newInstantiationException(className, new NoSuchMethodException("No constructor found with desired signature."));
    }

    /**
     * Instantiates a new instantiation exception related to the provided cause.
     * @param className the class name which could not be instantiated
     * @param cause the actual cause why the class could not be instantiated
     * @return a new instantiation exception for the provided class name and its cause
     */
    private static InstantiationException newInstantiationException(final String className, final Throwable cause) {
        // InstantiationException has no constructor taking a cause, so initCause is used. It
        // returns Throwable, hence the cast.
        return (InstantiationException) new InstantiationException(className).initCause(cause);
    }
}
