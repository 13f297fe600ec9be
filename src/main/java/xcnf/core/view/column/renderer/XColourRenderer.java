/*
 * Colours a cell from colour codes held in two other columns of the same row. The columns are
 * named through setParams with 'bg <column>' and 'fg <column>'. Rendering first builds the base
 * label, then looks up each code with TableModels.getValueAtQuietly. A missing or zero code falls
 * back to a white background or black foreground, and any other code is mapped through
 * XColourUtils. The codes actually applied are kept so that hasBackgroundColour and
 * hasForegroundColour report on the most recent render, which XcnfRenderer queries right after
 * delegating a cell to this renderer.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.table.TableModels;

/**
 * Renderer taking its background and foreground colour codes from other columns of the row.
 */
public class XColourRenderer extends XcnfDefaultRenderer {

    private String backgroundColumn = "";

    private String foregroundColumn = "";

    /**
     * Code applied by the most recent render, 0 when none; read by hasBackgroundColour, so it only
     * describes the cell last rendered.
     */
    private int lastBackgroundColourCode;

    private int lastForegroundColourCode;

    public XColourRenderer() {
    }

    /**
     * The last colour codes are not copied, since each render resets them anyway.
     */
    protected XColourRenderer(XColourRenderer original) {
        super(original);
        backgroundColumn = original.backgroundColumn;
        foregroundColumn = original.foregroundColumn;
    }

    @Override
    public CellRenderer makeClone() {
        return new XColourRenderer(this);
    }

    @Override
    public void setParams(String params) {
        // Tokens are split on any whitespace with empty ones dropped, so 'bg  col1 fg col2' sets
        // both columns; a 'bg' or 'fg' token must be followed by a column name, and unknown tokens
        // are skipped.
        Iterator<String> splittedParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(Strings.nullToEmpty(params)).iterator();
        while (splittedParams.hasNext()) {
            String param = splittedParams.next();
            if ("bg".equals(param)) {
                backgroundColumn = splittedParams.next();
            } else if ("fg".equals(param)) {
                foregroundColumn = splittedParams.next();
            }
        }
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        JLabel label = (JLabel) super.getModelCellRendererComponent(model, value, row, column);
        // Reset before the lookup so a row without a code does not report the colour of the
        // previous render.
        lastBackgroundColourCode = 0;

        int backgroundColourCode = Objects.requireNonNullElse(TableModels.getValueAtQuietly(model, row, backgroundColumn, Integer.class), 0);
        if (backgroundColourCode != 0) {
            lastBackgroundColourCode = backgroundColourCode;
            Color backgroundColour = XColourUtils.getColor(lastBackgroundColourCode);
            label.setBackground(backgroundColour);
        } else {
            label.setBackground(Color.WHITE);
        }

        lastForegroundColourCode = 0;
        int foregroundColourCode = Objects.requireNonNullElse(TableModels.getValueAtQuietly(model, row, foregroundColumn, Integer.class), 0);
        if (foregroundColourCode != 0) {
            lastForegroundColourCode = foregroundColourCode;
            Color foregroundColour = XColourUtils.getColor(lastForegroundColourCode);
            label.setForeground(foregroundColour);
        } else {
            label.setForeground(Color.BLACK);
        }

        return label;
    }

    public boolean hasBackgroundColour() {
        return lastBackgroundColourCode != 0;
    }

    public boolean hasForegroundColour() {
        return lastForegroundColourCode != 0;
    }

    public String getBackgroundColumnName() {
        return backgroundColumn;
    }

    public String getForegroundColumnName() {
        return foregroundColumn;
    }
}
