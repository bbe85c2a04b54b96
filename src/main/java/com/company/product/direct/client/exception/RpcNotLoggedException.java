package com.company.product.direct.client.exception;

/**
 * The server refused a call because the session is not logged in.
 */
public class RpcNotLoggedException extends RpcException {

    public RpcNotLoggedException(String message) {
        super(message);
    }
}
