/*
 * A settable description of a group of machines: an instance type, a count and tags. The tag list
 * is stored and returned as given.
 */
package com.mileren.cli.model;

import java.util.List;

public class MachineProfile {
    private String type;
    private int count;
    private List<Tag> tags;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
