package xcnf.core.view.model.filter;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;
import xcnf.xdip.XcnfParams;
import xcnf.xdip.XcnfParamsExt;

/**
 * Dynamischer Selektor, dem ein Dip-Ausdruck zu Grunde liegt.
 */
public class DipSelector extends AbstractDynamicSelector {

	protected String spec;

	protected IDipNode node;

	protected XcnfParams xp;

	protected boolean vgl = true;


	/**
	 * Standardkonstruktor
	 */
	public DipSelector() {
		super();
	}


	/**
	 * Erzeuge {@link DipSelector}
	 * @param model
	 * @param columnIndex
	 */
	public DipSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * @see xcnf.core.view.model.filter.AbstractDynamicSelector#parseParams(java.lang.String)
	 */
	@Override
	public void parseParams(String params) {
		spec = params;
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractDynamicSelector#getFilterValue()
	 */
	@Override
	public Object getFilterValue() {
		return Boolean.TRUE;
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractDynamicSelector#getFilterColumn()
	 */
	@Override
	public String getFilterColumn() {
		return getModel() != null ? getModel().getColumnDesc(getColumnIndex()).columnName : "NR";
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractDynamicSelector#rowSelected
	 */
	@Override
	public boolean rowSelected(int row) {
		try {
			// The expression is parsed once, on the first row. Model, column, edit model and edit
			// column are fixed into the parameters at that moment, and spec must already be set by
			// parseParams.
			if (node == null) {
				XcnfParamsExt xcnfParamsExt = new XcnfParamsExt(getModel());
				xcnfParamsExt.setColumn(getColumnIndex());
				xcnfParamsExt.setExtModel(myEditModel);
				xcnfParamsExt.setExtColumn(myEditColumn);
				xp = xcnfParamsExt;
				node = DipParser.parseExpr(spec, xp);
			}
			// Row and edit row are refreshed for every call, unlike the values fixed at parse
			// time.
			xp.setRow(row);
			((XcnfParamsExt)xp).setExtRow(myEditRow);
			IDipValue res = node.evaluate(xp);
			Object value = res.getValue();
			// A null or non-Boolean result counts as false. vgl set to false inverts the
			// selection.
			return vgl == (value instanceof Boolean && (Boolean) value);
		} catch (DipException exc) {
			// A parse or evaluation failure aborts the whole filtering run instead of dropping a
			// single row.
			throw new IllegalStateException("Can't parse DIP expression.", exc);
		}
	}


	/**
	 * Setze den Vergleichswert, mit dem das Ergebnis des Dip-Ausdrucks verglichen wird
	 * 
	 * @param vgl		Vergleichswert
	 */
	public void setVgl(boolean vgl) {
		this.vgl = vgl;
	}


	/**
	 * {@inheritDoc }
	 * 
	 * @see xcnf.core.view.model.filter.AbstractDynamicSelector#makeEmptyClone
	 */
	@Override
	protected AbstractDynamicSelector makeEmptyClone() {
		// A text selector's clone is a text selector, so it evaluates with the text parameters it shares.
		DipSelector dipSelector = this instanceof DipTextSelector ? new DipTextSelector(getModel(), getColumnIndex()) : new DipSelector();
		dipSelector.setModel(getModel());
		dipSelector.setColumnIndex(getColumnIndex());
		dipSelector.hasFocus = hasFocus;
		dipSelector.setEnabled(isEnabled());
		dipSelector.pos = pos;
		dipSelector.setVal(getVal());
		dipSelector.setChecked(isChecked());
		dipSelector.setEditModel(myEditModel);
		dipSelector.setEditRow(myEditRow);
		dipSelector.spec = spec;
		dipSelector.vgl = vgl;
		// The clone reuses the parsed expression and its parameter object, so both selectors write
		// their row into the same parameters.
		dipSelector.node = node;
		dipSelector.xp = xp;
		return dipSelector;
	}

}
