package xcnf.core;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Small icons of navigation buttons and selector fields, drawn from Font Awesome codes.
 */
public final class Icons {

    private static final int SIZE = 12;

    static {
        IconFontSwing.register(FontAwesome.getIconFont());
    }

    private Icons() {
    }

    public static ImageIcon firstIcon() {
        return iconOf(FontAwesome.STEP_BACKWARD);
    }

    public static ImageIcon prevIcon() {
        return iconOf(FontAwesome.CHEVRON_LEFT);
    }

    public static ImageIcon nextIcon() {
        return iconOf(FontAwesome.CHEVRON_RIGHT);
    }

    public static ImageIcon lastIcon() {
        return iconOf(FontAwesome.STEP_FORWARD);
    }

    /**
     * The arrow of a combo box.
     */
    public static ImageIcon defaultScrollDownArrowIcon() {
        return iconOf(FontAwesome.CARET_DOWN);
    }

    /**
     * The list icon of a selection from a list of values.
     */
    public static ImageIcon detailsViewIcon() {
        return iconOf(FontAwesome.TH_LIST);
    }

    private static ImageIcon iconOf(IconCode iconCode) {
        final Color foreground = UIManager.getColor("Label.foreground");
        return new ImageIcon(IconFontSwing.buildImage(iconCode, SIZE, foreground == null ? Color.BLACK : foreground));
    }
}
