package xcnf.core.view.model;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.VoidCondition;

/**
 * a table model that allows templates
 * <p>
 * a view uses a xml object in a high level comment with
 * two tags q1, q2 with a query and complete them with
 * variable assignments
 * <p>
 * queries are generated like this first part + where clause + second part
 *
 * @deprecated
 */
@Deprecated(since = "11.2", forRemoval = true)
public final class TemplatingModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplatingModel.class);

    /**
     * Same layout as the Oracle mask below: Java formats the date with this pattern, and to_date
     * parses it back with that mask.
     */
    private static final String JAVA_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ORACLE_DATE_FORMAT = "yyyy-mm-dd hh24:mi:ss";

    private static final Pattern VARIABLE_PATTERN = Pattern.compile("/\\*\\$[ ]*([^$ ]*)::([^$]*)\\$\\*/");
    /**
     * Any $word$ still present after substitution, where the word is letters, digits, underscore
     * or hyphen.
     */
    private static final Pattern LEFT_OVER_VARIABLE_PATTERN = Pattern.compile("\\$[a-zA-Z0-9_-]+\\$");

    /**
     * a class that holds the query as two String valued parts
     */
    private static class QueryTemplate {

        public static final String QUERY_PART_1_TAGNAME = "q1";
        public static final String QUERY_PART_2_TAGNAME = "q2";

        final String firstPart;
        final String secondPart;

        QueryTemplate(String firstPart, String secondPart) {
            this.firstPart = firstPart;
            this.secondPart = secondPart;
        }

        /**
         * Start tags are read in order and unknown tags are skipped. A repeated q1 or q2
         * overwrites the earlier content, and a missing tag leaves that part empty.
         */
        private static QueryTemplate loadFromString(String src) {
            String firstPart = "";
            String secondPart = "";
            XmlIn xmlIn = new XmlIn(src);
            String tag = xmlIn.nextStartTag();
            while (tag != null) {
                if (QUERY_PART_1_TAGNAME.equals(tag))
                    firstPart = xmlIn.readContents();
                else if (QUERY_PART_2_TAGNAME.equals(tag))
                    secondPart = xmlIn.readContents();
                xmlIn.nextEndTag();
                tag = xmlIn.nextStartTag();
            }
            return new QueryTemplate(firstPart, secondPart);
        }

        public Query fillIn(Map<String, String> variableAssignments) {
            String partOne = firstPart;
            String partTwo = secondPart;
            // Plain text replacement, not regex: with ID mapped to 42, "where id=$ID$" becomes
            // "where id=42". Values go into the SQL as written.
            for (Map.Entry<String, String> entry : variableAssignments.entrySet()) {
                partOne = partOne.replace("$" + entry.getKey() + "$", entry.getValue());
                partTwo = partTwo.replace("$" + entry.getKey() + "$", entry.getValue());
            }

            // Enfernen alle nicht zugewiesenen Variablen.
            partOne = LEFT_OVER_VARIABLE_PATTERN.matcher(partOne).replaceAll("NULL");
            // For example, a $FROM$ with no assignment becomes the literal NULL in either part.
            partTwo = LEFT_OVER_VARIABLE_PATTERN.matcher(partTwo).replaceAll("NULL");

            return new Query(partOne, partTwo);
        }
    }

    private static class Query {
        final String firstPart;
        final String secondPart;

        Query(String firstPart, String secondPart) {
            this.firstPart = firstPart;
            this.secondPart = secondPart;
        }
    }

    public static String generateVariableAssignmentString(String variableName, String value) {
        // Surrounding spaces let the result be concatenated straight into a condition, and its
        // form matches VARIABLE_PATTERN.
        return String.format(" /*$%s::%s$*/ ", variableName, value);
    }

    public static String generateVariableAssignmentString(String variableName, Date value) {
        // A fresh formatter per call, using the default time zone. The result is a to_date
        // expression that is later pasted into the template as the variable's value.
        DateFormat dateFormat = new SimpleDateFormat(JAVA_DATE_FORMAT);
        return String.format(" /*$%s::to_date('%s', '%s')$*/ ", variableName,
                dateFormat.format(value), ORACLE_DATE_FORMAT);
    }

    private static Map<String, String> extractVariableAssignments(String inputText) {
        Map<String, String> variableAssignments = new HashMap<>();

        Matcher matcher = VARIABLE_PATTERN.matcher(inputText);
        while (matcher.find()) {
            String varname = matcher.group(1);
            String value = matcher.group(2);
            // When a name appears twice, the later assignment wins.
            variableAssignments.put(varname, value);
        }

        return variableAssignments;
    }

    /**
     * get query template
     */
    private QueryTemplate template;

    @Override
    public void refreshDbi(boolean fire, final String whereTerm, boolean whereTermOnly) throws SQLException {
        if (fire)
            fireViewModelRefreshStarted();
        try {
            // A null user condition becomes the void condition, so getSQL can be called and the
            // Dbi still receives a condition.
            Condition sel = Objects.requireNonNullElse(buildWhereUsr(whereTerm, whereTermOnly), VoidCondition.get());
            // Extrahiere die Liste der Variablenzuweisungen.
            Map<String, String> variableAssignments = extractVariableAssignments(sel.getSQL());
            QueryTemplate queryTemplate = getTemplate();
            // getTemplate has already reported the load failure. This turns it into a checked
            // exception for the caller.
            if (queryTemplate == null)
                throw new SQLException("Problem beim Laden des Felds 'VIEW_COMMENT'");
            var query = queryTemplate.fillIn(variableAssignments);
            Dbi dbi = getDbi();
            dbi.setWhereUsr(sel);
            dbi.executeQuery(this, getViewDesc().getQuery(), query.firstPart, query.secondPart);
        } finally {
            // Done in finally, so listeners that saw the start event also get the end event when
            // the refresh fails.
            if (fire)
                fireViewModelRefreshEnded();
        }
    }

    private QueryTemplate getTemplate() {
        // Cached after the first successful load. A failed load leaves it null, so the next
        // refresh tries again.
        if (template == null) {
            try {
                template = QueryTemplate.loadFromString(getViewCommentString());
            } catch (SQLException exc) {
                Global.err(getViewContext(), "Problem beim Laden des Felds 'VIEW_COMMENT");
                LOGGER.warn("", exc);
            }
        }
        return template;
    }

    private String getViewCommentString() throws SQLException {
        ViewContext ctx = getViewContext();
        ViewDesc viewDesc = getViewDesc();
        // The QUERY view property takes precedence. Otherwise view_comment is read, and a missing
        // xcnf_view row yields null.
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.QUERY))
            return ViewProperties.loadProperty(ctx.getDataSource(), viewDesc.getViewName(), ViewProperties.ViewPropertyKey.QUERY);
        String sql = "select view_comment from xcnf_view where view_name=?";
        return SqlExecutor.selectOptionalValue(ctx.getDataSource(), sql, String.class, viewDesc.getViewName()).orElse(null);
    }
}
