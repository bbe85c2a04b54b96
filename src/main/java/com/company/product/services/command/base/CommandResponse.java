/*
 * Outcome of a command: a result kind plus an optional object that callers read, such as a tenant
 * list or a login's tenant id.
 */
package com.company.product.services.command.base;

public class CommandResponse {

    public enum RESULT { OK, FAILED, NOT_LOGGED, NOT_RECOGNIZED, EXIT_REQUESTED }

    private final RESULT result;
    private final Object resultObject;

    /**
     * Private, so instances come only from success, always OK, or fail, which never carries an
     * object.
     */
    private CommandResponse(RESULT result, Object resultObject) {
        this.result = result;
        this.resultObject = resultObject;
    }

    public static CommandResponse success() {
        return success(null);
    }

    public static CommandResponse success(Object resultObject) {
        return new CommandResponse(RESULT.OK, resultObject);
    }

    public static CommandResponse fail(RESULT result) {
        return new CommandResponse(result, null);
    }

    public boolean isSuccess() {
        return result == RESULT.OK;
    }

    public boolean isFailure() {
        // Any result other than OK counts as failure, EXIT_REQUESTED and NOT_RECOGNIZED included.
        return !isSuccess();
    }

    public boolean isNotLogged() {
        return result == RESULT.NOT_LOGGED;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
