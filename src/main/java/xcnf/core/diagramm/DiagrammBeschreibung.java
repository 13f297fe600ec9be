package xcnf.core.diagramm;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.editor.ColorEditor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ExtendedTableModel;
import xcnf.core.view.table.TableModels;

/**
 * Chart settings read from the first row of a table model. A field keeps its current value when
 * its column is absent or empty, so the initializers below are the defaults. On a later init, the
 * previous values are the fallback instead. The exceptions are the enum-valued fields and
 * mLegendVertical, which are re-derived on every init.
 */
public final class DiagrammBeschreibung
{
	/**
	 * Defaultwert fr Integer
	 */
	private static final int DEFAULT_ENUM = -1;

	/** Allgemeine Daten */
	
	/**
	 * Grče des Diagramms
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert gesetzt.
	 */
	private Dimension	mSize			=	new Dimension (600, 600);
	/**
	 * Erste berschrift
	 */
	private String		mTitleText		=	"";
	/**
	 * zweite berschrift
	 */
	private String		mSubTitleText	=	"";
	/**
	 * Format fr die Zeit
	 */
	private String      mDateFormat;
	/**
	 * Inhalt der X-Achsenbeschreibung			
	 */
	private String		mAxisDescription   	=	"";
	/**
	 * Farbe der ersten berschrift
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `schwarz` gesetzt.
	 */
	private Color       mTitleColor 	   	= 	Color.BLACK;
	/**
	 * Farbe der zweiten berschrift
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `schwarz` gesetzt.
	 */
	private Color		mSubTitleColor	   	= 	Color.BLACK;
	/**
	 * Hintergrundfarbe des Plots vom GAnzen Diagramm
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `weiss` gesetzt.
	 */
	private Color		mPlotBackground   	= 	Color.WHITE;
	/**
	 * Hintergrundfarbe des Diagramms
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `weiss` gesetzt.
	 */
	private Color		mBackgroundColor   	= 	Color.WHITE;
	/**
	 * Achsenfarbe
	 */
	private Color		mAxisColor;
	/**
	 * Farbe der Gitterlinien
	 */
	private Color		mGridlineColor;
	
	
	/**
	 * So frh soll das Diagramm fr Objekte starten, wird ignoriert wenn diese NULL IST (es wird dann das FRSTE Objekt genommen, falls nicht gleichzeitig mEndDate NULL ist !)
	 */
	private Date		mStartDate;
	
	/**
	 * So spt soll das Diagramm fr Objekte starten, wird ignoriert wenn diese NULL IST (und die Endzeit wird dann das AKTUELLE Datum, falls nicht gleichzeitig mStartDate NULL ist !)
	 */
	private Date		mEndDate;
	
	/** 
	 * Ausrichtung der Achsenbeschreibung. 
	 */
	private Integer 	mAxisDescriptionRotation;
	/**
	 * Darstellung der Beschriftung an den Ticks in der Horizontalen. 
	 */
	private Integer 	mTickLabelRotation;
	
	/**
	 * Breite der Gitterlinien im Diagramm
	 */
	private Integer 	mGridlineWidth;
	
	/**
	 * Maximale Anzahl an Gitterlinien
	 */
	private Integer 	mMaxGridlines;
	
	/**
	 * legendFontSize	Schriftgre, mit der die Legende gezeichnet wird.
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `12` gesetzt.
	 */
	private float		mLegendFontSize    = 12;
	
	/**
	 * titleFontSize	Schriftgre, mit der der Titel gezeichnet wird.
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `14` gesetzt.
	 */
	private float		mTitleFontSize	= 14;
	
	/**
	 * subTitleFontSize		Schriftgre, in der der zweite Titel geschrieben wird
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert `12` gesetzt.
	 */
	private float		mSubTitleFontSize	= 12;
	
	/**
	 * tickLabelFontSize	Schriftgre, die fr die Beschriftung der Achsen verwendet wird. 
	 * null wenn verwendeter Standardfont genommen werden soll
	 */
	private Float		mTickLabelFontSize;
	
	/**
	 * labelFontSize	Schriftgre, die fr die Beschriftung der Datenachsen verwendet wird. 
	 * null wenn verwendeter Standardfont genommen werden soll
	 */
	private Float		mLabelFontSize;
	
	
	
	
	/**
	 * showLegend:showLegend	Gibt an, ob die Legende am Diagramm angezeigt wird.
	 * Bei fehlenden Datenbankeintrag wird ein allgemeingltiger Wert true gesetzt.
	 */
	private boolean  mShowLegend = true;
	
	/**
	 * Gibt an, ob die Legende horizontal oder vertikal angezeigt wird
	 */
	private boolean  mLegendVertical;

	/**
	 * Gibt an, ob die Horizontalen Gitterlinien gezeichnet werden
	 */
	private boolean  mIsGridlineVisible;
	
	/**
	 * legendPosition	Gibt an, an welcher Stelle die Legende angezeigt wird.
	 */
	private LegendPosition  mLegendPosition;
	
	/** Position der Achse des Plots*/
	private LegendPosition  mAxisPosition;
	
	/** Gitterlinienart */
	private LineStyle mGridlineStyle;
	
	/**
	 * Spalte MULTIBLE mit Wert "TRUE" =  "Es wird fr jedes Ergebnis ein Balken angezeigt" mit Wert "FALSE" = "Es wird fr jedes Testobjekt der maximale Wert angezeigt"
	 */
	private Multiple  mMultible;

	/**
	 * Typ, der definiert, ob es sich um ein Balken Diagramm handelt oder ein Kurven Diagramm
	 */
	private DiagramType mDiagramType;
	
	/** Name aus der Tabelle XD_DIAGRAMM_BESCHR */
	private String      mBdoName;
	
		
	/**
	 * Konstruktor
	 * @param viewContext
	 * @param prop Properties
	 */
	public DiagrammBeschreibung (ViewContext viewContext, Map<Integer, Object> prop)
	{
		// The view model for XD_DIAGRAMM_KONFIGURATION is built lazily through the supplier below.
		// It is created on the first getViewModel() call and reused after that.
		init (new DiagramConfigurationsModel (viewContext, prop)
		{
			// Suppliers.memoize runs generateViewModel at most once per instance, so repeated
			// reads do not regenerate the view model.
			private final Supplier <ViewModel> xdDiagrammKonfigurationSupplier =
					Suppliers.memoize (() ->
											ViewModelGenerators.generateViewModel (viewContext,
																				   "XD_DIAGRAMM_KONFIGURATION",
																				   true));
			@Override
			protected ViewModel getViewModel()
			{
				return xdDiagrammKonfigurationSupplier.get();
			}
		});
	}

	/**
	 * Konstruktor
	 * @param model Tabellenmodel
	 */
	public DiagrammBeschreibung (ExtendedTableModel model)
	{
		// A null model is accepted: getInitValue then yields empty for every column, and all
		// defaults stay in place.
		init (model);
	}
	
	/**
	 * Initialisiert das Diagramm
	 * @param model Tabellenmodel
	 */
	private final void init (ExtendedTableModel model)
	{
		// Width and height fall back independently. For example, X_GROESSE = 800 with no Y_GROESSE
		// gives 800 x 600.
		mSize				= new Dimension 
											(getInitValue (model, "X_GROESSE", Integer.class).orElse(mSize.width),
											 getInitValue (model, "Y_GROESSE", Integer.class).orElse(mSize.height));
		mTitleText			= getInitValue (model, "HEADER1_TEXT", String.class).orElse (mTitleText);
		mSubTitleText 		= getInitValue (model, "HEADER2_TEXT", String.class).orElse (mSubTitleText);
		// A string that decodeColor cannot turn into a colour maps to null. It is filtered out, so
		// the previous colour stays.
		mTitleColor			= getInitValue (model, "RGB_HEADER1", String.class)
																.stream()
																.map(ColorEditor::decodeColor)
																.filter(Objects::nonNull)
																.findFirst()
																.orElse(mTitleColor);
		mSubTitleColor		= getInitValue (model, "RGB_HEADER2", String.class)
																.stream()
																.map(ColorEditor::decodeColor)
																.filter(Objects::nonNull)
																.findFirst()
																.orElse(mSubTitleColor);
		// The column holds an Integer and the field is a float, e.g. 10 becomes 10.0f.
		mLegendFontSize		= getInitValue (model, "LEGENDE_SCHRIFTGROESSE", Integer.class).stream()
																					.map(i -> i.floatValue())
																					.findFirst().orElse(mLegendFontSize);
		mTitleFontSize		= getInitValue (model, "HEADER1_SCHRIFTGROESSE", Integer.class).stream()
																					.map(i -> i.floatValue())
																					.findFirst().orElse(mTitleFontSize);
		mSubTitleFontSize	= getInitValue (model, "HEADER2_SCHRIFTGROESSE", Integer.class).stream()
																					.map(i -> i.floatValue())
																					.findFirst().orElse(mSubTitleFontSize);
		
		mShowLegend		    = getInitValue (model, "LEGENDE_SICHTBAR", Boolean.class).orElse (mShowLegend);
		// A missing column passes DEFAULT_ENUM (-1) to getForId, so a re-init never keeps the
		// previous position.
		mLegendPosition	    = LegendPosition.getForId (
				getInitValue (model, "LEGENDE_POSITION", Integer.class).orElse (DEFAULT_ENUM));
	
		mPlotBackground 	= getInitValue (model, "RGB_KURVENFLAECHE", String.class).stream()
																			.map (ColorEditor::decodeColor)
																			.filter (Objects::nonNull)
																			.findFirst()
																			.orElse (mPlotBackground);
		mBackgroundColor   	= getInitValue (model, "RGB_HINTERGRUND", String.class).stream()
																			.map (ColorEditor::decodeColor)
																			.filter (Objects::nonNull)
																			.findFirst()
																			.orElse (mBackgroundColor);
		
		// A missing MULTIBLE column is treated as FALSE, not as "keep current value".
		mMultible		= Multiple.getForBool (
				getInitValue (model, "MULTIBLE", Boolean.class).orElse (Boolean.FALSE));
		
		// A missing column resets this to false, even on a re-init.
		mLegendVertical	= getInitValue (model, "LEGEND_VERTICAL", Boolean.class).orElse (Boolean.FALSE);
		
		mDiagramType = DiagramType.getForId (getInitValue (model, "DIAGRAMM_TYP_NR", Integer.class).orElse (DEFAULT_ENUM));
		
		// mDateFormat has no initializer, so it stays null until a model supplies
		// ACHSE_ZEITFORMAT.
		mDateFormat	= 	getInitValue (model, "ACHSE_ZEITFORMAT", String.class).orElse (mDateFormat);

		// Both dates may stay null. The getters hand out new Date instances, so callers cannot
		// change these fields through the returned object.
		mStartDate	= 	getInitValue (model, "DATUM_VON", Date.class).orElse (mStartDate);
		mEndDate	= 	getInitValue (model, "DATUM_BIS", Date.class).orElse (mEndDate);
		
		// The rotation fields stay null without a column value. Their getters map null to
		// Rotation.KEINE.
		mAxisDescriptionRotation = getInitValue (model, "ACHSE_DESCRIPTION_ROTATION", Integer.class).orElse (mAxisDescriptionRotation);
		mAxisDescription = getInitValue (model, "ACHSE_DESCRIPTION", String.class).orElse (mAxisDescription);
		mTickLabelRotation	= getInitValue (model, "ACHSE_BESCHRIFTUNG_ROTATION", Integer.class).orElse (mTickLabelRotation);
		// Null is kept when the column is missing, meaning the standard font size is used.
		mTickLabelFontSize	= getInitValue (model, "TICK_FONT_SIZE", Integer.class).stream()
				.map(i -> i.floatValue()).findFirst().orElse (mTickLabelFontSize);

		mLabelFontSize	= getInitValue (model, "DESCRIPTION_FONT_SIZE", Integer.class).stream()
				.map(i -> i.floatValue()).findFirst().orElse (mLabelFontSize);
		
		mGridlineWidth	= getInitValue (model, "GITTERLINIE_STAERKE", Integer.class).orElse (mGridlineWidth);
		mMaxGridlines   = getInitValue (model, "ANZ_GITTERLINIEN", Integer.class).orElse (mMaxGridlines);
		
		mAxisColor	= getInitValue (model, "ACHSE_RGB_COLOR", String.class).stream()
				.map (ColorEditor::decodeColor)
				.filter (Objects::nonNull)
				.findFirst()
				.orElse (mAxisColor);
		// Fallback order: the decoded column value, then the current gridline colour, then a
		// darker background. This must run after mBackgroundColor is set above. With a white
		// background, darker() gives (178, 178, 178). Once set, the colour is kept on re-init, so
		// a changed background no longer changes it.
		mGridlineColor	= getInitValue (model, "RGB_GITTERLINIE", String.class).stream()
				.map (ColorEditor::decodeColor)
				.filter (Objects::nonNull)
				.findFirst()
				.orElseGet (() -> Objects.requireNonNullElseGet (mGridlineColor, mBackgroundColor::darker));

		mIsGridlineVisible	= getInitValue (model, "GITTERLINIE", Boolean.class).orElse (mIsGridlineVisible);
		mAxisPosition		= LegendPosition.getForId (getInitValue (model, "ACHSE_POSITION", Integer.class).orElse (DEFAULT_ENUM));
		mGridlineStyle		= LineStyle.getForId (getInitValue (model, "STRICH_ART_GITTERLINIE", Integer.class).orElse (DEFAULT_ENUM));
		
		mBdoName = getInitValue (model, "NAME", String.class).orElse (mBdoName);
	}

	/**
	 * Liest einen Wert aus der ersten Zeile des Tabellenmodells.
	 * Optional beinhaltet das Ergebnis, ob es vorhanden ist, aber auch ob weitere Tests notwendig er vorhanden sind.
	 * @param <T> Klasse des Wertes
	 * @param model Tabellenmodell
	 * @param columnName Name der Spalte
	 * @param requiredClass Klasse die getestet wird
	 * @return Optional beinhaltet das Ergebnis, ob es vorhanden ist, aber auch ob weitere Tests notwendig er vorhanden sind.
	 */
	private static <T> Optional<T> getInitValue (ExtendedTableModel model
												 , String columnName
												 , Class<T> requiredClass)
	{
		// Only row 0 is read; further rows are ignored.
		return model == null ?
				Optional.empty ()
				: TableModels.getOptionalValueAt (model, 0, columnName, requiredClass);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Hier beginnen die Getter -> hier nichts mehr hinzufgen
	// Fr Erlauterungen -> siehe Definition der einzelnen Member
	//
	/**
	 * @return Grče des Diagramms
	 */
	public final Dimension getSize()
	{
		return mSize;
	}
	
	/**
	 * @return Erster Titel
	 */
	public final String getTitleText()
	{
		return mTitleText;
	}
	
	/**
	 * @return Zweiter Titel
	 */
	public final String getSubTitleText()
	{
		return mSubTitleText;
	}
	
	/**
	 * @return Farbe des 1. Titels
	 */
	public final Color getTitleColor()
	{
		return mTitleColor;
	}

	/**
	 * @return Farbe des 2. Titels
	 */
	public final Color getSubTitleColor()
	{
		return mSubTitleColor;
	}
	
	/**
	 * @return Schriftgre der Legende
	 */
	public final float getLegendFontSize()
	{
		return mLegendFontSize;
	}
	
	/**
	 * @return Schriftgre des 1. Titels
	 */
	public final float getTitleFontSize()
	{
		return mTitleFontSize;
	}
	
	/**
	 * @return Schriftgre des 2. Titels
	 */
	public final float getSubTitleFontSize()
	{
		return mSubTitleFontSize;
	}
	
	/**
	 * @return Ist die Legende sichtbar?
	 */
	public final boolean isLegendVisible()
	{
		return mShowLegend;
	}

	/**
	 * @return Ist die Legende Vertikal 
	 */			
	public final boolean isLegendVertical()
	{
		return mLegendVertical;
	}
	
	/**
	 * @return Position der Legende
	 */
	public final LegendPosition getLegendPosition()
	{
		return mLegendPosition;
	}
	
	/**
	 * @return Farbe des Plots
	 */			
	public final Color getPlotBackground()
	{
		return mPlotBackground;
	}
	
	/**
	 * @return Legen Hintergrundfarbe des Diagramms
	 */
	public final Color getBackgroundColor()
	{
		return mBackgroundColor;
	}

    /**
     * 
     * @return Multible
     */
    public Multiple getMultible()
    {
        return mMultible;
    }
    
    /**
     * Setzt der Multible
     * @param multible Mltiple
     */
    public void setMultible (Multiple multible)
    {
        mMultible = multible;
    }
    
    /**
     * Liefort den Diagrammtype zurck
     * @return Diagrammtype
     */
    public DiagramType getDiagramType()
    {
        return mDiagramType;
    }

    /**
     * @param datamodel Neues Tabellenmodel fr die Beschreibung
     */
	public final void setBeschreibungsModel (ViewModel datamodel)
	{
		// Re-reads all settings from the new model. Columns it lacks keep the values from the
		// previous model, except the enum fields and mLegendVertical, which are reset.
		init (datamodel);
	}
	
	/**
	 * Setzt neue Diagrammgroesse
	 * @param dim neue Diagrammgroesse
	 */
	public final void setSize (Dimension dim)
	{
		mSize = dim;
	}
	
	// ********	Zeit

	/**
	 * @return So frh soll das Diagramm fr Objekte starten, wird ignoriert wenn diese NULL IST (es wird dann das FRSTE Objekt genommen, falls nicht gleichzeitig mEndDate NULL ist !)
	 */
	public Date getStartDate()
	{
		// Returns a copy, or null when no start date was configured.
		return mStartDate == null ? null : new Date(mStartDate.getTime());
	}
	
	/**
	 * @return So spt soll das Diagramm fr Objekte starten, wird ignoriert wenn diese NULL IST (und die Endzeit wird dann das AKTUELLE Datum, falls nicht gleichzeitig mStartDate NULL ist !)
	 */
	public Date getEndDate()
	{
		return mEndDate == null ? null : new Date(mEndDate.getTime());
	}
	
	// *******		Achsen
	
	/**
	 * @return Format fr die Zeit
	 */
	public String getDateFormat()
	{
		return mDateFormat;
	}

	
	/**
	 * @return Ausrichtung der Achsenbeschreibung
	 */
	public Rotation getAxisDescriptionRotation()
	{
        // Null means no column value and is answered with KEINE rather than being passed to
        // getForId.
        if (mAxisDescriptionRotation == null)
        {
            return Rotation.KEINE;
        }
        return Rotation.getForId (mAxisDescriptionRotation);
	}
	
	/**
	 * @return Inhalt der X-Achsenbeschreibung
	 */
	public String getAxisDescription()
	{
		return mAxisDescription;
	}

	/**
	 * @return Darstellung der Beschriftung an den Ticks in der Horizontalen. 
	 */
	public Rotation getTickLabelRotation()
	{
	    if (mTickLabelRotation == null)
	    {
	        return Rotation.KEINE;
	    }
	    return Rotation.getForId (mTickLabelRotation);
	}

	/**
	 * @return Position der Achse
	 */
	public LegendPosition getAxisPosition()
	{
	    return mAxisPosition;
	}

	/**
	 * @return Achsenfarbe
	 */
	public Color getAxisColor()
	{
	    return mAxisColor;
	}

	
    /**
     * @return Sollen die Horizontalen Linien im Diagramm gezeichnet werden
     */
    public boolean isXGridlineVisible()
    {
        return mIsGridlineVisible;
    }

	/**
	 * @return Farbe der Gitterlinie
	 */
	public Color getXGridlineColor()
	{
	    // Never null after construction. mBackgroundColor is never null, because it only takes
	    // decoded non-null colours, and darker() always returns a colour.
	    return mGridlineColor;
	}

	/**
	 * @return Breite der Gitterlinien
	 */
	public Integer getXGridlineWidth()
	{
	    return mGridlineWidth;
	}

    /**
     * @return Art der Gitterlinien
     */
    public LineStyle getXGridlineLineStyle()
    {
        return mGridlineStyle;
    }

    /**
     * @return Maximale Anzahl der Gitterlinien
     */
    public Integer getMaxGridlines()
    {
        return mMaxGridlines;
    }


	

    /**
     * @return  Schriftgre, die fr die Beschriftung der Achsen verwendet wird. 
     * null wenn verwendeter Standardfont genommen werden soll
     */
    public Float getTickLabelFontSize()
    {
        return mTickLabelFontSize;
    }

    /**
     * @return labelFontSize	Schriftgre, die fr die Beschriftung der Datenachsen verwendet wird. 
     * null wenn verwendeter Standardfont genommen werden soll
     */
    public Float getLabelFontSize()
    {
        return mLabelFontSize;
    }

    public String getName()
    {
        return mBdoName;
    }
	
	@Override
	public String toString()
	{
		// Only the name and the two titles are listed.
		return MoreObjects.toStringHelper (getClass())
						  .add ("mBdoName", mBdoName)
						  .add ("mTitleText", mTitleText)
						  .add ("mSubTitleText", mSubTitleText)
						  .toString();
	}
}
