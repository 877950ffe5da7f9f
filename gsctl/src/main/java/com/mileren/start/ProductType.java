/*
 * Two product types, found by name while ignoring case; an unknown or null name throws
 * IllegalArgumentException.
 */
package com.mileren.start;

public enum ProductType {
    XAP, InsightEdge;

    public static ProductType of(String name) {
        for (ProductType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        throw new IllegalArgumentException("Unknown product type: " + name);
    }
}
