/*
 * Top-level bean for the provisioning document: the cluster name, cloud settings, server and
 * client machine groups, and a manager count. Jackson maps it through the empty constructor and
 * the setters.
 */
package com.mileren.cli.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProvisionYaml {

    private String clusterName;
    private AWS aws;
    private MachineGroup servers;
    private MachineGroup clients;
    /**
     * This field is a primitive int, so a document that leaves it out yields 0 rather than null.
     */
    private int gsManagers;

    public ProvisionYaml() {
    }

    public ProvisionYaml(String clusterName, AWS aws, MachineGroup servers, MachineGroup clients, int gsManagers) {
        this.clusterName = clusterName;
        this.aws = aws;
        this.servers = servers;
        this.clients = clients;
        this.gsManagers = gsManagers;
    }

    /**
     * The key is "name", not clusterName. Jackson joins this getter's annotation with
     * setClusterName, so the renamed key applies both when reading and when writing.
     */
    @JsonProperty(value = "name")
    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public int getGsManagers() {
        return gsManagers;
    }

    public void setGsManagers(int gsManagers) {
        this.gsManagers = gsManagers;
    }

    public AWS getAws() {
        return aws;
    }

    public void setAws(AWS aws) {
        this.aws = aws;
    }

    public MachineGroup getServers() {
        return servers;
    }

    public void setServers(MachineGroup servers) {
        this.servers = servers;
    }

    public MachineGroup getClients() {
        return clients;
    }

    public void setClients(MachineGroup clients) {
        this.clients = clients;
    }
}
