/*
 * Routes the events of the phone login view to LoginManager. Back calls goBack. A selected item
 * either goes back or opens the password page. A phone submit checks the number before
 * requestAuthCode, and a code submit checks the number and code before doLogin. Account picks
 * update the stored accounts the same way as in the password view.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.view.LoginItemView;
import com.velretia.sdk.login.view.PhoneLoginView;
import com.velretia.sdk.utils.ToastUtil;

import java.util.ArrayList;

class PhoneLoginViewBinder implements PhoneLoginView.PhoneLoginListener {

    final LoginManager manager;

    PhoneLoginViewBinder(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBackPressed(PhoneLoginView view) {
        manager.goBack();
    }

    @Override
    public void onClose(PhoneLoginView view) {
    }

    @Override
    public void onItemSelected(PhoneLoginView view, int position) {
        LoginItemView itemView = manager.viewStack.peek();
        // If the top of viewStack is the current item, selection goes back; otherwise it opens
        // password login with an empty name.
        if ((itemView != null) && (itemView == manager.currentItem)) {
            manager.goBack();
            return;
        }
        manager.showPasswordLogin("");
    }

    @Override
    public void onPhoneSubmit(PhoneLoginView view, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(manager.context, "请输入手机号");
            view.phoneItem.editText.requestFocus();
        } else if (!manager.isValidPhone(phone)) {
            ToastUtil.show(manager.context, "手机号格式不对");
            view.phoneItem.editText.requestFocus();
        } else {
            manager.requestAuthCode(phone);
        }
    }

    @Override
    public void onCodeSubmit(PhoneLoginView view, int stage, String phone, String authCode) {
        // The manager's credentials are cleared before validation, so a rejected submit still
        // leaves them empty.
        manager.password = "";
        manager.username = "";

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(manager.context, "请输入手机号码");
            view.phoneItem.editText.requestFocus();
        } else if (!manager.isValidPhone(phone)) {
            ToastUtil.show(manager.context, "手机号格式不对");
            return;
        } else if (TextUtils.isEmpty(authCode)) {
            ToastUtil.show(manager.context, "请输入验证码");
            view.codeItem.editText.requestFocus();
        } else {
            manager.hideInput(view.codeItem.editText);
            LoginManager.LoginParams params = manager.new LoginParams();
            params.username = phone;
            params.password = authCode;
            // The auth code travels as the password. A code from generateCode(6) goes in
            // params.code and is also kept as the manager's password, and mode 10 is passed to
            // doLogin.
            params.code = manager.generateCode(6);
            manager.username = phone;
            manager.password = params.code;
            params.mode = 10;

            manager.showLoading("登录中...");
            manager.doLogin(params);
        }
    }

    @Override
    public ArrayList loadAccounts(PhoneLoginView view) {
        return manager.getAccounts();
    }

    @Override
    public void onAccountSelected(PhoneLoginView view, Account account) {
        // loading is reset even for a null account; LAST_LOGIN is cleared only when its username
        // matches the saved account's username, ignoring case.
        manager.loading = false;
        if (account != null) {
            manager.accountStore.save(account);
            Account last = manager.accountStore.get(AccountKeys.LAST_LOGIN);
            if (last != null && (String.valueOf(account.username) + "").equalsIgnoreCase(last.username)) {
                    manager.accountStore.set(null, AccountKeys.LAST_LOGIN);
            }
        }

    }
}
