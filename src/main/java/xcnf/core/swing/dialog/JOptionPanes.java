package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXErrorPane;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.error.ErrorInfo;
import xcnf.core.swing.CtrlButton;

public final class JOptionPanes {

    public enum Option {
        /**
         * The labels double as button texts and ask maps a clicked button back by its text, so
         * they must stay distinct.
         */
        YES("Ja"), YES_ALL("Ja, alle"), NO("Nein"), CANCEL(Labels.cancelLabel())
        ;
        String label;
        private Option(String label) {this.label = label;}
        @Override
        public String toString() {return label;}
    }

    /**
     * Handles a click on one of the buttons built in ask. When the predicate matches, the error
     * details are shown instead of an option being chosen.
     */
    private static final class CtrlButtonErrorHandler implements ActionListener {
        private final Throwable cause;
        private final JOptionPane pane;
        final Predicate<ActionEvent> showErrorDialogOn;
        CtrlButtonErrorHandler(JOptionPane pane, Throwable cause) {
            // By default only a CtrlButton clicked with Ctrl held shows the details.
            this(pane, cause,
                    (final ActionEvent event) -> event.getSource() instanceof CtrlButton
                    && CtrlButton.class.cast(event.getSource()).isControlDown()
            );
        }
        CtrlButtonErrorHandler(JOptionPane pane, Throwable cause,
                Predicate<ActionEvent> showErrorDialogOn) {
            this.cause = cause;
            this.pane = pane;
            this.showErrorDialogOn = showErrorDialogOn;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Every instance of this private class is attached only to CtrlButtons in ask, so the
            // cast holds.
            final CtrlButton eventSource = (CtrlButton) event.getSource();
            if (showErrorDialogOn.test(event)) {
                showErrorDialog();
            } else {
                // Setting the pane value closes the dialog made by createDialog and ends the
                // blocking setVisible(true) in ask.
                setSelectedValue(eventSource);
            }
        }

        private void showErrorDialog() {
            JOptionPanes.showErrorDialog(pane, ErrorInfo.dresserr(cause), "Achtung", cause);
        }

        private void setSelectedValue(Object value) {
            pane.setValue(value);
        }

    }


    private JOptionPanes() {}

    public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause) {
        showErrorDialog(parentComponent, message, title, cause, Collections.<Object, Object>emptyMap());
    }

    public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause, final ViewContext ctx) {
        showErrorDialog(parentComponent, message, title, cause, ctx.getInstance(XCNFProperties.class));
    }

    public static void showErrorDialog(Component parentComponent, String message, String title, Throwable cause, Map<Object, Object> state) {
        JXErrorPane.showDialog(parentComponent, ErrorInfo.of(title, message, cause, state));
    }

    public static void showErrorDialog(Component parentComponent, ErrorInfo errorInfo) {
        JXErrorPane.showDialog(parentComponent, errorInfo);
    }

    public static Option ask(Component parentComponent, Object message, String title) {
        // Defaults to YES and offers all four options.
        return ask(parentComponent, message, title, Option.YES, Option.values());
    }

    public static Option ask(Component parentComponent, Object message, String title, Option defaultOption, Option...options) {
        int choice =JOptionPane.showOptionDialog(parentComponent, message, title,
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, defaultOption);
        // Closing the window counts as the default option, not as a cancel.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return defaultOption;
        }
        // showOptionDialog returns an index into options, so it maps straight back to the Option.
        return options[choice];
    }

    public static Option ask(Component parentComponent, Object message, String title, Throwable cause) {
        final JOptionPane pane = new JOptionPane(message);
        pane.setMessageType(JOptionPane.ERROR_MESSAGE);

        List<CtrlButton> buttons = Arrays.asList(
                new CtrlButton(Option.YES.toString()),
                new CtrlButton(Option.YES_ALL.toString()),
                new CtrlButton(Option.NO.toString()),
                new CtrlButton(Option.CANCEL.toString())
                );

        final ActionListener userChoiceHandler = new CtrlButtonErrorHandler(pane, cause);

        for (CtrlButton button : buttons) {
            button.addActionListener(userChoiceHandler);
        }

        // The Details button exists only when there is a cause. Its predicate always returns true,
        // so it never chooses an option and the dialog stays open.
        if (cause != null) {
            CtrlButton errorDetailsButton = new CtrlButton("Details") ;
            errorDetailsButton.addActionListener(new CtrlButtonErrorHandler(pane, cause, (final ActionEvent event) -> {return true;}) );

            buttons = new ArrayList<>(buttons);
            buttons.add(errorDetailsButton);

        }
        pane.setOptions(buttons.toArray());
        // YES.ordinal() is 0, so the first button, "Ja", gets the initial selection.
        pane.setInitialSelectionValue(buttons.toArray()[Option.YES.ordinal()]);


        // With no parent, the main frame's orientation is used.
        pane.setComponentOrientation(((parentComponent == null) ?
                Global.getMainFrame() : parentComponent).getComponentOrientation());

        final JDialog dialog = pane.createDialog(parentComponent, title);

        pane.selectInitialValue();

        dialog.setVisible(true);
        dialog.dispose();


        Object selectedValue =pane.getValue();
        // No value means the window was closed. Here that counts as YES, unlike the Option
        // overload, which returns defaultOption.
        if (selectedValue == null) {
            return Option.YES;
        }
        if (selectedValue instanceof CtrlButton) {
            // The chosen button is mapped back to its Option by its label text.
            String text = ((CtrlButton)selectedValue).getText();
            for (Option option : Option.values()) {
                if (text.equals(option.toString())) {return option;}
            }
        }
        return Option.YES;
    }

    /**
     * Shows an application modal confirm dialog whose options are determined by the option type.
     *
     * @param parentComponent the parent component of the dialog, may be {@code null}
     * @param message the message to display
     * @param title the title of the dialog
     * @param optionType one of {@link JOptionPane#DEFAULT_OPTION}, {@link JOptionPane#YES_NO_OPTION}, {@link JOptionPane#YES_NO_CANCEL_OPTION}, {@link JOptionPane#OK_CANCEL_OPTION}
     * @return the selected option value, or -1 if the dialog was closed without a selection
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        // With options null, the buttons come from optionType and the result is that type's
        // Integer value, for example JOptionPane.YES_OPTION.
        return showOptionDialog(parentComponent, message, title, optionType, JOptionPane.PLAIN_MESSAGE,
                null, null);
    }

    public static <T> T showInputDialog(Component parentComponent, Object message, String title, T[] selectionValues, Object initialSelectionValue) {
        // Returns null when the user cancels. The cast is unchecked, so selectionValues decides T.
        return (T) JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, selectionValues, initialSelectionValue);
    }

    /**
     * Brings up an application modal dialog, where the initial choice is
     * determined by the <code>initialValue</code> parameter and the number of
     * choices is determined by the <code>optionType</code> parameter.
     * If <code>options</code> is <code>null</code>, the buttons are derived
     * from <code>optionType</code>; otherwise the <code>options</code>
     * parameter determines the options.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog,
     *                         may be <code>null</code>
     * @param message          the <code>Object</code> to display
     * @param title            the title string for the dialog
     * @param optionType       an integer designating the options available on
     *                         the dialog
     * @param messageType      the type of message to display
     * @param options          an array of <code>Object</code>s specifying the options
     *                         displayed by the JOptionPane
     * @param initialValue     the object that represents the default selection
     *                         for the dialog
     * @return an integer indicating the option selected by the user,
     *          or -1 if the user closed the window without selecting an option
     */
    private static int showOptionDialog(Component parentComponent,
            Object message, String title, int optionType, int messageType,
            Object[] options, Object initialValue) {
        JOptionPane pane = new JOptionPane(message, messageType, optionType);
        pane.setComponentOrientation((parentComponent == null?
                Global.getMainFrame() : parentComponent).getComponentOrientation());

        pane.setOptions(options);
        pane.setInitialSelectionValue(initialValue);
        JDialog dialog = parentComponent != null ? pane.createDialog(parentComponent, title) : pane.createDialog(title);
        // Forced to APPLICATION_MODAL, whatever modality the created dialog had.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        pane.selectInitialValue();
        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getValue();

        if(selectedValue == null) {return -1;}
        else if(options == null) {
            if(selectedValue instanceof Integer) {return ((Integer)selectedValue).intValue();}
            return -1;
        }
        else {
            // With custom options, the result is the index of the chosen option, or -1 if the
            // value is not among them.
            int maxCounter = options.length;
            for(int counter = 0; counter < maxCounter; counter++) {
                if(options[counter].equals(selectedValue)) {return counter;}
            }
            return -1;
        }
    }
}
