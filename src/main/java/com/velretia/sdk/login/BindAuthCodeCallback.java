package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.b.b;
import com.velretia.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply the same way as AuthCodeSendCallback. On success it reports the stored phone to
 * notifyAuthCodeSent instead of starting a countdown.
 */
class BindAuthCodeCallback extends AbstractLoginCallback {
    final LoginManager owner;
    final String phone;

    BindAuthCodeCallback(LoginManager loginManager, String phone) {
        owner = loginManager;
        this.phone = phone;
    }

    @Override
    public void a(b httpException, String str) {
        super.a(httpException, str);
        LogUtil.i("sendPhoneSms2GetAuthCode onFailure" + str);
        owner.hideLoading();
        owner.showError(str);
    }

    @Override
    public void a(f httpResponse) {
        super.a(httpResponse);
        LogUtil.i("sendPhoneSms2GetAuthCode onSuccess" + httpResponse);
        // This default message stays when the response is null or its body is not valid JSON.
        String str = "获取验证码失败";
        if (httpResponse != null) {
            try {
                JSONObject jSONObject = new JSONObject((String) httpResponse.a);
                int code = jSONObject.getInt("code");
                String message = jSONObject.optString("message", null);
                switch (code) {
                    case -5:
                        str = "该手机号已被注册";
                        break;
                    case -4:
                        str = "短信发送失败";
                        break;
                    case -3:
                        str = "请求验证码太频繁，请稍后";
                        break;
                    case -2:
                        str = "请求频率限制";
                        break;
                    case -1:
                        str = "手机号格式错误";
                        break;
                    case 0:
                        // The phone passed at construction is reported with true only on code 0.
                        owner.notifyAuthCodeSent(phone, true);
                        owner.hideLoading();
                        return;
                    default:
                        str = "获取验证失败：未知错误";
                        break;
                }
                // For any non-zero code, a non-empty server message other than "{}" overrides the
                // local text.
                if (!(TextUtils.isEmpty(message) || message.equalsIgnoreCase("{}"))) {
                    str = message;
                }
            } catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }
        owner.hideLoading();
        owner.showError(str);
    }
}
