/*
 * Enumerates two operating system kinds as constants, CENTOS and UBUNTU.
 */
package com.mileren.cli.model;

public enum OsType {
    CENTOS, UBUNTU
}
