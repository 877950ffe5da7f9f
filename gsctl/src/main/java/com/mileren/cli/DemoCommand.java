/*
 * Defines the demo picocli subcommand, which takes no options of its own; running it prints a
 * fixed message.
 */
package com.mileren.cli;

import org.mileren.cli.CliCommand;

import picocli.CommandLine;

@picocli.CommandLine.Command(
        name = "demo",
        header = "Create cluster and run builtin GS-DSO demo")
public class DemoCommand extends CliCommand {
    @Override
    protected void execute() throws Exception {
        System.out.println("under construction");
    }
}
