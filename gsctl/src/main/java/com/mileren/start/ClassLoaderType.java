/*
 * One constant, SYSTEM; Locations.libRequired takes it but returns the same folder.
 */
package com.mileren.start;

public enum ClassLoaderType {
    SYSTEM
}
