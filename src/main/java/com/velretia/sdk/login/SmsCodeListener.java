/*
 * Handles the SMS-code screen. Submit validates the phone, then the code, then the password, and
 * each failure toasts and focuses the field at fault. On success it sends a mode 6 request with
 * the phone as both username and phone. Sending a code either asks the owner to send a login SMS
 * or, when manual, sends the SMS from the device and falls back to a toast.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.view.SmsCodeView;
import com.velretia.sdk.utils.SmsUtil;
import com.velretia.sdk.utils.ToastUtil;

class SmsCodeListener implements SmsCodeView.Callback {
    final LoginManager owner;

    SmsCodeListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onSmsSubmit(SmsCodeView smsCodeView, String username, String password, String smsCode) {
        String msg = "";
        if (TextUtils.isEmpty(username)) {
            msg = "手机号为空";
            ToastUtil.show(owner.context, msg);
            smsCodeView.phoneItem.editText.requestFocus();
        } else if (owner.isValidPhone(username)) {
            if (TextUtils.isEmpty(smsCode)) {
                msg = "请输入短信验证码";
                ToastUtil.show(owner.context, msg);
                smsCodeView.smsCodeItem.editText.requestFocus();
            } else if (owner.isValidSmsCode(smsCode)) {
                msg = "";
                if (TextUtils.isEmpty(password)) {
                    msg = "请输入密码";
                } else if (owner.isValidPassword(password)) {
                    LoginManager.LoginParams loginParams = owner.new LoginParams();
                    // The phone doubles as the username; doLogin is called before the loading
                    // indicator is shown.
                    loginParams.mode = 6;
                    loginParams.username = username;
                    loginParams.phone = username;
                    loginParams.password = password;
                    loginParams.smsCode = smsCode;
                    owner.doLogin(loginParams);
                    owner.showLoading("注册中...");
                    return;
                } else {
                    msg = "密码格式不对\n请输入6-20字母或数字";
                }
                ToastUtil.show(owner.context, msg);
                smsCodeView.passwordItem.editText.requestFocus();
            } else {
                msg = "短信验证码格式不对";
                ToastUtil.show(owner.context, msg);
                smsCodeView.smsCodeItem.editText.requestFocus();
            }
        } else {
            // An invalid phone only shows a toast; focus stays where it was.
            msg = "手机号格式不对";
            ToastUtil.show(owner.context, msg);
        }
    }

    @Override
    public void onSmsSent(SmsCodeView smsCodeView, String username, String smsNumber, String smsContent, boolean manual) {
        // Without the manual flag, the number goes to the owner's sendLoginSms and no device SMS
        // is tried.
        if (!manual) {
            owner.sendLoginSms(username);
            return;
        } else if (!(TextUtils.isEmpty(smsNumber) || TextUtils.isEmpty(smsContent) || owner.context == null)) {
            if (SmsUtil.sendSms(owner.context, smsNumber, smsContent)) {
                return;
            }
        }
        // The toast is skipped when there is no context to show it in.
        if (owner.context != null) {
            ToastUtil.show(owner.context, "请手动发送短信");
        }
    }
}
