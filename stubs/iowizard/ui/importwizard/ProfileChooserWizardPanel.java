/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First page: shows the profile in use and lets the user choose another.
 */
public class ProfileChooserWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel profileLabel = new JLabel();

	public ProfileChooserWizardPanel(ImportWizardDialog dialog) {
		super(dialog);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new JLabel("Profil: "));
		row.add(profileLabel);
		JButton choose = new JButton("Profil wählen …");
		choose.addActionListener(event -> {
			Profile profile = getDialog().showSelectProfileDialog(this);
			if (profile != null) {
				getDialog().applyProfile(profile);
				enter();
			}
		});
		row.add(choose);
		add(row, BorderLayout.NORTH);
	}

	@Override
	protected String getTitle() {
		return "Importprofil";
	}

	@Override
	protected void enter() {
		Profile profile = getDialog().getProfile();
		profileLabel.setText(profile == null || profile.getTitle() == null ? "(kein Profil)" : profile.getTitle());
	}

	@Override
	protected boolean leave() {
		return true;
	}
}
