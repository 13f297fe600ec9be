/*
 * Maps a row element that holds one required data child. The field has no getter, so JAXB fills it
 * directly through field access.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One row of the view data: {@code <row><data>...</data></row>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowType", propOrder = { "data" })
public class RowType {

    @XmlElement(required = true)
    protected DataType data;

}
