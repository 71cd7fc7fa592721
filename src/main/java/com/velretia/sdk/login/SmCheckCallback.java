/*
 * Reads the JSON reply of a request. When its "is_sm" key holds the boolean false, it sends
 * through a new SmCodeSender using the manager's context. A failure, an empty reply, a missing key
 * or a true value leads to no action.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.sm.SmCodeSender;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request callback for confirming sm check
 */
class SmCheckCallback extends RequestCallback {

    final LoginManager manager;

    SmCheckCallback(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(HttpException error, String errorMsg) {
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        try {
            String data = response.result;
            // parse message
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);

                if(object.has("is_sm")){
                    Object isSm = object.get("is_sm");
                    // Only a JSON boolean passes this check; a string such as "false" or a number
                    // is ignored.
                    if(isSm instanceof Boolean){
                        boolean onOff = (Boolean) isSm;

                        if (!onOff) {
                            SmCodeSender sender = new SmCodeSender();
                            sender.send(manager.context);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // Malformed JSON is caught and only printed, so no send happens.
            e.printStackTrace();
        }

    }
}
