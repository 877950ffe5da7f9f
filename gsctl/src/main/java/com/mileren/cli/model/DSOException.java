/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.mileren.cli.model;

public class DSOException extends Exception {
    public DSOException(String msg) {
        super(msg);
    }
    public DSOException(String msg, Throwable e) {
        super(msg, e);
    }
}
