/*
 * Holds the settings of one curve group of a diagram, read from one row of a configuration table
 * model, and turns the rows of a data view model into Kurve objects. setKurvenBeschreibungsModel
 * or setKurvenProperties fill the fields through init. loadData then builds a view panel for the
 * configured view, keeps its view model and, unless asked for an empty load, builds the curves.
 * refresh, refreshExternal and setDataViewModel also end in makeKurven. makeKurven sorts the data
 * model and splits it into row ranges by the key columns. It then creates one curve per range, one
 * stacked curve for all ranges, or a single overflow curve when there are too many ranges.
 */
package xcnf.core.diagramm;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.AbstractRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.GenericSelectBdo;
import xcnf.core.Global;
import xcnf.core.configurable.ConfigTypeXdColumnList;
import xcnf.core.configurable.ConfigTypeXdRenderer;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.diagramm.jfreechart.CategoryKurve;
import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.NumberAxisMultiLine;
import xcnf.core.diagramm.jfreechart.StackedXYKurve;
import xcnf.core.diagramm.jfreechart.XYKurve;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.editor.ColorEditor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.ExtendedTableModel;
import xcnf.core.view.table.TableModels;

public final class KurvenBeschreibung
{

	private static final Logger LOGGER = LoggerFactory.getLogger(KurvenBeschreibung.class);

	/**
	 * Id handed to the getForId lookups of the enum settings when the configuration row has no
	 * value for that column.
	 */
	private static final int DEFAULT_ENUM = -1;

	/**
	 * Curves built by makeKurven; each rebuild first destroys and removes the previous ones
	 * through destroyKurven.
	 */
	private final List<Kurve> kurven = new ArrayList<Kurve>(1);

	/**
	 * Configuration table and the row of it that init reads all settings from.
	 */
	private ExtendedTableModel kurvenBeschreibungsModel;
	/**
	 * Data rows the curves are built from; set to null whenever a new configuration model is set,
	 * so the next refresh goes through loadData.
	 */
	private ViewModel kurvenDataModel;
	private int row;

	private final Diagramm diagramm;

	/**
	 * Context number for the data panel; init defaults it to kurveBdoNr when the row has no
	 * SELECT_BDO_NR.
	 */
	private Long selectBdoNr;
	/**
	 * Together with viewName, required by loadData and refresh, which throw IllegalStateException
	 * without them.
	 */
	private Long kurveBdoNr;

	private String viewName;
	private String whereTerm;
	private String keyColNames;
	private String yColNames;
	private String xColName;
	private String legend;
	private String yDescription;
	private String yConstantDescription = "";
	private String keyYAchse;
	private boolean isLegendVisible = true;
	private boolean isVisible = true;
	private boolean isItemLabelVisible;
	private boolean isYGridVisible;
	private Darstellung darstellungsArt;
	private Kurvenart kurvenart;
	private LineStyle linienArt;
	private LineStyle yGridStyle;
	private ShapeStyle punktArt;
	private Double lineWidth;
	private Double shapeSize;
	private Integer itemLabelFontSize;
	private Integer maxItemLabels;
	private Integer maxSymbols;
	private Integer yAxisDescriptionRotation;
	private Integer yGridlineWidth;
	private Integer labelRotation;
	private Double minY;
	private Double maxY;
	private Double numberOfMinTicks;
	private Double tick;
	private Float mTickLabelFontSize;
	private Float mLabelFontSize;
	private LegendPosition axisPosition;
	private Color axisColor;
	private Color yGridlineColor;
	private Color areaColor;
	private String headerText;
	private String subHeaderText;

	private Color rgbBeschriftung;

	private String kurvenSourceClassName;

	private AbstractRenderer renderer;

	private String rendererDef;

	/**
	 * Upper limit on the number of key groups; above it makeKurven builds one overflow curve
	 * instead, and a value of zero or below disables the limit.
	 */
	private int maxKurven = 20;

	private String spaltenKurvenselektion;

	private String spaltenTemplate;

	/**
	 * Scale and shift defaults that stay in place when the configuration row has no FAKTOR or
	 * OFFSET.
	 */
	private Double faktor = 1.0;
	private Double offset = 0.0;

	/**
	 * When false, loadData returns at once without building a model or curves.
	 */
	private boolean aktiv = true;
	private boolean trend = false;
	private boolean mittel = false;

	private String axisClass;

	private Color color;

	private boolean isAxisInverse;

	public KurvenBeschreibung(final Diagramm diagramm)
	{
		this.diagramm = diagramm;
	}

	public String getYDescription()
	{
		return this.yDescription;
	}

	public Color getColor()
	{
		return this.color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public String getWhereTerm()
	{
		return this.whereTerm;
	}

	public String getKeyColNames()
	{
		return this.keyColNames;
	}

	public String getYColNames()
	{
		return this.yColNames;
	}

	public String[] getYColNamesAsArray()
	{
		return colNamesToArray(getYColNames());
	}

	public String getXColNamesg()
	{
		return this.xColName;
	}

	public String[] getXColNamesAsArray()
	{
		return colNamesToArray(getXColNamesg());
	}

	public Darstellung getDarstellung()
	{
		return this.darstellungsArt;
	}

	public String getLegend()
	{
		return this.legend;
	}

	public LineStyle getLineStyle()
	{
		return this.linienArt;
	}

	public ShapeStyle getShapeStyle()
	{
		return this.punktArt;
	}

	public Double getLineWidth()
	{
		return this.lineWidth;
	}

	public Double getShapeSize()
	{
		return this.shapeSize;
	}

	public Double getMinY()
	{
		return this.minY;
	}

	public Double getMaxY()
	{
		return this.maxY;
	}

	public Double getMinorTickSize()
	{
		return this.numberOfMinTicks;
	}

	public Double getMajorTickSize()
	{
		return this.tick;
	}

	public Diagramm getDiagrammBdo()
	{
		return this.diagramm;
	}

	public List<Kurve> getKurven()
	{
		// Returns an unmodifiable snapshot, so later rebuilds of the curves do not change a list
		// already handed out.
		return List.copyOf(this.kurven);
	}

	public void setKurvenBeschreibungsModel(ExtendedTableModel model, int row)
	{
		this.kurvenBeschreibungsModel = model;
		this.row = row;
		// Dropping the old data model makes refresh load the new configuration's view instead of
		// refreshing rows of the previous one.
		this.kurvenDataModel = null;
		init();
	}

	/**
	 * With empty set, the data model is created but no curves are built. The whereTerm parameter,
	 * not the configured field of the same name, is ANDed into the query.
	 */
	public void loadData(boolean empty, String whereTerm) throws IOException
	{
		if (!this.aktiv)
			return;
		if (!Strings.isNullOrEmpty(this.viewName) && this.kurveBdoNr != null)
		{
			ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(this.diagramm.getViewContext());
			vpg.viewName(this.viewName);
			GenericSelectBdo gsb = new GenericSelectBdo(this.diagramm.getViewContext());
			String[] names = getKeyColNamesAsArray();
			// Key columns are passed only when at least one is configured; an empty array becomes
			// null.
			Condition selectTerm = gsb.getSelectTerm(this.viewName, this.kurveBdoNr, null, names.length > 0 ? names : null);
			if (selectTerm != null)
				vpg.andWhere(selectTerm);
			if (whereTerm != null)
				vpg.andWhere(whereTerm);
			vpg.noData();
			ViewPanel dataViewPanel = vpg.generateViewPanel();
			if (this.selectBdoNr != null)
				dataViewPanel.setContext(this.selectBdoNr);
			dataViewPanel.init();
			ISelectDialogPanel dialog = dataViewPanel.getSelectDialogPanel(false, true, null);
			// Writes a global flag shared by the whole program, taken from the case sensitivity of
			// this view's select dialog.
			Global.ignoreCase = !dialog.isCaseSensitive();
			this.kurvenDataModel = dataViewPanel.getViewModel();
			// The panel is closed once its view model has been taken; the model itself is kept and
			// used for all later refreshes.
			dataViewPanel.close();
			Selector[] selectors = this.kurvenDataModel.getAllColumnDescs();
			for (Selector selector : selectors)
			{
				// Only disabled date-group columns are reconnected to their group.
				if (!selector.isEnabled() && selector instanceof ColumnDescDateGroup)
				{
					ColumnDescDateGroup dateGroup = (ColumnDescDateGroup)selector;
					dateGroup.connectToGroup();
				}
			}
			if (!empty)
			{
				// The model is refreshed before the curves are built only when a select number is
				// set.
				if (this.selectBdoNr != null)
					this.kurvenDataModel.refresh(null);
				makeKurven();
			}
		}
		else
		{
			throw new IllegalStateException(
					"Diagramm wurde nicht für Datenbanknutzung konfiguriert, kein Viewname und keine BdoNr für die Kurve angegeben");
		}
	}

	/**
	 * The first call loads the view through loadData; later calls pass the term to the existing
	 * model's refresh and rebuild the curves from it.
	 */
	public void refresh(String whereTerm) throws IOException
	{
		if (!Strings.isNullOrEmpty(this.viewName) && this.kurveBdoNr != null)
		{
			if (this.kurvenDataModel != null)
			{
				this.kurvenDataModel.refresh(whereTerm);
				makeKurven();
			}
			else
			{
				loadData(false, whereTerm);
			}
		}
		else
		{
			throw new IllegalStateException(
					"Diagramm wurde nicht für Datenbanknutzung konfiguriert, kein Viewname und keine BdoNr für die Kurve angegeben");
		}
	}

	/**
	 * Builds curves straight from the given model without the view name check; the model must not
	 * be null, because makeKurven reads its row count.
	 */
	public void setDataViewModel(ViewModel model)
	{
		this.kurvenDataModel = model;
		makeKurven();
	}

	public ViewModel getDataViewModel()
	{
		return this.kurvenDataModel;
	}

	public void setKurvenProperties(ViewContext viewContext, Map<Integer, Object> prop)
	{
		// Wraps the property map as a one-row configuration model, so init reads it at row 0 like
		// any table row.
		this.setKurvenBeschreibungsModel(new DiagramConfigurationsModel(viewContext, prop)
		{
			// The XD_KURVE view model is generated on the first getViewModel call and the same
			// instance is returned afterwards.
			private final Supplier<ViewModel> xdKurveSupplier = Suppliers.memoize(() -> ViewModelGenerators.generateViewModel(viewContext, "XD_KURVE", true));
			@Override
			protected ViewModel getViewModel()
			{
				return this.xdKurveSupplier.get();
			}
		}, 0);
		init();
	}

	/**
	 * Each setting takes the row's value when the column has one and otherwise keeps the field's
	 * current value, so defaults and values from an earlier configuration survive. The enum
	 * settings, rendererDef and axisClass are the exceptions and are reset when their column is
	 * absent.
	 */
	private void init()
	{
		this.keyColNames = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "KEY_PARAMS", String.class).orElse(this.keyColNames);
		this.kurveBdoNr = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "KURVE_NR", Long.class).orElse(this.kurveBdoNr);
		this.yColNames = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "Y_COLS", String.class).orElse(this.yColNames);
		this.xColName = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "X_COL", String.class).orElse(this.xColName);
		this.legend = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "LEGEND", String.class).orElse(this.legend);
		this.yDescription = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "Y_DESCRIPTION", String.class)
				.orElse(this.yDescription);
		// Falls back to the curve number, not to the previous select number: a row with KURVE_NR 7
		// and no SELECT_BDO_NR gives 7 for both.
		this.selectBdoNr = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SELECT_BDO_NR", Long.class)
				.orElse(this.kurveBdoNr);
		this.viewName = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "VIEW_NAME", String.class).orElse(this.viewName);
		this.whereTerm = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "WHERE_TERM", String.class)
				.orElse(this.whereTerm);
		this.keyYAchse = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "KEYS_Y_ACHSE", String.class)
				.orElse(this.keyYAchse);
		this.headerText = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "HEADER_TEXT", String.class)
				.orElse(this.headerText);
		this.subHeaderText = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SUB_HEADER_TEXT", String.class)
				.orElse(this.subHeaderText);

		this.isLegendVisible = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "LEGENDE_SICHTBAR", Boolean.class)
				.orElse(this.isLegendVisible);
		this.isVisible = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "KURVE_SICHTBAR", Boolean.class)
				.orElse(this.isVisible);
		this.isItemLabelVisible = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "BESCHRIFTUNG", Boolean.class)
				.orElse(this.isItemLabelVisible);

		// An absent column sends DEFAULT_ENUM to getForId instead of keeping the earlier enum
		// value.
		this.darstellungsArt = Darstellung
				.getForId(TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "DARSTELLUNGS_ART", Integer.class)
						.orElse(DEFAULT_ENUM));
		this.linienArt = LineStyle.getForId(TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "STRICH_ART", Integer.class).orElse(DEFAULT_ENUM));
		this.yGridStyle = LineStyle
				.getForId(TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "STRICH_ART_GITTERLINIE", Integer.class).orElse(DEFAULT_ENUM));
		this.punktArt = ShapeStyle.getForId(TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SYMBOL", Integer.class).orElse(DEFAULT_ENUM));

		this.axisPosition = LegendPosition.getForId(TableModels.<Integer>getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "POSITION", Integer.class).orElse(DEFAULT_ENUM));

		// The configured integer width is widened to Double; without a value the previous width
		// stays.
		this.lineWidth = TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "LINIEN_STAERKE", Integer.class).stream().map(Integer::doubleValue).findFirst().orElse(this.lineWidth);
		this.itemLabelFontSize = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "BESCHRIFTUNG_GROESSE", Integer.class)
				.orElse(this.itemLabelFontSize);
		this.shapeSize = TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SYMBOL_GROESSE", Integer.class).stream().map(Integer::doubleValue).findFirst().orElse(this.shapeSize);

		this.maxY = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MAX", Double.class).orElse(this.maxY);
		this.minY = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MIN", Double.class).orElse(this.minY);
		// MIN_TICKS and MAX_TICKS are exposed as getMinorTickSize and getMajorTickSize.
		this.numberOfMinTicks = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MIN_TICKS", Double.class).orElse(this.numberOfMinTicks);
		this.tick = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MAX_TICKS", Double.class).orElse(this.tick);
		this.maxItemLabels = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MAX_ANZAHL_BESCHR", Integer.class)
				.orElse(this.maxItemLabels);
		this.maxSymbols = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MAX_ANZ_SYMB", Integer.class).orElse(this.maxSymbols);
		this.yConstantDescription = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "DESCRIPTION", String.class)
				.orElse(this.yConstantDescription);
		this.isYGridVisible = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "GITTERLINIE", Boolean.class)
				.orElse(this.isYGridVisible);
		this.yAxisDescriptionRotation = TableModels
				.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "ACHSE_DESCRIPTION_ROTATION", Integer.class).orElse(this.yAxisDescriptionRotation);
		this.yGridlineWidth = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "GITTERLINIE_STAERKE", Integer.class)
				.orElse(this.yGridlineWidth);
		this.labelRotation = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "ACHSE_BESCHRIFTUNG_ROTATION", Integer.class)
				.orElse(this.labelRotation);
		this.mTickLabelFontSize = TableModels.<Integer>getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "TICK_FONT_SIZE", Integer.class)
				.stream().map(Integer::floatValue).findFirst().orElse(this.mTickLabelFontSize);
		this.mLabelFontSize = TableModels.<Integer>getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "DESCRIPTION_FONT_SIZE", Integer.class)
				.stream().map(Integer::floatValue).findFirst().orElse(this.mLabelFontSize);

		// Color strings go through ColorEditor.decodeColor; a text that decodes to null leaves the
		// previous color unchanged.
		this.color = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RGB", String.class)
				.stream().map(ColorEditor::decodeColor).filter(Objects::nonNull).findFirst().orElse(this.color);
		this.axisColor = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RGB_COLOR", String.class)
				.stream().map(ColorEditor::decodeColor).filter(Objects::nonNull).findFirst().orElse(this.axisColor);
		this.yGridlineColor = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RGB_GITTERLINIE", String.class)
				.stream().map(ColorEditor::decodeColor).filter(Objects::nonNull).findFirst().orElse(this.yGridlineColor);
		this.areaColor = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RGB_2", String.class)
				.stream().map(ColorEditor::decodeColor).filter(Objects::nonNull).findFirst().orElse(this.areaColor);

		this.rgbBeschriftung = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RGB_BESCHRIFTUNG", String.class)
				.stream().map(ColorEditor::decodeColor).filter(Objects::nonNull).findFirst().orElse(this.rgbBeschriftung);

		this.kurvenart = Kurvenart.getForId(TableModels.<Integer> getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "ART", Integer.class).orElse(DEFAULT_ENUM));

		this.spaltenKurvenselektion = TableModels
				.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SPALTEN_KURVENSELEKTION", String.class).orElse(this.spaltenKurvenselektion);

		this.spaltenTemplate = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "SPALTEN_TEMPLATE", String.class)
				.orElse(this.spaltenTemplate);

		this.faktor = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "FAKTOR", Double.class).orElse(this.faktor);
		this.offset = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "OFFSET", Double.class).orElse(this.offset);
		this.aktiv = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "AKTIV", Boolean.class).orElse(this.aktiv);
		this.trend = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "TREND", Boolean.class).orElse(this.trend);
		this.mittel = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "MITTEL", Boolean.class).orElse(this.mittel);
		// An absent column yields the empty string here, not the previous value, so after init
		// rendererDef is never null.
		this.rendererDef = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "RENDERER", String.class).orElse("");
		this.axisClass = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "AXISCLASS", String.class).orElse("");

		this.isAxisInverse = TableModels.getOptionalValueAt(this.kurvenBeschreibungsModel, this.row, "AXIS_INVERSE", Boolean.class)
				.orElse(this.isAxisInverse);
	}

	/**
	 * Only the rows are cleared; the model object stays assigned.
	 */
	private void unloadData()
	{
		if (this.kurvenDataModel != null)
		{
			this.kurvenDataModel.clear();
		}
	}

	/**
	 * Each curve is destroyed before the list is emptied, so no destroyed curve stays reachable
	 * through getKurven.
	 */
	public void destroyKurven()
	{
		for (Kurve kurve : this.kurven)
			kurve.destroy();
		this.kurven.clear();
	}

	/**
	 * Curves go first, then the model's rows are cleared and the model itself destroyed.
	 */
	public void destroy()
	{
		destroyKurven();
		unloadData();
		if (this.kurvenDataModel != null)
			this.kurvenDataModel.destroy();
	}

	// Sorts the model by the key columns and returns the first row of each curve
	private static List<Integer> getOffsetsforKurveninViewModel(ViewModel model, String[] keyNames)
	{
		// No rows gives no groups, and makeKurven then builds nothing.
		int rows = model.getRowCount();
		List<Integer> offsets = new ArrayList<Integer>();
		if (rows <= 0)
			return offsets;
		if (keyNames.length == 0)
		{
			// Without key columns the whole model is one curve starting at row 0.
			offsets.add(0);
			return offsets;
		}
		int[] keys = new int[keyNames.length];
		for (int i = 0; i < keyNames.length; i++)
		{
			keys[i] = model.findColumn(keyNames[i].trim());
			if (keys[i] < 0)
			{
				// One key column missing from the model also makes the whole model a single curve,
				// before any sorting happens.
				offsets.add(0);
				return offsets;
			}
		}
		// Sorts ascending by each key column in turn; the scan below relies on rows of one curve
		// being adjacent afterwards.
		for (int i = 0; i < keyNames.length; i++)
		{
			model.sort(keys[i], true);
		}
		// Starting at -1 makes equalCurve false for row 0, so row 0 always opens the first group.
		// The inner loop skips every row whose keys match the group's first row. Example with keys
		// A, A, B: 0 is added, rowIndex moves to 2, then 2 is added, giving offsets 0 and 2.
		int offset = -1;
		int rowIndex = 0;
		while (rowIndex < rows)
		{
			if (!equalCurve(model, offset, rowIndex, keys))
			{
				offset = rowIndex;
				offsets.add(offset);
				while (equalCurve(model, offset, rowIndex, keys) && rowIndex < rows)
					rowIndex++;
			}
		}
		return offsets;
	}

	/**
	 * Rows match only when every non-negative key column holds values equal by Objects.equals; a
	 * negative row1 never matches, and a runtime error while reading counts as no match.
	 */
	private static boolean equalCurve(ViewModel model, int row1, int row2, int[] keys)
	{
		if (keys == null)
			return true;
		if (row1 < 0)
			return false;
		// Stays false when no key index is non-negative, so such rows never match.
		boolean ret = false;
		try
		{
			for (int key : keys)
			{
				if (key >= 0)
				{
					ret = Objects.equals(model.getValueAt(row1, key), model.getValueAt(row2, key));
					if (!ret)
					{
						return false;
					}
				}
			}
			return ret;
		}
		catch (RuntimeException exc)
		{
			LOGGER.debug("handled exception", exc);
			return false;
		}
	}

	public boolean isLegendVisible()
	{
		return this.isLegendVisible;
	}

	public boolean isVisible()
	{
		return this.isVisible;
	}

	public boolean isItemLabelVisible()
	{
		return this.isItemLabelVisible;
	}

	public Integer getItemLabelFontSize()
	{
		return this.itemLabelFontSize;
	}

	public Integer getMaxItemLabels()
	{
		return this.maxItemLabels;
	}

	public Integer getMaxSymbols()
	{
		return this.maxSymbols;
	}

	public LegendPosition getAxisPosition()
	{
		return this.axisPosition;
	}

	public Color getAxisColor()
	{
		return this.axisColor;
	}

	public Color getBeschriftungColor()
	{
		return this.rgbBeschriftung;
	}

	public String getConstantAxisDescription()
	{
		return this.yConstantDescription;
	}

	public Integer getAxisDescriptionRotation()
	{
		return this.yAxisDescriptionRotation;
	}

	public boolean isYGridVisible()
	{
		return this.isYGridVisible;
	}

	public LineStyle getYGridlineStyle()
	{
		return this.yGridStyle;
	}

	public Integer getYGridlineWidth()
	{
		return this.yGridlineWidth;
	}

	public Color getYGridlineColor()
	{
		return this.yGridlineColor;
	}

	public Integer getLabelRotation()
	{
		return this.labelRotation;
	}

	public Color getAreaColor()
	{
		return this.areaColor;
	}

	public String getKeysYAchse()
	{
		return this.keyYAchse;
	}

	public String getHeaderText()
	{
		return this.headerText;
	}

	public String getSubHeaderText()
	{
		return this.subHeaderText;
	}

	public Float getTickLabelFontSize()
	{
		return this.mTickLabelFontSize;
	}

	public Float getLabelFontSize()
	{
		return this.mLabelFontSize;
	}

	public Kurvenart getKurvenart()
	{
		return this.kurvenart;
	}

	public String getSpaltenKurvenselektion()
	{
		return spaltenKurvenselektion;
	}

	public String getSpaltenTemplate()
	{
		return spaltenTemplate;
	}

	public void setSpaltenTemplate(String spaltenTemplate)
	{
		this.spaltenTemplate = spaltenTemplate;
	}

	public Double getFaktor()
	{
		return faktor;
	}

	public Double getOffset()
	{
		return offset;
	}

	public boolean isAktiv()
	{
		return aktiv;
	}

	public boolean isAxisInverse()
	{
		return this.isAxisInverse;
	}

	public void setAktiv(boolean aktiv)
	{
		this.aktiv = aktiv;
	}

	public void setMaxKurven(int maxKurven)
	{
		this.maxKurven = maxKurven;
	}

	public boolean isTrend()
	{
		return trend;
	}

	public void setTrend(boolean trend)
	{
		this.trend = trend;
	}

	public boolean isMittel()
	{
		return mittel;
	}

	public void setMittel(boolean mittel)
	{
		this.mittel = mittel;
	}

	public String[] getKeyColNamesAsArray()
	{
		return colNamesToArray(getKeyColNames());
	}

	/**
	 * Placeholder curve built by makeKurven when there are more key groups than maxKurven.
	 */
	private final Kurve makeDummyKurve()
	{
		// The curve class follows the diagram type, and its data source is then replaced by an
		// overflow source bound to that curve.
		Kurve kurve = getKurvenImpl(this);
		// The overflow source is chosen by curve type: only category curves get the category
		// variant.
		kurve.setSource(kurve instanceof CategoryKurve ? new OverflowCategoryKurvenSource(kurve) : new OverflowXYKurvenSource(kurve));
		return kurve;
	}

	/**
	 * These checks compare the diagram type of the owning diagram's description.
	 */
	private boolean isZeitDiagramm()
	{
		return getDiagrammBdo().getDiagrammBeschreibung().getDiagramType() == DiagramType.ZEITDIAGRAMM;
	}

	private boolean isStapelDiagramm()
	{
		return getDiagrammBdo().getDiagrammBeschreibung().getDiagramType() == DiagramType.STAPELDIAGRAMM;
	}

	private boolean isOrtsDiagramm()
	{
		return getDiagrammBdo().getDiagrammBeschreibung().getDiagramType() == DiagramType.ORTSDIAGRAMM;
	}

	private boolean isZahlenDiagramm()
	{
		return getDiagrammBdo().getDiagrammBeschreibung().getDiagramType() == DiagramType.ZAHLENDIAGRAMM;
	}

	/**
	 * Old curves are destroyed first so the list never mixes two builds. The model is sorted by
	 * the x column before the key sort of the grouping runs. Example: 25 groups with maxKurven 20
	 * gives one overflow curve, and one group gives one curve over the whole model.
	 */
	private void makeKurven()
	{
		destroyKurven();
		ensureModelIsSorted();
		List<Integer> listOffsets = getOffsetsforKurveninViewModel(this.kurvenDataModel, getKeyColNamesAsArray());
		if (listOffsets.isEmpty())
			return;
		if (this.maxKurven > 0 && listOffsets.size() > this.maxKurven)
		{
			this.kurven.add(makeDummyKurve());
			return;
		}
		if (listOffsets.size() == 1)
		{
			makeSingleKurve();
		}
		else
		{
			makeMultibleSeriesKurves(listOffsets);
		}
	}

	/**
	 * Builds one curve per key group with its group index as series, or for stacked diagrams a
	 * single curve that receives all group ranges at once.
	 */
	private void makeMultibleSeriesKurves(List<Integer> listOffsets)
	{
		int[] rowCounts = new int[listOffsets.size()];
		int[] offsetsField = new int[listOffsets.size()];
		// One extra slot holds the row count as an end marker, so every group's size is the next
		// offset minus its own. Example: offsets 0, 3, 7 with 10 rows give sizes 3, 4 and 3.
		Integer[] offsets = new Integer[listOffsets.size() + 1];
		listOffsets.toArray(offsets);
		offsets[offsets.length - 1] = this.kurvenDataModel.getRowCount();
		for (int i_offsets = 0; i_offsets < offsets.length - 1; i_offsets++)
		{
			int rows = offsets[i_offsets + 1] - offsets[i_offsets];
			if (!this.isStapelDiagramm())
			{
				Kurve kurve = getKurvenImpl(this);
				KurvenSource source = kurve.getSource();
				source.setViewModel(this.kurvenDataModel, new int[]
				{ offsets[i_offsets] }, new int[]
				{ rows });
				kurve.setSeries(i_offsets);
				this.kurven.add(kurve);
			}
			else
			{
				// For stacked diagrams only the ranges are collected here; the single curve is
				// created after the loop.
				rowCounts[i_offsets] = rows;
				offsetsField[i_offsets] = offsets[i_offsets];
			}
		}
		if (this.isStapelDiagramm())
		{
			Kurve kurve = getKurvenImpl(this);
			KurvenSource source = kurve.getSource();
			source.setViewModel(this.kurvenDataModel, offsetsField, rowCounts);
			this.kurven.add(kurve);
		}
	}

	private void makeSingleKurve()
	{
		// The source gets the whole model without row ranges, and the curve is series 0.
		Kurve kurve = getKurvenImpl(this);
		KurvenSource source = kurve.getSource();
		source.setViewModel(this.kurvenDataModel);
		kurve.setSeries(0);
		this.kurven.add(kurve);
	}

	private void ensureModelIsSorted()
	{
		// Only time and number diagrams are sorted by the x column. The view order text is
		// compared word by word with the x column name.
		if (this.isZeitDiagramm() || this.isZahlenDiagramm())
		{
			// Without a matching x column nothing is sorted.
			int xcol = this.kurvenDataModel.findColumn(getXColNamesg());
			if (xcol >= 0)
			{
				String viewOrder = this.kurvenDataModel.getViewDesc().getViewOrder();
				// Splits the order text at whitespace and commas and looks for an exact token.
				// Example: "DATUM, WERT DESC" gives DATUM, WERT and DESC, so an x column DATUM
				// counts as sorted whatever its direction.
				boolean alreadySorted = viewOrder != null && Arrays.asList(viewOrder.split("[\\s,]+")).contains(getXColNamesg());
				if (!alreadySorted)
				{
					this.kurvenDataModel.sort(xcol, true);
				}
			}
		}
	}

	/**
	 * Restricts the data model to the key values found in the rows of another model and rebuilds
	 * the curves. Only key columns present in both models are used, named by the data model's
	 * column SQL, so the data model must already be loaded. With no shared key column or no
	 * external rows nothing changes. Example: keys L and S with rows (1, A) and (2, B) give "(
	 * L,S) in ((1,'A'),(2,'B'))".
	 */
	public void refreshExternal(ViewModel model) throws IOException
	{
		String[] names = getKeyColNamesAsArray();
		List<Integer> colIds = new ArrayList<>(names.length);
		List<String> columnNames = new ArrayList<>();
		for (String name : names)
		{
			int colId = model.findColumn(name);
			if (colId >= 0)
			{
				int keyId = this.kurvenDataModel.findColumn(name);
				if (keyId >= 0)
				{
					colIds.add(colId);
					columnNames.add(this.kurvenDataModel.getColumnDesc(keyId).getColumnSQL());
				}
			}
		}
		if (columnNames.isEmpty())
		{
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("( ").append(String.join(",", columnNames)).append(") in (");
		
		int rows = model.getRowCount();
		if (rows == 0) return;
		buf.append(IntStream.range(0, rows)
			.mapToObj(rowIndex -> mapRowColumns(rowIndex, colIds, model))
			.collect(Collectors.joining(",")));
		buf.append(')');
		kurvenDataModel.refresh(buf.toString());
		makeKurven();
	}
	
	/**
	 * Renders one external row as a parenthesised tuple: numbers as they are, every other value in
	 * single quotes with each quote doubled, so O'Neil becomes 'O''Neil'.
	 */
	private static String mapRowColumns(int rowIndex, List<Integer> colIds, ViewModel model) {
		return colIds.stream().map(colId -> model.getValueAt(rowIndex, colId))
			.map(val -> val instanceof Number ? val.toString() : "'" + String.valueOf(val).replace("'", "''") + "'").collect(Collectors.joining(",", "(", ")"));
	}
	
	/**
	 * Stacked diagrams get StackedXYKurve, location and pie diagrams get CategoryKurve, every
	 * other type gets XYKurve; makeDummyKurve picks the overflow source by this class.
	 */
	private static Kurve getKurvenImpl(KurvenBeschreibung beschreibung)
	{
		switch (beschreibung.getDiagrammBdo().getDiagrammBeschreibung().getDiagramType())
		{
			case STAPELDIAGRAMM:
				return new StackedXYKurve(beschreibung);
			case ORTSDIAGRAMM:
			case KUCHENDIAGRAMM:
				return new CategoryKurve(beschreibung);
			default:
				return new XYKurve(beschreibung);
		}
	}


	/**
	 * Instantiates the configured axis class through the view context with the label. On any of
	 * the listed failures it logs and returns a NumberAxisMultiLine, which also covers a missing
	 * data model, since its NullPointerException is caught here.
	 */
	public NumberAxis getNumberAxis(String label)
	{
		try
		{
			return ViewContexts.newInstanceOf(kurvenDataModel.getViewContext(), axisClass, NumberAxis.class, label);
		}
		catch (NullPointerException | InstantiationException | IllegalAccessException | IllegalArgumentException | SecurityException | ClassNotFoundException exc)
		{
			Loggers.logMaskedThrowable(LOGGER, exc);
			return new NumberAxisMultiLine(label);
		}
	}

	/**
	 * A renderer set through setRenderer is returned for every series. Otherwise a renderer is
	 * built from the configured definition on each call for the given series, which needs the data
	 * model's view context. null is returned only before init has set rendererDef.
	 */
	public AbstractRenderer getRenderer(final int series)
	{
		if (this.renderer != null)
			return this.renderer;
		if (this.rendererDef != null)
			return ConfigTypeXdRenderer.initFrom(this.kurvenDataModel.getViewContext(), this.rendererDef, series);
		return null;
	}

	public void setRenderer(AbstractRenderer renderer)
	{
		this.renderer = renderer;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public String getKurvenSourceClassName()
	{
		return kurvenSourceClassName;
	}

	public void setKurvenSourceClassName(String kurvenSourceClassName)
	{
		this.kurvenSourceClassName = kurvenSourceClassName;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(getClass())
			.add("selectBdoNr", this.selectBdoNr)
			.add("kurveBdoNr", this.kurveBdoNr)
			.add("viewName", this.viewName)
			.add("whereTerm", this.whereTerm)
			.add("keyColNames", this.keyColNames)
			.toString();
	}
	
	/**
	 * Null or empty text gives an empty array. The text is parsed as a configured column list
	 * first; only when that yields no names is it split by the key-name pattern, with each part
	 * trimmed.
	 */
	private static String[] colNamesToArray(String colNames) {
		if (Strings.isNullOrEmpty(colNames)) return new String[0];
		List<String> nameList = ConfigTypeXdColumnList.parseFrom(colNames);
		if (!nameList.isEmpty()) return nameList.toArray(String[]::new);
		return Utils.KEYNAMES_SPLIT_PATTERN.splitAsStream(colNames)
			.map(String::trim)
			.toArray(String[]::new);
	}
}
