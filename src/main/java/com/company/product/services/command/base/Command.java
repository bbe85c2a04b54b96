/*
 * A CLI command: give it a console, then run it with a context.
 */
package com.company.product.services.command.base;

import com.company.product.services.console.ConsoleService;

public interface Command {

    Command setConsoleService(ConsoleService consoleService);

    CommandResponse run(CommandContext context) throws CommandException;
}
