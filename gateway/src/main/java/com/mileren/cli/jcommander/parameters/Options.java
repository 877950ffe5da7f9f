/*
 * An abstract class with no members, so subclasses inherit nothing from it.
 */
package com.mileren.cli.jcommander.parameters;

public abstract class Options {
}
