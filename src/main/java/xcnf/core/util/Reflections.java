/*
 * Holds one shared classpath scanner from the reflections8 library and uses it to find concrete
 * subtypes of a given type, optionally narrowed by annotation-based filters. getInstance builds
 * the scanner on first use and keeps it only through a soft reference, so the garbage collector
 * may drop it under memory pressure and the next call rebuilds it. Building the scanner registers
 * an extra directory URL type in the library's global Vfs settings, then scans the class loader's
 * URLs while skipping packages under a fixed list of prefixes.
 */
package xcnf.core.util;

import com.google.common.collect.Lists;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.reflections8.util.ClasspathHelper;
import org.reflections8.util.ConfigurationBuilder;
import org.reflections8.util.FilterBuilder;
import org.reflections8.vfs.SystemDir;
import org.reflections8.vfs.Vfs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.annotation.Published;

public final class Reflections {

    private static final Logger LOGGER = LoggerFactory.getLogger(Reflections.class);

    abstract static class PublicNonDeprecatedClassFilter implements Predicate<Class<?>> {

        @Override
        public boolean test(Class<?> implementor) {
            return Modifier.isPublic(implementor.getModifiers()) && implementor.getDeclaredAnnotation(Deprecated.class) == null;
        }

    }

    static final class PublishedClassFilter extends PublicNonDeprecatedClassFilter {

        @Override
        public boolean test(Class<?> implementor) {
            // Requires the @Published annotation on top of the public, non-deprecated checks.
            return super.test(implementor) && implementor.isAnnotationPresent(Published.class);
        }

    }

    static final class NonInternalClassFilter extends PublicNonDeprecatedClassFilter {

        @Override
        public boolean test(Class<?> implementor) {
            // Passes every public, non-deprecated class unless it is marked @Internal.
            return super.test(implementor) && !implementor.isAnnotationPresent(Internal.class);
        }

    }

    private static final PublishedClassFilter     ANY_PUBLISHED_CLASS     = new PublishedClassFilter();
    private static final NonInternalClassFilter   ANY_NON_INTERNAL_CLASS  = new NonInternalClassFilter();

    private static final String[] EXCLUDE_PACKAGE_PREFIXES = { "ch", "com", "groovy", "info", "java", "javax", "jdk", "net", "oracle", "org", "sun",
        "yaxub" };

    /**
     * Read and written only inside the synchronized getInstance; null until the first call.
     */
    private static Reference<org.reflections8.Reflections> instance;

    private Reflections() {
    }

    public static <T> Predicate<? super Class<? extends T>> anyPublishedClass() {
        return ANY_PUBLISHED_CLASS;
    }

    public static <T> Predicate<? super Class<? extends T>> anyNonInternalClass() {
        return ANY_NON_INTERNAL_CLASS;
    }

    public static synchronized org.reflections8.Reflections getInstance() {
        // Either the reference or its referent can be absent: before the first call, or after the
        // collector cleared the soft reference.
        if (instance != null) {
            org.reflections8.Reflections realInstance = instance.get();
            if (realInstance != null) {
                return realInstance;
            }
        }
        org.reflections8.Reflections realInstance = createReflections();
        instance = new SoftReference<>(realInstance);
        return realInstance;
    }

    public static <T> Stream<Class<? extends T>> findImplementorClasses(Class<T> classType) {
        org.reflections8.Reflections reflections = getInstance();
        Set<Class<? extends T>> implementors = reflections.getSubTypesOf(classType);
        // getSubTypesOf returns only subtypes, so a class type is added itself; an interface is
        // not added.
        if (!classType.isInterface()) {
            implementors.add(classType);
        }
        // Abstract types, interfaces included, are removed, so the stream yields only classes that
        // could be instantiated.
        return implementors.stream().filter(implementor -> !Modifier.isAbstract(implementor.getModifiers()));
    }

    public static <T> Stream<Class<? extends T>> findPublishedImplementorClasses(Class<T> classType, Predicate<? super Class<? extends T>> publishedFilter) {
        return findImplementorClasses(classType)
            .filter(publishedFilter);
    }

    private static final class FileUrlType implements Vfs.UrlType {
        FileUrlType() {
        }

        @Override
        public boolean matches(URL url) {
            // Claims plain file URLs that do not point into a jar, leaving jars to the library's
            // default URL types.
            return "file".equals(url.getProtocol()) && !url.toExternalForm().contains(".jar");
        }

        @Override
        public Vfs.Dir createDir(URL url) {
            Optional<File> file = Vfs.getFile(url);
            if (file.isPresent() && file.get().exists()) {
                return new SystemDir(file.get());
            } else {
                LOGGER.warn("URL could not be resolved to a file: {}", url);
                // A URL that does not resolve to an existing file is logged and contributes no
                // files instead of stopping the scan.
                return new EmptyDir(null);
            }
        }

        @Override
        public String toString() {
            return "directories (OGFileUrlType fix)";
        }
    
    }

    private static final class EmptyDir implements Vfs.Dir {

        private final File file;
    
        EmptyDir(File file) {
            this.file = file;
        }

        @Override
        public String getPath() {
            return file.getPath().replace('\\', '/');
        }

        @Override
        public Iterable<Vfs.File> getFiles() {
            return Collections.emptyList();
        }

        @Override
        public void close() {
        }

        @Override
        public String toString() {
            return file.toString();
        }

    }

    private static org.reflections8.Reflections createReflections() {
        List<Vfs.UrlType> urlTypes = Lists.newArrayList(Vfs.getDefaultUrlTypes());
        // Inserted at index 0 so it is tried before the default URL types; the list is global to
        // Vfs and affects later scans too.
        urlTypes.add(0, new FileUrlType());
        Vfs.setDefaultURLTypes(urlTypes);

        LOGGER.debug("Creating new Scanner...");
        ConfigurationBuilder conf = new ConfigurationBuilder();
        try {
            conf.useParallelExecutor();
            conf.setUrls(ClasspathHelper.forClassLoader());
            FilterBuilder filterBuilder = new FilterBuilder().include(".*");
            // Excludes names starting with jdbc. in addition to the package prefixes excluded
            // below.
            filterBuilder.exclude("jdbc\\..*");
            for (String excludePackage : EXCLUDE_PACKAGE_PREFIXES) {
                filterBuilder.excludePackage(excludePackage);
            }
            conf.filterInputsBy(filterBuilder);
            org.reflections8.Reflections reflections = new org.reflections8.Reflections(conf);
            LOGGER.debug("Created new Scanner!");
            return reflections;
        } finally {
            // The parallel executor is shut down whether construction returns or throws, so its
            // threads do not outlive the scan.
            conf.getExecutorService()
                .ifPresent(ExecutorService::shutdown);
        }
    }

}
