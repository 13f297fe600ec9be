/*
 * Loads the selection criteria of a view from the XCNF_SELECT table into selector descriptors,
 * turns them into SQL conditions, and writes changed mask placement back. makeSelectorDesc runs
 * one query by view name. For each row it picks a subclass from a configuration in SELECTOR_PARAMS
 * or from the class named in SELECTOR_TYPE, then fills the remaining columns by position through
 * load. A descriptor's condition comes from its SQL template, where the first '@' is replaced by
 * getValueSQL's text and the select value is bound as a parameter. getAllSQL joins the enabled,
 * non-special, non-OR selectors with AND; getAllOrSQL joins the OR ones with OR.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISpecialSelectorDesc;
import xcnf.core.Icons;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeException;
import xcnf.core.configurable.ConfigTypeSelectorDesc;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.core.view.select.Selector;

/**
 * DB View Column Select Descriptor
 */
public class SelectorDesc extends EditDesc
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SelectorDesc.class);
	
	private static final long serialVersionUID = 1L;

    protected ImageIcon mySelectIcon;

    /**
     * Column order is a contract: mapRow reads columns 1 and 2 for the type, and loadType reads
     * the rest by position from 3 on, so adding or reordering a column here must be mirrored
     * there.
     */
    private static final String SELECTOR_DESC_QUERY =
            "select SELECTOR_TYPE,SELECTOR_PARAMS," +
            "CRITERIA_NAME,CRITERIA_LABEL," +
            "SQL_TEMPLATE," +
            "EDITOR_TYPE,EDITOR_PARAMS,INIT_SELECT,SELECT_ENABLED,PANE_TYPE,PANE_PARAMS," +
            "MASK_PANE,MASK_POSITION" +
            " from XCNF_SELECT where ";

    /**
     * Template of the where term; its first '@' marks where getValueSQL's text is spliced in, and
     * a template without '@' is used unchanged.
     */
    private String sqlTemplate; 

    private String paneType;
    private String paneParams;


    private String maskPane; 
    private int maskPosition;
    
    /**
     * Raised by the setters only on a real change and read by save to choose which columns to
     * update; loadType assigns the fields directly so loaded values do not count as changes.
     */
    private boolean maskPaneChanged;
    private boolean maskPositionChanged;

    // key column names of the view model as "(a,b,...)", computed once
    protected final Supplier<String> primaryKeyTupleSupplier = Suppliers.memoize(() -> ViewModels.keyColumnNameStreamOf(getViewModel())
            .collect(Collectors.joining(",", "(", ")")));
    

    public final String getSqlTemplate() {
		return sqlTemplate;
	}

	private final void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}

	public final String getPaneType() {
		return paneType;
	}

	private final void setPaneType(String paneType) {
		this.paneType = paneType;
	}	

	public final String getPaneParams() {
		return paneParams;
	}

	private final void setPaneParams(String paneParams) {
		this.paneParams = paneParams;
	}
	

	public final String getMaskPane() {
		return maskPane;
	}

	public final void setMaskPane(String value) {
		// Null to null and equal strings leave the flag alone; any other transition, including to
		// or from null, marks a change.
		if ((value != null && !value.equals(maskPane))
				 || (value == null && maskPane != null)) {
			this.maskPane = value;
			this.maskPaneChanged = true;
		}
	}

	public final int getMaskPosition() {
		return maskPosition;
	}

	public final void setMaskPosition(int value) {
		if (this.maskPosition != value) {
			this.maskPosition = value;
			this.maskPositionChanged = true;
		}
	}
	
	@Override
	@Deprecated(forRemoval = false)
	public Class<?> getColumnClass() {
		// A selector has no column class, so any call fails.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getSql() {
		return null;
	}
	
	
    public static SelectorDesc[] makeSelectorDesc(ViewContext viewContext, String viewName)
    {
    	// Rows come back ordered by CRITERIA_NAME, which fixes the order of the returned array; a
    	// view with no rows gives an empty array.
    	final String sql = SELECTOR_DESC_QUERY + "VIEW_NAME=? order by CRITERIA_NAME";
        List<SelectorDesc> selectorDesc = new MappingSqlQuery<SelectorDesc>(viewContext.getDataSource(), sql) {
			
        	{
        		// The single VARCHAR parameter receives the view name passed to execute.
        		declareParameter(new SqlParameter(Types.VARCHAR));
        	}

			@Override
			protected SelectorDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException {
				final String selectorType = resultSet.getString(1);
                final String selectorParams = resultSet.getString(2);
                final SelectorDesc selectorDesc = SelectorDesc.newSelectorDesc(viewContext, viewName, selectorType, selectorParams, rowNum);
                // viewName must be set because save identifies the row by viewName and columnName.
                selectorDesc.viewName = viewName;
                selectorDesc.load(resultSet);
                return selectorDesc;
			}
        }.execute(viewName);
        return selectorDesc.toArray(SelectorDesc[]::new);
    }

    private static SelectorDesc newSelectorDesc(ViewContext viewContext, String viewName, String selectorType, String selectorParams, int pos) 
    {
    	// A configuration found in the params takes precedence over SELECTOR_TYPE; a blank type
    	// then yields a plain SelectorDesc, and any params are ignored with a warning.
    	Optional<SelectorDesc> selectorDesc = tryToInstantiateConfigurableSelectorDesc(viewContext, selectorParams);
    	if (selectorDesc.isPresent()) {
    		return selectorDesc.get();
    	}
    	if (Strings.isNullOrEmpty(selectorType)) {
            if (LOGGER.isWarnEnabled() && !Strings.isNullOrEmpty(selectorParams)) {
            		LOGGER.warn("Ignored non empty descriptor parameters '{}' for unspecified type of view {} row {}.", 
            				new Object[] { selectorParams, viewName, pos });
            }
            return new SelectorDesc();
        }
        return tryToInstantiateSelectorDesc(viewContext, selectorType, selectorParams);
    }

	private static Optional<SelectorDesc> tryToInstantiateConfigurableSelectorDesc(ViewContext viewContext, String selectorParams) {
		try {
			// An empty result lets the caller fall back to SELECTOR_TYPE; a configuration error
			// becomes a ViewGeneratorException that carries the params.
			return AbstractConfigType.initFrom(new ConfigTypeSelectorDesc(), viewContext, selectorParams);
		} catch (ConfigTypeException failure) {
			throw new ViewGeneratorException("can't instantiate selector desc class from configuration: " + selectorParams, failure);
		}
	}

	private static SelectorDesc tryToInstantiateSelectorDesc(ViewContext viewContext, String selectorType, String selectorParams) {
		try {
			SelectorDesc selectorDesc = ViewContexts.newInstanceOf(viewContext, selectorType, SelectorDesc.class);
			// parseParams is called only for non-empty params, so subclasses never see null or "".
			if (!Strings.isNullOrEmpty(selectorParams)) {
				selectorDesc.parseParams(selectorParams);
		    }
		    return selectorDesc;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
			// Reflection failures are wrapped with the class name that could not be loaded.
			throw new IllegalStateException("can't load class '" + selectorType + "'", failure);
		}
	}

	public static SelectorDesc getByName(SelectorDesc[] selectorDescs, String name)
    {
    	// Linear scan returning the first descriptor whose columnName equals name, or null when
    	// none does.
    	return Stream.of(selectorDescs)
    			.filter(selectroDesc -> selectroDesc.columnName.equals(name))
    			.findFirst()
    			.orElse(null);
    }

	@Override
    public String getColumnLabel() {
        return columnLabel;
    }

	@Override
    public String getMaskLabel() {
        return columnLabel;
    }

    public static Condition getAllSQL(final Selector[] selectorDescs) {
    	// Null or empty input short-circuits to VoidCondition without building a composite.
    	if (selectorDescs == null || selectorDescs.length == 0) {
    		return VoidCondition.get();
    	}
    	return getAllSQL(Arrays.stream(selectorDescs));
    }
    
    public static Condition getAllSQL(final List<? extends Selector> selectorDescs) {
    	if (selectorDescs == null || selectorDescs.isEmpty()) {
    		return VoidCondition.get();
    	}
    	return getAllSQL(selectorDescs.stream());
    }

    public static Condition getAllOrSQL(final Selector[] selectorDescs) {
    	if (selectorDescs == null ||selectorDescs.length == 0) {
    		return VoidCondition.get();
    	}
    	// Only selectors whose isOr is true take part here, while getAllSQL takes the others, so
    	// each enabled non-special selector falls into exactly one of the two groups.
    	return buildSQL(Arrays.stream(selectorDescs), ((Predicate<Selector>)Selector::isEnabled).and(SelectorDesc::nonSpecial).and(Selector::isOr), Condition.Operator.OR);
    }

    
	private static Condition getAllSQL(final Stream<? extends Selector> selectors) {
		return buildSQL(selectors, ((Predicate<Selector>)Selector::isEnabled).and(SelectorDesc::nonSpecial).and(SelectorDesc::nonOr), Condition.Operator.AND);
	}

	private static Condition buildSQL(Stream<? extends Selector> selectors, Predicate<Selector> filter, Condition.Operator operator) {
		// Null and VoidCondition results are dropped, so selectors without an active value add no
		// term.
		final List<Condition> conditions = selectors
				.filter(filter)
				.map(Selector::getCondition)
				.filter(Objects::nonNull)
				.filter(condition -> !(condition instanceof VoidCondition))
				.collect(Collectors.toList());
		return CompositeCondition.of(operator, conditions);
	}

	private static boolean nonOr(Selector selector) {
		return !selector.isOr();
	}
	
	/**
	 * Declared on Object so the method reference fits Predicate<Selector> in the and() chains.
	 */
	private static boolean nonSpecial(final Object selectorDesc) {
		return !(selectorDesc instanceof ISpecialSelectorDesc);
	}

	/**
	 * Hook for subclasses; the base class ignores the params.
	 */
	protected void parseParams(String params) { }

    private void load(ResultSet resultSet) throws SQLException {
    	loadType(resultSet);
	}


	private void loadType(final ResultSet resultSet) throws SQLException {
		// Columns 1 and 2 were already consumed in mapRow; i advances once per column in
		// SELECTOR_DESC_QUERY order.
		int i = 3;
		columnName = resultSet.getString(i++);
        columnLabel = resultSet.getString(i++);
		if (columnLabel == null) {
			// With no label, the criteria name doubles as the label.
			columnLabel = columnName;
		}
        setSqlTemplate(resultSet.getString(i++));
        editorType = resultSet.getString(i++);
        editorParams = resultSet.getString(i++);
        initSelect = resultSet.getString(i++);
        if (initSelect != null) {
        	// The stored initial selection becomes selectValue through loadSelectValue, which
        	// subclasses may override.
        	loadSelectValue(initSelect);
        }
        selectEnabled = SqlTools.getXcnfEncodedBooleanFrom(resultSet, i++);
        setPaneType(resultSet.getString(i++));
        setPaneParams(resultSet.getString(i++));
        // Direct assignment, not the setter, keeps maskPaneChanged false after loading.
        maskPane = resultSet.getString(i++);
        this.maskPosition = JdbcUtils.getInt(resultSet, 0, i++);
	}

	public static void save(final ViewContext ctx, final SelectorDesc[] selectorDescs) throws SQLException {
		for (final SelectorDesc element : selectorDescs) {
			element.save(ctx);
		}
	}

	private void save(final ViewContext ctx) throws SQLException {
		// Only changed columns are appended; when neither flag is set, no statement is executed.
		boolean modified = false;
		StringBuilder buf = new StringBuilder("update xcnf_select set ");
		this.firstTypeValue = true;

		if (maskPaneChanged) {
			saveTypeString(buf, "MASK_PANE", this.getMaskPane());
			modified = true;
		}
		if (maskPositionChanged) {
			saveTypeInt(buf, "MASK_POSITION", this.maskPosition);
			modified = true;
		}

		if (modified) {
			// The row is addressed by view name and criteria name, which loadType read into
			// columnName.
			buf.append(" where view_name=? and criteria_name=?");
			SqlExecutor.executeCmdInTransaction(ctx, buf.toString(), this.viewName, this.columnName);
		}
	}

    @Override
    public boolean loadSelectValue(final String selectValue) {
    	this.selectValue = selectValue;
    	// The base implementation only stores the value and always reports false.
    	return false;
    }

    @Override
    public boolean loadSelectValue(final ICriteriaSaveModel csm) {
    	final String name = this.columnName;
    	final int row = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", name);
    	// -1 means no saved row for this criterion; nothing is loaded and false is returned.
    	if (row == -1) {
    		return false;
    	}
    	final boolean result = loadSelectValue(ViewModels.getValueAt(csm, row, "CRITERIA_VALUE", String.class));
    	final Boolean enabled = ViewModels.getValueAt(csm, row, "IS_ENABLED", Boolean.class);
    	this.setEnabled(enabled);
    	return result;
    }

    @Override
    public void storeSelectValue(final ICriteriaSaveModel csm, final long context) {
        // Null stays null; otherwise the value is saved in its string form.
        final String val = selectValue == null ? null : selectValue.toString();
    	final String name = this.columnName;
    	final int row = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", name);
    	// A criterion without a saved row is inserted with the context; an existing row is updated
    	// in place.
    	if (row == -1) {
    		csm.insertRow(this.viewName, this.columnName, context, val, this.isEnabled(), this.isNegated(), this.getModifier());
    	} else {
    		csm.updateRow(row, val, this.isEnabled(), this.isNegated(), this.getModifier());
    	}
    }

    @Override
    public CellRenderer getRenderer() {
        return null;
    }
    
	@Override
	public IMaskField createSelectField() {
		final EditField selectField = new EditField();
		// The select field works in multiple-edit and select mode.
		selectField.setMultipleEdit(true);
		selectField.setSelectMode(true);
		return selectField;
	}

	@Override
	public Condition getCondition() {
		final String sql = getWhereTerm(); 
		// The term is parenthesized so it keeps its grouping inside an AND or OR composite; a
		// missing term yields VoidCondition, which buildSQL filters out.
		return Strings.isNullOrEmpty(sql) ? VoidCondition.get() : new SimpleCondition('(' + sql + ')', getValueBindings());
	}

	/** The select value, bound to the parameter that {@link #getValueSQL()} put in place of the template's '@'. */
	private Object[] getValueBindings() {
		// Example: template "STATUS@" with the default "=?" gives "(STATUS=?)" with one binding,
		// selectValue; a template without '@', or a getValueSQL without '?', binds nothing.
		return sqlTemplate.indexOf('@') != -1 && getValueSQL().indexOf('?') != -1 ? new Object[] { selectValue } : new Object[0];
	}

	private String getWhereTerm() {
		// All three must hold; otherwise null is returned, and only the first '@' is replaced.
		if (selectEnabled && selectValue != null && sqlTemplate != null) {
			final int index = sqlTemplate.indexOf('@');
			return index == -1 ? sqlTemplate : sqlTemplate.substring(0,index) + getValueSQL() + sqlTemplate.substring(index+1);
		}
		return null;
	}

	@Override
	public boolean isOr() {
		return false;
	}
	
	protected String getValueSQL() {
    	// Default is an equality test against one bound parameter; subclasses override this to
    	// change the operator.
    	return "=?";
    }

    protected static ImageIcon getIcon(String attrbutes) {
        // The first character selects the icon: 'c' gives the scroll-down arrow, 'l' the details
        // view, and anything else gives null.
        switch (attrbutes.charAt(0)) {
            case 'c' :
                return Icons.defaultScrollDownArrowIcon();

            case 'l' :
                return Icons.detailsViewIcon();

            default :
                return null;
        }
    }
}
