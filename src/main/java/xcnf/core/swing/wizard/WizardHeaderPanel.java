package xcnf.core.swing.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel which will be used to separate wizard panels from header components.
 */
final class WizardHeaderPanel extends JPanel {
    /** the unique ID of this wizard header panel */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new header panel for the specified values of this header panel.
     * @param title the title of the new panel
     * @param subtitle the subtitle of the new panel
     * @param image the image of the new panel
     * @param height the height of the new panel
     * @see JPanel
     */
    WizardHeaderPanel(final String title, final String subtitle, final Icon image, final int height) {
        // Columns are margin, title indent, growing text, gap, icon and margin. The third row
        // never drops below 13 dlu.
        super(new FormLayout("5dlu, 7dlu, fill:pref:grow, 7dlu, pref, 5dlu", "5dlu, 13dlu, " + Math.max(13, height - 18) + "dlu"));
        final JLabel titleLable = new JLabel(title);
        final Font defaultFont = titleLable.getFont();
        // A plain default font makes the title bold and a bold one makes the subtitle plain, so
        // one of the two labels always keeps the default.
        if (defaultFont.isPlain()) {
            titleLable.setFont(defaultFont.deriveFont(Font.BOLD));
        }
        final JLabel subtitleLabel = new JLabel(subtitle);
        if (defaultFont.isBold()) {
            subtitleLabel.setFont(defaultFont.deriveFont(Font.PLAIN));
        }
        final JLabel iconLabel = new JLabel(image);
        final CellConstraints constraints = new CellConstraints();
        // The title starts in the indent column, so the subtitle in column 3 sits 7 dlu further
        // right.
        add(titleLable, constraints.xywh(2, 2, 2, 1));
        add(subtitleLabel, constraints.xy(3, 3, "left, top"));
        add(iconLabel, constraints.xywh(5, 1, 1, 3));
    }

    /**
     * Paints the wizard header panel using a gradient from white to the background colour.
     */
    @Override
    public void paintComponent(final Graphics graphics) {
        final GradientPaint p = new GradientPaint(0, 0, Color.WHITE, getWidth(), getHeight(), getBackground(), true);
        final Graphics2D g2d = (Graphics2D) graphics;
        final Paint oldPaint = g2d.getPaint();
        g2d.setPaint(p);
        // This fills the whole area instead of calling super, then restores the previous paint for
        // later painting.
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setPaint(oldPaint);
    }
}
