/*
 * Mutable bean holding the cloud settings that a cluster provision uses: key pair name, network
 * and subnet ids, security group, machine image id and user name. Every field starts null and
 * changes only through its setter, so nothing here checks or defaults a value. ProvisionYaml
 * carries one instance of it in its aws field.
 */
package com.mileren.cli.model;

public class AWS {

    private String keyName;
    private String vpcId;
    private String vpcSubnetId;
    private String securityGroup;
    private String amiId;
    private String userName;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getVpcId() {
        return vpcId;
    }

    public void setVpcId(String vpcId) {
        this.vpcId = vpcId;
    }

    public String getVpcSubnetId() {
        return vpcSubnetId;
    }

    public void setVpcSubnetId(String vpcSubnetId) {
        this.vpcSubnetId = vpcSubnetId;
    }

    public String getSecurityGroup() {
        return securityGroup;
    }

    public void setSecurityGroup(String securityGroup) {
        this.securityGroup = securityGroup;
    }

    public String getAmiId() {
        return amiId;
    }

    public void setAmiId(String amiId) {
        this.amiId = amiId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
