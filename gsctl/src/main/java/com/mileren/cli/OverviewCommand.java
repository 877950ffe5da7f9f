/*
 * Declares the "overview" command, which accepts a cluster name and an export flag.
 */
package com.mileren.cli;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "overview", header = "Print an overview of the cluster nodes")
public class OverviewCommand extends CliCommand {

    @CommandLine.Option(names = "--cluster-name", description = "Cluster name", defaultValue = "$USERNAME_$HOSTNAME")
    String clusterName;

    @CommandLine.Option(names = "--export", description = "Produce a .yml snapshot of the cluster")
    boolean export;

    /**
     * Prints a fixed message; neither parsed option is read here.
     */
    @Override
    protected void execute() throws Exception {
        System.out.println("under construction");
    }

}
