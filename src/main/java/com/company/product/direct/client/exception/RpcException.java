package com.company.product.direct.client.exception;

/**
 * An exception the server reported for a call.
 */
public class RpcException extends RuntimeException {

    public RpcException(String message) {
        super(message);
    }
}
