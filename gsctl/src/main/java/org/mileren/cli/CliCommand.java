package org.mileren.cli;

import java.util.concurrent.Callable;

/**
 * Base of the gsctl commands: picocli calls it, and a command that returns normally exits with 0.
 */
public abstract class CliCommand implements Callable<Integer> {

    protected abstract void execute() throws Exception;

    @Override
    public Integer call() throws Exception {
        execute();
        return 0;
    }
}
