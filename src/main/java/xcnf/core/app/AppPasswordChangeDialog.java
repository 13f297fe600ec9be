/*
 * Collects a user name, the old password and the new password twice, then tries the change by
 * opening one JDBC connection. That connection logs in with the old password and carries the new
 * one as a connection property. A connection that opens counts as success: the new password is
 * stored and the dialog closes. Validation failures and connection errors show a message and keep
 * the dialog open for another try. Because the dialog is modal, setVisible(true) blocks until it
 * is disposed, and getChangedPassword then reports the outcome.
 */
package xcnf.core.app;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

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
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import xcnf.core.Labels;
import xcnf.core.util.Utilities;

/**
 * Modal dialog to change the password of a database user whose password has expired or will
 * expire soon. The new password is handed to the Oracle driver at logon (connection property
 * {@value #NEW_PASSWORD_PROPERTY}). Show it with {@code setVisible(true)}, then read
 * {@link #getChangedPassword()}.
 */
public final class AppPasswordChangeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AppPasswordChangeDialog.class);

    /**
     * The Oracle driver reads this connection property at logon as the password to set.
     */
    private static final String NEW_PASSWORD_PROPERTY = "oracle.jdbc.newPassword";

    private static final String TITLE = "Kennwort ändern";

    private static final String MSG_ENTER_PASSWORD_OLD = "Bitte geben Sie Ihr bisheriges Kennwort ein.";

    private static final String MSG_ENTER_PASSWORD_NEW = "Bitte geben Sie Ihr neues Kennwort ein.";

    private static final String MSG_PASSWORD_CONFIRM_ERROR = "Kennwortbestätigung ist nicht korrekt - Kennwort wurde nicht geändert.";

    private static final String MSG_ERROR = "Beim Ändern des Kennworts ist ein Fehler aufgetreten - Kennwort wurde nicht geändert.";

    private final String jdbcUrl;

    private final JTextField name;

    private final JPasswordField passwdAlt;

    private final JPasswordField passwdNeu;

    private final JPasswordField passwdBestaetigung;

    /**
     * Stays empty unless a connection succeeded, so Cancel, closing the window and every failed
     * attempt all leave it empty.
     */
    private Optional<String> changedPassword = Optional.empty();

    /**
     * @param owner            the owner frame, may be null
     * @param jdbcUrl          the database
     * @param username         the database user
     * @param usernameEditable whether the user name may be changed in the dialog
     */
    public AppPasswordChangeDialog(Frame owner, String jdbcUrl, String username, boolean usernameEditable) {
        super(owner, TITLE, true);
        this.jdbcUrl = jdbcUrl;

        // The field width comes from XLoginDialog, so both dialogs use the same column count.
        name = new JTextField(username, XLoginDialog.FILED_LENGTH);
        // When the field is not editable, the change can only target the user who was passed in.
        name.setEditable(usernameEditable);
        passwdAlt = new JPasswordField(XLoginDialog.FILED_LENGTH);
        passwdNeu = new JPasswordField(XLoginDialog.FILED_LENGTH);
        passwdBestaetigung = new JPasswordField(XLoginDialog.FILED_LENGTH);

        // The first array gives the columns: label, a 7-pixel gap, and a field that fills the
        // rest. The second gives the rows: four preferred-height rows separated by 7-pixel gaps.
        // Cells are addressed as "column,row" with even indices; for example, "2,4" is the
        // new-password field.
        double[][] sizes = {
            { TableLayout.PREFERRED, 7.0d, TableLayout.FILL },
            { TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED, 7.0d, TableLayout.PREFERRED }
        };

        JPanel formPane = new JPanel(new TableLayout(sizes));
        formPane.setBorder(BorderFactory.createEmptyBorder(17, 17, 17, 17));
        formPane.add(new JLabel("Benutzername:"), "0,0");
        formPane.add(name, "2,0");
        formPane.add(new JLabel("Altes Kennwort:"), "0,2");
        formPane.add(passwdAlt, "2,2");
        formPane.add(new JLabel("Neues Kennwort:"), "0,4");
        formPane.add(passwdNeu, "2,4");
        formPane.add(new JLabel("Kennwortbestätigung:"), "0,6");
        formPane.add(passwdBestaetigung, "2,6");

        JButton okButton = new JButton(Labels.okLabel());
        okButton.addActionListener(e -> okClicked());

        JButton cancelButton = new JButton(Labels.cancelLabel());
        cancelButton.addActionListener(e -> dispose());

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(formPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        getContentPane().add(contentPane);

        // pack runs before centring so that the position is computed from the dialog's final size.
        pack();
        Utilities.centerDialogToReference(this, null);
        setResizable(false);
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * The new password if it was changed, empty if the dialog was cancelled.
     */
    public Optional<String> getChangedPassword() {
        return changedPassword;
    }

    private void okClicked() {
        // The checks run in this order and stop at the first failure. An empty confirmation is
        // caught by the comparison below, because it differs from a non-empty new password.
        if (passwdAlt.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, MSG_ENTER_PASSWORD_OLD);
            return;
        }
        if (passwdNeu.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, MSG_ENTER_PASSWORD_NEW);
            return;
        }
        if (!Arrays.equals(passwdNeu.getPassword(), passwdBestaetigung.getPassword())) {
            JOptionPane.showMessageDialog(this, MSG_PASSWORD_CONFIRM_ERROR);
            return;
        }
        String newPassword = String.valueOf(passwdNeu.getPassword());
        Properties connectionProperties = new Properties();
        connectionProperties.setProperty(NEW_PASSWORD_PROPERTY, newPassword);
        // Logs in with the old password; the new-password property asks the driver to set the new
        // one during that same logon.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(jdbcUrl, name.getText(),
                String.valueOf(passwdAlt.getPassword()));
        // The driver class comes from XLogin, the same one the normal login uses.
        dataSource.setDriverClassName(XLogin.getJdbcDriver());
        dataSource.setConnectionProperties(connectionProperties);
        // The connection is opened and closed at once without running a statement, because the
        // password change happens at logon.
        try (Connection conn = dataSource.getConnection()) {
            changedPassword = Optional.of(newPassword);
            dispose();
        } catch (SQLException failure) {
            LOGGER.error("Password change failed.", failure);
            JOptionPane.showMessageDialog(this, MSG_ERROR + "\n\nGrund:\n" + failure);
        }
    }
}
