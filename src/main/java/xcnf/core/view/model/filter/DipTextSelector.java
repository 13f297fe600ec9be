/*
 * Evaluates a Dip expression per row against TextFilterParams, parsing it once and then reusing
 * the node, and counts only a Boolean true result as a match, ignoring vgl.
 */
package xcnf.core.view.model.filter;

import xcnf.core.Global;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;

/**
 * Selektor, dem ein Dip-Ausdruck mit {@link TextFilterParams} zu Grunde liegt.
 */
@Deprecated(forRemoval = false)
public final class DipTextSelector extends DipSelector {

	public DipTextSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
		// Set here so rowSelected uses these parameters and getDipParams can cast xp.
		this.xp = new TextFilterParams(model);
	}


	/**
	 * @see xcnf.core.view.model.filter.DipSelector#rowSelected(int)
	 */
	@Override
	public boolean rowSelected(int row) {
		try {
			if (node == null) {
				xp.setModel(getModel());
				node = DipParser.parseExpr(spec, xp);
			}
			xp.setRow(row);
			IDipValue res = node.evaluate(xp);
			Object resValue = res.getValue();
			return resValue instanceof Boolean && (Boolean) resValue == true;
		} catch (DipException exc) {
			// Errors are reported through the edit model's view context, so myEditModel must be
			// set; the row then counts as unselected.
			Global.err(myEditModel.getViewContext(), "NotNullChecker", exc);
			return false;
		}
	}


	/**
	 * Hole die Parameter des Dip-Ausdrucks
	 * 
	 * @return TextFilterParams
	 */
	public final TextFilterParams getDipParams() {
		return (TextFilterParams) xp;
	}

}
