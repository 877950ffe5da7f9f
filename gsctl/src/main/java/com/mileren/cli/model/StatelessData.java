/*
 * Mutable settings for deploying a stateless unit: an instance count, manager replicas, unit and
 * product URLs, folder name, memory, license and extra properties. It follows StatefulData's
 * layout, but it has a plain instance count in place of partitions and the HA flag, and its name
 * defaults to "stateless".
 */
package com.mileren.cli.model;

import java.util.List;

public class StatelessData {
    private String name = "stateless";
    /**
     * This field is a primitive int, so it is 0 until setInstances runs, and nothing here rejects
     * zero or negative counts.
     */
    private int instances;
    private List<Integer> managerReplicas;
    private String puURL;
    private String productURL;
    private String folderName;
    private String memory;
    private String license;
    private String properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInstances() {
        return instances;
    }

    public void setInstances(int instances) {
        this.instances = instances;
    }

    public List<Integer> getManagerReplicas() {
        return managerReplicas;
    }

    /**
     * The list is kept by reference, so any later change the caller makes to it is visible through
     * getManagerReplicas.
     */
    public void setManagerReplicas(List<Integer> managerReplicas) {
        this.managerReplicas = managerReplicas;
    }

    public String getPuURL() {
        return puURL;
    }

    public void setPuURL(String puURL) {
        this.puURL = puURL;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String unpackDir) {
        this.folderName = unpackDir;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) { this.properties = properties; }
}
