/*
 * Named group of machine profiles: a label plus a list of MachineProfile entries. An empty
 * constructor and setters let it be filled field by field, and ProvisionYaml holds one group for
 * servers and one for clients.
 */
package com.mileren.cli.model;

import java.util.List;

public class MachineGroup {
    private String label;
    private List<MachineProfile> groups;

    public MachineGroup() {
    }

    public MachineGroup(String label, List<MachineProfile> groups) {
        this.label = label;
        this.groups = groups;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<MachineProfile> getGroups() {
        return groups;
    }

    public void setGroups(List<MachineProfile> groups) {
        this.groups = groups;
    }
}
