package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.sm.SmCodeSender;
import com.velretia.xutils.b.b;
import com.velretia.xutils.c.a.d;
import com.velretia.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request callback for confirming sm check
 */
class SmCheckCallback extends d {

    final LoginManager manager;

    SmCheckCallback(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(b error, String errorMsg) {
    }

    @Override
    public void a(f response) {
        try {
            String data = (String) response.a;
            // parse message
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);

                if(object.has("is_sm")){
                    Object isSm = object.get("is_sm");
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
            e.printStackTrace();
        }

    }
}
