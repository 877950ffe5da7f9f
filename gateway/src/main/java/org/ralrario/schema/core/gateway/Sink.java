package org.ralrario.schema.core.gateway;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.springframework.schema.beans.IdentifiedType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "sources",
        "errorHandling",
        "syncEndpointInterceptor",
        "txSupport",
        "security"
})
@XmlRootElement(name = "sink")
public class Sink
        extends IdentifiedType {

    @XmlElement(required = true)
    protected Sources sources;
    @XmlElement(name = "error-handling")
    protected ErrorHandling errorHandling;
    @XmlElement(name = "sync-endpoint-interceptor")
    protected SyncEndpointInterceptor syncEndpointInterceptor;
    @XmlElement(name = "tx-support")
    protected TxSupport txSupport;
    protected Security security;
    @XmlAttribute(name = "local-gateway-name", required = true)
    protected String localGatewayName;
    @XmlAttribute(name = "gateway-lookups")
    protected String gatewayLookups;
    @XmlAttribute(name = "local-space-url", required = true)
    protected String localSpaceUrl;
    @XmlAttribute(name = "start-embedded-lus")
    protected Boolean startEmbeddedLus;
    @XmlAttribute(name = "relocate-if-wrong-ports")
    protected Boolean relocateIfWrongPorts;
    @XmlAttribute(name = "requires-bootstrap")
    protected Boolean requiresBootstrap;
    @XmlAttribute(name = "tx-timeout")
    protected String txTimeout;
    @XmlAttribute(name = "local-space-lookup-timeout")
    protected String localSpaceLookupTimeout;
    @XmlAttribute(name = "custom-jvm-properties")
    protected String customJvmProperties;
    @XmlAttribute(name = "communication-port")
    protected String communicationPort;

    /**
     * Gets the value of the sources property.
     *
     * @return possible object is
     * {@link Sources }
     */
    public Sources getSources() {
        return sources;
    }

    /**
     * Sets the value of the sources property.
     *
     * @param value allowed object is
     *              {@link Sources }
     */
    public void setSources(Sources value) {
        this.sources = value;
    }

    /**
     * Gets the value of the errorHandling property.
     *
     * @return possible object is
     * {@link ErrorHandling }
     */
    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    /**
     * Sets the value of the errorHandling property.
     *
     * @param value allowed object is
     *              {@link ErrorHandling }
     */
    public void setErrorHandling(ErrorHandling value) {
        this.errorHandling = value;
    }

    /**
     * Gets the value of the syncEndpointInterceptor property.
     *
     * @return possible object is
     * {@link SyncEndpointInterceptor }
     */
    public SyncEndpointInterceptor getSyncEndpointInterceptor() {
        return syncEndpointInterceptor;
    }

    /**
     * Sets the value of the syncEndpointInterceptor property.
     *
     * @param value allowed object is
     *              {@link SyncEndpointInterceptor }
     */
    public void setSyncEndpointInterceptor(SyncEndpointInterceptor value) {
        this.syncEndpointInterceptor = value;
    }

    /**
     * Gets the value of the txSupport property.
     *
     * @return possible object is
     * {@link TxSupport }
     */
    public TxSupport getTxSupport() {
        return txSupport;
    }

    /**
     * Sets the value of the txSupport property.
     *
     * @param value allowed object is
     *              {@link TxSupport }
     */
    public void setTxSupport(TxSupport value) {
        this.txSupport = value;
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
     * Gets the value of the localSpaceUrl property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocalSpaceUrl() {
        return localSpaceUrl;
    }

    /**
     * Sets the value of the localSpaceUrl property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocalSpaceUrl(String value) {
        this.localSpaceUrl = value;
    }

    /**
     * Gets the value of the startEmbeddedLus property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isStartEmbeddedLus() {
        return startEmbeddedLus;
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
     * Gets the value of the requiresBootstrap property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isRequiresBootstrap() {
        if (requiresBootstrap == null) {
            return false;
        } else {
            return requiresBootstrap;
        }
    }

    /**
     * Sets the value of the requiresBootstrap property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setRequiresBootstrap(Boolean value) {
        this.requiresBootstrap = value;
    }

    /**
     * Gets the value of the txTimeout property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTxTimeout() {
        return txTimeout;
    }

    /**
     * Sets the value of the txTimeout property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTxTimeout(String value) {
        this.txTimeout = value;
    }

    /**
     * Gets the value of the localSpaceLookupTimeout property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLocalSpaceLookupTimeout() {
        return localSpaceLookupTimeout;
    }

    /**
     * Sets the value of the localSpaceLookupTimeout property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLocalSpaceLookupTimeout(String value) {
        this.localSpaceLookupTimeout = value;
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
    public static class ErrorHandling {

        @XmlAttribute(name = "conflict-resolver")
        protected String conflictResolver;
        @XmlAttribute(name = "max-retries-on-tx-lock")
        protected String maxRetriesOnTxLock;
        @XmlAttribute(name = "tx-lock-retry-interval")
        protected String txLockRetryInterval;

        /**
         * Gets the value of the conflictResolver property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getConflictResolver() {
            return conflictResolver;
        }

        /**
         * Sets the value of the conflictResolver property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setConflictResolver(String value) {
            this.conflictResolver = value;
        }

        /**
         * Gets the value of the maxRetriesOnTxLock property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getMaxRetriesOnTxLock() {
            return maxRetriesOnTxLock;
        }

        /**
         * Sets the value of the maxRetriesOnTxLock property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setMaxRetriesOnTxLock(String value) {
            this.maxRetriesOnTxLock = value;
        }

        /**
         * Gets the value of the txLockRetryInterval property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getTxLockRetryInterval() {
            return txLockRetryInterval;
        }

        /**
         * Sets the value of the txLockRetryInterval property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setTxLockRetryInterval(String value) {
            this.txLockRetryInterval = value;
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


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "source"
    })
    public static class Sources
            extends IdentifiedType {

        @XmlElement(required = true)
        protected List<Source> source;

        /**
         * Gets the value of the source property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *   getSource().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link Source }
         */
        public List<Source> getSource() {
            if (source == null) {
                source = new ArrayList<Source>();
            }
            return this.source;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")

        public static class Source {

            @XmlAttribute(name = "name", required = true)
            protected String name;

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SyncEndpointInterceptor {

        @XmlAttribute(name = "interceptor", required = true)
        protected String interceptor;

        /**
         * Gets the value of the interceptor property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getInterceptor() {
            return interceptor;
        }

        /**
         * Sets the value of the interceptor property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setInterceptor(String value) {
            this.interceptor = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TxSupport {

        @XmlAttribute(name = "dist-tx-wait-timeout-millis")
        protected String distTxWaitTimeoutMillis;
        @XmlAttribute(name = "dist-tx-wait-for-opers")
        protected String distTxWaitForOpers;
        @XmlAttribute(name = "monitor-pending-opers-memory")
        protected Boolean monitorPendingOpersMemory;
        @XmlAttribute(name = "dist-tx-consolidation-failure-action")
        protected String distTxConsolidationFailureAction;

        /**
         * Gets the value of the distTxWaitTimeoutMillis property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDistTxWaitTimeoutMillis() {
            return distTxWaitTimeoutMillis;
        }

        /**
         * Sets the value of the distTxWaitTimeoutMillis property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDistTxWaitTimeoutMillis(String value) {
            this.distTxWaitTimeoutMillis = value;
        }

        /**
         * Gets the value of the distTxWaitForOpers property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDistTxWaitForOpers() {
            return distTxWaitForOpers;
        }

        /**
         * Sets the value of the distTxWaitForOpers property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDistTxWaitForOpers(String value) {
            this.distTxWaitForOpers = value;
        }

        /**
         * Gets the value of the monitorPendingOpersMemory property.
         *
         * @return possible object is
         * {@link Boolean }
         */
        public Boolean isMonitorPendingOpersMemory() {
            return monitorPendingOpersMemory;
        }

        /**
         * Sets the value of the monitorPendingOpersMemory property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setMonitorPendingOpersMemory(Boolean value) {
            this.monitorPendingOpersMemory = value;
        }

        /**
         * Gets the value of the distTxConsolidationFailureAction property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDistTxConsolidationFailureAction() {
            return distTxConsolidationFailureAction;
        }

        /**
         * Sets the value of the distTxConsolidationFailureAction property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDistTxConsolidationFailureAction(String value) {
            this.distTxConsolidationFailureAction = value;
        }

    }

}
