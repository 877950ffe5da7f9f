/*
 * A mutable holder for one machine's id and its private and public IP addresses. Values are set
 * either through the three-argument constructor or through the setters after the empty one, and
 * none of them is checked, so any field may stay null.
 */
package com.mileren.aws;

public class GSInstance {
    private String id;
    private String privateIp;
    private String publicIp;

    public GSInstance() {
    }

    public GSInstance(String id, String privateIp, String publicIp) {
        this.id = id;
        this.privateIp = privateIp;
        this.publicIp = publicIp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrivateIp() {
        return privateIp;
    }

    public void setPrivateIp(String privateIp) {
        this.privateIp = privateIp;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }
}
