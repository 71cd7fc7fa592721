package com.velretia.xutils.b;

/**
 * A request that failed: no connection, or an error status.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
