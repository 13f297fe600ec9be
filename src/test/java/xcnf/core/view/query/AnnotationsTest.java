/*
 * Checks how annotation lines of a view query are read and removed. The shared QUERY mixes real
 * annotation lines, one of them indented, with an @ inside a SQL comment, an @ALIAS line after the
 * select and a placeholder, and the expected results fix which of these lines count.
 */
package xcnf.core.view.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Annotation lines of a view's query: read, recognised and removed; other lines stay. */
class AnnotationsTest {

    private static final String QUERY = "@NO_ROWNUM_LIMIT\n  @PARAMETER(FROM, Date, sysdate, From)\n"
            + "select * from T -- @not an annotation\n@ALIAS\nwhere ${xcnf.ROWNUM_LIMIT}";

    @Test
    void readsTheAnnotationLines() {
        List<Annotation> annotations = Annotations.parseAnnotationsOf(QUERY);

        assertEquals(2, annotations.size());
        assertTrue(Annotations.isAnnotated(Annotation.Type.NO_ROWNUM_LIMIT, annotations));
        assertFalse(Annotations.isAnnotated(Annotation.Type.FUNCTION, annotations));
        // Annotations keep their line order, so index 1 is the PARAMETER line; its four arguments
        // are name, type, default and label, and the type Date maps to java.util.Date.
        ParameterAnnotation parameter = (ParameterAnnotation) annotations.get(1);
        assertEquals("FROM", parameter.getName());
        assertEquals(java.util.Date.class, parameter.getValueType());
        assertEquals("sysdate", parameter.getDefault());
        assertEquals("From", parameter.getLabel());
    }

    @Test
    void removesOnlyTheAnnotationLines() {
        // Each removed line leaves its newline behind, so the two annotation lines become two
        // empty lines.
        assertEquals("\n\nselect * from T -- @not an annotation\n@ALIAS\nwhere ${xcnf.ROWNUM_LIMIT}",
                Annotations.removeAnnotationsFrom(QUERY));
    }

    @Test
    void aParameterNeedsAKnownType() {
        // A parameter with no type, or with a type that is not accepted such as Blob, is rejected
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Annotations.parseAnnotationsOf("@PARAMETER(X)"));
        assertThrows(IllegalArgumentException.class, () -> Annotations.parseAnnotationsOf("@PARAMETER(X, Blob)"));
    }
}
