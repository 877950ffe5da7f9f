/*
 * Defines the add-node picocli subcommand with options for a cluster name, the node's IP, a
 * machine profile and a node count that defaults to one. Running it prints a fixed message to
 * standard output.
 */
package com.mileren.cli;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@picocli.CommandLine.Command(
        name = "add-node",
        header = "Add a new client node to cluster")
public class AddNodeCommand extends CliCommand {

    @CommandLine.Option(names = "--cluster-name", description = "Cluster name", defaultValue = "$USERNAME_$HOSTNAME")
    String clusterName;

    @CommandLine.Option(names = "--ip", description = "ip of node to add to cluster")
    String ip;

    @CommandLine.Option(names = "--profile", description = "profile of node to add to cluster")
    String machineProfile;

    /**
     * Picocli converts the option text to an int, and uses the default string 1 when the option is
     * absent.
     */
    @CommandLine.Option(names = "--count", description = "amount of client nodes to add to cluster", defaultValue = "1")
    int count;

    @Override
    protected void execute() throws Exception {
        System.out.println("under construction");
    }

}
