/*
 * The gsctl command line: picocli sends the first argument to the matching listed subcommand, and
 * main ends the JVM with the exit code that execute returns.
 */
package com.mileren.cli;

import picocli.CommandLine;

@CommandLine.Command(name = "gsctl", subcommands = {
        InitCommand.class, CreateCommand.class, DeployCommand.class, UndeployCommand.class, DestroyCommand.class,
        ServiceAddress.class, DemoCommand.class, OverviewCommand.class, AddNodeCommand.class,
        RemoveNodeCommand.class, RunNativeCommand.class})
public class Gsctl implements Runnable {

    // picocli injects the model of this command here, and run needs it to reach its CommandLine.
    @CommandLine.Spec
    CommandLine.Model.CommandSpec spec;

    public static void main(String[] args) {
        System.exit(new CommandLine(new Gsctl()).execute(args));
    }

    @Override
    public void run() {
        // Runs when no subcommand is given and prints the usage text.
        spec.commandLine().usage(System.out);
    }
}
