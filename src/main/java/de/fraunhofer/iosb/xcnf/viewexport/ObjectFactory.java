package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.fraunhofer.iosb.xcnf.viewexport
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This namespace must stay equal to the one in package-info and in the XmlElementDecl below,
     * because all three name the same root element.
     */
    private final static QName _ViewExport_QNAME = new QName(
	    "http://iosb.fraunhofer.de/XCNF/ViewExport", "viewExport");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: de.fraunhofer.iosb.xcnf.viewexport
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ViewExportType }
     * 
     */
    public ViewExportType createViewExportType() {
	// These factory methods only call the no-argument constructors. A JAXBContext built from this
	// package uses this registry to find every bound class, so each one needs its own entry here.
	return new ViewExportType();
    }

    /**
     * Create an instance of {@link ColumnType }
     * 
     */
    public ColumnType createColumnType() {
	return new ColumnType();
    }

    /**
     * Create an instance of {@link ColumnMetadataType }
     * 
     */
    public ColumnMetadataType createColumnMetadataType() {
	return new ColumnMetadataType();
    }

    /**
     * Create an instance of {@link LinkType }
     * 
     */
    public LinkType createLinkType() {
	return new LinkType();
    }

    /**
     * Create an instance of {@link LinksType }
     * 
     */
    public LinksType createLinksType() {
	return new LinksType();
    }

    /**
     * Create an instance of {@link ViewMetadataType }
     * 
     */
    public ViewMetadataType createViewMetadataType() {
	return new ViewMetadataType();
    }

    /**
     * Create an instance of {@link DataColumnType }
     * 
     */
    public DataColumnType createDataColumnType() {
	return new DataColumnType();
    }

    /**
     * Create an instance of {@link DataType }
     * 
     */
    public DataType createDataType() {
	return new DataType();
    }

    /**
     * Create an instance of {@link RowType }
     * 
     */
    public RowType createRowType() {
	return new RowType();
    }

    /**
     * Create an instance of {@link ViewDataType }
     * 
     */
    public ViewDataType createViewDataType() {
	return new ViewDataType();
    }

    /**
     * Create an instance of {@link ViewType }
     * 
     */
    public ViewType createViewType() {
	return new ViewType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link ViewExportType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://iosb.fraunhofer.de/XCNF/ViewExport", name = "viewExport")
    public JAXBElement<ViewExportType> createViewExport(ViewExportType value) {
	// ViewExportType has no XmlRootElement, so marshalling a whole document needs this wrapper to
	// supply the root element name. The null scope marks viewExport as a global element
	// declaration.
	return new JAXBElement<ViewExportType>(_ViewExport_QNAME,
		ViewExportType.class, null, value);
    }

}
