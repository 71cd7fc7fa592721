package com.velretia.xutils.c;

/**
 * A response; result holds the body.
 */
public class ResponseInfo {
    public String result;

    public ResponseInfo(String body) {
        result = body;
    }

    @Override
    public String toString() {
        return String.valueOf(result);
    }
}
