package com.velretia.sdk.login.data;

import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;

/**
 * Base of the login request callbacks. cancelAll makes every callback made before it stale, so its
 * late answer is dropped.
 */
public abstract class AbstractLoginCallback extends RequestCallback {
    private static int generation = 0;
    private final int createdIn = generation;

    public static void cancelAll() {
        generation++;
    }

    protected boolean isStale() {
        return createdIn != generation;
    }

    /**
     * Milliseconds per second of the wait a busy server asks for.
     */
    protected long getRetryDelay() {
        return 1000;
    }

    protected void logResult(String tag, HttpException error, String errorMsg) {
        LogUtil.i(tag, "failure: " + errorMsg);
    }

    protected void logResult(String tag, ResponseInfo response) {
        LogUtil.i(tag, "success: " + response);
    }
}
