/*
 * Maps a JAXB element that carries one required name attribute, read through getName; field access
 * binds the annotated field directly, so no setter is needed.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A column of the column metadata: {@code <column name="..."/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "columnType")
public class ColumnType {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
	return name;
    }

}
