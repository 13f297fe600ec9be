/*
 * Creates objects from Groovy scripts stored in the database and maps failures onto
 * reflection-style exceptions. Each call wraps the class name in a new XcnfDatabaseScriptSource
 * and hands it to one shared GroovyScriptFactory. The result is cast to the requested type.
 */
package xcnf.core.scripting;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.springframework.scripting.ScriptCompilationException;
import org.springframework.scripting.groovy.GroovyScriptFactory;

import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Throwables;

public final class XcnfScriptFactory {

    private static final String GROOVY_FILENAME_EXTENSION = ".groovy";

    private final XCNFDataSource dataSource;
    private final GroovyScriptFactory groovyScriptFactory;
    
    public XcnfScriptFactory(XCNFDataSource dataSource) {
        this.dataSource = Objects.requireNonNull(dataSource,"'dataSource' must not be null");
        this.groovyScriptFactory = new GroovyScriptFactory("database:");
    }
    
    /**
     * The class name gets ".groovy" appended, so "pkg/Rule" loads the row named "pkg/Rule.groovy".
     * A missing script, a failed read or a null result gives ClassNotFoundException. A result of
     * the wrong type gives ClassCastException from the cast.
     */
    public <T> T newInstanceOf(String className, Class<T> designatedClassType)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        try {
            Object instance = groovyScriptFactory.getScriptedObject(
                    new XcnfDatabaseScriptSource(dataSource, className + GROOVY_FILENAME_EXTENSION));
            return designatedClassType.cast(checkNotNull(instance, className));
        } catch (IOException failure) {
            throw new ClassNotFoundException(className,failure);
        } catch (ScriptCompilationException failure) {
            // The compilation failure's cause chain is searched with Throwables.getCausalCause. An
            // InstantiationException found there is rethrown first, then an
            // IllegalAccessException.
            Optional<InstantiationException> causedByInstantiationException =
                    Throwables.getCausalCause(failure, InstantiationException.class);
            if (causedByInstantiationException.isPresent()) {
                throw causedByInstantiationException.get();
            }
            Optional<IllegalAccessException> causedByIllegalAccessException =
                    Throwables.getCausalCause(failure, IllegalAccessException.class);
            if (causedByIllegalAccessException.isPresent()) {
                throw causedByIllegalAccessException.get();
            }
            // With neither cause present, the compilation failure is wrapped as the cause of a new
            // InstantiationException named after the class.
            throw (InstantiationException) new InstantiationException(className).initCause(failure);
        }
    }
    
    private static <T> T checkNotNull(final T reference, final String message) throws ClassNotFoundException {
        if(reference == null) {
            throw new ClassNotFoundException(message);
        }
        return reference;
    }
}
