package xcnf.core.app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import yaxub.app.ApplicationException;

/**
 * The application: a main frame with a desktop on which the views open, and the program's start.
 * <p>
 * Start: {@code java xcnf.core.app.XApplicationModel [VIEW ...]}. The database is chosen by the
 * system properties {@code xcnf.jdbc.url}, {@code xcnf.jdbc.user}, {@code xcnf.jdbc.password}; by
 * default an H2 database in {@code ./data}, created from the shipped schema when it does not exist.
 * After the login each named view opens on the desktop.
 */
public class XApplicationModel {

    private static final String DEFAULT_DB = "./data/xcnf";

    private final DesktopWorkspaceManager workspaceManager;

    public XApplicationModel(DesktopWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    public DesktopWorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    /** The icon named by the system property {@code name}, else the class path resource {@code name}. */
    public ImageIcon createImageIcon(String name) throws ApplicationException {
        URL url = XApplicationModel.class.getClassLoader().getResource(System.getProperty(name, name));
        if (url == null) {
            throw new ApplicationException("Kein Bild: " + name);
        }
        return new ImageIcon(url);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("xcnf.jdbc.url") == null) {
            boolean exists = new File(DEFAULT_DB + ".mv.db").exists();
            System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
            System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + DEFAULT_DB + ";MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
            System.setProperty("xcnf.jdbc.user", System.getProperty("xcnf.jdbc.user", "sa"));
            System.setProperty("xcnf.jdbc.password", System.getProperty("xcnf.jdbc.password", ""));
            if (!exists) {
                createDatabase(System.getProperty("xcnf.jdbc.url"), System.getProperty("xcnf.jdbc.user"), System.getProperty("xcnf.jdbc.password"));
            }
        }
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        Global.init();
        XCNFSettingsConfigurator.configurator().configure();
        SwingUtilities.invokeAndWait(() -> start(args));
    }

    /** Runs the shipped schema and example ({@code db/schema.sql}) on the database. */
    public static void createDatabase(String url, String user, String password) throws SQLException {
        try (Connection con = DriverManager.getConnection(url, user, password);
                Statement st = con.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
        }
    }

    private static void start(String[] args) {
        JFrame frame = new JFrame("xcnf");
        JDesktopPane desktop = new JDesktopPane();
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        frame.setPreferredSize(new Dimension(1200, 800));
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        Global.setMainFrame(frame);
        XcnfInternalFrame.setDesktop(desktop);
        Global.app = new XApplicationModel(new DesktopWorkspaceManager(desktop));

        int appId = Integer.parseInt(System.getProperty("xcnf.application", "1"));
        XLoginDialog login = new XLoginDialog(appId, null, null, e -> System.exit(0));
        login.setVisible(true);
        ViewContext ctx = login.getViewContext();
        frame.setTitle("xcnf - " + Global.appName);
        frame.pack();
        frame.setVisible(true);
        for (String viewName : args) {
            ViewFrameGenerator.generator(ctx).viewName(viewName).generateViewFrame().setVisible(true);
        }
    }
}
