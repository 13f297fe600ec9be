package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for viewType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="viewType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="viewMetadata" type="{http://iosb.fraunhofer.de/XCNF/ViewExport}viewMetadataType"/>
 *         &lt;element name="viewData" type="{http://iosb.fraunhofer.de/XCNF/ViewExport}viewDataType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="viewName" use="required" type="{http://www.w3.org/2001/XMLSchema}ID" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewType", propOrder = { "viewMetadata", "viewData" })
public class ViewType {

    // viewMetadata is required by the schema but is null until it is set or unmarshalled.
    // propOrder keeps it ahead of viewData, as in the schema sequence.
    @XmlElement(required = true)
    protected ViewMetadataType viewMetadata;
    // viewData is optional. When it is null, the view is exported with metadata only and no rows.
    protected ViewDataType viewData;
    // viewName is an XML ID, so it must be unique within the whole document and be a valid NCName.
    // While reading, CollapsedStringAdapter trims the value and collapses inner whitespace, so "
    // orders " arrives as "orders".
    @XmlAttribute(name = "viewName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String viewName;

    /**
     * Gets the value of the viewMetadata property.
     * 
     * @return possible object is {@link ViewMetadataType }
     * 
     */
    public ViewMetadataType getViewMetadata() {
	return viewMetadata;
    }

    /**
     * Sets the value of the viewMetadata property.
     * 
     * @param value allowed object is {@link ViewMetadataType }
     * 
     */
    public void setViewMetadata(ViewMetadataType value) {
	this.viewMetadata = value;
    }

    /**
     * Gets the value of the viewData property.
     * 
     * @return possible object is {@link ViewDataType }
     * 
     */
    public ViewDataType getViewData() {
	return viewData;
    }

    /**
     * Sets the value of the viewData property.
     * 
     * @param value allowed object is {@link ViewDataType }
     * 
     */
    public void setViewData(ViewDataType value) {
	this.viewData = value;
    }

    /**
     * Gets the value of the viewName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getViewName() {
	return viewName;
    }

    /**
     * Sets the value of the viewName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setViewName(String value) {
	// The value is stored unchanged. Neither uniqueness nor ID syntax is checked here.
	this.viewName = value;
    }

}
