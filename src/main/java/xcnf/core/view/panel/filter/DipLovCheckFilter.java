/*
 * A check filter that builds a DipLovSelector on column 0 from the inherited myDipSpec, hands it
 * the inherited value through setVgl, and registers it with the filter model.
 */
package xcnf.core.view.panel.filter;

import xcnf.xdip.DipLovSelector;

@Deprecated(forRemoval=false)
public final class DipLovCheckFilter extends DipCheckFilter {

	private static final long serialVersionUID = 1L;

	public DipLovCheckFilter(final String label) {
		super(label);
	}

	@Override
	protected final int addSelector() {
		this.myDs = new DipLovSelector(this.filterModel.getBaseModel(), 0);
		this.myDs.parseParams(this.myDipSpec);
		this.myDs.setVgl(this.value);
		return this.filterModel.addSelector(0, this.myDs, null);
	}

}
