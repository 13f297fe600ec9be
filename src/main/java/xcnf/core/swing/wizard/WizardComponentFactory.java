package xcnf.core.swing.wizard;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jwizardcomponent.JWizardComponents;

/**
 * Factory class for building wizard prototypes. Thus that class is only built to ensure a consistent appearance of
 * wizards.
 * @see JDialog
 * @see JWizardPanel
 */
public final class WizardComponentFactory {
    //======================================================================================================================================================
    // Constants
    //======================================================================================================================================================
    /** the designated excel width of wizards */
    private static final int EXCEL_WIDTH = 514;
    /** the designated excel height of wizards */
    private static final int EXCEL_HEIGHT = 368;

    /**
     * Private constructor for preventing class instantiation.
     */
    private WizardComponentFactory() { /* not needed */ }

    /**
     * Builds the dialog-related wizard component for the specified wizard panels and buttons.
     * @param frameOwner the owner of the new dialog
     * @param title the title of the new dialog
     * @param modal whether the new dialog should be a modal one
     * @param wizardComponents all wizard components which should be rendered
     * @return the dialog instance for the specified wizard components
     */
    public static JDialog buildWizardDialog(final Frame frameOwner, final String title, final boolean modal, final JWizardComponents wizardComponents) {
        final JDialog dialog = new JDialog(frameOwner, title, modal);

        /* gather gui components */
        JPanel wizardPanelsContainer = wizardComponents.getWizardPanelsContainer();
        JButton back = wizardComponents.getBackButton();
        JButton next = wizardComponents.getNextButton();
        JButton finish = wizardComponents.getFinishButton();
        JButton cancel = wizardComponents.getCancelButton();
        JComponent wizardButtonBar = buildWizardButtonBar(back, next, finish, cancel);

        final Container contentPane = dialog.getContentPane();
        // There is one growing column. The first row takes all extra height for the wizard panels,
        // while the separator and the button bar keep their preferred height.
        contentPane.setLayout(new FormLayout("f:p:grow", "f:p:grow,f:p,f:p"));
        final CellConstraints constraints = new CellConstraints();
        contentPane.add(wizardPanelsContainer, constraints.xy(1, 1));
        contentPane.add(new JSeparator(), constraints.xy(1, 2));
        // The button bar sits right-aligned and vertically centred instead of stretching across
        // the dialog.
        contentPane.add(wizardButtonBar, constraints.xy(1, 3, "right,center"));

        // This is set before pack, so the packed dialog is never smaller than 514 × 368 pixels and
        // cannot be shrunk below that later.
        dialog.setMinimumSize(new Dimension(EXCEL_WIDTH, EXCEL_HEIGHT));
        dialog.pack();
        return dialog;
    }

    /**
     * Builds the header-related wizard component for the specified wizard panel properties.
     * @param headerTitle the header title of the new wizard panel
     * @param headerSubtitle the header subtitle of the new wizard panel
     * @param headerImage the header icon of the new wizard panel
     * @return the header component for wizard panels
     */
    static JComponent buildWizardHeaderPane(final String headerTitle, final String headerSubtitle, final Icon headerImage) {
        // A height of 31 gives header rows of 5, 13 and max(13, 31 − 18) = 13 dlu, which is 31 dlu
        // in total.
        return new WizardHeaderPanel(headerTitle, headerSubtitle, headerImage, 31);
    }

    /**
     * Builds the content component for wizard panels.
     * @return the content component for wizard panels
     */
    static JComponent buildWizardContentPane() {
        // The single cell is top-left aligned and takes all extra space.
        return new JPanel(new FormLayout("left:pref:grow", "top:pref:grow")) {
            private static final long serialVersionUID = 1L;

            /**
             * Add the specified component to the layout.
             */
            @Override
            public Component add(final Component comp) {
                // Every component added without constraints goes into cell (1, 1), so a second one
                // overlaps the first.
                add(comp, new CellConstraints(1, 1));
                return comp;
            }
        };
    }

    /**
     * Builds the button bar component for the specified wizard buttons.
     * @param back the back button of the new wizard panel
     * @param next the next button of the new wizard panel
     * @param finish the finish button of the new wizard panel
     * @param cancel the cancel button of the new wizard panel
     * @return the button bar component for wizard panels
     */
    private static JComponent buildWizardButtonBar(final JButton back, final JButton next, final JButton finish, final JButton cancel) {
        // Top and bottom margins come from the back button and left and right are zeroed. All four
        // buttons get the same margins.
        final Insets margin = back.getMargin();
        margin.left = 0;
        margin.right = 0;
        back.setMargin(margin);
        next.setMargin(margin);
        finish.setMargin(margin);
        cancel.setMargin(margin);
        final ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addButton(back, next, finish, cancel);
        // The order is top, left, bottom, right: 2 dlu above, 4 dlu at each side and 9 dlu below
        // the buttons.
        builder.border(Paddings.createPadding(Sizes.DLUY2, Sizes.DLUX4, Sizes.DLUY9, Sizes.DLUX4));
        return builder.getPanel();
    }
}
