/*
 * An empty public class in the CLI package, with no fields or methods.
 */
package com.mileren.cli;

public class CliGatewayContext {
}
