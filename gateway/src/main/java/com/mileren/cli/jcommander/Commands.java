/*
 * Names the seven subcommands the gateway command-line tool can dispatch.
 */
package com.mileren.cli.jcommander;

public enum Commands {
    CONFIGURE,
    DEPLOY,
    DISCONNECT,
    INITIALIZE,
    LINK,
    BOOTSTRAP,
    CONNECT
}
