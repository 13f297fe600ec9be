/*
 * View model whose two tracking columns return the row's modified flag and new flag instead of
 * stored values. The two columns are named in parseParams as two whitespace-separated column
 * names, or default to the last two columns. configure resolves them to indexes; until then both
 * are -1 and every column is forwarded.
 */
package xcnf.core.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Iterator;

public final class TrackableSimpleViewModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;
	private int modifiedIndicatorColumn = -1;
	private int newIndicatorColumn = -1;
	private String initialParams;

	@Override
	public void parseParams(String params) {
		// Only stored here; the names are resolved to indexes in configure.
		initialParams = params;
	}

	@Override
	public void configure() {
		// let the "changed indicator" be the second to last column and the "new indicator" the last one
		if (Strings.isNullOrEmpty(initialParams)) {
			// With 6 columns, the modified indicator is column 4 and the new indicator is column
			// 5.
			int lastColumn = getColumnCount() - 1;
			modifiedIndicatorColumn = lastColumn - 1;
			newIndicatorColumn = lastColumn;
		} else { //or let it be specified in order
			// Names beyond the second are ignored. Fewer than two names makes next() throw
			// NoSuchElementException.
			Iterator<String> trackerColumns = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(initialParams).iterator();
			modifiedIndicatorColumn = findColumn(trackerColumns.next());
			newIndicatorColumn = findColumn(trackerColumns.next());
		}
		// Catches an unknown name, for which findColumn gives -1. It also catches a model with
		// fewer than two columns in the default branch, where the computed modified index is
		// negative.
		Preconditions.checkArgument(modifiedIndicatorColumn != -1 && newIndicatorColumn != -1,
				"Invalid parameterization encountered: expected [<ModifiedIndicatorColumnName> <NewIndicatorColumnName>]: " + initialParams);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The modified column is checked first, so if both indexes were equal the modified flag
		// would be returned.
		if (columnIndex == modifiedIndicatorColumn)
			return isModified(rowIndex);
		else if (columnIndex == newIndicatorColumn)
			return isNew(rowIndex);
		else
			return super.getValueAt(rowIndex, columnIndex);
	}
}
