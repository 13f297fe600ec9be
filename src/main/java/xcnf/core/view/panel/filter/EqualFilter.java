package xcnf.core.view.panel.filter;

import java.util.List;

/**
 * parameter0 ist der erste Zielspaltenname
 * parameter1 ist der zweite Zielspaltenname
 * 
 */
public final class EqualFilter extends CurrentDateFilter {
	
	private static final long serialVersionUID = 1L;

	public EqualFilter(final String label) {
		super(label);
	}
	
	/**
	 * Entries 2 and 3 hold the checked and enabled flags; only "1" counts as set. Entries 0 and 1
	 * must be column names.
	 */
	@Override
	public final void parseParams(final List<Object> params) {
		String value = (String) params.get(2);
		this.myIsChecked = "1".equals(value);
		value = (String) params.get(3);
		this.myEnabled = "1".equals(value);
		// Deklarierte Variablen zugweisen
		this.myParams = params;
		this.initControl(this.myEnabled);
	}

	// Ergänzt die Parameter um die Spaltenindizes und registriert den Selektor
	@Override
	protected int addSelector() {
		// Spaltenindex zu parameter 0
		int colIndex = this.filterModel.findColumn((String) this.myParams.get(0));
		// The list is the caller's, kept by reference, so each call appends two more indices to
		// it.
		this.myParams.add(colIndex);
		// Spaltenindex zu parameter 1
		colIndex = this.filterModel.findColumn((String) this.myParams.get(1));
		this.myParams.add(colIndex);
		return this.filterModel.addSelector(-1, 11, this.myParams);
	}

}
