package xcnf.core.view;

import xcnf.core.view.column.ColumnDescModifier;

/**
 * Builder for {@link ViewParameter}
 *
 */
public final class ViewParameterBuilder {

    /**
     * Mutated in place by every setter and handed out by build, so setter calls after build change
     * the parameter already returned.
     */
    private final ViewParameter viewParameter;

    private ViewParameterBuilder(String viewName) {
        viewParameter = new ViewParameter(viewName);
    }

    /**
     * Returns a new {@code ViewParameterBuilder} instance
     *
     * @param viewName name of the view
     *
     * @return the new instance
     */
    public static ViewParameterBuilder newViewParameterBuilder(String viewName) {
        return new ViewParameterBuilder(viewName);
    }

    /**
     * Assigns a new {@link ViewDescModifier}
     *
     * @param viewDescModifier new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder viewDescModifier(ViewDescModifier viewDescModifier) {
        viewParameter.viewDescModifier = viewDescModifier;
        return this;
    }

    /**
     * Assigns a new {@link ColumnDescModifier}
     *
     * @param columnDescModifier new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder columnDescModifier(ColumnDescModifier columnDescModifier) {
        viewParameter.columnDescModifier = columnDescModifier;
        return this;
    }

    /**
     * Assigns a new {@code delayLoadData} value
     *
     * @param delayLoadData new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder delayLoadData(boolean delayLoadData) {
        viewParameter.delayLoadData = delayLoadData;
        return this;
    }

    /**
     * Assigns a new {@code whereClause} value
     *
     * @param whereClause new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder delayLoadData(String whereClause) {
        viewParameter.whereClause = whereClause;
        return this;
    }

    /**
     * Assigns a new {@code escape} value
     *
     * @param escape new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder delayLoadData(char escape) {
        viewParameter.escape = escape;
        return this;
    }

    /**
     * Assigns a new {@code replace} value
     *
     * @param replace new value
     *
     * @return {@code this}
     */
    public ViewParameterBuilder replace(String[] replace) {
        viewParameter.replace = replace;
        return this;
    }

    /**
     * Returns the {@link ViewParameter} holding the values assigned to {@code this}
     *
     * @return the view parameter
     */
    public ViewParameter build() {
        // Returns the same instance on every call; no copy is made.
        return viewParameter;
    }
}
