/*
 * Builds a labelled Swing keylist field that lets the user pick an access profile for one view
 * context. On construction it registers a keylist of the login's access profiles if none exists
 * yet. It then applies a profile recorded in the ACCESS_PROFILE variable if the login offers that
 * profile, and shows the current profile. Each later selection is stored in that variable and
 * applied to the context through setAccessProfile.
 */
package xcnf.core.context;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.SingleValueModel;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.frame.XcnfInternalFrame;

public final class XAccessChooser implements TableModelListener {
	private static final Logger logger = LoggerFactory.getLogger(XAccessChooser.class);
	private static final String ACCESS_PROFILE_VARIABLE = "ACCESS_PROFILE";
	private static final String KEYLIST_NAME = "SLI_AP";

	private final ViewContext ctx;
	private SingleValueModel myModel;
	private IMaskItem myItem;
	/**
	 * Last access profile applied to the context; tableChanged compares new selections against it
	 * and restores it on empty input or failure.
	 */
	private String myAccessProfile;

	public XAccessChooser(final ViewContext ctx) {
		this.ctx = ctx;
		build();
	}

	private void build() {
		/* ****************************************************************************************
		 * Zugriffsprofil-Auswahl
		 */
		try {
			/* Check, ob Schlüssel bereits existiert. */
			this.ctx.getInstance(KeylistManager.class).getKeylist(KEYLIST_NAME);
		} catch (final NoSuchElementException exc) {
			// A missing keylist is the only path that builds it, so the keylist is created once
			// per KeylistManager and reused by later choosers on the same context.
			logger.trace("expected exception used to trigger initialization:-(", exc);

			// Einlesen Zugriffsrechte aus ctx
			final Object[][] access = this.ctx.getInstance(Login.class).getAccessProfiles().stream()
					.map(accessProfile -> new Object[] {accessProfile.getId(), accessProfile.getName()})
					.toArray(Object[][]::new);

			// Zugriffsrechte als Schlüssel hinterlegen
			final BuildinKeylist ikl = new BuildinKeylist(KEYLIST_NAME, access);
			// Each keylist row is an {id, name} pair taken from one of the login's access
			// profiles.
			this.ctx.getInstance(KeylistManager.class).add(ikl);
		}

		final AbstractColumnDesc accessColumnDesc = new ColumnDescKeylist("ACCESS");
		accessColumnDesc.setViewContext(this.ctx);
		accessColumnDesc.columnLabel = "Zugriffsprofil  ";
		accessColumnDesc.maskLabel = accessColumnDesc.columnLabel;
		accessColumnDesc.dataType = ColumnDescKeylist.class.getName();
		accessColumnDesc.typeParams = KEYLIST_NAME;
		accessColumnDesc.editorType = KeylistEditor.class.getName();
		accessColumnDesc.editorParams = KEYLIST_NAME;
		accessColumnDesc.parseParams();
		accessColumnDesc.editable = 2;
		accessColumnDesc.setNotNull(true);

		this.myModel = new SingleValueModel(this.ctx);
		this.myModel.setColumnDesc(accessColumnDesc);

		final IMaskField keylistField = new KeylistField();
		keylistField.setMultipleEdit(true);
		this.myItem = new LabelMaskItem(keylistField);
		this.myItem.setModel(this.myModel, 0);
		// myAccessProfile is set before the first setValueAt below, so a change event from that
		// initial write compares equal and changes nothing.
		this.myModel.addTableModelListener(this);

		final String recordedAccessProfile = this.ctx.getInstance(VariableManager.class).getValue(ACCESS_PROFILE_VARIABLE);

		if (recordedAccessProfile != null) {
			final String currentAccessProfile = ViewContexts.getAccessProfileFor(this.ctx);
			// A recorded profile is applied only if it differs from the current one and belongs to
			// the login, e.g. recorded "3", current "0", login offers id 3, so "3" is applied; a
			// non-numeric recorded value makes Integer.parseInt throw NumberFormatException.
			if (!recordedAccessProfile.equals(currentAccessProfile) && this.ctx.getInstance(Login.class)
					.getAccessProfiles().stream().anyMatch(accessProfile -> accessProfile.getId() == Integer.parseInt(recordedAccessProfile))) {
				setAccessProfile(recordedAccessProfile);
			}
		}

		/*
		 * Vorhandenes oder vorbelegtes Zugriffsprofil einlesen und in myItem darstellen
		 */
		this.myAccessProfile = ViewContexts.getAccessProfileFor(this.ctx);

		this.myModel.setValueAt(this.myAccessProfile, 0, 0);
		this.myItem.loadValue(0);

		/*
		 * Es muss noch die Größe des "Access Chooser" bzw. dessen Feldes geändert werden.
		 */
		final JComponent maskField = this.myItem.getField();
		final Dimension dim = maskField.getPreferredSize();
		// Only the width is fixed at 120; the height stays at the preferred value, and the same
		// size is used as the maximum.
		dim.width = 120;
		maskField.setPreferredSize(dim);
		maskField.setMaximumSize(dim);
	}

	public Component getField() {
		return this.myItem.getField();
	}

	public Component getLabel() {
		return this.myItem.getLabel();
	}

	@Override
	public void tableChanged(final TableModelEvent event) {
		final Object selectedAccessProfile = this.myModel.getValueAt(0, 0);

		// A cleared selection is not applied; the field is reset to the last applied profile.
		if (selectedAccessProfile == null) {
			this.myModel.setValueAt(this.myAccessProfile, 0, 0);
			return;
		}

		final String newAccessProfile = selectedAccessProfile.toString();

		if (!newAccessProfile.equals(this.myAccessProfile)) {
			// Variable aktualisieren
			try {
				final VariableManager currentVariableManager = ctx.getInstance(VariableManager.class);
				// The variable is created the first time a profile is chosen, when getValue still
				// returns null.
				if (currentVariableManager.getValue(ACCESS_PROFILE_VARIABLE) == null) {
					currentVariableManager.createVariable(ACCESS_PROFILE_VARIABLE);
				}
				currentVariableManager.setValue(ACCESS_PROFILE_VARIABLE, newAccessProfile);

				final JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
				// The notice appears only when more internal frames are open than the configured
				// number of static views.
				if (desktopPane != null
						&& desktopPane.getAllFrames().length > XCNFSettings.getInstance().getStaticViews()) {
					final String msg = "<html>" + "Bitte beachten Sie: "
							+ "Das neu eingestellte Zugriffsprofil wirkt nicht auf geöffnete Fenster."
							+ "<br>"
							+ "Um das Profil auf ein Fenster anzuwenden, müssen Sie es schließen und wieder öffnen."
							+ "</html>";
					NotifyDialog.open(Global.getMainFrame(), "Neues Zugriffsprofil", msg, this.myItem.getLabel());
				}

				setAccessProfile(newAccessProfile);
			} catch (final SQLException exc) {
				// The model is reset to the old profile, and setAccessProfile is never reached, so
				// the context keeps its previous profile.
				Global.err(this.ctx, "can't create/set variable ACCESS_PROFILE", exc);
				this.myModel.setValueAt(this.myAccessProfile, 0, 0);
			}
		}
	}

	/**
	 * Context properties and the view cache change only if the profile differs, but the
	 * VariableManager is replaced on every call; the cast requires ctx to be an
	 * AbstractViewContext.
	 */
	private final void setAccessProfile(final String accessProfile) {
		this.myAccessProfile = accessProfile;
		ViewContexts.setAccessProfileFor(this.ctx, this.myAccessProfile);
		// Replace the VariableManager with one built for the new access profile.

		final VariableManager variableManagerReplacement =
				VariableManagerBuilder.builder(this.ctx).accessProfile(accessProfile).build();
		((AbstractViewContext)this.ctx).register(VariableManager.class, variableManagerReplacement);
	}
}
