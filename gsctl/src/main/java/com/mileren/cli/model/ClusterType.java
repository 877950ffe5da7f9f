/*
 * Lists the three kinds of cluster target: SPOTINST, AWS and ON_PREM.
 */
package com.mileren.cli.model;

public enum  ClusterType {
    SPOTINST, AWS, ON_PREM;
}
