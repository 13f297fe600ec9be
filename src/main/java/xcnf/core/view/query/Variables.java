/*
 * Links annotations to query variables. Variable names have the form ${xcnf.<basename>}, and each
 * of the three NO_* annotation types gets a basename by dropping its NO_ prefix. variableOf turns
 * each supported annotation into a Variable, and variableMapOf keys those variables by name for
 * VariableResolver. A deprecated helper evaluates a variable's default by selecting it from dual.
 */
package xcnf.core.view.query;

import com.google.common.base.Functions;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class Variables
{
    private static final String VARIABLE_REGEX = "\\$\\{xcnf.(\\w+)\\}";
    private static final Pattern VARIABLE_PATTERN = Pattern.compile(VARIABLE_REGEX);
    private static final int VARIABLE_PATTERN_BASENAME_GROUP = 1;

    private Variables()
    {
    }

    /**
     * The whole string must match the pattern, and only word characters are allowed in the
     * basename. For example, ${xcnf.ROWNUM_LIMIT} gives ROWNUM_LIMIT, while anything else throws
     * IllegalArgumentException.
     */
    public static String basenameOf(String variable)
    {
        Matcher basenameMatcher = VARIABLE_PATTERN.matcher(variable);
        if (basenameMatcher.matches()) {
            return basenameMatcher.group(VARIABLE_PATTERN_BASENAME_GROUP);
        } else {
            throw new IllegalArgumentException("Not a ${xcnf.<basename>}-style variable: " + variable);
        }
    }

    /**
     * Returns null for types without a basename, such as PARAMETER.
     */
    public static String variableNameOf(Annotation.Type type)
    {
        Optional<String> basename = variableBasenameOf(type);
        if (!basename.isPresent()) {
            return null;
        }
        return variableNameOf(basename.get());
    }

    static Optional<String> variableBasenameOf(Annotation.Type type)
    {
        switch (type) {
            case NO_ADDITIONAL_WHERE_CONDITIONS:
            case NO_LINK_CONDITION:
            case NO_ROWNUM_LIMIT:
                // NO_LINK_CONDITION, for example, gives LINK_CONDITION.
                return Optional.of(type.name().substring("NO_".length()));
            default:
                return Optional.empty();
        }
    }

    private static String variableNameOf(String internalName)
    {
        return ("${xcnf." + internalName + '}');
    }

    /**
     * The PARAMETER case requires the annotation to be a ParameterAnnotation. Other types yield
     * empty and are dropped by variableMapOf.
     */
    private static Optional<AbstractVariable> variableOf(Annotation annotation)
    {
        switch (annotation.getType()) {
            case NO_ADDITIONAL_WHERE_CONDITIONS:
                return Optional.of(new AdditionalWhereConditionsVariable());
            case NO_LINK_CONDITION:
                return Optional.of(new LinkConditionVariable());
            case NO_ROWNUM_LIMIT:
                return Optional.of(new RownumLimitVariable());
            case PARAMETER:
                return Optional.of(new ParameterVariable((ParameterAnnotation) annotation));
            default:
                return Optional.empty();
        }
    }

    /**
     * The default is inserted as raw SQL in select <default> from dual, and the result type
     * follows the variable's type: String, Integer, Long or Date, otherwise Object.
     */
    @Deprecated
    public static Object evaluateDefaultValue(ViewContext ctx, Variable variable) throws SQLException
    {
        String sql = "select " + variable.getDefault() + " from dual";
        if (String.class.equals(variable.getType())) {
            return SqlExecutor.selectSingleValue(ctx, sql, String.class);
        }
        if (Integer.class.equals(variable.getType())) {
            return SqlExecutor.selectSingleValue(ctx, sql, Integer.class);
        }
        if (Long.class.equals(variable.getType())) {
            return SqlExecutor.selectSingleValue(ctx, sql, Long.class);
        }
        if (Date.class.equals(variable.getType())) {
            return SqlExecutor.selectSingleValue(ctx, sql, Date.class);
        }
        return SqlExecutor.selectSingleValue(ctx, sql, Object.class);
    }

    /**
     * Collectors.toMap throws IllegalStateException when two variables share a name, for example
     * two parameters named alike or two NO_LINK_CONDITION annotations.
     */
    public static Map<String, Variable> variableMapOf(List<Annotation> annotations)
    {
        return annotations.stream()
                .map(Variables::variableOf)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toMap(Variable::getName, Functions.identity()));
    }
}
