/*
 * Turns the current selection of a detail view into a filter on a master view. getCondition
 * renders the detail model's select query, splits it with SqlSplitter, and wraps its from and
 * where parts in a "(master columns) [not] in (select detail columns ...)" subquery that reuses
 * the detail query's bindings. When the link has no link columns, getXSQL matches the master
 * table's primary key instead, through a second copy of that table joined under a fixed alias. An
 * optional where template of the link, with '@'-prefixed column names, is expanded by
 * appendSelectLink and added to the subquery. The enabled state is not stored here: setEnabled and
 * isEnabled delegate to the columns and selectors of the detail model.
 */
package xcnf.xselectPackage;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.List;
import java.util.stream.Stream;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;

/**
 * {@link SelectorDesc} that restricts the master rows to those linked with the
 * rows selected in the detail view.
 */
public final class LinkSelectorDesc extends SelectorDesc {

	private final static long serialVersionUID = 1;

	/**
	 * Alias of the extra master-table copy in getXSQL's subquery; appendSelectLink qualifies
	 * template columns with it when select is true, so both must use the same text.
	 */
	private final static String TABLE_ALIAS = "X_X_X";

	/** master view model */
	private final ViewModel myMasterModel;

	/** link between master and detail */
	private final LinkDesc myLinkDesc;

	/** detail view model */
	private final ViewModel myDetailModel;

	/**
	 * LinkSelectorDesc
	 */
	public LinkSelectorDesc(ViewModel masterModel, LinkDesc linkDesc,
			ViewModel detailModel) {
		// getCondition and getXSQL dereference the master model without a check, so it must be set
		// whenever the link and the detail model are.
		myMasterModel = masterModel;
		myLinkDesc = linkDesc;
		myDetailModel = detailModel;
	}

	/**
	 * Sets the enabled state of all columns and selectors of the detail model.
	 */
	@Override
	public void setEnabled(final boolean value) {

		// Without a link or a detail model there is nothing to switch, so the call does nothing.
		if (myLinkDesc == null || myDetailModel == null) return;

		final var columns = myDetailModel.getAllColumnDescs();
		for (final AbstractColumnDesc columnDesc : columns) {
			columnDesc.setEnabled(value);
		}

		final var selector = myDetailModel.getAllSelectorDescs();
		for (final SelectorDesc element : selector) {
			element.setEnabled(value);
		}

		// The list of link selectors may be null and is then skipped.
		final List<SelectorDesc> linkForwardSelector = myDetailModel.getLinkSelectorDescs();
		if (linkForwardSelector != null) {
			for (final SelectorDesc element : linkForwardSelector) {
				element.setEnabled(value);
			}
		}

	}

	/**
	 * true if any column or selector of the detail model is enabled
	 */
	@Override
	public boolean isEnabled() {

		// Returns false when the link or detail model is missing, matching setEnabled; otherwise
		// it checks columns, then selectors, then link selectors, and stops at the first enabled
		// one.
		if (myLinkDesc == null || myDetailModel == null) return false;

		// columns
		final var columns = myDetailModel.getAllColumnDescs();
		if (Stream.of(columns).anyMatch(AbstractColumnDesc::isEnabled)) return true;

		// selector
		final var selector = myDetailModel.getAllSelectorDescs();
		if (Stream.of(selector).anyMatch(SelectorDesc::isEnabled)) return true;

		// linkFwdSelector
		final var linkForwardSelector = myDetailModel.getLinkSelectorDescs();
		if (linkForwardSelector != null && linkForwardSelector.stream().anyMatch(SelectorDesc::isEnabled)) return true;

		return false;
	}

	/**
	 * Builds an "in (select ...)" condition on the master columns from the
	 * select of the detail model.
	 */
	@Override
	public Condition getCondition() {

		// null-check
		if (myLinkDesc == null || myDetailModel == null) return VoidCondition.get();

		// For link type 9 the detail model's buildWhereUsr result is returned as the condition and
		// no subquery is built.
		if (myLinkDesc.linkType == 9) return myDetailModel.buildWhereUsr(null, false);

		final LinkColumnDesc[] linkColumns = myLinkDesc.linkColumn;
		// With no link columns there is nothing to pair, so the match falls back to the master
		// table's primary key in getXSQL.
		if (linkColumns.length == 0) return getXSQL();

		// The detail select supplies the from and where parts of the subquery; its bindings are
		// passed into the returned condition so its placeholders keep their values.
		final ViewQuery vQuery = myDetailModel.getSelectQuery(null, false);
		final String select = vQuery.getSQL();

		final var sqlSplitter = new SqlSplitter();
		sqlSplitter.parseSql(select);
		StringBuilder buf;
		var count = 0;
		buf = new StringBuilder();
		buf.append('(');
		// Left side: the master columns of key links only, each qualified with its table synonym,
		// using dbColumn when set and columnName otherwise; e.g. key links on A and B with synonym
		// t give "(t.A,t.B)".
		for (final LinkColumnDesc element : linkColumns) {
			if (!element.keyLink) continue;
			final String colName = element.masterColumn;
			final int master = myMasterModel.findColumn(colName);
			final AbstractColumnDesc columnDesc = myMasterModel.getColumnDesc(master);
			// The post-increment puts a comma before every column but the first.
			if (count++ > 0) buf.append(',');
			appendColumnName(buf, columnDesc.tableSyn, columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn);
		}

		// selectNegated turns this into "not in"; any with clause of the detail select is placed
		// inside the parentheses ahead of the select, so the copied from part can still refer to
		// it.
		buf.append(") ").append(myLinkDesc.selectNegated ? "not" : "").append(" in (")

				.append(sqlSplitter.getWith().orElse("")).append("\nselect ");

		count = 0;
		// Right side: the detail columns of the same key links in the same order, so the n-th
		// master column is compared with the n-th detail column.
		for (final LinkColumnDesc element : linkColumns) {
			if (!element.keyLink) continue;
			final String colName = element.detailColumn;
			final int detail = myDetailModel.findColumn(colName);
			final AbstractColumnDesc columnDesc = myDetailModel.getColumnDesc(detail);
			if (count++ != 0) buf.append(',');
			appendColumnName(buf, columnDesc.tableSyn, columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn);
		}

		sqlSplitter.getSelect(true);
		buf.append(" from ");
		buf.append(sqlSplitter.getFrom(false));

		final String where = sqlSplitter.getWhere(false);

		// The detail where is copied as is, keeping the placeholders that the bindings fill.
		if (!where.isEmpty()) { // copy where from detail model
			buf.append(" where ");
			buf.append(where);
		}

		if (myLinkDesc.whereTemplate != null) {

			// The template either opens the where clause or is joined with "and"; its '@' columns
			// resolve against the master model with the master table synonyms.
			buf.append(where.isEmpty() ? " where " : " and ");
			appendSelectLink(
					buf, // StringBuilder
					myLinkDesc.whereTemplate, // template
					'@', // escape
					myMasterModel, // master
					false);
		}

		buf.append(')');

		// The bindings of the detail query travel with the text, since the subquery is that
		// query's from and where.
		return new SimpleCondition(buf.toString(), vQuery.getBindings().toArray());
	}

	/**
	 * Builds the condition over the primary key of the master table when the
	 * link has no link columns.
	 *
	 * @return condition
	 */
	private Condition getXSQL() {
		// Only the first access desc of the master model is used: its primary key indexes and its
		// table name define both sides of the match.
		final AccessDesc[] vdd = myMasterModel.getAccessDescs();
		final int[] pkIndex = vdd[0].getPkIndex();
		final String master_table = vdd[0].getDbTable();

		final ViewQuery vQuery = myDetailModel.getSelectQuery(null, true);
		final String select = vQuery.getSQL();

		final var sqlSplitter = new SqlSplitter();
		sqlSplitter.parseSql(select);

		final StringBuilder buf = new StringBuilder();

		buf.append('(');

		// Left side: the master key columns with their table synonyms, e.g. a key of ID and SUB
		// with synonym m gives "(m.ID,m.SUB)".
		for (var k = 0; k < pkIndex.length; k++) {
			if (k > 0) buf.append(',');
			final AbstractColumnDesc columnDesc = myMasterModel.getColumnDesc(pkIndex[k]);
			final String str = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
			appendColumnName(buf, columnDesc.tableSyn, str);
		}

		// Unlike getCondition, no with clause of the detail select is put in front here.
		buf.append(") ").append(myLinkDesc.selectNegated ? "not" : "").append(" in (select ");

		sqlSplitter.getSelect(true);

		// Right side: the same key columns, qualified with TABLE_ALIAS so they come from the extra
		// master-table copy, e.g. "X_X_X.ID,X_X_X.SUB".
		for (var k = 0; k < pkIndex.length; k++) {
			if (k > 0) buf.append(',');
			final AbstractColumnDesc columnDesc = myMasterModel.getColumnDesc(pkIndex[k]);
			final String str = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
			appendColumnName(buf, TABLE_ALIAS, str);
		}

		buf.append(" from ");
		// The master table is added to the detail from list under TABLE_ALIAS with a comma; the
		// detail where and the link template are what relate its rows to the detail rows.
		buf.append(master_table) //
				.append(' ').append(TABLE_ALIAS).append(',');

		buf.append(sqlSplitter.getFrom(false));

		final String where = sqlSplitter.getWhere(false);
		if (!where.isEmpty()) {
			buf.append(" where ");
			buf.append(where);
		}

		if (myLinkDesc.whereTemplate != null) {

			buf.append(where.isEmpty() ? " where " : " and ");
			// Passing true qualifies the template's master columns with TABLE_ALIAS, so they point
			// at the copy inside the subquery.
			appendSelectLink(
					buf, // StringBuilder
					myLinkDesc.whereTemplate, // template
					'@', // escape
					myMasterModel, // master
					true);
		}

		buf.append(')');

		return new SimpleCondition(buf.toString(), vQuery.getBindings().toArray());

	}

	/**
	 * Replaces each column reference that starts with the escape character by
	 * the qualified column name.
	 *
	 * @param select
	 *            true to qualify the columns with the alias of the master table
	 */
	private static StringBuilder appendSelectLink(final StringBuilder result, final String template,
			final char escape, final ViewModel myModel, final boolean select) {

		var left = template;

		while (true) {
			// Each pass copies text up to the next escape, replaces the identifier after it, and
			// continues with the rest of the template.
			int pos = left.indexOf(escape);

			// With no escape left, the remaining text is copied and the builder returned.
			if (pos == -1) return result.append(left);

			result.append(left.substring(0, pos));

			var colName = left.substring(pos + 1);

			// The identifier length comes from Utilities.getIdLength; if it returns 4 for "CODE =
			// 1", colName becomes "CODE" and the next pass starts at " = 1".
			final int length = Utilities.getIdLength(colName);
			colName = left.substring(pos + 1, pos + length + 1);

			final int col = myModel.findColumn(colName);

			if (col != -1) {

				final AbstractColumnDesc columnDesc = myModel.getColumnDesc(col);

				// append
				appendColumnName(
						result, // result
						select ? TABLE_ALIAS : columnDesc.tableSyn,
						columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn);
			} else {
				// A name the model doesn't know is written back with its escape, so such '@' text
				// passes through unchanged.
				result.append(escape).append(colName);
			}

			// Skips the escape and the identifier so the loop moves forward.
			left = left.substring(pos + length + 1);
		}
	}

	private static StringBuilder appendColumnName(StringBuilder sb, String tableAlias, String column) {
		// A null or empty alias leaves the column unqualified; otherwise the result is
		// "alias.column".
		return (Strings.isNullOrEmpty(tableAlias) ? sb : sb.append(tableAlias).append('.')).append(column);
	}

	@Override
	public String toString() {
		// Shows only the link, with "..." for the models, plus the identity hash to tell instances
		// apart.
		return MoreObjects.toStringHelper(this) //
				.add("linkDesc", myLinkDesc).addValue("...")//

				.toString() + "@" + Integer.toHexString(hashCode());
	}
}
