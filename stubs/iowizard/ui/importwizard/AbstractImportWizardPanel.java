/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import javax.swing.JPanel;

/**
 * A page of the ImportWizardDialog. A page is made with the dialog as its only constructor
 * argument; it shows the dialog's state when entered and stores its input when left.
 */
public abstract class AbstractImportWizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ImportWizardDialog dialog;

	protected AbstractImportWizardPanel(ImportWizardDialog dialog) {
		this.dialog = dialog;
	}

	protected final ImportWizardDialog getDialog() {
		return dialog;
	}

	/**
	 * The page title shown above the page.
	 */
	protected abstract String getTitle();

	/**
	 * Called each time the page is shown.
	 */
	protected abstract void enter();

	/**
	 * Called before the next page is shown; false keeps this page.
	 */
	protected abstract boolean leave();
}
