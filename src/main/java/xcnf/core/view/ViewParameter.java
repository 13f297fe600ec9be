/*
 * Carries the inputs for creating a view: its name, optional modifiers for the view and column
 * descriptions, a where clause, a flag for delaying data loading, and an escape character with
 * replacement strings.
 */
package xcnf.core.view;

import xcnf.core.view.column.ColumnDescModifier;

/**
 * Class supplying parameter for the view creation
 *
 */
public final class ViewParameter {

    /**
     * The fields are package-private so that ViewParameterBuilder, in the same package, can assign
     * them after construction.
     */
    String viewName;
    ViewDescModifier viewDescModifier;
    ColumnDescModifier columnDescModifier;
    String whereClause;
    boolean delayLoadData;
    /**
     * No constructor sets escape or replace; they keep the char default and null unless the
     * builder assigns them.
     */
    char escape;
    String[] replace;

    public ViewParameter(String viewName) {
        // Each shorter constructor chains toward the five-argument one, filling omitted modifiers
        // and the where clause with null and delayLoadData with false.
        this(viewName, null);
    }

    public ViewParameter(String viewName, ViewDescModifier viewDescModifier) {
        this(viewName, viewDescModifier, null, null);
    }

    public ViewParameter(String viewName, ViewDescModifier viewDescModifier,
            ColumnDescModifier columnDescModifier, String whereClause) {
        this(viewName, viewDescModifier, columnDescModifier, whereClause, false);
    }

    public ViewParameter(String viewName, ViewDescModifier viewDescModifier,
            ColumnDescModifier columnDescModifier, String whereClause, boolean delayLoadData) {
        super();
        this.viewName = viewName;
        this.viewDescModifier = viewDescModifier;
        this.columnDescModifier = columnDescModifier;
        this.whereClause = whereClause;
        this.delayLoadData = delayLoadData;
    }

    public final String getViewName() {
        return viewName;
    }

    public final ViewDescModifier getViewDescModifier() {
        return viewDescModifier;
    }

    public final ColumnDescModifier getColumnDescModifier() {
        return columnDescModifier;
    }

    public final String getWhereClause() {
        return whereClause;
    }

    public final boolean delayLoadData() {
        return delayLoadData;
    }

    /**
     * @return the replace
     */
    public String[] getReplace() {
        return replace;
    }

    /**
     * @return the escape
     */
    public char getEscape() {
        return escape;
    }

}
