/*
 * Pairs a cluster's server and client instance lists. The no-argument constructor leaves both
 * lists null so that setters can fill them, and both the constructor and the setters store the
 * given lists without copying them.
 */
package com.mileren.cli.model;

import com.mileren.aws.GSInstance;

import java.util.List;

public class Hosts {
    private List<GSInstance> servers;
    private List<GSInstance> clients;

    public Hosts() {
    }

    public Hosts(List<GSInstance> servers, List<GSInstance> clients) {
        this.servers = servers;
        this.clients = clients;
    }

    public List<GSInstance> getServers() {
        return servers;
    }

    public void setServers(List<GSInstance> servers) {
        this.servers = servers;
    }

    public List<GSInstance> getClients() {
        return clients;
    }

    public void setClients(List<GSInstance> clients) {
        this.clients = clients;
    }
}
