/*
 * Writes a border or a background colour into a one-row item model through RdBorder and RdColor,
 * then checks that it comes back the same both straight from the model and after going out as XML
 * and being read back by XtTableNode. The item model is a dynamic proxy backed by two arrays and
 * answers only the methods these calls use. Any other method throws UnsupportedOperationException,
 * so if the code under test starts calling a new model method, that exception names it.
 */
package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * The designer keeps borders and colours in the item model and saves them as XML that the mask
 * builder reads back.
 */
class RdBorderTest {

    /** A one-row item model with the border and colour columns of XF_ITEM. */
    private static ViewModel itemModel() {
        // Each column's position in this list is the index that the proxy uses for its values and
        // modified flags. Base type LI gets no title columns.
        List<String> columns = new ArrayList<>();
        for (RdBorder.BorderBaseType baseType : RdBorder.BorderBaseType.values()) {
            RdBorder.columnNamesForBaseType(baseType, "BORDER_TYPE", "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT",
                    "L_RED", "L_GREEN", "L_BLUE", "L_THICKNESS", "L_ROUNDED", "ET_ETCH", "ET_RED", "ET_GREEN",
                    "ET_BLUE").forEach(columns::add);
            if (baseType != RdBorder.BorderBaseType.LI) {
                RdBorder.columnNamesForBaseType(baseType, "T_TEXT", "T_FNAME", "T_FSTYLE", "T_FSIZE", "T_JUST",
                        "T_POS").forEach(columns::add);
            }
        }
        // The three background columns come after all border columns.
        Stream.of("T_BG_RED", "T_BG_GREEN", "T_BG_BLUE").forEach(columns::add);
        Object[] values = new Object[columns.size()];
        boolean[] modified = new boolean[columns.size()];
        // findColumn gives -1 for an unknown name, because it is indexOf. The row argument is
        // ignored because the model has one row. setValueAt sets the modified flag, while
        // silentSetValue only stores the value.
        return (ViewModel) Proxy.newProxyInstance(ViewModel.class.getClassLoader(), new Class<?>[] { ViewModel.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "findColumn":
                        return columns.indexOf(args[0]);
                    case "getColumnCount":
                        return columns.size();
                    case "getRowCount":
                        return 1;
                    case "getValueAt":
                        return values[(Integer) args[1]];
                    case "silentSetValue":
                        values[(Integer) args[2]] = args[0];
                        return null;
                    case "setValueAt":
                        values[(Integer) args[2]] = args[0];
                        modified[(Integer) args[2]] = true;
                        return null;
                    case "isModified":
                        return modified[(Integer) args[1]];
                    case "setModified":
                        modified[(Integer) args[1]] = (Boolean) args[2];
                        return null;
                    case "setListenersDisabled":
                        return false;
                    case "toString":
                        return "item model " + Arrays.toString(values);
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Always writes with base type T. The XML string is read only after the try block has closed
     * the writer.
     */
    private static Border throughXml(ViewModel model, Defaults defaults) throws IOException {
        StringWriter out = new StringWriter();
        try (XmlOutWriter writer = new XmlOutWriter(out)) {
            RdBorder.borderToXml(writer, new RdToXmlOptions(defaults), model, 0, RdBorder.BorderBaseType.T, true);
        }
        return XtTableNode.xmlToBorder(new XmlInReader(new StringReader(out.toString())), null, defaults);
    }

    @Test
    void compoundTitledBorderIsSavedAndReadBack() throws IOException {
        Defaults defaults = new Defaults();
        ViewModel model = itemModel();
        Border border = new CompoundBorder(new TitledBorder(new LineBorder(Color.BLUE, 2), "Adresse"),
                new EmptyBorder(1, 2, 3, 4));
        RdBorder.borderToModel(border, model, 0, RdBorder.BorderBaseType.T);

        // The same checks run on the border read straight from the model and on the one read back
        // from XML.
        for (Border read : new Border[] { RdBorder.modelToBorder(model, 0, true, RdBorder.BorderBaseType.T),
                throughXml(model, defaults) }) {
            CompoundBorder compound = assertInstanceOf(CompoundBorder.class, read);
            TitledBorder titled = assertInstanceOf(TitledBorder.class, compound.getOutsideBorder());
            assertEquals("Adresse", titled.getTitle());
            LineBorder line = assertInstanceOf(LineBorder.class, titled.getBorder());
            assertEquals(Color.BLUE, line.getLineColor());
            assertEquals(2, line.getThickness());
            EmptyBorder empty = assertInstanceOf(EmptyBorder.class, compound.getInsideBorder());
            assertEquals(new java.awt.Insets(1, 2, 3, 4), empty.getBorderInsets());
        }
    }

    @Test
    void noBorderAndDefaultBorder() throws IOException {
        Defaults defaults = new Defaults();
        ViewModel model = itemModel();
        RdBorder.borderToModel(RdBorder.RD_NO_BORDER, model, 0, RdBorder.BorderBaseType.T);
        // The no-border marker must come back as the very same instance, not as an equal copy.
        assertSame(RdBorder.RD_NO_BORDER, throughXml(model, defaults));
        // a titled border without a line keeps no line in the designer too
        RdBorder.borderToModel(new TitledBorder(RdBorder.RD_NO_BORDER, "Adresse"), model, 0, RdBorder.BorderBaseType.T);
        for (Border read : new Border[] { RdBorder.modelToBorder(model, 0, true, RdBorder.BorderBaseType.T),
                throughXml(model, defaults) }) {
            assertSame(RdBorder.RD_NO_BORDER, assertInstanceOf(TitledBorder.class, read).getBorder());
        }

        // A null border is stored as no border at all, and both reading paths give null.
        RdBorder.borderToModel(null, model, 0, RdBorder.BorderBaseType.T);
        assertNull(RdBorder.modelToBorder(model, 0, true, RdBorder.BorderBaseType.T));
        assertNull(throughXml(model, defaults));
    }

    @Test
    void backgroundColourIsSavedAndReadBack() throws IOException {
        ViewModel model = itemModel();
        // The second assertion also checks the type, so the null colour has to come back as an
        // RdNullColor and an ordinary colour must not.
        for (Color color : new Color[] { new Color(10, 20, 30), RdColor.NULL_COLOR }) {
            RdColor.tBgColorToModel(color, model, 0);
            StringWriter out = new StringWriter();
            try (XmlOutWriter writer = new XmlOutWriter(out)) {
                RdColor.tBgColorToXml(writer, model, 0);
            }
            Color read = XtTableNode.xmlToColor(new XmlInReader(new StringReader(out.toString())), null, "bg");
            assertEquals(color, read);
            assertEquals(color instanceof RdNullColor, read instanceof RdNullColor);
        }
    }
}
