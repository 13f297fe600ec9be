/*
 * Reads an i element with its css, nr and optional t children, loads the image with that number
 * from the database through XfImageReader, and wraps it in an ImagePanel with its number, name and
 * type. insertIntoItemModel is a no-op hook that runs before addImage, which places the panel in
 * inout.panel under the css constraint.
 */
package xcnf.core.view.form.builder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.SQLException;

import xcnf.core.parser.XmlInReader;

class XtImageNode implements TableNode {
	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		if (!in.checkStartTag("i"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("i");
		if (!in.tryStartTag("css"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
		final String css = in.readXml();
		if (!in.tryStartTag("nr"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("nr");
		// Long.valueOf throws NumberFormatException if the nr text is not a decimal number.
		final Long imgaeNr = Long.valueOf(in.readXml());
		if (in.tryStartTag("t")) {
			// The text is read but not used.
			in.readXml();
		}

		final XfImageReader xir = new XfImageReader();
		try {
			final BufferedImage img = xir.readFromDB(inout.context, imgaeNr);
			final String name = xir.getImageName();
			final int type = xir.getType();
			final ImagePanel p = new ImagePanel();
			p.setSrc(imgaeNr, name, type);
			p.setContent(img);
			insertIntoItemModel(p, css);
			addImage(inout, p, css);
		} catch (final SQLException exc) {
			// Database failures are rethrown as IOException, the only checked exception this
			// method declares.
			throw new IOException(exc);
		}
		if (!in.checkEndTag("i"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("i");
	}

	protected void addImage(final XmlToTableOptions inout, final ImagePanel p, final String css) {
		inout.panel.add(p, css);
	}

	protected void insertIntoItemModel(final ImagePanel p, final String css) {
	}
}
