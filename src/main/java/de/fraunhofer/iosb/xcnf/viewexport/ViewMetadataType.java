package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for viewMetadataType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="viewMetadataType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="links" type="{http://iosb.fraunhofer.de/XCNF/ViewExport}linksType" minOccurs="0"/>
 *         &lt;element name="columnMetadata" type="{http://iosb.fraunhofer.de/XCNF/ViewExport}columnMetadataType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewMetadataType", propOrder = { "links", "columnMetadata" })
public class ViewMetadataType {

    // links is optional (minOccurs 0) and may stay null, so callers must check it before use. The
    // propOrder must keep links before columnMetadata to match the schema sequence.
    protected LinksType links;
    // columnMetadata is required by the schema but has no default. An instance built in code holds
    // null here until setColumnMetadata is called.
    @XmlElement(required = true)
    protected ColumnMetadataType columnMetadata;

    /**
     * Gets the value of the links property.
     * 
     * @return possible object is {@link LinksType }
     * 
     */
    public LinksType getLinks() {
	return links;
    }

    /**
     * Sets the value of the links property.
     * 
     * @param value allowed object is {@link LinksType }
     * 
     */
    public void setLinks(LinksType value) {
	this.links = value;
    }

    /**
     * Gets the value of the columnMetadata property.
     * 
     * @return possible object is {@link ColumnMetadataType }
     * 
     */
    public ColumnMetadataType getColumnMetadata() {
	return columnMetadata;
    }

    /**
     * Sets the value of the columnMetadata property.
     * 
     * @param value allowed object is {@link ColumnMetadataType }
     * 
     */
    public void setColumnMetadata(ColumnMetadataType value) {
	this.columnMetadata = value;
    }

}
