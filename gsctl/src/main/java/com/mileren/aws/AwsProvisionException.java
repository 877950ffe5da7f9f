/*
 * A checked exception that carries either a message or a wrapped cause.
 */
package com.mileren.aws;

public class AwsProvisionException extends Exception {
    public AwsProvisionException(String msg) {
        super(msg);
    }
    public AwsProvisionException(Throwable e) {
        super(e);
    }
}
