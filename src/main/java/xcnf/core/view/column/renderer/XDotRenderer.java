/*
 * Shows a value's text with a dot between each group of three characters counted from the right,
 * keeping a leading minus sign in front. It fills a reused char buffer backwards and sets the
 * label text from the filled tail. Values of three characters or fewer, and null, keep the base
 * label's text.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;

/**
 * Renderer inserting a dot between every group of three digits.
 */
public final class XDotRenderer extends XcnfDefaultRenderer {
    private static final int SIZE = 30; // maximum length of numbers we can handle

    private final char[] buf = new char[SIZE];

    public XDotRenderer() {
    }

    protected XDotRenderer(XDotRenderer original) {
        super(original);
        System.arraycopy(original.buf, 0, buf, 0, SIZE);
    }

    @Override
    public CellRenderer makeClone() {
        return new XDotRenderer(this);
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        JLabel label = (JLabel) super.getModelCellRendererComponent(model, value, row, column);
        if (value == null) {
            return label;
        }
        String stringValue = value.toString();
        int len = stringValue.length();
        // Example: '-1234' is copied as 4, 3, 2, a dot, then 1, and the sign is written last,
        // giving '-1.234'.
        if (len > 3) {
            // fill the buffer from the right, adding a dot after every third digit
            int n = 0, j = SIZE - 1, jEnd = 0;
            if (stringValue.charAt(0) == '-') {
                jEnd = 1;
            }
            for (int i = len - 1; i >= jEnd; i--, j--) {
                buf[j] = stringValue.charAt(i);
                n++;
                // No dot is placed before the minus sign, so '-123' stays '-123'.
                if (n == 3 && i > 0 && stringValue.charAt(i - 1) != '-') {
                    n = 0;
                    buf[--j] = '.';
                }
            }
            if (jEnd == 1) {
                buf[j] = '-';
            } else {
                // Without a sign, j has already moved one slot past the last written digit and
                // must step back onto it.
                ++j;
            }
            label.setText(String.copyValueOf(buf, j, SIZE - j));
        }

        return label;
    }


}
