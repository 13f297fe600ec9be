package xcnf.core;

import xcnf.auth.AuthenticationConfiguration;

/**
 * Zugriff auf die Konfiguartions-Daten von Anwendungsbereich, Startparameter, Sprache bzw.
 * untersch. System-Eigenschaften.
 *
 */
public interface Configuration extends AuthenticationConfiguration {
    
    /** Name des primären Connection-Contexts */
    public static final String PROP_MAIN_CONTEXT_NAME = "xcnf.context";//$NON-NLS-1$
    public static final String DEFAULT_MAIN_CONTEXT_NAME = ""; //$NON-NLS-1$
    
    /** ID der Anwendung */
    public static final String PROP_APPLICATION = "xcnf.application";//$NON-NLS-1$
    public static final String DEFAULT_APPLICATION_XCNF = "0";//$NON-NLS-1$
    /**
     * Defaults are kept as text because system properties are read as strings; compare them as
     * strings, not numbers.
     */
    public static final String DEFAULT_APPLICATION = "2";//$NON-NLS-1$
    
    /** 
     * Anwendungsvariante
     */
    public static final String PROP_VARIANT = "xcnf.variant";//$NON-NLS-1$

    /**
     * Anwendung wird als Client-Connection-Broker zur Kopplung von mehreren DB-Verbindungen gestartet.
     */
    public static final String PROP_CCB = "xcnf.ccb";//$NON-NLS-1$

    /**
     * Anwendung ermöglicht das Exportieren von FF-Nachrichten  in das 
     * XV-Archive Verzeichnis gemäß Property 'xcnf.xv.archive'.
     */
    public static final String PROP_FFTP = "xcnf.fftp";//$NON-NLS-1$

    /**
     * Startet Anwendung als Excel-Export.
     */
    public static final String PROP_XLS_EXP = "xcnf.xlsExp";//$NON-NLS-1$

    /**
     * Kennzeichen für die Global.uisBw-Konfiguration.
     */
    public static final String PROP_UISBW = "xcnf.basicPackage.Global.uisBw";//$NON-NLS-1$
    
    /**
     * Kennzeichen (wenn gesetzt)  für  farblich gekennzeichnete Editier-Eindrücke.
     */
    public static final String PROP_EDIT_COLOR = "EC";//$NON-NLS-1$

    /** Spalten-Abstand (in Pixel) */
    public static final String PROP_TABLE_COL_SPACE = "xcnf.layout.tableColSpace";//$NON-NLS-1$
    
    /** Oberfläche öffnet in Vollbild-Modus */
    public static final String PROP_FULLSCREEN = "xcnf.frame.maximum";//$NON-NLS-1$
    
    /** Tabellen-Funktion CTRL+C für Cell-Selection disablen */
    public static final String PROP_DISABLE_COPY_CELL_SHORTCUT = "xcnf.disableCopyCellShortcut";//$NON-NLS-1$

    /** User-Key */
    public static final String PROP_USER = "xcnf.user";//$NON-NLS-1$
    /** User ignoriert Case(Gross- und Kleinschreibung) */
    public static final String PROP_USER_IGNORECASE = "xcnf.user.ignorecase"; //$NON-NLS-1$

    /** Password */
    public static final String PROP_PASSWORD = "xcnf.password";//$NON-NLS-1$
    /** Password ist verschlüsselt */
    public static final String PROP_PASSWORD_ENCRYPTED = "xcnf.password.encrypted";//$NON-NLS-1$
    
    /** Dienststelle (DST) */
    public static final String PROP_DIENSTSTELLE = "xcnf.dienststelle" ;//$NON-NLS-1$
    
    /**
     * Zugriffsprofil
     */
    public static final String PROP_ACCESS_PROFILE = "xcnf.access.profile"; //$NON-NLS-1$
    /**
     * Profile parses this text with Integer.parseInt when its class initializes, so a non-numeric
     * value makes Profile fail to load and every later use of Profile fails too.
     */
    public static final String DEFAULT_ACCESS_PROFILE = "0";//$NON-NLS-1$
    public static final String ADMIN_ACCESS_PROFILE = "2";//$NON-NLS-1$
    
    /**
     * Layout-Profil
     */
    public static final String PROP_LAYOUT_PROFILE = "xcnf.layout.profile"; //$NON-NLS-1$
    
    /**
     * The cleanup SQL in Profiles keeps profile number 0 by a literal, so changing this value does
     * not change which layout profile survives cleanup there.
     */
    public static final Integer DEFAULT_LAYOUT_PROFILE_NR = 0;
    /**
     * Derived from the Integer so the text form and the number always agree, for example 0 gives
     * "0".
     */
    public static final String DEFAULT_LAYOUT_PROFILE = DEFAULT_LAYOUT_PROFILE_NR.toString();
    /** Layout Properties sind für alle Kontexte (*) verfügbar */
    public static final String DEFAULT_LAYOUT_CONTEXT = "*";//$NON-NLS-1$
    
    /** SuperUser */
    public static final String PROP_SUPERUSER = "xcnf.superuser";//$NON-NLS-1$
    
    /**
     * Autogen (Default)
     */
    public static final String PROP_AUTOGEN = "xcnf.autogen";//$NON-NLS-1$
    /** Standardmäßig keine Variablen generieren */
    public static final String DEFAULT_AUTOGEN  = "0";//$NON-NLS-1$
    
    /**
     * Standard XV_Archive-Verzeichnis
     */
    public static final String PROP_XV_ARCHIVE = "xcnf.xv.archive";//$NON-NLS-1$
    public static final String DEFAULT_XV_ARCHIVE = "c:/Dev/Projekte/UISTH_DB/xv/sql";//$NON-NLS-1$

    /**
     * JDBC-TRACE-Kennzeichen
     */
    public static final String PROP_JDBC_TRACE = "xcnf.jdbc.trace";//$NON-NLS-1$
    /**
     * Pairs with the default below, which applies when this property is not set.
     */
    public static final String PROP_JDBC_TRACE_DRIVER = "xcnf.jdbc.trace.driver";//$NON-NLS-1$
    /**
     * Held only as a class name in text, so a misspelling or an absent library shows up only where
     * the name is loaded, not at compile time.
     */
    public static final String PROP_JDBC_TRACE_DRIVER_DEFAULT = "net.sf.log4jdbc.sql.jdbcapi.DriverSpy";//$NON-NLS-1$
    
    public static final String DEFAULT_DIENSTSTELLE = "999";//$NON-NLS-1$

}
