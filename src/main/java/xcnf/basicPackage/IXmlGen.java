package xcnf.basicPackage;

import java.io.IOException;

import org.jdom2.Element;

/**
 * Writes its content into the given JDOM element instead of returning a new one.
 */
public interface IXmlGen {

	/**
	 * Generate XML-Content.
	 * 
	 * @param xml to generate xml parts.
	 * 
	 * @throws IOException if XML content can't be generated
	 */
	public void generateXml(final Element xml) throws IOException;
}
