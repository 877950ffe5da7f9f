/*
 * Declares the "run-native" command, which takes a `--name` option.
 */
package com.mileren.cli;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "run-native", header = "Run native nomad jobs")
public class RunNativeCommand extends CliCommand {

    @CommandLine.Option(names = "--name", description = "Cluster name", defaultValue = "$USERNAME_$HOSTNAME")
    String clusterName;

    /**
     * Prints a fixed message; `clusterName` is not read.
     */
    @Override
    protected void execute() throws Exception {
        System.out.println("under construction");
    }

}
