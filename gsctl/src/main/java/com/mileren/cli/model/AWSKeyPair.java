/*
 * A key pair's name and the path of its key file, set only through the constructor.
 */
package com.mileren.cli.model;

public class AWSKeyPair {
    private String keyName;
    private String keyPath;

    public AWSKeyPair() {
    }

    public AWSKeyPair(String keyName, String keyPath) {
        this.keyName = keyName;
        this.keyPath = keyPath;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyPath() {
        return keyPath;
    }
}
