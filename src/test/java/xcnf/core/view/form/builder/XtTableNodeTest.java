/*
 * Reads an XML table layout with XtTableNode.xmlToTable into the panel of an XmlToTableOptions and
 * checks that panel's border, background, gap, columns and child components. It also checks the
 * error messages for a missing <cols> element and for an unknown tag inside a line border.
 */
package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

import xcnf.core.parser.XmlInReader;

/** An XML table layout becomes the mask panel, as TableMaskPane builds it. */
class XtTableNodeTest {

    /**
     * A titled border on a blue line of thickness 2, the background 255,255,204, an hgap of 3, a
     * label with an escaped ampersand and an fg of -1, and an inner table marked noBorder.
     */
    private static final String LAYOUT = "<table>\n"
            + " <cols>pref fill</cols>\n"
            + " <rows>pref pref</rows>\n"
            + " <titledBorder>\n"
            + "  <lineBorder><color><red>0</red><green>0</green><blue>255</blue></color><thickness>2</thickness><rounded>0</rounded></lineBorder>\n"
            + "  <title>Adresse</title>\n"
            + " </titledBorder>\n"
            + " <bg><red>255</red><green>255</green><blue>204</blue></bg>\n"
            + " <hgap>3</hgap>\n"
            + " <l><css>0,0,r,c</css><text>Name &amp; Ort</text><fg><red>-1</red><green>-1</green><blue>-1</blue></fg></l>\n"
            + " <table><css>1,1,f,f</css><cols>10</cols><rows>10</rows><noBorder></noBorder></table>\n"
            + "</table>\n";

    @Test
    void layoutBecomesPanel() throws IOException {
        // The built panel is found afterwards in the panel field of these options.
        XmlToTableOptions io = new XmlToTableOptions(null);
        new XtTableNode().xmlToTable(new XmlInReader(new StringReader(LAYOUT)), io);

        JPanel panel = io.panel;
        TitledBorder border = assertInstanceOf(TitledBorder.class, panel.getBorder());
        assertEquals("Adresse", border.getTitle());
        LineBorder lineBorder = assertInstanceOf(LineBorder.class, border.getBorder());
        assertEquals(2, lineBorder.getThickness());
        assertEquals(Color.BLUE, lineBorder.getLineColor());
        assertEquals(new Color(255, 255, 204), panel.getBackground());
        assertEquals(3, ((TableLayout) panel.getLayout()).getHGap());
        // "pref fill" gives two columns.
        assertEquals(2, ((TableLayout) panel.getLayout()).getNumColumn());

        // Child components are added in the order of the XML, first the label and then the inner
        // table.
        JLabel label = assertInstanceOf(JLabel.class, panel.getComponent(0));
        assertEquals("Name & Ort", label.getText());
        // -1 is "no colour": the label keeps its own foreground
        assertNotEquals(RdColor.NULL_COLOR, label.getForeground());
        JPanel inner = assertInstanceOf(JPanel.class, panel.getComponent(1));
        // noBorder: the inner table gets no border, not the default one
        assertNull(inner.getBorder());
    }

    @Test
    void missingColsIsAnError() {
        XmlToTableOptions io = new XmlToTableOptions(null);
        // The parser's own message is compared word for word.
        assertEquals("xml: <cols> expected", org.junit.jupiter.api.Assertions.assertThrows(IOException.class,
                () -> new XtTableNode().xmlToTable(new XmlInReader(new StringReader("<table><rows>pref</rows></table>")), io))
                .getMessage());
    }

    @Test
    void unknownTagInALineBorderIsAnError() {
        String layout = "<table><cols>10</cols><rows>10</rows><lineBorder><width>2</width></lineBorder></table>";
        // Run with a pre-emptive timeout, so the test fails after 5 seconds instead of hanging if
        // reading never returns.
        IOException error = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(IOException.class,
                () -> new XtTableNode().xmlToTable(new XmlInReader(new StringReader(layout)), new XmlToTableOptions(null))));
        assertEquals("xml: <lineBorder> expected", error.getMessage());
    }
}
