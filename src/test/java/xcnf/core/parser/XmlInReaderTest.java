/*
 * Round-trips XML through two writer/reader pairs: XmlOut builds a string that XmlIn and
 * XmlInReader parse, and XmlOutWriter streams into a Writer whose text XmlInReader reads tag by
 * tag. The reader keeps a position, so each read consumes input and the assertions follow document
 * order. A checkStartTag that does not match leaves the tag for the next call. Escaped <, > and &
 * come back unescaped, and a missing end tag gives an IOException or null, depending on the
 * method.
 */
package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** Layouts written with XmlOut / XmlOutWriter are read back with XmlIn and XmlInReader. */
class XmlInReaderTest {

    @Test
    void exportProfileWrittenWithXmlOutIsReadBack() throws IOException {
        // as ExportDialogModel saves the profile and ExportDialog reads it
        XmlOut out = new XmlOut();
        out.putStartTag("n");
        out.putContents("Größe <m> & Co");
        out.putEndTag("n");
        out.putStartTag("nr");
        out.putContents("7");
        out.putEndTag("nr");
        // null contents add nothing, as the expected string shows.
        out.putContents(null);
        String xml = out.getResult();
        // <, > and & become entities; the non-ASCII umlaut stays as it is.
        assertEquals("<n>Größe &lt;m&gt; &amp; Co</n><nr>7</nr>", xml);

        XmlIn in = new XmlIn(xml);
        assertEquals("n", in.nextStartTag());
        // readContents undoes the escaping.
        assertEquals("Größe <m> & Co", in.readContents());

        XmlInReader reader = new XmlInReader(new StringReader(xml));
        // tryStartTag consumes <n>; readXml then returns the unescaped text and moves past </n>.
        assertTrue(reader.tryStartTag("n"));
        assertEquals("Größe <m> & Co", reader.readXml());
        // The failed check does not consume the nr tag, so the check right after still matches.
        assertFalse(reader.checkStartTag("n"));
        assertTrue(reader.checkStartTag("nr"));
        assertEquals("7", reader.getContents());
        assertTrue(reader.checkEndTag("nr"));
        // getTag gives null once the input is used up.
        assertNull(reader.getTag());
    }

    @Test
    void maskLayoutWrittenWithXmlOutWriterIsReadElementByElement() throws IOException {
        // the way the form builder writes a colour and a table, then reads them back
        StringWriter sw = new StringWriter();
        XmlOutWriter writer = new XmlOutWriter(sw, "\n");
        writer.putSTag("table");
        writer.nl();
        writer.writeXml("cols", "pref fill");
        writer.putSTag("bg");
        writer.writeXml("r", "255");
        writer.writeXml("g", "0");
        writer.writeXml("b", "10");
        writer.putETag("bg");
        writer.putSTag("table");
        writer.writeXml("cols", "10");
        writer.putETag("table");
        writer.putETag("table");

        XmlInReader in = new XmlInReader(new StringReader(sw.toString()));
        assertTrue(in.checkStartTag("table"));
        // getStartTag reads the next start tag and returns its name, here the nested cols element,
        // whose text readXml then returns.
        assertEquals("cols", in.getStartTag());
        assertEquals("pref fill", in.readXml());
        assertTrue(in.checkStartTag("bg"));
        // Each readXml reads one child element, so r, g and b come back in order without naming
        // them.
        assertEquals("255", in.readXml());
        assertEquals("0", in.readXml());
        assertEquals("10", in.readXml());
        assertTrue(in.checkEndTag("bg"));
        // With true the nested table element comes back raw, its own tags included; with false,
        // below, a reader opened on that text gives only what is inside table, from which blanks
        // and the cols tags are stripped to leave 10.
        String inner = in.getXmlRawContents(true, 1, 1);
        assertTrue(inner.startsWith("<table>") && inner.endsWith("</table>"), inner);
        assertEquals("10", new XmlInReader(new StringReader(inner)).getXmlRawContents(false, 1, 1).replaceAll("\\s|</?cols>", ""));
        // After the inner table only the outer end tag is left, so getStartTag gives null and the
        // end-tag check still matches.
        assertNull(in.getStartTag());
        assertTrue(in.checkEndTag("table"));
    }

    @Test
    void cellWithColumnAttributesIsReadBack() throws IOException {
        // as XcnfXmlExport repeats the column label in each cell and XcnfXmlImport reads the cell
        StringWriter sw = new StringWriter();
        XmlOutWriter writer = new XmlOutWriter(sw, "\n");
        writer.openSTag("c");
        // The attribute value holds > and quotes; the reader gets past the tag and still finds the
        // contents 7.
        writer.setAttribute("label", "Alter > 10 \"Jahre\"");
        writer.closeSTag();
        writer.putContents("7");
        writer.putETag("c");

        XmlInReader in = new XmlInReader(new StringReader(sw.toString()));
        assertTrue(in.checkStartTag("c"));
        assertEquals("7", in.getContents());
        assertTrue(in.checkEndTag("c"));
    }

    @Test
    void missingEndTagIsAnError() {
        XmlInReader in = new XmlInReader(new StringReader("<a><b>1</b>"));
        // readXml throws IOException when </a> never comes.
        assertThrows(IOException.class, in::readXml);
    }

    @Test
    void contentsWithoutEndTagGiveNull() {
        // a command panel parameter cut off after its text, as ExtCmdPanel reads it
        XmlIn in = new XmlIn("<t>x");
        assertEquals("t", in.nextStartTag());
        // readXmlContents returns null when </t> is missing, and nextStartTag then finds no
        // further tag.
        assertNull(in.readXmlContents("t"));
        assertNull(in.nextStartTag());
    }
}
