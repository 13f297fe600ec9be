/*
 * Builds an XML tree under a root element and writes it to a file. setRoot must be called first,
 * because both addElement methods add content to that root. Each IXmlGen fills either the root
 * itself or a new named child of it, in call order. print then serializes the tree in ISO-8859-1.
 */
package xcnf.exportPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import xcnf.basicPackage.IXmlGen;

public final class XmlCollector
{
	private String filePath;

	private Element root;

	public void setRoot(String root)
	{
		this.root = new Element(root);
	}

	public void addElement(IXmlGen generator) throws IOException
	{
		generator.generateXml(root);
	}

	/**
	 * The child is attached before the generator runs, so it stays in the tree even if generation
	 * throws.
	 */
	public void addElement(String name, IXmlGen generator) throws IOException
	{
		Element elem = new Element(name);

		root.addContent(elem);

		generator.generateXml(elem);
	}

	public File print() throws IOException
	{
		final var doc = new Document();

		doc.setRootElement(root);

		// With no filePath, output goes to a new temporary file named with the prefix XCNF and the
		// suffix .tmp, and print returns that file.
		final var outFile = (filePath != null ? new File(filePath) : File.createTempFile("XCNF", ".tmp"));

		try(final FileOutputStream out = new FileOutputStream( outFile ))
		{
			final Format format = Format.getRawFormat();

			format.setIndent(" ");
			format.setLineSeparator(System.getProperty("line.separator", "\n"));
			format.setEncoding("iso-8859-1");

			final var serializer = new XMLOutputter();

			serializer.setFormat(format);
			serializer.output(doc, out);

			out.flush();
		}

		return outFile;
	}
}
