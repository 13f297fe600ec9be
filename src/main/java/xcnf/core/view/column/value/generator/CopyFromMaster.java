/*
 * Copies a column value from the single master row linked to this view through its satellite. The
 * master column is the one named in the parameters; if none were given it has the same name as the
 * target column. Without a satellite, with other than exactly one base row, or with an unknown
 * column, the result is null.
 */
package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * Spaltenkopie vom Master.
 */
public final class CopyFromMaster implements ValueGeneratorFactory, ValueGenerator {

	private String myColumnName;

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		this.myColumnName = params;
		return this;
	}

	@Override
	public Object makeValue(final ViewModel vm, final int row, final int col, final Object value) {

		final ViewSatellite vs = vm.getSatellite();
		if (vs == null) {
			return null;
		}

		final int[] baseRowIdx = vs.getBaseRowIndizes();
		if (baseRowIdx == null || baseRowIdx.length != 1) {
			return null;
		}

		final String masterColumnName = myColumnName != null ? myColumnName : vm.getColumnDesc(col).columnName;
		final int masterCol = vs.findColumn(masterColumnName);
		if (masterCol == -1) {
			return null;
		}

		return vs.getValueAt(masterCol);
	}
}
