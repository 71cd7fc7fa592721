package com.velretia.sdk.xwan;

import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.http.RequestParams;

/**
 * Answer to the mini-game payment report; follow-ups are handled as for registration.
 */
class PayCallback extends RegisterCallback {
    PayCallback(HttpRequester requester, RequestParams params) {
        super(requester, params);
    }
}
