package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;

/**
 * <p>
 * Ein {@link JDialog}, der automatisch seinen Inhaltsbereich um ein Panel für
 * Standard-Buttons (OK/Abbrechen/Schließen/Übernehmen/Hilfe) erweitert.
 * </p>
 */
abstract class AbstractDialog extends JDialog
        implements DialogButtonEventListener, ActionListener {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    /** Button OK an, {@value #OK_BUTTON}. */
    private static final byte OK_BUTTON = 1;
    /** Button Abbrechen an, {@value #CANCEL_BUTTON}. */
    private static final byte CANCEL_BUTTON = 2;
    /** Button Schließen an, {@value #CLOSE_BUTTON}. */
    private static final byte CLOSE_BUTTON = 4;
    /** Button Hilfe an, {@value #HELP_BUTTON}. */
    private static final byte HELP_BUTTON = 8;
    /** Button Übernehmen an, {@value #ACCEPT_BUTTON}. */
    private static final byte ACCEPT_BUTTON = 16;

    /** OK- und Abbrechen-Buttons. */
    public static final byte OK_CANCEL_BUTTON = OK_BUTTON | CANCEL_BUTTON;

    /** Action-Command des OK-Buttons. */
    private static final String OK_COMMAND      = "ok";
    /** Action-Command des Abbrechen-Buttons. */
    private static final String CANCEL_COMMAND  = "cancel";
    /** Action-Command des Schließen-Buttons. */
    private static final String CLOSE_COMMAND   = "close";
    /** Action-Command des Hilfe-Buttons. */
    private static final String HELP_COMMAND    = "help";
    /** Action-Command des Übernehmen-Buttons. */
    private static final String ACCEPT_COMMAND  = "accept";

    /** Das Content-Panel des Dialoges. */
    private JPanel myContentPane;

    /** Panel der Buttons. */
    private ButtonPane buttonPane;
    /** OK-Button. */
    private JButton okButton;
    /** Abbrechen-Button. */
    private JButton cancelButton;
    /** Schließen-Button. */
    private JButton closeButton;
    /** Hilfe-Button. */
    private JButton helpButton;
    /** Übernehmen-Button. */
    private JButton acceptButton;

    /**
     * Erzeugt ein neues <tt><b>AbstractDialog</b></tt>-Objekt mit den
     * angegebenen Eigenschaften. Standard-Close-Operation ist auf
     * {@link WindowConstants#DO_NOTHING_ON_CLOSE DO_NOTHING_ON_CLOSE} gesetzt;
     * das Schließen des Fensters löst {@code closeClicked} aus.
     *
     * @param owner  Das Fenster, von dem aus der Dialog aufgerufen wird.
     * @param title  Der Titel.
     * @param requiredButtons Welche Buttons angezeigt werden sollen
     * @param defaultOrder {@code true}, wenn die Buttons in der Standard-Reihenfolge
     *                     in das Button-Panel eingefügt werden sollen
     * @param modalityType Der definierte Modality Type
     */
    protected AbstractDialog(Window owner, String title, Dialog.ModalityType modalityType, byte requiredButtons, boolean defaultOrder) {
        super(owner, title, modalityType);
        // Runs before the subclass constructor body, so the buttons, buttonPane and the content
        // panel already exist when a subclass calls addButton or setContent.
        internalInit(requiredButtons, defaultOrder);
    }

    /**
     * Aufbau des Dialoges, durchgeführt im Konstruktor.
     *
     * @param requiredButtons Welche Buttons angezeigt werden sollen
     * @param defaultOrder {@code true}, wenn die Buttons in der Standard-Reihenfolge
     *                     in das Button-Panel eingefügt werden sollen
     */
    private void internalInit(byte requiredButtons, boolean defaultOrder) {
            setResizable(false);
            // Closing the window does nothing by itself. The listener below routes it to
            // closeClicked, which alone decides what happens next.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent wevt) {
                    // The synthetic event has a null action command, so it bypasses
                    // actionPerformed and goes straight to closeClicked.
                    closeClicked(new ActionEvent(wevt.getSource(), ActionEvent.ACTION_PERFORMED, null));
                }
            });
            myContentPane = new JPanel(new BorderLayout());
            myContentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

            List<JButton> buttons = new ArrayList<JButton>();

            // requiredButtons is a bit mask with one bit per button. For example, OK_CANCEL_BUTTON
            // (1 | 2 = 3) creates both OK and Cancel. A button whose bit is absent keeps a null
            // field.
            if ((requiredButtons & OK_BUTTON) == OK_BUTTON) {
                okButton = new XJButton(Labels.okLabel());
                okButton.setMnemonic('O');
                okButton.setActionCommand(OK_COMMAND);
                okButton.addActionListener(this);
                buttons.add(okButton);
            }
            if ((requiredButtons & CANCEL_BUTTON) == CANCEL_BUTTON) {
                cancelButton = new XJButton(Labels.cancelLabel());
                cancelButton.setMnemonic('A');
                cancelButton.setActionCommand(CANCEL_COMMAND);
                cancelButton.addActionListener(this);
                buttons.add(cancelButton);
            }
            if ((requiredButtons & CLOSE_BUTTON) == CLOSE_BUTTON) {
                closeButton = new XJButton("Schlie\u00dfen");
                closeButton.setMnemonic('S');
                closeButton.setActionCommand(CLOSE_COMMAND);
                closeButton.addActionListener(this);
                buttons.add(closeButton);
            }
            if ((requiredButtons & ACCEPT_BUTTON) == ACCEPT_BUTTON) {
                acceptButton = new XJButton("\u00dcbernehmen");
                acceptButton.setMnemonic('b');
                acceptButton.setActionCommand(ACCEPT_COMMAND);
                acceptButton.addActionListener(this);
                buttons.add(acceptButton);
            }

            // Help is tested after Accept, so it ends up last in the list even though its bit (8)
            // is lower than Accept's (16).
            if ((requiredButtons & HELP_BUTTON) == HELP_BUTTON) {
                helpButton = new XJButton("Hilfe");
                helpButton.setMnemonic('H');
                helpButton.setActionCommand(HELP_COMMAND);
                helpButton.addActionListener(this);
                buttons.add(helpButton);
            }

            buttonPane = new ButtonPane(ButtonPane.X_AXIS);
            // With defaultOrder false the buttons are created and wired but not placed. The
            // subclass must add them itself through addButton, in the order it wants.
            if (defaultOrder) {
                for (JButton button : buttons) {buttonPane.addButton(button);}
            }

            Container contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(myContentPane, BorderLayout.CENTER);
            contentPane.add(buttonPane, BorderLayout.SOUTH);
    }

    /**
     * Fügt dem Button-Panel einen Button hinzu.
     * @param button Der neu hinzuzufügende Button.
     */
    protected void addButton(JButton button) {buttonPane.addButton(button);}

    /**
     * Returns null when the OK bit was not set in requiredButtons.
     */
    protected final JButton getOkButton() {return okButton;}

    /**
     * Fügt dem Dialoginhaltspanel eine Komponente hinzu.
     * @param component Die neu hinzuzufügende Komponente.
     */
    public final void setContent(JComponent component) {
        // The content panel uses BorderLayout, so a later call replaces the component laid out in
        // the center.
        myContentPane.add(component, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the five commands set in internalInit are dispatched; any other command is ignored.
        switch(evt.getActionCommand()) {
            case OK_COMMAND:
                okClicked(evt);
                break;
            case CANCEL_COMMAND:
                cancelClicked(evt);
                break;
            case CLOSE_COMMAND:
                closeClicked(evt);
                break;
            case HELP_COMMAND:
                helpClicked(evt);
                break;
            case ACCEPT_COMMAND:
                acceptClicked(evt);
                break;
            default:
                break;
        }
    }
}
