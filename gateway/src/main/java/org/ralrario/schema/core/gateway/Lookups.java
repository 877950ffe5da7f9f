package org.ralrario.schema.core.gateway;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.springframework.schema.beans.IdentifiedType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "lookup"
})
@XmlRootElement(name = "lookups")
public class Lookups
        extends IdentifiedType {

    protected List<Lookup> lookup;
    @XmlAttribute(name = "lookup-group")
    protected String lookupGroup;

    /**
     * Gets the value of the lookup property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *   getLookup().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Lookup }
     */
    public List<Lookup> getLookup() {
        if (lookup == null) {
            lookup = new ArrayList<Lookup>();
        }
        return this.lookup;
    }

    /**
     * Gets the value of the lookupGroup property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLookupGroup() {
        return lookupGroup;
    }

    /**
     * Sets the value of the lookupGroup property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLookupGroup(String value) {
        this.lookupGroup = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Lookup {

        @XmlAttribute(name = "gateway-name", required = true)
        protected String gatewayName;
        @XmlAttribute(name = "host", required = true)
        protected String host;
        @XmlAttribute(name = "discovery-port", required = true)
        protected String discoveryPort;
        @XmlAttribute(name = "communication-port")
        protected String communicationPort;

        /**
         * Gets the value of the gatewayName property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getGatewayName() {
            return gatewayName;
        }

        /**
         * Sets the value of the gatewayName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setGatewayName(String value) {
            this.gatewayName = value;
        }

        /**
         * Gets the value of the host property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getHost() {
            return host;
        }

        /**
         * Sets the value of the host property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setHost(String value) {
            this.host = value;
        }

        /**
         * Gets the value of the discoveryPort property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDiscoveryPort() {
            return discoveryPort;
        }

        /**
         * Sets the value of the discoveryPort property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDiscoveryPort(String value) {
            this.discoveryPort = value;
        }

        /**
         * Gets the value of the communicationPort property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCommunicationPort() {
            return communicationPort;
        }

        /**
         * Sets the value of the communicationPort property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCommunicationPort(String value) {
            this.communicationPort = value;
        }

    }

}
