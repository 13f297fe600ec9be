/*
 * Builds a ViewDialog around this generator's view panel. The public overloads fill in defaults
 * (modal, read-only, the main frame as owner) and end in one private method that takes a dialog
 * factory. That method returns a packed dialog titled from the view description, or null when the
 * panel fails checkForOpen.
 */
package xcnf.core.view.generator;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

public final class ViewDialogGenerator extends
		ViewPanelGenerator<ViewDialogGenerator> {

	protected ViewDialogGenerator(ViewContext ctx) {
		super(ctx);
	}
	
	public static ViewDialogGenerator generator(ViewContext ctx) {
		return ViewContexts.getViewGeneratorFactory(ctx).createViewDialogGenerator(ctx);
	}
	
	public ViewDialog makeViewDialog() {
		return makeViewDialog(true, true);
	}

	public ViewDialog makeViewDialog(boolean modal) {
		return makeViewDialog(modal, true);
	}

	public ViewDialog makeViewDialog(boolean modal, boolean readOnly) {
		return makeViewDialog(Global.getMainFrame(), modal, readOnly);
	}

	public ViewDialog makeViewDialog(Frame owner, boolean modal, boolean readOnly) {
		return makeViewDialog(owner, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS, readOnly);
	}

	public ViewDialog makeViewDialog(Window owner, Dialog.ModalityType modalityType, boolean readOnly) {
		return makeViewDialog(() -> new ViewDialog(owner, modalityType), readOnly);
	}
	
	private ViewDialog makeViewDialog(final ViewDialogFactory viewDialogFactory, boolean readOnly) {
		try {
			// Only the first call builds, inits and starts the panel with the readOnly flag. Later
			// calls reuse the panel, ignore readOnly and take the description from it so the title
			// matches.
			if (myViewPanel == null) {
				myViewPanel = readOnly(readOnly).generateViewPanel();
				myViewPanel.init();
				myViewPanel.start();
			} else {
				myViewDesc = myViewPanel.getViewDesc();
			}
			// check for creation of view panel
			if (ViewPanelGenerator.checkForOpen(myViewPanel)) {
				ViewDialog dialog = viewDialogFactory.newDialog();
				dialog.setViewPanel(myViewPanel);
				dialog.setTitle(myViewDesc.getViewTitle());
				dialog.pack();
				return dialog;
			} else {
				return null;
			}
		} catch (Exception exc) {
			throw new ViewGeneratorException(exc);
		}
	}

	interface ViewDialogFactory {
		ViewDialog newDialog();
	}
	
}
