/*
 * Applies a script of attribute/value pairs, separated by blanks, to a ViewDesc, either
 * overwriting its settings or appending to them. modifyViewDesc tokenizes the configured params
 * string, keeping every blank as its own token. It reads each clause as an optional bracketed
 * profile condition, then an attribute name, then a value. getIgnore and getSet check the
 * condition against the access profile of the view context, joinStringValueFrom rebuilds quoted
 * values, and resolveValue handles values that start with '$'. modifyValue maps $null to null, and
 * setValue dispatches on the attribute name to the matching ViewDesc setter, converting booleans
 * and integers through two shared column descriptors. The only state is the params string, which
 * is parsed again from the start on every call.
 */
package xcnf.core.view;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;

/**
 * Implementing AnnotatedConfigurable lets params be filled through the annotated field as well as
 * through the one-argument constructor.
 */
public class SimpleViewDescModifier implements ViewDescModifier, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    /**
     * One logger for all instances: trace level shows the raw script at construction, and debug
     * level shows each attribute as it is applied.
     */
    private static final Logger logger = LoggerFactory.getLogger(SimpleViewDescModifier.class);

    /**
     * One converter shared by all instances, turning value strings into what the flag setters in
     * setValue take; it is also handed null when a clause used $null.
     */
    private static final ColumnDescBoolean CD_BOOLEAN = new ColumnDescBoolean();

    /**
     * Shared converter for the integer attributes; because its return type is Integer, setValue
     * can pass the result to the integer setters without a cast.
     */
    private static final IntegerConverter CD_INTEGER = new IntegerConverter();

    /** Reads an integer attribute as Integer (ColumnDescInteger declares Object). */
    private static final class IntegerConverter extends ColumnDescInteger {
        @Override
        public Integer loadInitialValue(Object value) {
            // The cast throws ClassCastException if the parent ever yields a non-Integer; a null
            // result passes through as null.
            return (Integer) super.loadInitialValue(value);
        }
    }

    /**
     * The script that modifyViewDesc parses, for example 'viewName "Order list" [ = admin ] noData
     * true'; null means the modifier changes nothing.
     */
    @ConfigurableField(editor = EditorString.class)
    @EditorString.EdOptsString
    private String params;

    /**
     * Leaves params null, so modifyViewDesc does nothing until the configurable field is filled.
     */
    public SimpleViewDescModifier() {
    }

    /**
     * Stores the script as given; nothing is parsed or checked here, so syntax errors only surface
     * when modifyViewDesc runs.
     */
    public SimpleViewDescModifier(String params) {
        // Logged only at trace level, with quoted parts exactly as written.
        logger.trace("Parameters: '{}'", params);
        this.params = params;
    }

    /**
     * Consumes one clause per outer pass and applies the clauses left to right, so a later clause
     * for the same attribute overwrites or appends to an earlier one. If tokens run out inside a
     * condition, the tokenizer throws NoSuchElementException. An attribute with no value throws
     * IllegalArgumentException. In both cases the clauses already applied stay applied to
     * viewDesc.
     */
    @Override
    public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
        if (params == null) {
            return;
        }
        // Because returnDelims is true, every blank, tab, newline, carriage return or form feed
        // comes back as a one-character token; quoted values rely on this to keep their inner
        // spacing, and the condition parser relies on each blank being exactly one token.
        StringTokenizer tokenizer = new StringTokenizer(params, " \t\n\r\f", true);
        while (tokenizer.hasMoreTokens()) {
            // These flags are reset for every clause, so a condition or a '+' only affects the
            // clause it precedes.
            boolean ignore = false, add = false;
            boolean attributeFound = false;
            boolean valueFound = false;
            String attribute = null, value = null;
            while (tokenizer.hasMoreTokens()) {
                attributeFound = false;
                // StringTokenizer never returns an empty token, so charAt(0) below is always in
                // range.
                attribute = tokenizer.nextToken();
                // Only a bare '[' token opens a condition; a '[' glued to text stays part of the
                // attribute name.
                if ("[".equals(attribute)) {
                    ignore = getIgnore(viewContext, tokenizer);    //get condition (="[" in token stream), modify ignore flag returned
                    attribute = tokenizer.nextToken();             //next token after the condition
                }
                // After a condition, a blank here makes the loop read another token; ignore keeps
                // the condition's result because only attributeFound is reset inside this loop.
                switch (attribute.charAt(0)) {
                    case ' ':        //including TAB, LF, CR, FF
                    case '\t':
                    case '\n':
                    case '\f':
                    case '\r':
                        continue;    //whitespace is skipped by continuing the loop
                    default:
                        attributeFound = true;
                        break;
                }
                // Leaves the loop as soon as a non-blank attribute is held; if the tokens run out
                // instead, attributeFound stays false.
                break;
            }
            // The value is the next non-blank token. Any token starting with '+' turns on append
            // mode and is dropped whole, so 'viewTitle + Archive' appends Archive to the current
            // title.
            while (tokenizer.hasMoreTokens()) {
                valueFound = false;
                value = tokenizer.nextToken();
                switch (value.charAt(0)) {
                    case ' ':        //including TAB, LF, CR, FF
                    case '\t':
                    case '\f':
                    case '\n':
                    case '\r':
                        continue;
                    case '"':        //get string
                        // The opening token still carries its quote; the helper may pull further
                        // tokens, blanks included, until it reaches the closing quote.
                        value = joinStringValueFrom(tokenizer, value);
                        break;
                    case '$':        //resolved by resolveValue()
                        // In this class the token comes back unchanged with its '$', which is how
                        // modifyValue can still recognise the literal $null.
                        value = resolveValue(value);
                        break;
                    case '+':        //append mode: the following value is added to the existing one
                        add = true;
                        continue;
                    default:
                        break;
                }
                valueFound = true;
                break;
            }
            // Only blanks, or nothing, were left after the last clause, which is the normal end of
            // the script.
            if(!attributeFound) {
                return;         //no more attribute=value clauses!
            }
            // An attribute with nothing after it, such as a trailing 'noData', is a syntax error;
            // the message includes the whole script.
            if (!valueFound) {
                throw new IllegalArgumentException("can't modify with "+params+"  attribute: '" + attribute + '\'');
            }
            // A clause excluded by its condition has still been fully consumed, so parsing
            // continues cleanly at the next clause.
            if (!ignore) {
                modifyValue(viewDesc, attribute, value, add);
            }
        }
    }

    /**
     * Called once '[' has been read; returns true when the clause must be skipped for the current
     * access profile. It expects exactly one blank token between the parts. '[ admin ]' applies
     * only to profile admin, '[ = a b ]' only to a or b, and '[ != a b ]' to every profile except
     * a and b. It consumes up to and including the blank after ']', leaving the tokenizer at the
     * attribute.
     */
    private static boolean getIgnore(ViewContext viewContext, StringTokenizer tokenizer) {
        tokenizer.nextToken();                  //skip blank after "["
        String token = tokenizer.nextToken();   //operator or profile
        boolean ignore;
        if ("=".equals(token)) {                //"=": apply only for the listed profiles
            tokenizer.nextToken();              //skip blank
            ignore = getSet(viewContext, tokenizer, true);
        } else if ("!=".equals(token)) {        //"!=": apply for all but the listed profiles
            tokenizer.nextToken();              //skip blank
            ignore = getSet(viewContext, tokenizer, false);
        } else {                                //single profile: apply only for this profile
            // Example: with current profile admin, '[ admin ]' gives ignore false and '[ guest ]'
            // gives true; if getAccessProfileFor returns null, equals is false and the clause is
            // skipped.
            ignore = !token.equals(ViewContexts.getAccessProfileFor(viewContext));
            tokenizer.nextToken();              //skip blank
            tokenizer.nextToken();              //skip "]"
        }
        // Every branch has consumed ']' by this point, including getSet, which stops on it.
        tokenizer.nextToken();                  //skip blank after "]"
        return ignore;
    }

    //reads profile names up to "]"; the result flips if the current profile is listed
    private static boolean getSet(ViewContext viewContext, StringTokenizer tokenizer, boolean include) {
        // Worked example with current profile b: '= a b' starts at true, the token b matches, and
        // the result is false, so the clause applies; '!= a b' starts at false, b matches, and the
        // clause is skipped.
        boolean ignore = include;
        do {
            String token = tokenizer.nextToken();
            if("]".equals(token)) {
                break;
            } else if (" ".equals(token)) {
                continue;
            }
            if(token.equals(ViewContexts.getAccessProfileFor(viewContext))) {
               ignore = !include;
            }
        } while (true);
        return ignore;
    }

    /**
     * token is the first piece of a quoted value and starts with a quote. A value closed inside
     * the same token is returned at once without its quotes. Otherwise pieces are appended, blanks
     * included, while count tracks the nesting depth, and the value ends at the token whose quote
     * brings count back to zero.
     */
    private static String joinStringValueFrom(StringTokenizer tokenizer, String token) {
        // '"abc"' gives abc and '""' gives the empty string; a lone quote, or a token ending in a
        // doubled quote, falls through to the joining loop.
        if (token.length() > 1 && token.endsWith("\"") && (token.length() == 2 || !token.endsWith("\"\""))) {
            return token.substring(1, token.length() - 1);
        }
        // Example: the tokens '"hello', ' ' and 'world"' build 'hello world"'; the last token
        // brings count to zero, so its quote is cut, giving 'hello world'.
        StringBuilder joinedValues = new StringBuilder();
        joinedValues.append(token.substring(1));
        for (int count = 1; tokenizer.hasMoreTokens(); ) {
            token = tokenizer.nextToken();
            // A token that opens with a doubled quote raises the nesting count and keeps one of
            // its two leading quotes; a token that ends with a doubled quote keeps one of its two
            // trailing quotes.
            if (token.startsWith("\"\"")) {
                count++;
                joinedValues.append(token.substring(1));
            } else if (token.endsWith("\"\"")) {
                joinedValues.append(token.substring(0, token.length() - 1));
            } else {
                joinedValues.append(token);
            }
            // Any token ending in a quote, including one handled above, closes one level; only the
            // outermost level cuts the final character, its closing quote.
            if (token.endsWith("\"")) {
                if (--count == 0) {
                    joinedValues.setLength(joinedValues.length() - 1);
                    return joinedValues.toString();
                }
            }
        }
        // Reached when the tokens run out before count returns to zero; clauses applied before
        // this one stay applied.
        throw new IllegalArgumentException("missing end-of-string");
    }

    /**
     * Hook for values starting with '$'; being protected, a subclass can replace it, and this
     * version returns the token unchanged.
     */
    protected String resolveValue(String value) {
        return value;
    }

    /**
     * Runs only for clauses that passed their condition; it is an instance method so the debug
     * line can show this modifier's toString.
     */
    private void modifyValue(ViewDesc viewDesc, String attribute, String value, boolean add) {
        // The value was already read and consumed, so a clause whose attribute starts with ':' is
        // parsed and checked but changes nothing.
        if (attribute.startsWith(":")) {    //attributes starting with ":" are skipped
            return;
        }
        // Only the exact text $null means null. With '+', a null value leaves a text attribute
        // unchanged; without '+', it clears the attribute.
        if ("$null".equals(value)) {
        	value = null;
        }
        setValue(viewDesc, attribute, value, add);
        logger.debug("{}: set attribute {} to {}", this, attribute, value);
    }

    /**
     * Dispatches on the exact, case-sensitive attribute name. Text attributes honour add: when add
     * is set and the current value is not null, the new value is joined after one space; otherwise
     * the value, possibly null, replaces it. Boolean and integer attributes ignore add and go
     * through the shared converters.
     */
    private static void setValue(ViewDesc viewDesc, String attribute, String value, boolean add) {
            switch(attribute) {
                case "noData":
                    // add is not consulted for flags; the converter receives null when the clause
                    // said $null.
                    viewDesc.setNoData(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "viewName":
                    // Example: a current name of Orders with '+ Archive' becomes 'Orders Archive';
                    // if the current name is null, the value is simply set, as if add were off.
                    if(add && viewDesc.getViewName() != null) {
                        if(value != null) {
                            viewDesc.setViewName(viewDesc.getViewName() + " " + value);
                        }
                    } else {
                        viewDesc.setViewName(value);
                    }
                    break;
                case "viewTitle":
                    if(add && viewDesc.getViewTitle() != null) {
                        if(value != null) {
                            viewDesc.setViewTitle(viewDesc.getViewTitle() + " " + value);
                        }
                    } else {
                        viewDesc.setViewTitle(value);
                    }
                    break;
                case "shortTitle":
                    if(add && viewDesc.getShortTitle() != null) {
                        if(value != null) {
                            viewDesc.setShortTitle(viewDesc.getShortTitle() + " " + value);
                        }
                    } else {
                        viewDesc.setShortTitle(value);
                    }
                    break;
                // Appending to query also joins with a single space, so a clause such as 'query +
                // "where x = 1"' extends the existing text rather than replacing it.
                case "query":
                    if(add && viewDesc.getQuery() != null) {
                        if(value != null) {
                            viewDesc.setQuery(viewDesc.getQuery() + " " + value);
                        }
                    } else {
                        viewDesc.setQuery(value);
                    }
                    break;
                case "containsWhere":
                    viewDesc.setContainsWhere(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "viewOrder":
                    if(add && viewDesc.getViewOrder() != null) {
                        if(value != null) {
                            viewDesc.setViewOrder(viewDesc.getViewOrder() + " " + value);
                        }
                    } else {
                        viewDesc.setViewOrder(value);
                    }
                    break;
                case "panelType":
                    if(add && viewDesc.getPanelType() != null) {
                        if(value != null) {
                            viewDesc.setPanelType(viewDesc.getPanelType() + " " + value);
                        }
                    } else {
                        viewDesc.setPanelType(value);
                    }
                    break;
                case "panelParams":
                    if(add && viewDesc.getPanelParams() != null) {
                        if(value != null) {
                            viewDesc.setPanelParams(viewDesc.getPanelParams() + " " + value);
                        }
                    } else {
                        viewDesc.setPanelParams(value);
                    }
                    break;
                case "modelType":
                    if(add && viewDesc.getModelType() != null) {
                        if(value != null) {
                            viewDesc.setModelType(viewDesc.getModelType() + " " + value);
                        }
                    } else {
                        viewDesc.setModelType(value);
                    }
                    break;
                case "modelParams":
                    if(add && viewDesc.getModelParams() != null) {
                        if(value != null) {
                            viewDesc.setModelParams(viewDesc.getModelParams() + " " + value);
                        }
                    } else {
                        viewDesc.setModelParams(value);
                    }
                    break;
                case "selPanelType":
                    if(add && viewDesc.getSelPanelType() != null) {
                        if(value != null) {
                            viewDesc.setSelPanelType(viewDesc.getSelPanelType() + " " + value);
                        }
                    } else {
                        viewDesc.setSelPanelType(value);
                    }
                    break;
                case "selPanelParams":
                    if(add && viewDesc.getSelPanelParams() != null) {
                        if(value != null) {
                            viewDesc.setSelPanelParams(viewDesc.getSelPanelParams() + " " + value);
                        }
                    } else {
                        viewDesc.setSelPanelParams(value);
                    }
                    break;
                case "cmdPanelType":
                    if(add && viewDesc.getCmdPanelType() != null) {
                        if(value != null) {
                            viewDesc.setCmdPanelType(viewDesc.getCmdPanelType() + " " + value);
                        }
                    } else {
                        viewDesc.setCmdPanelType(value);
                    }
                    break;
                case "cmdPanelParams":
                    if(add && viewDesc.getCmdPanelParams() != null) {
                        if(value != null) {
                            viewDesc.setCmdPanelParams(viewDesc.getCmdPanelParams() + " " + value);
                        }
                    } else {
                        viewDesc.setCmdPanelParams(value);
                    }
                    break;
                case "sortColumn":
                    if(add && viewDesc.getSortColumn() != null) {
                        if(value != null) {
                            viewDesc.setSortColumn(viewDesc.getSortColumn() + " " + value);
                        }
                    } else {
                        viewDesc.setSortColumn(value);
                    }
                    break;
                case "dupColumns":
                    if(add && viewDesc.getDupColumns() != null) {
                        if(value != null) {
                            viewDesc.setDupColumns(viewDesc.getDupColumns() + " " + value);
                        }
                    } else {
                        viewDesc.setDupColumns(value);
                    }
                    break;
                case "selectFirst":
                    viewDesc.setSelectFirst(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "keyType":
                    // As with every integer attribute, add is ignored and the converter's result
                    // goes straight to the setter.
                    viewDesc.setKeyType(CD_INTEGER.loadInitialValue(value));
                    break;
                case "acSql":
                    if(add && viewDesc.getAcSql() != null) {
                        if(value != null) {
                            viewDesc.setAcSql(viewDesc.getAcSql() + " " + value);
                        }
                    } else {
                        viewDesc.setAcSql(value);
                    }
                    break;
                case "deleteAllowed":
                    viewDesc.setDeleteAllowed(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "acTableIndex":
                    viewDesc.setAcTableIndex(CD_INTEGER.loadInitialValue(value));
                    break;
                case "agentColumn":
                    if(add && viewDesc.getAgentColumn() != null) {
                        if(value != null) {
                            viewDesc.setAgentColumn(viewDesc.getAgentColumn() + " " + value);
                        }
                    } else {
                        viewDesc.setAgentColumn(value);
                    }
                    break;
                case "viewTable":
                    viewDesc.setViewTable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "copyDesc":
                    if(add && viewDesc.getCopyDesc() != null) {
                        if(value != null) {
                            viewDesc.setCopyDesc(viewDesc.getCopyDesc() + " " + value);
                        }
                    } else {
                        viewDesc.setCopyDesc(value);
                    }
                    break;
                case "pasteDesc":
                    if(add && viewDesc.getPasteDesc() != null) {
                        if(value != null) {
                            viewDesc.setPasteDesc(viewDesc.getPasteDesc() + " " + value);
                        }
                    } else {
                        viewDesc.setPasteDesc(value);
                    }
                    break;
                case "tabbedPane":
                    viewDesc.setTabbedPane(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "detailType":
                    viewDesc.setDetailType(CD_INTEGER.loadInitialValue(value));
                    break;
                case "configTable":
                    viewDesc.setConfigTable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "configFilter":
                    viewDesc.setConfigFilter(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "configMask":
                    viewDesc.setConfigMask(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "configSelect":
                    viewDesc.setConfigSelect(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "selectButton":
                    viewDesc.setSelectButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "exportButton":
                    viewDesc.setExportButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "saveLayout":
                    viewDesc.setSaveLayout(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "sortButton":
                    viewDesc.setSortButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "upDown":
                    viewDesc.setUpDown(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "expandReduce":
                    viewDesc.setExpandReduce(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "insertButton":
                    viewDesc.setInsertButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "insertCopy":
                    viewDesc.setInsertCopy(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "deleteButton":
                    viewDesc.setDeleteButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "refreshButton":
                    viewDesc.setRefreshButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "copyButton":
                    viewDesc.setCopyButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "pasteButton":
                    viewDesc.setPasteButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "saveButton":
                    viewDesc.setSaveButton(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "saveAction":
                    viewDesc.setSaveAction(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "crossTable":
                    viewDesc.setCrossTable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "optimal":
                    viewDesc.setOptimal(CD_BOOLEAN.loadInitialValue(value));
                    break;
                // validator, viewKeys, updater and the statement attributes below all follow the
                // same text rule, including joining with a space in append mode.
                case "validator":
                    if(add && viewDesc.getValidator() != null) {
                        if(value != null) {
                            viewDesc.setValidator(viewDesc.getValidator() + " " + value);
                        }
                    } else {
                        viewDesc.setValidator(value);
                    }
                    break;
                case "viewKeys":
                    if(add && viewDesc.getViewKeys() != null) {
                        if(value != null) {
                            viewDesc.setViewKeys(viewDesc.getViewKeys() + " " + value);
                        }
                    } else {
                        viewDesc.setViewKeys(value);
                    }
                    break;
                case "updater":
                    if(add && viewDesc.getUpdater() != null) {
                        if(value != null) {
                            viewDesc.setUpdater(viewDesc.getUpdater() + " " + value);
                        }
                    } else {
                        viewDesc.setUpdater(value);
                    }
                    break;
                case "stdButtons":
                    viewDesc.setStdButtons(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "importAction":
                    if(add && viewDesc.getImportAction() != null) {
                        if(value != null) {
                            viewDesc.setImportAction(viewDesc.getImportAction() + " " + value);
                        }
                    } else {
                        viewDesc.setImportAction(value);
                    }
                    break;
                case "insertStatements":
                    if(add && viewDesc.getInsertStatements() != null) {
                        if(value != null) {
                            viewDesc.setInsertStatements(viewDesc.getInsertStatements() + " " + value);
                        }
                    } else {
                        viewDesc.setInsertStatements(value);
                    }
                    break;
                case "updateStatements":
                    if(add && viewDesc.getUpdateStatements() != null) {
                        if(value != null) {
                            viewDesc.setUpdateStatements(viewDesc.getUpdateStatements() + " " + value);
                        }
                    } else {
                        viewDesc.setUpdateStatements(value);
                    }
                    break;
                case "deleteStatements":
                    if(add && viewDesc.getDeleteStatements() != null) {
                        if(value != null) {
                            viewDesc.setDeleteStatements(viewDesc.getDeleteStatements() + " " + value);
                        }
                    } else {
                        viewDesc.setDeleteStatements(value);
                    }
                    break;
                case "selectMax":
                    // Unlike the other integer attributes, $null here restores the ViewDesc
                    // default instead of passing null to the converter.
                    viewDesc.setSelectMax(value == null ? ViewDesc.SELECT_MAX_DEFAULT : CD_INTEGER.loadInitialValue(value));
                    break;
                case "selectInterval":
                    // The same null-to-default rule as selectMax, using the interval default.
                    viewDesc.setSelectInterval(value == null ? ViewDesc.SELECT_INTERVAL_DEFAULT : CD_INTEGER.loadInitialValue(value));
                    break;
                case "creator":
                    if(add && viewDesc.getCreator() != null) {
                        if(value != null) {
                            viewDesc.setCreator(viewDesc.getCreator() + " " + value);
                        }
                    } else {
                        viewDesc.setCreator(value);
                    }
                    break;
                case "newCascade":
                    viewDesc.setNewCascade(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "wrapExport":
                    viewDesc.setWrapExport(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "mExpertLevel":
                    viewDesc.setMExpertLevel(CD_INTEGER.loadInitialValue(value));
                    break;
                // properties is read as an integer, not as text, so '+' has no effect on it.
                case "properties":
                    viewDesc.setProperties(CD_INTEGER.loadInitialValue(value));
                    break;
                case "headerSpec":
                    if(add && viewDesc.getHeaderSpec() != null) {
                        if(value != null) {
                            viewDesc.setHeaderSpec(viewDesc.getHeaderSpec() + " " + value);
                        }
                    } else {
                        viewDesc.setHeaderSpec(value);
                    }
                    break;
                case "viewable":
                    viewDesc.setViewable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "editable":
                    viewDesc.setEditable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "adminRight":
                    viewDesc.setAdminRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "privilegedRight":
                    viewDesc.setPrivilegedRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "insertRight":
                    viewDesc.setInsertRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "selectRight":
                    viewDesc.setSelectRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "updateRight":
                    viewDesc.setUpdateRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "deleteRight":
                    viewDesc.setDeleteRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "importRight":
                    viewDesc.setImportRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "exportRight":
                    viewDesc.setExportRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "cTableRight":
                    viewDesc.setCTableRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "cMaskRight":
                    viewDesc.setCMaskRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "ignoreAcRight":
                    viewDesc.setIgnoreAcRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "cFilterRight":
                    viewDesc.setCFilterRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "layoutRight":
                    viewDesc.setLayoutRight(CD_BOOLEAN.loadInitialValue(value));
                    break;
                // usrWhere and usrOrder use the text rule, so with '+' each clause adds another
                // fragment after a space.
                case "usrWhere":
                    if(add && viewDesc.getUsrWhere() != null) {
                        if(value != null) {
                            viewDesc.setUsrWhere(viewDesc.getUsrWhere() + " " + value);
                        }
                    } else {
                        viewDesc.setUsrWhere(value);
                    }
                    break;
                case "usrOrder":
                    if(add && viewDesc.getUsrOrder() != null) {
                        if(value != null) {
                            viewDesc.setUsrOrder(viewDesc.getUsrOrder() + " " + value);
                        }
                    } else {
                        viewDesc.setUsrOrder(value);
                    }
                    break;
                // horizontalSplit and the layout integers below replace their values outright; add
                // plays no part for them.
                case "horizontalSplit":
                    viewDesc.setHorizontalSplit(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "xWidth":
                    viewDesc.setXWidth(CD_INTEGER.loadInitialValue(value));
                    break;
                case "yTop":
                    viewDesc.setYTop(CD_INTEGER.loadInitialValue(value));
                    break;
                case "yBottom":
                    viewDesc.setYBottom(CD_INTEGER.loadInitialValue(value));
                    break;
                case "xPos":
                    viewDesc.setXPos(CD_INTEGER.loadInitialValue(value));
                    break;
                case "yPos":
                    viewDesc.setYPos(CD_INTEGER.loadInitialValue(value));
                    break;
                case "columnLayout":
                    if(add && viewDesc.getColumnLayout() != null) {
                        if(value != null) {
                            viewDesc.setColumnLayout(viewDesc.getColumnLayout() + " " + value);
                        }
                    } else {
                        viewDesc.setColumnLayout(value);
                    }
                    break;
                case "exportLayout":
                    if(add && viewDesc.getExportLayout() != null) {
                        if(value != null) {
                            viewDesc.setExportLayout(viewDesc.getExportLayout() + " " + value);
                        }
                    } else {
                        viewDesc.setExportLayout(value);
                    }
                    break;
                case "sortLayout":
                    if(add && viewDesc.getSortLayout() != null) {
                        if(value != null) {
                            viewDesc.setSortLayout(viewDesc.getSortLayout() + " " + value);
                        }
                    } else {
                        viewDesc.setSortLayout(value);
                    }
                    break;
                case "filterLayout":
                    if(add && viewDesc.getFilterLayout() != null) {
                        if(value != null) {
                            viewDesc.setFilterLayout(viewDesc.getFilterLayout() + " " + value);
                        }
                    } else {
                        viewDesc.setFilterLayout(value);
                    }
                    break;
                case "scrollable":
                    viewDesc.setScrollable(CD_BOOLEAN.loadInitialValue(value));
                    break;
                case "buttons":
                    viewDesc.setButtons(CD_INTEGER.loadInitialValue(value));
                    break;
                case "expertLevel":
                    viewDesc.setExpertLevel(CD_INTEGER.loadInitialValue(value));
                    break;
                // An unknown name ends the whole call here; later clauses in the script are not
                // parsed, while earlier ones remain applied.
                default:
                    throw new NoSuchElementException(attribute);
            }
    }

    /**
     * Used by the debug line in modifyValue. The output looks like
     * SimpleViewDescModifier{params=noData true} followed by '@' and the hex hash code, which
     * tells apart modifiers that share the same params.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("params", params)
                .toString() + '@' + Integer.toHexString(hashCode());
    }

}
