/*
 * An Options type whose subclasses must each implement their own validate check.
 */
package com.mileren.cli.jcommander.parameters;

public abstract class ValidateableOptions extends Options {

    public abstract void validate();
}
