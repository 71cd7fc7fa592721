/*
 * Request callback that only writes the outcome to the log under the "xwan" tag, so neither
 * failure nor success changes any state.
 */
package com.velretia.sdk.xwan;

import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;

/**
 * Answer to a follow-up call; only logged.
 */
class DefaultCallback extends RequestCallback {
    @Override
    public void onFailure(HttpException error, String errorMsg) {
        LogUtil.i("xwan", "follow-up failure: " + errorMsg);
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        LogUtil.i("xwan", "follow-up: " + response);
    }
}
