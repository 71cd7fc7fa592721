package com.velretia.xutils.b;

/**
 * A request that failed: no connection, or an error status.
 */
public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
