/*
 * Handles the reply to a request for an SMS verification code. On a transport failure it hides the
 * loading indicator and shows the library's message. On a reply it reads a JSON "code": 0 starts
 * the login item's resend countdown, and any other value shows an error text chosen from the code,
 * which a non-empty server message replaces.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.AbstractLoginCallback;
import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class AuthCodeSendCallback extends AbstractLoginCallback {
    final LoginManager owner;

    AuthCodeSendCallback(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onFailure(HttpException httpException, String errorMsg) {
        super.onFailure(httpException, errorMsg);
        LogUtil.i("sendPhoneSms2GetAuthCode onFailure" + errorMsg);
        owner.hideLoading();
        owner.showError(errorMsg);
    }

    @Override
    public void onSuccess(ResponseInfo httpResponse) {
        super.onSuccess(httpResponse);
        LogUtil.i("sendPhoneSms2GetAuthCode onSuccess" + httpResponse);
        String errMsg = "获取验证码失败";
        if (httpResponse != null) {
            try {
                // If the body is not JSON or has no integer "code", a JSONException is thrown and
                // caught below, and the default failure text set above is shown.
                JSONObject object = new JSONObject(httpResponse.result);
                int code = object.getInt("code");
                String message = object.optString("message", null);
                switch (code) {
                    case -5:
                        errMsg = "该手机号已被注册";
                        break;
                    case -4:
                        errMsg = "短信发送失败";
                        break;
                    case -3:
                        errMsg = "请求验证码太频繁，请稍后";
                        break;
                    case -2:
                        errMsg = "请求频率限制";
                        break;
                    case -1:
                        errMsg = "手机号格式错误";
                        break;
                    case 0:
                        // Success returns early, so the error toast at the end is skipped; the
                        // countdown starts before the loading indicator is hidden.
                        owner.loginItem.startCountdown();
                        owner.hideLoading();
                        return;
                    default:
                        errMsg = "获取验证失败：未知错误";
                        break;
                }
                // A null, empty or "{}" message keeps the mapped text. For example,
                // {"code":-3,"message":""} shows the rate-limit text, while any other message
                // string replaces it.
                if (!(TextUtils.isEmpty(message) || message.equalsIgnoreCase("{}"))) {
                    errMsg = message;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        owner.hideLoading();
        owner.showError(errMsg);
    }
}
