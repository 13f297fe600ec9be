/*
 * Shows a modal login form with user name and password fields and turns a successful login into a
 * ViewContext the caller can read afterwards. The constructor builds and positions the dialog but
 * does not show it. The caller makes it visible, and because it is modal that call blocks until OK
 * succeeds and the dialog disposes itself, or until the supplied cancel action acts. OK and Enter
 * in the password field both run okClicked, which asks XLogin.doLogin for a context and either
 * stores it and closes, or warns and clears the password.
 */
package xcnf.core.app;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

public final class XLoginDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final String TITLE = "Anmelden";

    private static final String LABEL_USERNAME = "Benutzername";

    private static final String LABEL_PASSWORD = "Kennwort";

    private static final String BUTTON_LABEL_OK = Labels.okLabel();

    private static final String BUTTON_LABEL_CANCEL = Labels.cancelLabel();

    private static final String BUTTON_LABEL_CHANGE = "Kennwort ändern";

    private static final String MSG_NOT_PERMITTED = "Möglicherweise ist der Benutzername oder das Kennwort falsch." + "\n"
            + "Geben Sie Benutzername und Kennwort noch einmal ein.";

    private static final int BORDER_SIZE = 17;

    /**
     * Column width of every text field here and in XPasswordChangeDialog, so both dialogs size
     * their fields alike.
     */
    public static final int FILED_LENGTH = 28;

    private final int appId;

    private final JTextField usernameField;

    private final JPasswordField passwordField;

    /**
     * Null until okClicked gets a context from XLogin.doLogin, and null again after a failed login
     * attempt.
     */
    private ViewContext loginViewContext;

    public XLoginDialog(int appId, String username, String password, Consumer<AWTEvent> cancelAction) {
        super((Frame) null, TITLE, true);
        this.appId = appId;

        usernameField = new JTextField(username, FILED_LENGTH);
        passwordField = new JPasswordField(password, FILED_LENGTH);

        // Columns are label, a 7-pixel gap and a field that takes the remaining width; rows are
        // user name, gap, password, so "2,2" names the password field cell.
        double[][] sizes = {
            { TableLayout.PREFERRED, 7.0d, TableLayout.FILL },
            { TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED }
        };

        JPanel formPane = new JPanel(new TableLayout(sizes));
        formPane.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
        formPane.add(new JLabel(LABEL_USERNAME + ':'), "0,0");
        formPane.add(usernameField, "2,0");
        formPane.add(new JLabel(LABEL_PASSWORD + ':'), "0,2");
        formPane.add(passwordField, "2,2");

        passwordField.addActionListener(e -> okClicked());

        JButton okButton = new JButton(BUTTON_LABEL_OK);
        okButton.addActionListener(e -> okClicked());

        JButton cancelButton = new JButton(BUTTON_LABEL_CANCEL);
        // The cancel action gets this ActionEvent, or the WindowEvent from windowClosing, and it
        // alone decides whether the dialog goes away.
        cancelButton.addActionListener(cancelAction::accept);

        JButton kennwortButton = new JButton(BUTTON_LABEL_CHANGE);
        // The change dialog shows itself in its constructor and is modal, so this blocks until it
        // closes; it starts with the user name currently typed here.
        kennwortButton.addActionListener(e -> new XPasswordChangeDialog(appId, getUser()));

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        buttonPane.add(kennwortButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(formPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        getContentPane().add(contentPane);

        // Packing first gives the dialog its size, which centering needs.
        pack();

        Utilities.centerDialogToReference(this, null);

        setResizable(false);

        getRootPane().setDefaultButton(okButton);

        // One-shot listener: on the first focus gain, a prefilled user name moves focus on to the
        // password field, then the listener removes itself so later focus changes work normally.
        usernameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                usernameField.removeFocusListener(this);
                String text = usernameField.getText();
                if (null != text && text.length() > 0) {
                    usernameField.transferFocus();
                }
            }
        });

        // Same for the password: if it is prefilled too, focus passes on to the next component.
        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                passwordField.removeFocusListener(this);
                char[] text = passwordField.getPassword();
                if (null != text && text.length > 0) {
                    passwordField.transferFocus();
                }
            }
        });

        toFront();

        // The window's close button is routed to the cancel action instead of hiding the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelAction.accept(e);
            }
        });
    }

    /**
     * Puts focus where input is still missing: the user name if empty, otherwise the password
     * field, or past it when a password is given.
     */
    private void reset(String user, String password) {
        usernameField.setText(user);
        passwordField.setText(password);
        if (Strings.isNullOrEmpty(user)) {
            usernameField.requestFocus();
        } else {
            passwordField.requestFocus();
            if (!Strings.isNullOrEmpty(password)) {
                passwordField.transferFocus();
            }
        }
    }

    public final ViewContext getViewContext() {
        return loginViewContext;
    }

    public final String getUser() {
        return usernameField.getText();
    }

    public final String getPassword() {
        return new String(passwordField.getPassword());
    }

    private void okClicked() {
        // Short-circuit: doLogin runs only when both fields are non-empty, so empty input warns
        // without a login attempt and leaves loginViewContext unchanged.
        if (Strings.isNullOrEmpty(this.getUser()) || Strings.isNullOrEmpty(this.getPassword())
                || (loginViewContext = XLogin.doLogin(appId, this.getUser(), this.getPassword())) == null) {
            JOptionPane.showMessageDialog(null, MSG_NOT_PERMITTED, "Anmeldung", JOptionPane.WARNING_MESSAGE);
            // Keeps the user name and clears the password, so focus lands in the password field
            // for a retry when a name was entered.
            reset(this.getUser(), null);
        } else {
            hideAndDispose();
        }
    }

    private void hideAndDispose() {
        setVisible(false);
        dispose();
    }
}
