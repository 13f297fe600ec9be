/*
 * Maps a JAXB element whose text content becomes value and whose required name attribute becomes
 * name. The propOrder lists only value because attributes take no place in element order.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The value of one column in a row: {@code <column name="...">value</column>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataColumnType", propOrder = { "value" })
public class DataColumnType {

    // The element's text content. A class with an XmlValue field may also have attributes, but it
    // may not have child elements.
    @XmlValue
    protected String value;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getValue() {
	return value;
    }

    public String getName() {
	return name;
    }

}
