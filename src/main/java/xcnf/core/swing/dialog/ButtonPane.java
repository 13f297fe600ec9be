package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel zur Anzeige von Knöpfen in einem {@link BoxLayout}. Vor den Knöpfen
 * steht ein Abstandhalter, zwischen den Knöpfen werden feste Lücken belassen.
 */
final class ButtonPane extends JPanel {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    /** Horizontale Ausrichtung. */
    public static final int X_AXIS = BoxLayout.X_AXIS;

    /** Art der Ausrichtung. */
    private final int orientation;

    /**
     * Erzeugt ein neues <tt><b>ButtonPane</b></tt>-Objekt.
     * @param orientation Art der Ausrichtung.
     */
    public ButtonPane(int orientation) {this(orientation, true);}

    /**
     * Erzeugt ein neues <tt><b>ButtonPane</b></tt>-Objekt.
     * @param orientation Art der Ausrichtung.
     * @param space       Wird hier {@code true} übergeben, mit voranstehendem
     *                    Abstandhalter.
     */
    private ButtonPane(int orientation, boolean space) {
        super();
        this.orientation = orientation;
        setLayout(new BoxLayout(this, this.orientation));
        setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        // The leading glue absorbs spare space and pushes the buttons to the end of the axis,
        // which is the right side for X_AXIS.
        if (space) {addSpace();}
    }

    /** Fügt einen Abstandhalter hinzu. */
    private void addSpace() {
        // Any orientation other than X_AXIS is treated as vertical.
        Component glue = (orientation == X_AXIS) ? Box.createHorizontalGlue() :
                         Box.createVerticalGlue();
        add(glue);
    }

    /**
     * Fügt eine Lücke und danach einen Knopf an.
     * @param button Der übergebene Knopf.
     */
    public void addButton(AbstractButton button) {
        // The 7 by 7 gap comes before every button, including the first, so there is also a fixed
        // gap between the glue and the first button.
        add(Box.createRigidArea(new Dimension(7, 7)));
        add(button);
    }
}
