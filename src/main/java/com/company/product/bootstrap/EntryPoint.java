/*
 * Starts the CLI by handing the process arguments to a fresh command handler.
 */
package com.company.product.bootstrap;

import com.company.product.services.command.CommandHandlingService;

public class EntryPoint {

    public void start(String[] args) {
        new CommandHandlingService().handleCommandLine(args);
    }
}
