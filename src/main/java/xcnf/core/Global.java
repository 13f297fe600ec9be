package xcnf.core;

import java.awt.Frame;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import xcnf.core.app.XApplicationModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.error.ErrorInfo;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.view.datatransfer.CopyBuffer;

/**
 * Global Statics.
 *
 */
public final class Global {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(Global.class);

    /** View context. */
    private static ViewContext ctx;

    /** Main frame. */
    private static Frame mainFrame;

    /** Generell verfügbare Copy-/Edit-Buffer */
    public static List<CopyBuffer> cbList;

    /** Unterdrückt die Anzeige von Fehlermeldungen. */
    @Deprecated(forRemoval = true)
    public static boolean suppressErrMsg;

    /** Ignoriere Gross-/Kleinschreibung. */
    public static boolean ignoreCase;

    /** Fehlermeldungs-Rekursion */
    private static int myLevel;

    /** Kennzeichen für den aktuellen App-Context. */
    public static String appName;

    /** Application. */
    @Deprecated(forRemoval = true)
    public static XApplicationModel app;

    /**
     * Typ des potentiellen Anwendungsfehlers.
     */
    public enum ExitType {

        /** Normale Programmbeendigung. */
        NORMAL(0),

        /** Programmbeendigung aufgrund einer Ausnahmebedingung. */
        ERROR(1),

        /** Programmbeendigung aufgrund eines Fehlers. */
        FAULT(-1),

        /** Programmbeendigung durch Throwable-Handler */
        EXC(2),

        /** Programmbeendigung aufgrund von Datei/Parameter. */
        FILE(3);

        private final int statusCode;

        ExitType(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * The JVM passes this to System.exit; on POSIX systems the process status is taken modulo
         * 256, so FAULT's -1 shows up as 255.
         */
        public int getStatusCode() {
            return statusCode;
        }
    }

    /** The list of GlobalListener. */
    private static final EventListenerList LISTENER_LIST = new EventListenerList();

    /**
     * Konstruktor der Klasse Global.
     */
    private Global() {
        // Do nothing
    }


    /**
     * Installiert den Standard-Handler für nicht abgefangene Ausnahmen.
     */
    public static void init() {
        // Replaces the JVM-wide default handler for every thread that has no handler of its own;
        // each call installs a new instance.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
    }

    /**
     * Liefert den ViewContext.
     * 
     * @return view context.
     */
    @Deprecated(forRemoval = true)
    public static ViewContext getViewContext() {
        return ctx;
    } 


    /**
     * Setzen des ViewContext.
     * 
     * @param context
     *            view context.
     * @return ViewContext
     */
    @Deprecated(forRemoval = true)
    public static ViewContext setViewContext(ViewContext context) {
        // The err overloads without a context read this field, so while it is null their dialogs
        // carry no property state.
        ctx = context;
        return ctx;
    }

    /**
     * Liefert die Spezifikationsnummer des Systems.
     * 
     * @return Liefert die Spezifikationsnummer des Systems; falls nicht bekannt liefert die Methode
     *         "SNAPSHOT"
     */
    public static String getSpecificationVersion() {

        // Package versions come from the jar manifest; run from plain class directories they are
        // null, hence the SNAPSHOT fallback.
        final String version = Global.class.getPackage().getSpecificationVersion();
        return version == null ? "SNAPSHOT" : version; //$NON-NLS-1$
    }

    /**
     * Liefert die Implementationsnummer des Systems.
     * 
     * @return die Implementationsnummer des Systems; falls nicht bekannt liefert die Methode
     *         "SNAPSHOT"
     */
    public static String getImplementationVersion() {

        final String version = Global.class.getPackage().getImplementationVersion();
        return version == null ? "SNAPSHOT" : version; //$NON-NLS-1$
    }

    /**
     * Informiert alle registrierten GlobalListener um das Starten einer Task der übergenen Quelle.
     * 
     * @param source
     *            Quelle
     */
    public static void fireTaskStarted(Object source) {

        // getListeners hands back a fresh array, so listeners that add or remove themselves during
        // dispatch do not disturb this loop. Iterating from the end notifies the most recently
        // added listener first; one event is created lazily and shared, so nothing is allocated
        // when no listener is registered.
        GlobalListener[] listeners = LISTENER_LIST.getListeners(GlobalListener.class);
        GlobalEvent event = null;

        // Notify jedes registrierte GlobalListener über das Starten der Task
        for (int i = listeners.length - 1; i >= 0; --i) {

            // Event privat (lokal) lazy erzeugen und recyceln
            if (event == null) {
                event = new GlobalEvent(source);
            }

            // Case: event fired
            listeners[i].taskStarted(event);

        } // for

    }

    /**
     * Informiert alle registrierten GlobalListener um das Beenden einer Task der übergenen Quelle.
     * 
     * @param source
     *            Quelle
     */
    public static void fireTaskFinished(Object source) {

        // Same dispatch rules as fireTaskStarted: snapshot array, newest listener first, one
        // shared event.
        GlobalListener[] listeners = LISTENER_LIST.getListeners(GlobalListener.class);
        GlobalEvent event = null;

        // Notify jedes registrierte GlobalListener über das Beenden der Task
        for (int i = listeners.length - 1; i >= 0; --i) {

            // Event privat (lokal) lazy erzeugen und recyceln
            if (event == null) {
                event = new GlobalEvent(source);
            }

            // Case: event fired
            listeners[i].taskFinished(event);

        } // for

    }

    /**
     * Fügt einen GlobalListener hinzu, der nachfolgend über Task-Operationen (start, finish) informiert wird.
     * 
     * @param listener
     *            GlobalListener
     */
    public static void addGlobalListener(GlobalListener listener) {
        // EventListenerList ignores a null listener and allows duplicates, so adding the same
        // listener twice means two notifications per task.
        LISTENER_LIST.add(GlobalListener.class, listener);
    }

    /**
     * Entfernt einen GlobalListener.
     * 
     * @param listener
     *            GlobalListener
     */
    public static void removeGlobalListener(GlobalListener listener) {
        LISTENER_LIST.remove(GlobalListener.class, listener);
    }

    /**
     * Liefert das aktuelle Datum.
     * 
     * @return aktuelles Datum.
     */
    public static Date getCurrentTime() {
        return Calendar.getInstance().getTime();
    }

    // ----------------------------------------------------------------------------------------------------
    // Error Handler.
    // ----------------------------------------------------------------------------------------------------

    
    @Deprecated(forRemoval = false)
    public static void err(Throwable failure) {
        err(ctx, failure);
    }
    
    @Deprecated(forRemoval = false)
    public static void err(String message) {
        err(ctx, message);
    }
 
    @Deprecated(forRemoval = false)
    public static void err(String message, Throwable failure) {
        err(ctx, message, failure);
    }
    
    public static void err(ViewContext viewContext, Throwable failure) {
        err(viewContext, null, failure);
    }

    public static void err(ViewContext viewContext, String message) {
        err(viewContext, message, null);
    }

    public static void err(ViewContext viewContext, String message, Throwable failure) {      
        handleError(viewContext, message, failure);
    }

    
    private static void handleError(final ViewContext viewContext, String message, Throwable failure) {
        
 
        // Logging comes before every suppression check, so suppressed errors still reach the log.
        LOG.error(message, failure);
 
        final var settings = XCNFSettings.getInstance();
        // A report already in progress on this path means the new error is only logged, so a
        // failure raised while building or showing the dialog cannot open dialogs in a loop.
        if(myLevel > 0 || settings.isSuppressErrorMessages() || suppressErrMsg) {
            return;
        }

        // Rekursionsschutz: keine erneute Meldung während eine Fehlermeldung angezeigt wird
        try {
            // The finally block lowers the counter even when reportProblem throws, which it does
            // when there is no frame or the caller is not on the event dispatch thread.
            ++myLevel;
            reportProblem(viewContext, message, failure);
        } finally {
            --myLevel;
        }
    }

    private static void reportProblem(final ViewContext viewContext, String message, Throwable failure) {

        // Built before the frame check so the same text serves both the dialog and the thrown
        // Global.Error.
        final String feedback = ErrorInfo.dresserr(failure);

        final Frame mainFrame = getMainFrame();
        if(mainFrame == null) {
            throw new Global.Error(feedback, failure);
        }

        // Dialogs are only shown on the event dispatch thread; from any other thread the error is
        // thrown back to the caller instead, so it is logged twice.
        if(!SwingUtilities.isEventDispatchThread())  {
            final String decoratedMessage = "Use of Global.err while not on EventDispatchThread encountered" 
                + (message == null ? "." : ": " + message);
            final IllegalStateException decoratedException = new IllegalStateException(decoratedMessage, failure);
            
            LOG.error("Record decorated exception just about to be forwarded.", decoratedException);
            throw decoratedException;
        }

        // Without a view context the detail message gets an empty property map instead of failing.
        Optional<Map<Object, Object>> optionalState = viewContext == null ? Optional.empty() : Optional.of(viewContext.getInstance(XCNFProperties.class));
        JOptionPanes.showErrorDialog(getMainFrame(), new ErrorInfo("Achtung", feedback, 
                ErrorInfo.htmlDetailMessageOf("Problembericht", message, failure, Level.ERROR, optionalState.orElseGet(Collections::emptyMap)), failure));

    }

    /**
     * This nested Error hides java.lang.Error inside Global, so the superclass must stay fully
     * qualified. Being a java.lang.Error, it passes through catch (Exception) blocks in callers.
     */
    public static final class Error extends java.lang.Error {

        private static final long serialVersionUID = 1L;

        public Error() {
            super();
        }

        public Error(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Normales Programmende.
     */
    public static void exitNormal() {
        // System.exit runs shutdown hooks and never returns.
        System.exit(ExitType.NORMAL.getStatusCode());
    }

    /**
     * Expliziter Programmende.
     * 
     * @param exc
     *            Exception.
     */
    public static void exitExc(Throwable exc) {
        // exc must not be null here, unlike exitErr, which accepts null for either argument.
        System.err.println("*** Throwable: " + exc.getMessage()); //$NON-NLS-1$
        exc.printStackTrace(System.err);
        System.exit(ExitType.EXC.getStatusCode());
    }

    /**
     * Beenden mit Datei Fehler (Parameter).
     * 
     * @param msg
     *            Fehlermeldung.
     */
    public static void exitFile(String msg) {
        System.err.println(msg);
        System.exit(ExitType.FILE.getStatusCode());
    }

    /**
     * Programmende (Fehler).
     * 
     * @param msg
     *            Fehlermeldung.
     * @param exc
     *            Exception.
     */
    public static void exitErr(String msg, Throwable exc) {
        if(msg != null) {
            System.err.println(msg);
        }
        if(exc != null) {
            System.err.println("*** Throwable: " + exc.getMessage()); //$NON-NLS-1$
            exc.printStackTrace(System.err);
        }
        System.exit(ExitType.ERROR.getStatusCode());
    }

    /**
     * Prüft den Wert für die übergebene System-Eigenschaften (System Property); liefert dieser
     * Schlüssel keinen Treffer so wird ein alternativer Schlüssel abgefragt. Die Methode kann dazu verwendet werden,
     * alte bzw. veraltete Optionen abzufangen und zu konvertieren.
     * 
     * @param key
     *            der Schlüssel der System-Eigenschaft.
     * @param alternativeKey
     *            alternativer Schlüssel der System-Eigenschaft
     * @return den Inhalt der entsprechenden Systemeigenschaft
     */
    public static String getSystemProperty(String key, String alternativeKey) {

        // Only the key is logged, never the value.
        LOG.info("Get system property '{}'.", key); //$NON-NLS-1$

        String value = System.getProperty(key);
        if(value != null) {
            return value;
        } else {
            // Rückgriff auf den alternativen (ggf. veralteten) Schlüssel
            LOG.warn("No system property '{}' found. Try to get alternative (may be deprecated) key '{}'.", key, //$NON-NLS-1$
                    alternativeKey);
            // Reached only when the primary key is unset; a null alternativeKey then throws
            // NullPointerException and an empty one IllegalArgumentException.
            return System.getProperty(alternativeKey);
        }

    }

    public static Frame getMainFrame() {
        if(mainFrame != null) {
            return mainFrame;
        }
        // Frame.getFrames lists every frame the application created, including hidden or disposed
        // ones, and the first entry is taken. JOptionPane's shared root frame is used when none
        // exists.
        Frame[] frames = Frame.getFrames();
        return frames == null || frames.length == 0 ? JOptionPane.getRootFrame() : frames[0];
    }

    public static void setMainFrame(Frame mainFrame) {
        Global.mainFrame = mainFrame;
    }


    public static enum SystemType {
        UNKNOWN, 
        FISGEW, 
        FAQHYD, 
        GEQUA
    }

}
