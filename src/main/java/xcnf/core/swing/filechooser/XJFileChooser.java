package xcnf.core.swing.filechooser;

import java.awt.Component;
import java.io.File;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;

/**
 * A file chooser that starts in the directory last chosen by the user, kept in the user variable
 * {@value #USER_DIR} (as the export file dialog does).
 */
public class XJFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(XJFileChooser.class);

	private static final String USER_DIR = "USER_DIR";

	private final ViewContext context;

	/**
	 * @param context the context whose user variables keep the last directory
	 * @param save {@code true} for a save dialog, otherwise an open dialog
	 * @param directories {@code true} if directories can be chosen as well as files
	 */
	public XJFileChooser(ViewContext context, boolean save, boolean directories) {
		super();
		this.context = context;
		setDialogType(save ? SAVE_DIALOG : OPEN_DIALOG);
		setFileSelectionMode(directories ? FILES_AND_DIRECTORIES : FILES_ONLY);
	}

	/**
	 * Offers the filter and preselects it.
	 */
	public void addFilter(FileFilter filter) {
		addChoosableFileFilter(filter);
		setFileFilter(filter);
	}

	/**
	 * Shows the dialog over the given component.
	 *
	 * @return the absolute path of the chosen file or directory, or null if the user cancelled
	 */
	public String getSelectedPath(Component locator) {
		final VariableManager variables = context.getInstance(VariableManager.class);
		final String lastDir = variables.getValue(USER_DIR);
		if (lastDir != null && new File(lastDir).isDirectory()) {
			setCurrentDirectory(new File(lastDir));
		}
		final int option = (getDialogType() == SAVE_DIALOG) ? showSaveDialog(locator) : showOpenDialog(locator);
		if (option != APPROVE_OPTION || getSelectedFile() == null) {
			return null;
		}
		final File selected = getSelectedFile();
		final String dir = selected.isDirectory() ? selected.getAbsolutePath()
				: getCurrentDirectory().getAbsolutePath();
		if (!Objects.equals(lastDir, dir)) {
			try {
				if (lastDir == null) {
					variables.createVariable(USER_DIR);
				}
				variables.setValue(USER_DIR, dir);
			} catch (SQLException ignored) {
				// Only the start directory of the next dialog is lost.
				Loggers.logIgnoredThrowable(logger, ignored);
			}
		}
		return selected.getAbsolutePath();
	}
}
