/**
 * Applies the gateway namespace to this package's JAXB bindings and requires namespace-qualified
 * elements.
 */
@XmlSchema(namespace = "http://www.ralrario.org/schema/core/gateway", elementFormDefault = XmlNsForm.QUALIFIED)
package org.ralrario.schema.core.gateway;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
