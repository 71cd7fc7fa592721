/*
 * Handles the registration report's answer: on success it reads the JSON "urls" array and passes
 * the original parameters to each entry through XwanApi.sendGetRequest, reusing the same
 * requester; failures are only logged.
 */
package com.velretia.sdk.xwan;

import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;
import com.velretia.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the mini-game registration report: each address in "urls" is called with the same
 * parameters.
 */
class RegisterCallback extends RequestCallback {
    private final HttpRequester requester;
    private final RequestParams params;

    RegisterCallback(HttpRequester requester, RequestParams params) {
        this.requester = requester;
        this.params = params;
    }

    @Override
    public void onFailure(HttpException error, String errorMsg) {
        LogUtil.i("xwan", "failure: " + errorMsg);
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        try {
            // optJSONArray returns null when "urls" is absent or not an array, which the loop
            // condition treats as no follow-ups; only a body that is not a JSON object throws.
            JSONArray urls = new JSONObject(response.result).optJSONArray("urls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                String url = urls.optString(i);
                // An empty entry is skipped rather than requested.
                if (url.length() > 0) {
                    XwanApi.sendGetRequest(requester, params, url);
                }
            }
        } catch (JSONException e) {
            LogUtil.i("xwan", "bad answer: " + response.result);
        }
    }
}
