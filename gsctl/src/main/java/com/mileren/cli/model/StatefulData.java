/*
 * Mutable settings for deploying a stateful unit: partition numbers, an HA flag, manager replicas,
 * unit and product URLs, folder name, memory, license and extra properties. The name defaults to
 * "stateful", ha starts false, and every other reference field starts null.
 */
package com.mileren.cli.model;

import com.mileren.cli.utils.DSOCliUtils;

import java.util.List;

public class StatefulData {
    private String name = "stateful";
    private List<Integer> partitions;
    private boolean ha;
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

    public List<Integer> getPartitions() {
        return partitions;
    }

    /**
     * This setter takes a count rather than a list. It builds a list of that size with
     * DSOCliUtils.genList, passes it through DSOCliUtils.inc and keeps the result. As a result,
     * the getter and the setter work with different types.
     */
    public void setPartitions(int size) {
        this.partitions = DSOCliUtils.inc(DSOCliUtils.genList(size));
    }

    public boolean isHa() {
        return ha;
    }

    public void setHa(boolean ha) {
        this.ha = ha;
    }

    public List<Integer> getManagerReplicas() {
        return managerReplicas;
    }

    /**
     * The list is stored as passed, so any later change the caller makes to it shows up here.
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

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
