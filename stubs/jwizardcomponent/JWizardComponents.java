/*
 * Stand-in for jwizardcomponent.JWizardComponents of the JWizardComponent library, which no
 * registry serves here. Only the members its one user (WizardComponentFactory) calls.
 */
package jwizardcomponent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The parts of a wizard: the panel showing the wizard pages and its navigation buttons.
 */
public interface JWizardComponents {

	JPanel getWizardPanelsContainer();

	JButton getBackButton();

	JButton getNextButton();

	JButton getFinishButton();

	JButton getCancelButton();
}
