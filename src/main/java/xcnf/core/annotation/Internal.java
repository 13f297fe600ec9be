package xcnf.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class for internal use of the framework: it is not offered for configuration (see
 * {@code Reflections} and the deny lists of the config types).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.TYPE_USE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR })
public @interface Internal {
}
