package xcnf.core.view.query;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the annotations of a view's query. An annotation is a line of its own:
 * {@code @TYPE} or {@code @TYPE(arguments)}, TYPE a name of {@link Annotation.Type}; the
 * arguments of {@code @PARAMETER} are {@code name, type[, default[, label]]}.
 */
public final class Annotations
{
    private static final Pattern ANNOTATION_PATTERN =
            Pattern.compile("^[ \\t]*@(\\w+)(?:\\((.*)\\))?[ \\t]*$", Pattern.MULTILINE);
    private static final int TYPE_GROUP = 1;
    private static final int ARGUMENTS_GROUP = 2;

    private Annotations()
    {
    }

    /**
     * @param query the query text, may be null
     * @return the annotations of the query, in order
     */
    public static List<Annotation> parseAnnotationsOf(String query)
    {
        if (query == null) {
            return Collections.emptyList();
        }
        List<Annotation> annotations = new ArrayList<>();
        Matcher matcher = ANNOTATION_PATTERN.matcher(query);
        while (matcher.find()) {
            Annotation.Type type;
            try {
                type = Annotation.Type.valueOf(matcher.group(TYPE_GROUP));
            } catch (IllegalArgumentException notAnAnnotation) {
                continue;
            }
            annotations.add(annotationOf(type, matcher.group(ARGUMENTS_GROUP)));
        }
        return Collections.unmodifiableList(annotations);
    }

    private static Annotation annotationOf(Annotation.Type type, String arguments)
    {
        if (type != Annotation.Type.PARAMETER) {
            return new Annotation(type);
        }
        List<String> args = (arguments == null) ? Collections.emptyList()
                : Splitter.on(',').trimResults().limit(4).splitToList(arguments);
        if (args.size() < 2) {
            throw new IllegalArgumentException("@PARAMETER needs a name and a type: " + arguments);
        }
        return new ParameterAnnotation(
                args.get(0),
                ParameterAnnotation.valueTypeOf(args.get(1)),
                (args.size() > 2) ? args.get(2) : null,
                (args.size() > 3) ? args.get(3) : null);
    }

    /**
     * @param query the query text
     * @return the query without its annotation lines
     */
    public static String removeAnnotationsFrom(String query)
    {
        Matcher matcher = ANNOTATION_PATTERN.matcher(query);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            boolean annotation = true;
            try {
                Annotation.Type.valueOf(matcher.group(TYPE_GROUP));
            } catch (IllegalArgumentException notAnAnnotation) {
                annotation = false;
            }
            matcher.appendReplacement(result, annotation ? "" : Matcher.quoteReplacement(matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * @param type the type looked for
     * @param annotations the annotations of a query
     * @return whether one of them has that type
     */
    public static boolean isAnnotated(Annotation.Type type, List<Annotation> annotations)
    {
        return annotations.stream().anyMatch(annotation -> annotation.getType() == type);
    }
}
