/*
 * Stand-in for Spring's JAXB binding of the beans schema type "identifiedType", which no registry
 * serves: only the "id" attribute that the gateway schema types inherit.
 */
package org.springframework.schema.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "identifiedType", namespace = "http://www.springframework.org/schema/beans")
public class IdentifiedType {

    @XmlAttribute(name = "id")
    @XmlID
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
