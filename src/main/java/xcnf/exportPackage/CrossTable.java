package xcnf.exportPackage;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.DocumentViewer;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Cross table (pivot) of a view model after a profile of xcnf_zt_ee (view, profile, user): the
 * rows with ROW_COLUMN set group the rows (in ROW_COLUMN order), the rows with TITLE_COLUMN set
 * give the titles of the cross columns (in TITLE_COLUMN order), and each row with an AGG_FUNC (a
 * {@link CrossValue} function, AGG_PARAM its parameter) gives one value per title. A row with an
 * ADD_COLUMN_TYPE ("classname params" of an {@link IAddColumn}) adds its column to the model
 * first. The result is shown as a view ({@link #setXcnf(boolean)}) or written as XLSX.
 */
public final class CrossTable {
	private static final Logger logger = LoggerFactory.getLogger(CrossTable.class);

	private static final String ZT_QUERY = "select column_name, row_column, title_column, agg_func, agg_param,"
			+ " excel_type, add_column_type from xcnf_zt_ee where view_name=? and profile_name=? and erz_benutzer_nr=?"
			+ " order by column_name";

	/** Nulls last, comparable values of one class naturally, anything else by text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static final Comparator<Object> VALUE_ORDER = (a, b) -> {
		if (a == null)
			return b == null ? 0 : 1;
		if (b == null)
			return -1;
		if (a instanceof Comparable && a.getClass().equals(b.getClass()))
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	};

	private static final Comparator<List<Object>> KEY_ORDER = (a, b) -> {
		for (int k = 0; k < a.size(); k++) {
			final int res = VALUE_ORDER.compare(a.get(k), b.get(k));
			if (res != 0)
				return res;
		}
		return 0;
	};

	private final ViewContext myContext;
	/** Shows the result: the view in a frame, the XLSX file in its application. */
	private final boolean myShow;
	private CellRenderer myDefaultRenderer;
	private boolean myXcnf;

	public CrossTable(final ViewContext ctx, final boolean show) {
		myContext = ctx;
		myShow = show;
	}

	/**
	 * The renderer ("classname params") of the cross values that bring none of their own.
	 */
	public void setDefaultRenderer(final String rendererSpec) {
		final String[] spec = splitSpec(rendererSpec);
		try {
			myDefaultRenderer = ViewContexts.newInstanceOf(myContext, spec[0], CellRenderer.class);
			myDefaultRenderer.setParams(spec[1]);
		} catch (final ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
			Global.err(myContext, "can't create renderer " + rendererSpec, exc);
		}
	}

	/** The export shows the cross table as a view rather than as an Excel file. */
	public void setXcnf(final boolean xcnf) {
		myXcnf = xcnf;
	}

	/**
	 * Builds the cross table of src after the profile. As a view (setXcnf) it returns the model of
	 * the view, which is opened in a frame when this table shows its results; otherwise the table
	 * is written as XLSX and null is returned.
	 */
	public ViewModel export(final ViewModel src, final String view, final String profile, final Integer usr,
			final boolean sortAll) throws IOException, SQLException, UserErrorException {
		if (!myXcnf) {
			exportXlsx(src, view, profile, usr, sortAll);
			return null;
		}
		final Cross cross = build(src, view, profile, usr, sortAll);
		final ViewModel res = cross.data.copy(cross.firstRows(), true, true);
		final AbstractColumnDesc[] cds = res.getAllColumnDescs();
		int pos = 0;
		for (final AbstractColumnDesc cd : cds) {
			cd.columnPresent = false;
		}
		for (final int index : cross.rowCols) {
			cds[index].columnPresent = true;
			cds[index].columnPosition = pos++;
		}
		final AbstractColumnDesc[] crossCds = cross.crossCds();
		for (final AbstractColumnDesc cd : crossCds) {
			cd.columnPresent = true;
			cd.columnPosition = pos++;
			cd.setCellRenderer(new CrossRenderer(myDefaultRenderer));
		}
		final int first = res.getColumnCount();
		res.addColumns(crossCds);
		cross.fill((value, row, column) -> res.setVal(value, row, first + column));
		res.getViewDesc().setViewTitle(view + ": " + profile);
		res.getViewDesc().setColumnLayout(ColumnDescs.getColumnLayout(res.getAllColumnDescs()));

		if (myShow) {
			final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(myContext);
			vpg.setViewModel(res, res.getViewDesc());
			final ViewPanel panel = vpg.generateViewPanel();
			panel.init();
			final ViewFrame frame = ViewFrameGenerator.generator(myContext).viewName(view + "$cross")
					.generateViewFrame(panel);
			if (frame != null)
				frame.setVisible(true);
		}
		return res;
	}

	/**
	 * Writes the cross table of src after the profile to a temporary XLSX file, opened when this
	 * table shows its results.
	 */
	public File exportXlsx(final ViewModel src, final String view, final String profile, final Integer usr,
			final boolean sortAll) throws UserErrorException, IOException {
		final Cross cross;
		try {
			cross = build(src, view, profile, usr, sortAll);
		} catch (final SQLException exc) {
			throw new IOException(exc);
		}
		final CrossModel model = new CrossModel(cross.data.copy(cross.firstRows(), true, true));
		final int first = model.getColumnCount();
		final AbstractColumnDesc[] crossCds = cross.crossCds();
		model.addColumns(crossCds);
		cross.fill((value, row, column) -> model.setValue(value, row, first + column));

		final File file = File.createTempFile("cross", ".xlsx");
		final XlsxWriter writer = new XlsxWriter(file.toPath(), false);
		writer.openSheet(profile);
		int c = 0;
		for (final int index : cross.rowCols) {
			writer.addValue(model.getColumnDesc(index).columnLabel, XlsxWriter.INTERNAL, XlsxWriter.LEFT,
					XlsxWriter.STRING, 0, c++);
		}
		for (final AbstractColumnDesc cd : crossCds) {
			writer.addValue(cd.columnLabel, XlsxWriter.INTERNAL, XlsxWriter.LEFT, XlsxWriter.STRING, 0, c++);
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			c = 0;
			for (int k = 0; k < cross.rowCols.length; k++) {
				final int index = cross.rowCols[k];
				final int excelType = cross.rowExcelTypes[k];
				writer.addValue(model, row, index, model.getValueAt(row, index),
						excelType == XlsxWriter.NUMBER ? XlsxWriter.INTERNAL : XlsxWriter.EXTERNAL, XlsxWriter.LEFT,
						excelType, row + 1, c++);
			}
			for (int k = 0; k < crossCds.length; k++) {
				final Object cell = model.getValueAt(row, first + k);
				if (cell instanceof CrossValue) {
					final CrossValue crossValue = (CrossValue) cell;
					final Object value = crossValue.getValue(true);
					if (value instanceof Number) {
						writer.addValue(null, -1, -1, value, XlsxWriter.INTERNAL, XlsxWriter.RIGHT,
								XlsxWriter.NUMBER, row + 1, c);
					} else {
						writer.addValue(crossValue.getModel(), crossValue.getRow(), crossValue.getColumn(), value,
								XlsxWriter.EXTERNAL, XlsxWriter.LEFT, XlsxWriter.STRING, row + 1, c);
					}
				}
				c++;
			}
		}
		writer.writeAndClose();
		if (myShow) {
			DocumentViewer.showDocumentOrAskToSaveOnFailure(file);
		}
		return file;
	}

	/**
	 * The action that opens the cross table profiles (view XCNF_EE) of the model's view for the
	 * current user.
	 */
	public static Action getAction(final String label, final ViewModel model) {
		return new AbstractAction(label) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final ViewContext ctx = model.getViewContext();
				try {
					final String viewName = model.getViewDesc().getViewName();
					final ViewPanel eePanel = ViewPanelGenerator.generator(ctx).viewName("XCNF_EE")
							.where("view_name='" + viewName.replace("'", "''") + "' and erz_benutzer_nr="
									+ ViewContexts.getUserIdFor(ctx))
							.generateViewPanel();
					final CmdPanelEe cmd = (CmdPanelEe) eePanel.getCmdPanel();
					cmd.setUsrDialog(true);
					cmd.setSrcModel(model);
					eePanel.init();
					final ViewFrame frame = ViewFrameGenerator.generator(ctx).viewName("XCNF_EE")
							.generateViewFrame(eePanel);
					if (frame != null)
						frame.setVisible(true);
				} catch (final RuntimeException exc) {
					Global.err(ctx, "Kreuztabelle", exc);
				}
			}
		};
	}

	/**
	 * The added column of an ADD_COLUMN_TYPE value "classname params", null (after an error message)
	 * when the class can't be created.
	 */
	public static IAddColumn makeAddColumn(final ViewContext ctx, final String addColumnType) {
		final String[] spec = splitSpec(addColumnType);
		try {
			final IAddColumn col = ViewContexts.newInstanceOf(ctx, spec[0], IAddColumn.class);
			col.parseParams(spec[1]);
			return col;
		} catch (final ClassNotFoundException | InstantiationException | IllegalAccessException
				| ClassCastException exc) {
			Loggers.logHandledThrowable(logger, exc);
			JOptionPane.showMessageDialog(Global.getMainFrame(), "Spaltentyp unbekannt: " + addColumnType,
					"Benutzer-Fehler!", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/** "classname params" as {classname, params or null}. */
	private static String[] splitSpec(final String spec) {
		final String trimmed = spec.trim();
		final int pos = trimmed.indexOf(' ');
		return pos == -1 ? new String[] { trimmed, null }
				: new String[] { trimmed.substring(0, pos), trimmed.substring(pos + 1).trim() };
	}

	private Cross build(final ViewModel src, final String view, final String profile, final Integer usr,
			final boolean sortAll) throws SQLException, UserErrorException {
		final List<Map<String, Object>> zt;
		try {
			zt = new JdbcTemplate(myContext.getDataSource()).queryForList(ZT_QUERY, view, profile, usr);
		} catch (final DataAccessException exc) {
			throw SqlExecutor.translateToSQLException(exc);
		}
		final ViewModel data = src.copy(null, true, true);

		// added columns first, so that the profile can group and count by them
		for (final Map<String, Object> ztRow : zt) {
			final String addType = (String) ztRow.get("ADD_COLUMN_TYPE");
			if (addType == null || addType.isBlank())
				continue;
			final IAddColumn addColumn = makeAddColumn(myContext, addType);
			if (addColumn == null || data.findColumn(addColumn.getColumnName()) != -1)
				continue;
			data.addColumns(new AbstractColumnDesc[] { addColumn.makeCd(data) });
			final int index = data.findColumn(addColumn.getColumnName());
			for (int row = 0; row < data.getRowCount(); row++) {
				data.setVal(addColumn.makeValue(data, row), row, index);
			}
		}

		final TreeMap<Integer, Integer> rowCols = new TreeMap<>();
		final TreeMap<Integer, Integer> rowTypes = new TreeMap<>();
		final TreeMap<Integer, Integer> titleCols = new TreeMap<>();
		final List<int[]> aggCols = new ArrayList<>();
		final List<String> aggParams = new ArrayList<>();
		for (final Map<String, Object> ztRow : zt) {
			final int index = data.findColumn((String) ztRow.get("COLUMN_NAME"));
			if (index == -1)
				continue;
			final int rowPos = intOf(ztRow.get("ROW_COLUMN"));
			final int titlePos = intOf(ztRow.get("TITLE_COLUMN"));
			final int func = intOf(ztRow.get("AGG_FUNC"));
			if (rowPos > 0) {
				rowCols.put(rowPos * 1000 + index, index);
				final int excelType = intOf(ztRow.get("EXCEL_TYPE"));
				rowTypes.put(rowPos * 1000 + index, excelType == 0 ? XlsxWriter.STRING : excelType);
			}
			if (titlePos > 0)
				titleCols.put(titlePos * 1000 + index, index);
			if (func != 0) {
				aggCols.add(new int[] { index, func });
				aggParams.add((String) ztRow.get("AGG_PARAM"));
			}
		}
		if (rowCols.isEmpty() || aggCols.isEmpty())
			throw new UserErrorException("Das Profil '" + profile
					+ "' hat keine Zeilenspalte (ROW_COLUMN) oder keine Wertspalte (AGG_FUNC).");

		final Cross cross = new Cross(data, rowCols.values().stream().mapToInt(Integer::intValue).toArray(),
				rowTypes.values().stream().mapToInt(Integer::intValue).toArray(),
				titleCols.values().stream().mapToInt(Integer::intValue).toArray(), aggCols, aggParams);
		cross.collect(myDefaultRenderer, sortAll);
		return cross;
	}

	private static int intOf(final Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@FunctionalInterface
	private interface CellSink {
		void put(Object value, int row, int crossColumn);
	}

	/** The grouped rows and the cross values of one cross table. */
	private static final class Cross {
		final ViewModel data;
		final int[] rowCols;
		final int[] rowExcelTypes;
		final int[] titleCols;
		final List<int[]> aggCols;
		final List<String> aggParams;
		/** row key to first data row; in the order of the result rows after collect */
		Map<List<Object>, Integer> rows = new LinkedHashMap<>();
		/** title key to first data row, sorted */
		final TreeMap<List<Object>, Integer> titles = new TreeMap<>(KEY_ORDER);
		final Map<List<Object>, Map<List<Object>, CrossValue[]>> cells = new LinkedHashMap<>();

		Cross(final ViewModel data, final int[] rowCols, final int[] rowExcelTypes, final int[] titleCols,
				final List<int[]> aggCols, final List<String> aggParams) {
			this.data = data;
			this.rowCols = rowCols;
			this.rowExcelTypes = rowExcelTypes;
			this.titleCols = titleCols;
			this.aggCols = aggCols;
			this.aggParams = aggParams;
		}

		private List<Object> keyOf(final int row, final int[] columns) {
			final List<Object> key = new ArrayList<>(columns.length);
			for (final int column : columns) {
				key.add(data.getValueAt(row, column));
			}
			return key;
		}

		void collect(final CellRenderer renderer, final boolean sortAll) {
			for (int row = 0; row < data.getRowCount(); row++) {
				final List<Object> rowKey = keyOf(row, rowCols);
				final List<Object> titleKey = keyOf(row, titleCols);
				rows.putIfAbsent(rowKey, row);
				titles.putIfAbsent(titleKey, row);
				final Map<List<Object>, CrossValue[]> line = cells.computeIfAbsent(rowKey, k -> new LinkedHashMap<>());
				final CrossValue[] values = line.get(titleKey);
				if (values == null) {
					final CrossValue[] created = new CrossValue[aggCols.size()];
					for (int k = 0; k < created.length; k++) {
						created[k] = new CrossValue(data, row, aggCols.get(k)[0], aggCols.get(k)[1], aggParams.get(k),
								renderer);
					}
					line.put(titleKey, created);
				} else {
					for (int k = 0; k < values.length; k++) {
						values[k].addValue(data, row, aggCols.get(k)[0]);
					}
				}
			}
			if (sortAll) {
				final Map<List<Object>, Integer> sorted = new TreeMap<>(KEY_ORDER);
				sorted.putAll(rows);
				rows = new LinkedHashMap<>(sorted);
			}
		}

		int[] firstRows() {
			return rows.values().stream().mapToInt(Integer::intValue).toArray();
		}

		/** One column per title and value column, labelled with the rendered title values. */
		AbstractColumnDesc[] crossCds() {
			final List<AbstractColumnDesc> cds = new ArrayList<>();
			int n = 0;
			for (final Map.Entry<List<Object>, Integer> title : titles.entrySet()) {
				final List<String> parts = new ArrayList<>();
				for (int k = 0; k < titleCols.length; k++) {
					final AbstractColumnDesc titleCd = data.getColumnDesc(titleCols[k]);
					final Object value = title.getKey().get(k);
					final String text = value == null ? "" : titleCd.getRenderedValue(data, title.getValue(), value);
					parts.add(text == null ? String.valueOf(value) : text);
				}
				for (final int[] agg : aggCols) {
					final List<String> label = new ArrayList<>(parts);
					if (aggCols.size() > 1 || parts.isEmpty())
						label.add(data.getColumnDesc(agg[0]).columnLabel);
					final AbstractColumnDesc cd = new ColumnDescString("$CROSS" + n++);
					cd.columnLabel = String.join(" ", label);
					cd.maskLabel = cd.columnLabel;
					cd.parseParams();
					cds.add(cd);
				}
			}
			return cds.toArray(AbstractColumnDesc[]::new);
		}

		/** Puts every cross value at its result row and cross column. */
		void fill(final CellSink sink) {
			final List<List<Object>> titleKeys = new ArrayList<>(titles.keySet());
			int row = 0;
			for (final List<Object> rowKey : rows.keySet()) {
				final Map<List<Object>, CrossValue[]> line = cells.get(rowKey);
				for (final Map.Entry<List<Object>, CrossValue[]> cell : line.entrySet()) {
					final int t = titleKeys.indexOf(cell.getKey());
					for (int k = 0; k < cell.getValue().length; k++) {
						sink.put(cell.getValue()[k], row, t * aggCols.size() + k);
					}
				}
				row++;
			}
		}
	}
}
