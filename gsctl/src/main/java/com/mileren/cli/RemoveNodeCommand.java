/*
 * Declares the "remove-node" command, which selects nodes by IP, profile and count.
 */
package com.mileren.cli;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "remove-node", header = "Removes a node from cluster")
public class RemoveNodeCommand extends CliCommand {

    @CommandLine.Option(names = "--cluster-name", description = "Cluster name", defaultValue = "$USERNAME_$HOSTNAME")
    String clusterName;

    @CommandLine.Option(names = {"--ip"}, description = "ip of node to remove from cluster")
    String ip;

    @CommandLine.Option(names = "--profile", description = "profile of node to remove from cluster")
    String machineProfile;

    /**
     * Defaults to 1 when the option is absent.
     */
    @CommandLine.Option(names = "--count", description = "amount of client nodes to remove from cluster", defaultValue = "1")
    int count;

    /**
     * Prints a fixed message; none of the four parsed options is read here.
     */
    @Override
    protected void execute() throws Exception {
        System.out.println("under construction");
    }

}
