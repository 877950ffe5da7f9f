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
        "delegation",
        "delegations",
        "security"
})
@XmlRootElement(name = "delegator")
public class Delegator
        extends IdentifiedType {

    protected List<Delegation> delegation;
    protected Delegations delegations;
    protected Security security;
    @XmlAttribute(name = "local-gateway-name", required = true)
    protected String localGatewayName;
    @XmlAttribute(name = "gateway-lookups", required = true)
    protected String gatewayLookups;
    @XmlAttribute(name = "start-embedded-lus")
    protected Boolean startEmbeddedLus;
    @XmlAttribute(name = "relocate-if-wrong-ports")
    protected Boolean relocateIfWrongPorts;
    @XmlAttribute(name = "custom-jvm-properties")
    protected String customJvmProperties;
    @XmlAttribute(name = "communication-port")
    protected String communicationPort;

    /**
     * Gets the value of the delegation property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *   getDelegation().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Delegation }
     */
    public List<Delegation> getDelegation() {
        if (delegation == null) {
            delegation = new ArrayList<Delegation>();
        }
        return this.delegation;
    }

    /**
     * Gets the value of the delegations property.
     *
     * @return possible object is
     * {@link Delegations }
     */
    public Delegations getDelegations() {
        return delegations;
    }

    /**
     * Sets the value of the delegations property.
     *
     * @param value allowed object is
     *              {@link Delegations }
     */
    public void setDelegations(Delegations value) {
        this.delegations = value;
    }

    /**
     * Gets the value of the security property.
     *
     * @return possible object is
     * {@link Security }
     */
    public Security getSecurity() {
        return security;
    }

    /**
     * Sets the value of the security property.
     *
     * @param value allowed object is
     *              {@link Security }
     */
    public void setSecurity(Security value) {
        this.security = value;
    }

    /**
     * Gets the value of the localGatewayName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocalGatewayName() {
        return localGatewayName;
    }

    /**
     * Sets the value of the localGatewayName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocalGatewayName(String value) {
        this.localGatewayName = value;
    }

    /**
     * Gets the value of the gatewayLookups property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGatewayLookups() {
        return gatewayLookups;
    }

    /**
     * Sets the value of the gatewayLookups property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGatewayLookups(String value) {
        this.gatewayLookups = value;
    }

    /**
     * Gets the value of the startEmbeddedLus property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isStartEmbeddedLus() {
        if (startEmbeddedLus == null) {
            return true;
        } else {
            return startEmbeddedLus;
        }
    }

    /**
     * Sets the value of the startEmbeddedLus property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setStartEmbeddedLus(Boolean value) {
        this.startEmbeddedLus = value;
    }

    /**
     * Gets the value of the relocateIfWrongPorts property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isRelocateIfWrongPorts() {
        if (relocateIfWrongPorts == null) {
            return true;
        } else {
            return relocateIfWrongPorts;
        }
    }

    /**
     * Sets the value of the relocateIfWrongPorts property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setRelocateIfWrongPorts(Boolean value) {
        this.relocateIfWrongPorts = value;
    }

    /**
     * Gets the value of the customJvmProperties property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCustomJvmProperties() {
        return customJvmProperties;
    }

    /**
     * Sets the value of the customJvmProperties property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCustomJvmProperties(String value) {
        this.customJvmProperties = value;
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


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Delegation {

        @XmlAttribute(name = "target", required = true)
        protected String target;
        @XmlAttribute(name = "delegate-through")
        protected String delegateThrough;

        /**
         * Gets the value of the target property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getTarget() {
            return target;
        }

        /**
         * Sets the value of the target property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setTarget(String value) {
            this.target = value;
        }

        /**
         * Gets the value of the delegateThrough property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDelegateThrough() {
            return delegateThrough;
        }

        /**
         * Sets the value of the delegateThrough property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDelegateThrough(String value) {
            this.delegateThrough = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "delegation"
    })
    public static class Delegations
            extends IdentifiedType {

        protected List<Delegation> delegation;

        /**
         * Gets the value of the delegation property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *   getDelegation().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link Delegation }
         */
        public List<Delegation> getDelegation() {
            if (delegation == null) {
                delegation = new ArrayList<Delegation>();
            }
            return this.delegation;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Delegation {

            @XmlAttribute(name = "target", required = true)
            protected String target;
            @XmlAttribute(name = "delegate-through")
            protected String delegateThrough;

            /**
             * Gets the value of the target property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getTarget() {
                return target;
            }

            /**
             * Sets the value of the target property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setTarget(String value) {
                this.target = value;
            }

            /**
             * Gets the value of the delegateThrough property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getDelegateThrough() {
                return delegateThrough;
            }

            /**
             * Sets the value of the delegateThrough property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setDelegateThrough(String value) {
                this.delegateThrough = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Security {

        @XmlAttribute(name = "username")
        protected String username;
        @XmlAttribute(name = "password")
        protected String password;
        @XmlAttribute(name = "user-details")
        protected String userDetails;
        @XmlAttribute(name = "credentials-provider")
        protected String credentialsProvider;

        /**
         * Gets the value of the username property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUsername() {
            return username;
        }

        /**
         * Sets the value of the username property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUsername(String value) {
            this.username = value;
        }

        /**
         * Gets the value of the password property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getPassword() {
            return password;
        }

        /**
         * Sets the value of the password property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPassword(String value) {
            this.password = value;
        }

        /**
         * Gets the value of the userDetails property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUserDetails() {
            return userDetails;
        }

        /**
         * Sets the value of the userDetails property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUserDetails(String value) {
            this.userDetails = value;
        }

        /**
         * Gets the value of the credentialsProvider property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getCredentialsProvider() {
            return credentialsProvider;
        }

        /**
         * Sets the value of the credentialsProvider property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setCredentialsProvider(String value) {
            this.credentialsProvider = value;
        }

    }

}
