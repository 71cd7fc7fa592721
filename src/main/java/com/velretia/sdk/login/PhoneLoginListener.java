/*
 * Handles the phone-login screen. Back pops the view stack when the login item is on top and
 * otherwise goes back through the owner. Submit checks the number and the agreement box before
 * asking the owner to send a login SMS.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.view.PhoneLoginView2;
import com.velretia.sdk.utils.ToastUtil;

class PhoneLoginListener implements PhoneLoginView2.Callback {
    final LoginManager owner;

    PhoneLoginListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onBackPressed(PhoneLoginView2 phoneLoginView) {
        if (owner.viewStack == null || owner.loginItem == null || owner.viewStack.peek() != owner.loginItem) {
            owner.goBack();
        } else {
            owner.popView();
        }
    }

    @Override
    public void onPhoneSubmit(PhoneLoginView2 phoneLoginView, String username) {
        String msg = "";
        // The stored password is cleared on every submit, including ones that fail validation.
        owner.password = "";
        if (TextUtils.isEmpty(username)) {
            msg = "请输入手机号";
        } else if (owner.isValidPhone(username)) {
            if (phoneLoginView.agreementView.isChecked()) {
                owner.sendLoginSms(username);
                return;
            } else {
                // A missing agreement returns without moving focus, unlike the empty-number and
                // bad-number cases below.
                ToastUtil.show(owner.context, "请您确认是否同意《示例用户协议守则》");
                return;
            }
        } else {
            msg = "手机号格式不对";
        }
        ToastUtil.show(owner.context, msg);
        phoneLoginView.phoneItem.editText.requestFocus();
    }
}
