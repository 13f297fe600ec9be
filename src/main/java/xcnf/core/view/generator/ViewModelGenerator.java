/*
 * Builds a view model for a named view through a chained builder: callers set the view name, where
 * and order terms, master link, preset data and flags, then call generateViewModel or
 * makeViewDesc. Generation reads the view description from the ViewCache of the resolved context,
 * applies the system modifier and any locker, instantiates the model, composes the query with the
 * where term, picks a sequential or mass Dbi, runs the query when required and finally configures
 * the model. The self-typed parameter T lets subclasses keep their own type through the chained
 * setters. All settings live in instance fields, and viewName should be set first, otherwise
 * getViewContext only logs a warning and the base context is used.
 */
package xcnf.core.view.generator;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewLocker;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeException;
import xcnf.core.configurable.ConfigTypeViewModel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.MassDbi;
import xcnf.core.jdbc.SimpleSequentialDbi;
import xcnf.core.util.Utilities;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;

public class ViewModelGenerator<T extends ViewModelGenerator<T>> {

	private static final Logger logger = LoggerFactory.getLogger(ViewModelGenerator.class);

	/**
	 * Placed between the stored query and an appended condition, so a trailing SQL line comment in
	 * the stored query ends before the added where or and.
	 */
	private static final String ESCAPE_SQL_COMMENT = "\n";
	/**
	 * A blank escape means no template resolution; the query is resolved only after resolveQuery
	 * has set a different character.
	 */
	private static final char DEFAULT_ESCAPE = ' ';
	/**
	 * Passed to ViewCache.makeViewDesc unless layoutContext replaces it.
	 */
	private static final String DEFAULT_LAYOUT_CONTEXT = "*";

	protected static final String FACTORY_TYPE = "factoryType";
	protected static final String FACTORY_CONFIGURATION = "factoryConfiguration";
	/**
	 * Static and shared by every generator: readMeta applies it to each view desc after the cache
	 * lookup; null disables it.
	 */
	public static ViewDescModifier systemModifier;

	private final ViewContext context;

	private char 							myEscape = DEFAULT_ESCAPE;
	private String[] 						myReplace;
	private ColumnDescModifier 				myCdModifier;
	/**
	 * While this stays a VoidCondition, the view's own user where is used instead.
	 */
	private Condition						whereTerm = VoidCondition.get();
	/**
	 * Comma-joined order terms; when not empty they replace the view's own order.
	 */
	private final StringBuilder				orderByTerm = new StringBuilder();
	private boolean 						uninterruptible;
	private boolean							readOnly;
	private boolean							noData;
	private String							modelType;
	private String							modelParams;
	private String							viewName;
	/**
	 * Set by viewName only when the name has a context prefix before a dot.
	 */
	private Optional<String>				qualifiedContextName = Optional.empty();
	private String							simpleViewName;

	protected ViewDesc 						myViewDesc = new ViewDesc();

	protected ViewModel 					myMasterModel;
	/**
	 * Stays -1 when the master is set through the overload without a row.
	 */
	protected int 							myMasterRow = -1;
	protected LinkDesc 						myLinkDesc;
	protected ViewDescModifier				myModifier;
	/**
	 * -1 means no preset data, so the model is loaded through the Dbi; any other value makes the
	 * model receive myData through setData and skips loadViewModel.
	 */
	protected int 							myDataSize = -1;
	protected Object[][] 					myData;
	protected String 						myPanelType;
	protected String 						myPanelParams;
	protected String 						mySelType;
	protected String 						mySelParams;
	protected String 						myCmdType;
	protected String 						myCmdParams;
	protected String						myLayoutContext = DEFAULT_LAYOUT_CONTEXT;

	protected ViewModelGenerator(ViewContext context) {
		this.context = context;
	}

	public static ViewModelGenerator<?> generator(ViewContext context) {
		return ViewContexts.getViewGeneratorFactory(context).createViewModelGenerator(context);
	}

	/**
	 * Returns the constructor's context unless the view name carried a prefix naming another
	 * context, which ViewContextSupplier then looks up; e.g. "sales.orders" under a context named
	 * "hr" resolves to supplier.get("sales").
	 */
	protected final ViewContext getViewContext() throws ViewContextSupplierException {
		if (viewName == null) {
			logger.warn("viewName is null");
			return context;
		}
		if (!qualifiedContextName.isPresent()) {
			return context;
		}
		String contextName = qualifiedContextName.get();
		if (contextName.equals(context.getName())) {
			return context;
		}
		else {
			return context.getInstance(ViewContextSupplier.class).get(contextName);
		}
	}

	public final String getViewName() {
		return viewName;
	}

	public final String getSimpleViewName() {
		return simpleViewName;
	}

	public final ViewDesc getViewDesc() {
		return myViewDesc;
	}

	public final LinkDesc getLinkDesc() {
		return myLinkDesc;
	}

	public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
		myMasterModel = Objects.requireNonNull(masterModel);
		myMasterRow = masterRow;
		myLinkDesc = Objects.requireNonNull(linkDesc);
	}

	/**
	 * Unlike the three-argument overload, this keeps whatever master row was set before.
	 */
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
		myMasterModel = Objects.requireNonNull(masterModel);
		myLinkDesc = Objects.requireNonNull(linkDesc);
	}

	/**
	 * The escape and replacement values feed Utilities.resolveTemplate on the view query during
	 * generation; passing ' ' as escape turns resolution off.
	 */
	public void resolveQuery(char escape, String[] replace) {
		myEscape = escape;
		myReplace = replace;
	}

	public void resolveQuery(char escape, String replace) {
		resolveQuery(escape, new String[] { replace });
	}

	/**
	 * Reads only the metadata: no model is built and no query runs; the result also replaces
	 * myViewDesc.
	 */
	public final ViewDesc makeViewDesc() throws ViewGeneratorException {
		try {
			readMeta(getViewContext());
			return myViewDesc;
		}
		catch (ViewContextSupplierException | SQLException cause) {
			throw new ViewGeneratorException("can't create view desc of view " + viewName, cause);
		}
	}

	/**
	 * When uninterruptible and called on the Swing event thread, the build runs on the context's
	 * background executor while this thread blocks in get(); failures of the task then arrive
	 * wrapped in ExecutionException.
	 */
	public ViewModel generateViewModel() throws ViewGeneratorException {
		try {
			return (uninterruptible && SwingUtilities.isEventDispatchThread())
					? getBackgroundExecutorService().submit(this::tryToBuildViewModel).get()
					: tryToBuildViewModel();
		}
		catch (ExecutionException | InterruptedException | ViewContextSupplierException | SQLException cause) {
			throw new ViewGeneratorException("can't create view model of view " + myViewDesc.getViewName(), cause);
		}
	}

	private ExecutorService getBackgroundExecutorService() throws ViewContextSupplierException {
		return getViewContext().getInstance(ViewContextSupplier.class).getBackgroundExecutorService();
	}

	private ViewModel tryToBuildViewModel() throws ViewContextSupplierException, ViewGeneratorException, SQLException {
		ViewContext viewContext = getViewContext();
		// Each build reloads the view desc, replacing any earlier one.
		readMeta(viewContext);

		// Non-viewable views are forced to noData for users who are not super users; this changes
		// the builder's flag for later calls too.
		if ((!(myViewDesc.isViewable())) && (!(ViewContexts.isSuperUser(viewContext)))) {
			noData();
		}
		// An explicit modelType wins; otherwise both type and params come from the view desc.
		if (modelType == null) {
			modelType = myViewDesc.getModelType();
			modelParams = myViewDesc.getModelParams();
		}
		IViewModelX viewModel = newViewModel();
		viewModel.preInit();
		viewModel.setViewDesc(myViewDesc);
		AbstractColumnDesc[] cds = myViewDesc.cd;
		// The column modifier edits the view desc's column array in place before the model
		// receives it.
		if (myCdModifier != null) {
			myCdModifier.modifyColumnDescs(myViewDesc.getViewName(), cds);
		}
		viewModel.setColumnDesc(viewContext, cds);
		if (myDataSize != -1) {
			// noData turns preset data into a 0 by 0 array with size 0, so the model still gets
			// data but no rows.
			if (noData) {
				myDataSize = 0;
				myData = new Object[0][0];
			}
			viewModel.setData(myDataSize, myData);
		}
		if (myMasterModel != null) {
			viewModel.setMasterModel(myMasterModel, myMasterRow, myLinkDesc);
		}
		// A missing query becomes empty; template resolution runs before annotations are stripped.
		String query = Strings.nullToEmpty(myViewDesc.getQuery());
		if (myEscape != DEFAULT_ESCAPE) {
			query = Utilities.resolveTemplate(query, myEscape, myReplace);
		}
		if (!myViewDesc.getAnnotations().isEmpty()) {
			query = Annotations.removeAnnotationsFrom(query);
		}

		ViewQuery viewQuery = null;

		// An explicit where term replaces the view's user where. With an empty query, the term can
		// only go to the model as plain SQL, so bound parameters cannot be carried along. An
		// empty query sets no query either: the model builds its own in configure().
		if (!(whereTerm instanceof VoidCondition)) {
			if (!(query.isEmpty())) {
				viewQuery = safelyExtendQuery(query, whereTerm);
			}
			else {
				viewModel.setWhere(whereTerm.getSQL());
				if (!whereTerm.getBindings().isEmpty()) {
					throw new IllegalStateException("about to loose bindings");
				}
			}
		}
		else if (!(query.isEmpty())) {
			if (!Strings.isNullOrEmpty(myViewDesc.getUsrWhere())) {
				viewQuery = safelyExtendQuery(query, new SimpleCondition(myViewDesc.getUsrWhere()));
			}
			else {
				viewQuery = new SimpleViewQuery(query);
			}
		}
		// Sequential models get a SimpleSequentialDbi, all others a MassDbi; both get the
		// uninterruptible flag.
		Dbi dbi = (viewModel instanceof SequentialViewModel) ? new SimpleSequentialDbi(uninterruptible) : new MassDbi(uninterruptible);
		if (myViewDesc.getUsrOrder() != null) {
			dbi.setOrderByUsr(myViewDesc.getUsrOrder());
		}
		// Builder order terms replace the view order, while the user order is set independently.
		if (orderByTerm.length() > 0) {
			dbi.setOrderBy(orderByTerm.toString());
		}
		else if (myViewDesc.getViewOrder() != null) {
			dbi.setOrderBy(myViewDesc.getViewOrder());
		}
		// viewQuery is still null when the query is empty, in which case the model builds its own
		// in configure().
		dbi.setQuery(viewQuery, myViewDesc.isContainsWhere());
		viewModel.setSelectorDesc(myViewDesc.sd);
		// The selector-based user where is built only when data may be loaded.
		if (!noData) {
			Condition sel = viewModel.buildWhereUsr(null, false);
			if (sel != null) {
				dbi.setWhereUsr(sel);
			}
		}
		viewModel.setDbi(dbi);
		// The query runs only under the conditions of shallLoadData, yet loadViewModel below runs
		// whenever no data was preset.
		if (shallLoadData(viewModel)) {
			dbi.executeQuery(viewModel);
		}
		if (myDataSize == -1) {
			dbi.loadViewModel(viewModel);
		}
		viewModel.setKeys(myViewDesc.idKey);
		if (myViewDesc.getSortColumn() != null) {
			// The sort spec is split on whitespace: the first token is the column and any further
			// token sets detailOnly, e.g. "NAME desc" gives column "NAME" with detailOnly true.
			Iterator<String> sortColumnSpecIterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(myViewDesc.getSortColumn()).iterator();
			String sortColumn = sortColumnSpecIterator.next();
			boolean detailOnly = sortColumnSpecIterator.hasNext();
			viewModel.setSortColumn(sortColumn, detailOnly);
		}
		viewModel.configure();
		return viewModel;
	}

	/**
	 * Joins with "and" if the query already holds a where, else with "where", then marks the view
	 * desc as containing one so the Dbi also appends with "and"; e.g. "select * from t" with "a =
	 * ?" gives "select * from t\nwhere a = ?" carrying the condition's bindings.
	 */
	private ViewQuery safelyExtendQuery(String query, Condition whereCondition) {
		String conditionJoiner = myViewDesc.isContainsWhere() ? "and" : "where";
		myViewDesc.setContainsWhere(true);
		return new SimpleViewQuery(query + ESCAPE_SQL_COMMENT + conditionJoiner + " " + whereCondition.getSQL(), whereCondition.getBindings().toArray());
	}

	/**
	 * True only with no preset data, noData off, a view not marked select-first and a data source
	 * on the model's context.
	 */
	private boolean shallLoadData(IViewModelX viewModel) {
		return ((myDataSize == -1) && (!noData) && (!myViewDesc.isSelectFirst()) && (viewModel.getViewContext().getDataSource() != null));
	}

	/**
	 * A model configured from modelParams is tried first; if none results, a SimpleViewModel is
	 * used without a modelType, otherwise the class named by modelType.
	 */
	private IViewModelX newViewModel() throws ViewContextSupplierException, ViewGeneratorException {
		Optional<IViewModelX> viewModel = tryToInstantiateConfigurableViewModel();
		if (viewModel.isPresent()) {
			return viewModel.get();
		}
		else {
			return (modelType == null) ? new SimpleViewModel(getViewContext()) : tryToInstantiateViewModel();
		}
	}

	private Optional<IViewModelX> tryToInstantiateConfigurableViewModel() throws ViewContextSupplierException, ViewGeneratorException {
		try {
			return AbstractConfigType.initFrom(new ConfigTypeViewModel(), getViewContext(), modelParams);
		}
		catch (ConfigTypeException failure) {
			throw new ViewGeneratorException(
					"can't instantiate view model class of view " + myViewDesc.getViewName() + " from configuration: " + modelParams, failure);
		}
	}

	/**
	 * The class named by modelType is instantiated through the context, then given the context and
	 * the raw params string; reflection failures become a ViewGeneratorException.
	 */
	private IViewModelX tryToInstantiateViewModel() throws ViewContextSupplierException, ViewGeneratorException {
		try {
			IViewModelX viewModel = ViewContexts.newInstanceOf(getViewContext(), modelType, IViewModelX.class);
			viewModel.setViewContext(getViewContext());
			viewModel.parseParams(modelParams);
			return viewModel;
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
			throw new ViewGeneratorException("can't find class '" + modelType + "'", exc);
		}
	}

	/**
	 * Looks the desc up by the simple view name together with the modifier, layout context and
	 * readOnly flag, so these settings must be in place before generation.
	 */
	private void readMeta(ViewContext viewContext) throws ViewGeneratorException, SQLException {
		try {
			myViewDesc = viewContext.getInstance(ViewCache.class).makeViewDesc(viewContext, simpleViewName, myModifier, myLayoutContext, readOnly);
		}
		catch (ViewGeneratorException exc) {
			throw new ViewGeneratorException("Can't load view: " + viewName, exc);
		}
		if (systemModifier != null) {
			systemModifier.modifyViewDesc(viewContext, myViewDesc);
		}
		if (myViewDesc.hasProperty(ViewProperties.ViewPropertyKey.LOCKER)) {
			try {
				String value = ViewProperties.loadProperty(viewContext.getDataSource(), simpleViewName, ViewProperties.ViewPropertyKey.LOCKER);
				String type = value;
				String params = null;
				// The locker property holds a type and params split at the first space, or at the
				// first newline when there is no space; "LockerType a=1" gives type "LockerType"
				// and params "a=1", while a value with neither keeps the whole value as type and
				// null params.
				int pos = value.indexOf(' ');
				if (pos == -1) {
					pos = value.indexOf('\n');
				}
				if (pos != -1) {
					type = value.substring(0, pos).trim();
					params = value.substring(pos + 1).trim();
				}
				IViewLocker viewLocker = ViewContexts.newInstanceOf(viewContext, type, IViewLocker.class);
				viewLocker.parseParams(viewContext, params);
				viewLocker.modifyViewDesc(viewContext, myViewDesc);
				myViewDesc.setViewLocker(viewLocker);
			}
			catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
				throw new ViewGeneratorException("Failed to setup locker for view " + myViewDesc.getViewName() + '.', failure);
			}
		}
	}

	/**
	 * The unchecked cast holds as long as each subclass declares itself as T.
	 */
	@SuppressWarnings("unchecked")
	protected final T self() {
		return (T) this;
	}

	/**
	 * Splits at the first dot only: "ctx.view.sub" gives context "ctx" and simple name "view.sub";
	 * without a dot the whole name is simple and any earlier context prefix is kept. The settings'
	 * name modifier then rewrites the simple name only.
	 */
	public final T viewName(String viewName) {
		this.viewName = Objects.requireNonNull(viewName);
		String distinguishedViewName = this.viewName;
		int contextNameEndIndex = distinguishedViewName.indexOf('.');
		if (contextNameEndIndex != -1) {
			qualifiedContextName = Optional.of(distinguishedViewName.substring(0, contextNameEndIndex));
		}
		simpleViewName = distinguishedViewName.substring(contextNameEndIndex + 1);
		if (XCNFSettings.getInstance().getViewNameModifier() != null) {
			simpleViewName = XCNFSettings.getInstance().getViewNameModifier().modifyViewName(simpleViewName);
		}
		return self();
	}

	/**
	 * A null spec keeps the current modifier, whereas the overload taking a ViewDescModifier
	 * stores null as given.
	 */
	public final T viewModifier(String viewModifierSpec) {
		if (viewModifierSpec != null) {
			myModifier = new SimpleViewDescModifier(viewModifierSpec);
		}
		return self();
	}

	public final T viewModifier(ViewDescModifier viewModifier) {
		myModifier = viewModifier;
		return self();
	}

	public final T resetWhere() {
		whereTerm = VoidCondition.get();
		return self();
	}

	/**
	 * Drops all earlier where terms so the result holds only this one.
	 */
	public final T where(String whereTermToAppend) {
		resetWhere();
		whereTerm = CompositeCondition.of(Condition.Operator.AND, whereTerm, new SimpleCondition(whereTermToAppend));
		return self();
	}

	/**
	 * Null or empty text is ignored; the Condition overload adds its argument without such a
	 * check.
	 */
	public final T andWhere(String whereTermToAppend) {
		if (!(Strings.isNullOrEmpty(whereTermToAppend))) {
			whereTerm = CompositeCondition.of(Condition.Operator.AND,  whereTerm,  new SimpleCondition(whereTermToAppend));
		}
		return self();
	}

	public final T andWhere(Condition whereTermToAppend) {
		whereTerm = CompositeCondition.of(Condition.Operator.AND,  whereTerm,  whereTermToAppend);
		return self();
	}

	public final T resetOrderBy() {
		orderByTerm.setLength(0);
		return self();
	}

	public final T setOrderBy(String orderByClause) {
		resetOrderBy();
		if (!Strings.isNullOrEmpty(orderByClause)) {
			orderByTerm.append(orderByClause);
		}
		return self();
	}

	/**
	 * Appends with a comma; setOrderBy("a") then addOrderBy("b desc") yields "a,b desc".
	 */
	public final T addOrderBy(String orderByClause) {
		if (!Strings.isNullOrEmpty(orderByClause)) {
			boolean subsequent = (orderByTerm.length() != 0);
			if (subsequent) {
				orderByTerm.append(',');
			}
			orderByTerm.append(orderByClause);
		}
		return self();
	}

	public final T uninterruptible() {
		return uninterruptible(true);
	}

	/**
	 * Passed to the Dbi and decides whether generation on the Swing event thread is moved to the
	 * background executor.
	 */
	public final T uninterruptible(boolean uninterruptible) {
		this.uninterruptible = uninterruptible;
		return self();
	}

	public final T noData() {
		return noData(true);
	}

	/**
	 * With noData, the query is not executed, no user where is set and preset data is replaced by
	 * an empty array.
	 */
	public final T noData(boolean noData) {
		this.noData = noData;
		return self();
	}

	public final T readOnly() {
		return readOnly(true);
	}

	public final T readOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return self();
	}

	public final T masterModel(ViewModel masterModel,  LinkDesc linkDesc) {
		setMasterModel(masterModel, linkDesc);
		return self();
	}

	public final T masterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
		setMasterModel(masterModel, masterRow, linkDesc);
		return self();
	}

	public final T columnModifier(ColumnDescModifier columnModifier) {
		myCdModifier = columnModifier;
		return self();
	}

	public final T layoutContext(String layoutContext) {
		myLayoutContext = layoutContext;
		return self();
	}

	public final T modelType(String modelType) {
		return modelType(modelType, null);
	}

	public final T modelType(String modelType,  String modelParams) {
		this.modelType = modelType;
		this.modelParams = modelParams;
		return self();
	}

	/**
	 * A size of -1 means the data array is ignored and the model loads through the Dbi.
	 */
	public final T data(int dataSize, Object[][] data) {
		myDataSize = dataSize;
		myData = data;
		return self();
	}

}
