package com.velretia.xutils.c.a;

import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.ResponseInfo;

/**
 * Request callback: onFailure(error, message) on failure, onSuccess(response) on success.
 */
public class RequestCallback {
    public void onFailure(HttpException error, String errorMsg) {
    }

    public void onSuccess(ResponseInfo response) {
    }
}
