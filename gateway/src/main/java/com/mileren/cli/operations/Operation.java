/*
 * A command action that is run with its parsed options and the shared CLI context.
 */
package com.mileren.cli.operations;

import com.mileren.cli.CliGatewayContext;
import com.mileren.cli.jcommander.parameters.Options;

public interface Operation<T extends Options> {
    void run(T options, CliGatewayContext ctx);
}
