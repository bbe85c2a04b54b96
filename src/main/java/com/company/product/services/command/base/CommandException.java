/*
 * Checked failure of a command, wrapping either a message or the cause.
 */
package com.company.product.services.command.base;

public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(Throwable cause) {
        super(cause);
    }
}
