package xcnf.core.view.dialog;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Labels;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Strings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.validator.Validator;

/**
 * {@link JDialog}, die ein {@link ViewPanel} anzeigt. Hierfuer vorgesehen sind die
 * Methoden der Fabrikklasse {@link XViewDialogs}.
 */
public final class XViewDialog extends JDialog implements EditorListener {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XViewDialog.class);

    /**
     * Gibt bei der Ermittlung der Dialogzeilen an, ob Eingaben geprueft werden sollen
     * und welche Zeilen dabei ueberprueft werden muessen.<br> {@link #NONE} (keine
     * Pruefung), {@link #FIRST_ROW} (erste Zeile pruefen), {@link #SELECTED_ROWS}
     * (selektierte Zeilen pruefen), {@link #FULL} (alle Zeilen pruefen).
     */
    public enum Check {
        /**
         * Keine Pruefung.
         */
        NONE,
        /**
         * Erste Zeile pruefen.
         */
        FIRST_ROW,
        /**
         * Selektierte Zeilen pruefen.
         */
        SELECTED_ROWS,
        /**
         * Alle Zeilen pruefen.
         */
        FULL
    }


    /**
     * Interface zum Anpassen des {@link ViewPanel}s vor dem Anzeigen des Dialogs.
     */
    public interface PanelModifier {
        /**
         * Methode zum Aendern (Modifizieren) eines {@link ViewPanel}s.
         *
         * @param viewPanel
         *            Das zu modifizierende ViewPanel.
         */
        void modifyViewPanel(ViewPanel viewPanel);
    }

    /**
     * Index-Array mit 0er-Value verwendet in dem Fall, dass nur die erste Dialogzeile ueberprueft werden soll.
     */
    private static final int[] FIRST = {0};

    /**
     * Dargestelltes ViewPanel.
     */
    private final ViewPanel viewPanel;

    /**
     * Gibt die Art der Eingabeserkennung an.
     */
    private final Check check;

    /**
     * OkButton mit ActionListener.
     */
    private final JButton okButton;

    /**
     * Cancel-Button mit ActionListener.
     */
    private final JButton cancelButton;

    /**
     * JPanel, das die Buttons enthaelt.
     */
    private final JPanel buttonPanel;

    /**
     * TableModelListener, der bei {@link #setVisible(boolean)} im ViewModel registriert wird
     * (und bei anderem Wert von visible wieder deregistriert wird)
     */
    private TableModelListener tableModelListener;

    /**
     * Dieser XViewDialog wurde nicht über den OK-Button beendet?
     */
    private boolean cancelled = true;


    /**
     * Konstruktor mit Pruefung der ersten Zeile.
     *
     * @param owner
     *            Parent-Window von diesem JDialog.
     * @param viewPanel
     *            ViewPanel, das im JDialog dargestellt werden soll.
     */
    public XViewDialog(Window owner, ViewPanel viewPanel) {
        // Defaults to checking only row 0. Every dialog built by XViewDialogs.getDialog uses this
        // constructor.
        this(owner, viewPanel, Check.FIRST_ROW);
    }


    /**
     * Konstruktor.
     *
     * @param owner
     *            Parent-Window von diesem JDialog.
     * @param viewPanel
     *            ViewPanel, das im JDialog dargestellt werden soll.
     * @param check
     *            gibt an, ob bei der Bestaetigung des Dialogs die Eingaben geprueft werden sollen und wenn ja,
     *            welche.
     */
    public XViewDialog(Window owner, ViewPanel viewPanel, Check check) {
        // Default modality makes setVisible(true) block until the dialog is hidden. The factory
        // methods depend on this when they read isCancelled() right after showing.
        super(owner, Dialog.DEFAULT_MODALITY_TYPE);

        this.viewPanel = viewPanel;
        this.check = check;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        okButton = new XJButton(Labels.okLabel());
        okButton.addActionListener(a -> doOk());

        cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(a -> doCancel());

        buttonPanel = JDialogs.newOkCancelOptionPane(okButton, cancelButton);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.EAST);

        contentPane.add(southPanel, BorderLayout.SOUTH);
        // The cast requires every ViewPanel shown here to be a JPanel, otherwise construction
        // fails with a ClassCastException.
        contentPane.add((JPanel) viewPanel, BorderLayout.CENTER);

        String title = viewPanel.getViewDesc().getViewTitle();
        // Falls back to the view name only when the title is null. An empty title is kept.
        setTitle(title != null ? title : viewPanel.getViewDesc().getViewName());

        viewPanel.getJTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Consuming Enter keeps the table from handling it itself. The notification passes
                // true, the value that makes editingStopped click OK.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume(); // Enter wird nicht weiter verarbeitet
                    EditorControl.notifyListeners(true);
                }
            }
        });

        // Packs after all components and the title are in place, so the dialog has its final size
        // before getDialog positions it.
        pack();
    }


    /**
     * Gibt das dargestellte {@link ViewPanel} zurueck.
     *
     * @return Dargestelltes ViewPanel.
     */
    public final ViewPanel getViewPanel() {
        return viewPanel;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            XCursor.setDefaultCursor();
            cancelled = true;
            // Each show pushes this dialog as editor listener and each hide pops one. Calls must
            // stay paired, because nothing here checks the current visibility.
            EditorControl.pushListener(this);

            // Table views focus the table so the Enter key listener gets the key. Line views focus
            // OK instead.
            if (viewPanel.getViewDesc().isViewTable()) {
                viewPanel.getJTable().requestFocus();
            } else {
                okButton.requestFocus();
            }

            // The listener is only attached while visible. setListener must be called before
            // setVisible(true) to take effect for that showing.
            if (tableModelListener != null) {
                viewPanel.getViewModel().addTableModelListener(tableModelListener);
            }
        } else {
            if (tableModelListener != null) {
                viewPanel.getViewModel().removeTableModelListener(tableModelListener);
            }

            EditorControl.popListener();

            if (viewPanel.getViewDesc().isViewTable()) {
                viewPanel.getJTable().requestFocus();
            }
        }

        // Called last: for this modal dialog, super.setVisible(true) blocks, so all setup must
        // come before it. On hide, the listener is removed and the editor listener popped before
        // the waiting caller resumes.
        super.setVisible(visible);
    }

    /**
     * Gibt dem OK-Button den Fokus und loest ihn aus, wenn die Bearbeitung mit Enter beendet wurde.
     */
    @Override
    public void editingStopped(boolean ok) {
        // OK gets the focus even when editing ended without confirmation. Only ok == true clicks
        // it.
        okButton.requestFocus();

        if (ok) {
            okButton.doClick();
        }
    }

    /**
     * Methode zum Entfernen des Abbrechen-Buttons (nachtraeglich).
     */
    public void removeCancel() {
        buttonPanel.remove(cancelButton);
    }

    /**
     * Methode ausgeloest durch den Cancel-Button.
     */
    private void doCancel() {
        // If the pending edit cannot be stopped, the dialog stays open and cancelled is unchanged.
        if (!EditorControl.stopEditing()) {
            return;
        }

        // Set explicitly so closing with this button always reports a cancel.
        cancelled = true;
        setVisible(false);
    }

    /**
     * Methode ausgeloest durch den Ok-Button oder durch Enter in der Tabelle.
     */
    private void doOk() {
        if (!EditorControl.stopEditing()) {
            return;
        }

        if (check != Check.NONE && !doCheck()) {
            return;
        }

        // Only place cancelled becomes false. Closing through the window frame hides the dialog
        // with cancelled still true.
        cancelled = false;
        setVisible(false);
    }

    /**
     * Implementierung der eigentlichen Eingabekontrolle, die unmittelbar vor dem Beenden des Dialogs ueber Ok
     * (Buttonklick, Enter) aufgerufen wird.
     *
     * @return true, wenn alles in Ordnung ist, false sonst (und im Fehlerfall wird eine entsprechende Dialog-Informa-
     *         tion mit dem jeweiligen Fehlergrund dargestellt).
     */
    private boolean doCheck() {
        ViewModel model = viewPanel.getViewModel();
        // With FIRST_ROW, further rows are only logged, never checked.
        if (check == Check.FIRST_ROW && model.getRowCount() > 1) {
            logger.warn("Unintended use of XViewDialog {} with more than one row encountered.", this);
        }

        // Computed once so validation and the not-null check see the same rows.
        int[] rows = rowsToCheck();

        /* First, check validation. */
        Optional<String> validationMessage = validate(rows);
        // Validator errors take precedence. When one is found, required fields are not checked at
        // all.
        if (validationMessage.isPresent()) {
            showValidationErrorDialog(validationMessage.get());
            return false;
        }

        /* Now notNull field values. */
        Optional<String> notNullMessage = checkNotNull(rows);
        if (notNullMessage.isPresent()) {
            showValidationErrorDialog(notNullMessage.get());
            return false;
        }

        return true;
    }

    private int[] rowsToCheck() {
        switch (check) {
            case FIRST_ROW:
                // Cloned so no caller can change the shared FIRST array.
                return FIRST.clone();

            case SELECTED_ROWS:
                // Model indices of the selection. An empty selection yields no rows, so both
                // checks pass.
                return JTables.selectedModelRowsOf(viewPanel.getJTable());

            case FULL:
                return IntStream.range(0, viewPanel.getViewModel().getRowCount()).toArray();

            default:
                // NONE lands here. doOk never calls doCheck with NONE.
                throw new IllegalStateException();
        }
    }

    private void showValidationErrorDialog(String message) {
        JOptionPane.showMessageDialog(this, message, "Validierung der Eingabe",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the validator's message after the first failure. A model without a validator always
     * passes.
     */
    private Optional<String> validate(int[] rows) {
        Validator validator = viewPanel.getViewModel().getValidator();
        if (validator == null) {
            return Optional.empty();
        }

        switch (check) {
            case FIRST_ROW:
            case SELECTED_ROWS:
                // Stops at the first row whose validate result is non-zero. Later rows are not
                // validated.
                return Arrays.stream(rows)
                        .anyMatch(r -> validator.validate(viewPanel.getViewModel(), r) != 0)
                        ? Optional.of(validator.getMessage())
                        : Optional.empty();

            case FULL:
                // FULL validates the whole model in one call, and the rows array is ignored.
                return validator.validate(viewPanel.getViewModel()) != 0
                        ? Optional.of(validator.getMessage())
                        : Optional.empty();

            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Reports the first required column whose value is null, scanning row by row, then column by
     * column. Only null counts as empty, so an empty string passes. Column indices of
     * getAllColumnDescs are used as model column indices.
     */
    private Optional<String> checkNotNull(int[] rows) {
        ViewModel viewModel = viewPanel.getViewModel();
        AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();

        for (int row : rows) {
            for (int column = 0; column < columnDescs.length; ++column) {
                if (columnDescs[column].isNotNull(viewModel, row)
                        && viewModel.getValueAt(row, column) == null) {
                    // Tags are stripped from the label because the message is wrapped in its own
                    // html element.
                    String maskLabel = Strings.trimHtmlTagsFrom(columnDescs[column].maskLabel);
                    String message = "<html>\"" + maskLabel + "\" darf nicht leer sein!</html>";
                    return Optional.of(message);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Ueber diese Methode wird abgefragt, ob der Dialog ohne OK geschlossen wurde.
     *
     * @return true, wenn der Dialog nicht ueber OK beendet wurde.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Package-private so the factory can set it before the dialog is shown.
     */
    final void setListener(TableModelListener tableModelListener) {
        this.tableModelListener = tableModelListener;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("viewPanel", viewPanel)
                .add("validation", check)
                .toString();
    }
}
