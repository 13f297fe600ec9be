/**
 * Binds this package's JAXB classes to the ViewExport namespace with qualified elements.
 */
@XmlSchema(namespace = "http://iosb.fraunhofer.de/XCNF/ViewExport", elementFormDefault = XmlNsForm.QUALIFIED)
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
