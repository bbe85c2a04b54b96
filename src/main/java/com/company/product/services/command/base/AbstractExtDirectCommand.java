package com.company.product.services.command.base;

import com.company.product.services.console.ConsoleService;

/**
 * A command that calls the server through the context's adaptor builder and prints to the console
 * service.
 */
public abstract class AbstractExtDirectCommand implements Command {
    private ConsoleService consoleService;

    @Override
    public Command setConsoleService(ConsoleService consoleService) {
        this.consoleService = consoleService;
        return this;
    }

    public ConsoleService getConsoleService() {
        return consoleService;
    }
}
