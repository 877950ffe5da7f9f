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
        "target"
})
@XmlRootElement(name = "targets")
public class Targets
        extends IdentifiedType {

    protected List<Target> target;
    @XmlAttribute(name = "local-gateway-name", required = true)
    protected String localGatewayName;
    @XmlAttribute(name = "bulk-size")
    protected String bulkSize;
    @XmlAttribute(name = "idle-time-threshold")
    protected String idleTimeThreshold;
    @XmlAttribute(name = "pending-operation-threshold")
    protected String pendingOperationThreshold;
    @XmlAttribute(name = "max-redo-log-capacity")
    protected String maxRedoLogCapacity;
    @XmlAttribute(name = "on-redo-log-capacity-exceeded")
    protected String onRedoLogCapacityExceeded;
    @XmlAttribute(name = "replicate-change-as-update")
    protected String replicateChangeAsUpdate;

    /**
     * Gets the value of the target property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *   getTarget().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Target }
     */
    public List<Target> getTarget() {
        if (target == null) {
            target = new ArrayList<Target>();
        }
        return this.target;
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
     * Gets the value of the bulkSize property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBulkSize() {
        return bulkSize;
    }

    /**
     * Sets the value of the bulkSize property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBulkSize(String value) {
        this.bulkSize = value;
    }

    /**
     * Gets the value of the idleTimeThreshold property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIdleTimeThreshold() {
        return idleTimeThreshold;
    }

    /**
     * Sets the value of the idleTimeThreshold property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIdleTimeThreshold(String value) {
        this.idleTimeThreshold = value;
    }

    /**
     * Gets the value of the pendingOperationThreshold property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPendingOperationThreshold() {
        return pendingOperationThreshold;
    }

    /**
     * Sets the value of the pendingOperationThreshold property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPendingOperationThreshold(String value) {
        this.pendingOperationThreshold = value;
    }

    /**
     * Gets the value of the maxRedoLogCapacity property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMaxRedoLogCapacity() {
        return maxRedoLogCapacity;
    }

    /**
     * Sets the value of the maxRedoLogCapacity property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMaxRedoLogCapacity(String value) {
        this.maxRedoLogCapacity = value;
    }

    /**
     * Gets the value of the onRedoLogCapacityExceeded property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOnRedoLogCapacityExceeded() {
        return onRedoLogCapacityExceeded;
    }

    /**
     * Sets the value of the onRedoLogCapacityExceeded property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOnRedoLogCapacityExceeded(String value) {
        this.onRedoLogCapacityExceeded = value;
    }

    /**
     * Gets the value of the replicateChangeAsUpdate property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getReplicateChangeAsUpdate() {
        return replicateChangeAsUpdate;
    }

    /**
     * Sets the value of the replicateChangeAsUpdate property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setReplicateChangeAsUpdate(String value) {
        this.replicateChangeAsUpdate = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Target {

        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "bulk-size")
        protected String bulkSize;
        @XmlAttribute(name = "idle-time-threshold")
        protected String idleTimeThreshold;
        @XmlAttribute(name = "pending-operation-threshold")
        protected String pendingOperationThreshold;
        @XmlAttribute(name = "max-redo-log-capacity")
        protected String maxRedoLogCapacity;
        @XmlAttribute(name = "on-redo-log-capacity-exceeded")
        protected String onRedoLogCapacityExceeded;
        @XmlAttribute(name = "replicate-change-as-update")
        protected String replicateChangeAsUpdate;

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

        /**
         * Gets the value of the bulkSize property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getBulkSize() {
            return bulkSize;
        }

        /**
         * Sets the value of the bulkSize property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setBulkSize(String value) {
            this.bulkSize = value;
        }

        /**
         * Gets the value of the idleTimeThreshold property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getIdleTimeThreshold() {
            return idleTimeThreshold;
        }

        /**
         * Sets the value of the idleTimeThreshold property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setIdleTimeThreshold(String value) {
            this.idleTimeThreshold = value;
        }

        /**
         * Gets the value of the pendingOperationThreshold property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getPendingOperationThreshold() {
            return pendingOperationThreshold;
        }

        /**
         * Sets the value of the pendingOperationThreshold property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setPendingOperationThreshold(String value) {
            this.pendingOperationThreshold = value;
        }

        /**
         * Gets the value of the maxRedoLogCapacity property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getMaxRedoLogCapacity() {
            return maxRedoLogCapacity;
        }

        /**
         * Sets the value of the maxRedoLogCapacity property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setMaxRedoLogCapacity(String value) {
            this.maxRedoLogCapacity = value;
        }

        /**
         * Gets the value of the onRedoLogCapacityExceeded property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getOnRedoLogCapacityExceeded() {
            return onRedoLogCapacityExceeded;
        }

        /**
         * Sets the value of the onRedoLogCapacityExceeded property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setOnRedoLogCapacityExceeded(String value) {
            this.onRedoLogCapacityExceeded = value;
        }

        /**
         * Gets the value of the replicateChangeAsUpdate property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getReplicateChangeAsUpdate() {
            return replicateChangeAsUpdate;
        }

        /**
         * Sets the value of the replicateChangeAsUpdate property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setReplicateChangeAsUpdate(String value) {
            this.replicateChangeAsUpdate = value;
        }

    }

}
