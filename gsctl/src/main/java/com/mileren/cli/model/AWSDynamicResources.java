/*
 * Mutable holder for the identifiers of one cluster's network resources: network, gateway, subnet,
 * route table, security group and image, plus a key pair object. The string fields are stored as
 * given without validation, and every field stays null until its setter runs.
 */
package com.mileren.cli.model;

public class AWSDynamicResources {
    private String vpc;
    private String gateway;
    private String subnet;
    private String routeTable;
    private String securityGroup;
    private String ami;
    /**
     * Unlike the other fields this is an AWSKeyPair object rather than a string id, so callers
     * must check it for null before reaching into it.
     */
    private AWSKeyPair keyPair;

    public String getVpc() {
        return vpc;
    }

    public void setVpc(String vpc) {
        this.vpc = vpc;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    public String getRouteTable() {
        return routeTable;
    }

    public void setRouteTable(String routeTable) {
        this.routeTable = routeTable;
    }

    public String getSecurityGroup() {
        return securityGroup;
    }

    public void setSecurityGroup(String securityGroup) {
        this.securityGroup = securityGroup;
    }

    public String getAmi() {
        return ami;
    }

    public void setAmi(String ami) {
        this.ami = ami;
    }

    public AWSKeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(AWSKeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
