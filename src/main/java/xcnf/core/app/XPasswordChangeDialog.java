/*
 * Lets a user change a password in a modal dialog that becomes visible in its own constructor, so
 * constructing it blocks until the user confirms successfully or cancels. okClicked checks, in
 * order, that the user name, old, new and confirmation fields are not empty, then that new and
 * confirmation match. Each failed check shows a message and keeps the dialog open. It then logs in
 * with the old password through XLogin.doLogin, hands the resulting context to Login.changePasswd
 * and destroys any such context in a finally block.
 */
package xcnf.core.app;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.context.Login;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

public final class XPasswordChangeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XPasswordChangeDialog.class);

    private static final String TITLE = "Kennwort ändern";

    private static final String LABEL_Username = "Benutzername:";

    private static final String LABEL_PASSWORD_OLD = "Altes Kennwort:";

    private static final String LABEL_PASSWORD_NEW = "Neues Kennwort:";

    private static final String LABEL_PASSWORD_CONFIRM = "Kennwortbestätigung:";

    private static final String BUTTON_LABEL_OK = Labels.okLabel();

    private static final String BUTTON_LABEL_CANCEL = Labels.cancelLabel();

    private static final String MSG_ENTER_USER = "Bitte geben Sie Ihren Benutzernamen ein.";

    private static final String MSG_ENTER_PASSWORD_OLD = "Bitte geben Sie Ihr bisheriges Kennwort ein.";

    private static final String MSG_ENTER_PASSWORD_NEW = "Bitte geben Sie Ihr neues Kennwort ein.";

    private static final String MSG_ENTER_PASSWORD_CONFIRM = "Bitte geben Sie Ihre Kennwortbestätigung ein.";

    private static final String MSG_PASSWORD_CONFIRM_ERROR = "Kennwortbestätigung ist nicht korrekt - " + "Kennwort wurde nicht geändert.";

    private static final String MSG_PASSWORD_CHANGED = "Kennwort des Benutzers %s wurde geändert.";

    private static final String MSG_NOT_PERMITTED = "Keine Berechtigung zum Ändern des Kennworts von Benutzer %s - Kennwort wurde nicht geändert.";

    private static final String MSG_ERROR = "Beim Ändern des Kennworts ist ein Fehler aufgetreten - Kennwort wurde nicht geändert.";

    private final int appId;

    private final JTextField name;

    private final JPasswordField passwdAlt;

    private final JPasswordField passwdNeu;

    private final JPasswordField passwdBestaetigung;

    /**
     * The given user prefills the name field; all three password fields start empty.
     */
    public XPasswordChangeDialog(int appId, String user) {
        super((Frame) null, TITLE, true);
        this.appId = appId;

        name = new JTextField(user, XLoginDialog.FILED_LENGTH);
        passwdAlt = new JPasswordField(XLoginDialog.FILED_LENGTH);
        passwdNeu = new JPasswordField(XLoginDialog.FILED_LENGTH);
        passwdBestaetigung = new JPasswordField(XLoginDialog.FILED_LENGTH);

        // Label column, 7-pixel gap, field column; four field rows separated by 7-pixel gap rows,
        // hence row indices 0, 2, 4 and 6 in the constraints below.
        double[][] sizes = {
            { TableLayout.PREFERRED, 7.0d, TableLayout.FILL },
            { TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED }
        };

        JPanel formPane = new JPanel(new TableLayout(sizes));
        // Same 17-pixel margin as the login dialog's BORDER_SIZE.
        formPane.setBorder(BorderFactory.createEmptyBorder(17, 17, 17, 17));
        formPane.add(new JLabel(LABEL_Username), "0,0");
        formPane.add(name, "2,0");
        formPane.add(new JLabel(LABEL_PASSWORD_OLD), "0,2");
        formPane.add(passwdAlt, "2,2");
        formPane.add(new JLabel(LABEL_PASSWORD_NEW), "0,4");
        formPane.add(passwdNeu, "2,4");
        formPane.add(new JLabel(LABEL_PASSWORD_CONFIRM), "0,6");
        formPane.add(passwdBestaetigung, "2,6");

        JButton okButton = new JButton(BUTTON_LABEL_OK);
        okButton.addActionListener(e -> okClicked());

        JButton cancelButton = new JButton(BUTTON_LABEL_CANCEL);
        cancelButton.addActionListener(e -> cancelClicked());

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(formPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        getContentPane().add(contentPane);

        pack();

        Utilities.centerDialogToReference(this, null);

        setResizable(false);

        getRootPane().setDefaultButton(okButton);

        // Modal: this call returns only once the dialog is hidden, for instance by okClicked or
        // cancelClicked.
        setVisible(true);
    }

    private void okClicked() {
        String userName = name.getText();

        // Checks stop at the first empty field; with a name and old password but no new one, only
        // the new-password prompt appears.
        if ("".equals(userName)) {
            JOptionPane.showMessageDialog(null, MSG_ENTER_USER);
            return;
        }

        if (passwdAlt.getPassword().length == 0) {
            JOptionPane.showMessageDialog(null, MSG_ENTER_PASSWORD_OLD);
            return;
        }

        if (passwdNeu.getPassword().length == 0) {
            JOptionPane.showMessageDialog(null, MSG_ENTER_PASSWORD_NEW);
            return;
        }

        if (passwdBestaetigung.getPassword().length == 0) {
            JOptionPane.showMessageDialog(null, MSG_ENTER_PASSWORD_CONFIRM);
            return;
        }

        // Compares the two char arrays element by element; a mismatch leaves all fields as typed.
        if (!Arrays.equals(passwdNeu.getPassword(), passwdBestaetigung.getPassword())) {
            JOptionPane.showMessageDialog(null, MSG_PASSWORD_CONFIRM_ERROR);
            return;
        }

        // Declared outside the try so finally can destroy whatever context doLogin produced, even
        // when changePasswd throws.
        ViewContext oldLoginContext = null;
        try {
            oldLoginContext = XLogin.doLogin(appId, userName, String.valueOf(passwdAlt.getPassword()));
            // The success message and closing happen only when doLogin yields a context and
            // changePasswd returns false; a null context or a true result shows the not-permitted
            // message and keeps the dialog open.
            if (oldLoginContext != null && !Login.changePasswd(oldLoginContext, userName, String.valueOf(passwdAlt.getPassword()), String.valueOf(passwdNeu.getPassword()))) {
                JOptionPane.showMessageDialog(null, String.format(MSG_PASSWORD_CHANGED, userName));
                setVisible(false);
                dispose();
            } else {
                JOptionPane.showMessageDialog(null, String.format(MSG_NOT_PERMITTED, userName));
            }
        } catch (Exception exc) {
            logger.error("", exc);
            JOptionPane.showMessageDialog(null, MSG_ERROR);
        } finally {
            if (oldLoginContext != null) {
                oldLoginContext.destroy();
            }
        }
    }

    /**
     * Closes without attempting any login or change.
     */
    private void cancelClicked() {
        setVisible(false);
        dispose();
    }

}
