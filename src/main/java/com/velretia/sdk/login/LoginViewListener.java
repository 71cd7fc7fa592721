/*
 * Routes login screen events to LoginManager. Back, close and account loading go straight to the
 * owner, and an item selection either pops the view stack or reopens the login item. Submits are
 * validated field by field; a valid password login stores the credentials on the owner, builds
 * LoginParams and starts doLogin behind a loading indicator. Selecting an account saves it and
 * clears the last-login record when that record's id matches.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.data.AccountStore;
import com.velretia.sdk.login.view.LoginItemView;
import com.velretia.sdk.login.view.LoginView;
import com.velretia.sdk.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Callback for the login screen. It branches on the mode argument, and its register path matches
 * RegisterViewListener.
 */
class LoginViewListener implements LoginView.Callback {
    final LoginManager owner;

    LoginViewListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onBackPressed(LoginView loginView) {
        owner.goBack();
    }

    @Override
    public void onItemSelected(LoginView loginView, int position) {
        // The stack is popped only when the login item is on top; any other top, or none, reopens
        // the login item with an empty argument.
        LoginItemView currentItem = owner.viewStack.peek();
        if (currentItem == null || currentItem != owner.loginItem) {
            owner.showLoginItem("");
            return;
        }
        owner.popView();
    }

    @Override
    public void onLoginSubmit(LoginView loginView, int mode, String username, String password) {
        String msg = "";
        // Checks run in order: username, then stored account when mode is 3, then password, then
        // agreement. Each failure shows a toast and focuses the field at fault.
        if (TextUtils.isEmpty(username)) {
            msg = "请输入用户名";
            ToastUtil.show(owner.context, msg);
            loginView.accountItem.editText.requestFocus();
        } else if (owner.checkUsername(username, mode)) {
            // When mode is 3 the password is not checked. The login uses a matching account already
            // in owner.accounts.
            if (mode == 3) {
                // The username must match an account already loaded on the owner; with no match,
                // both fields are cleared so the user starts over.
                Account account = AccountStore.find(owner.accounts, username);
                if (account == null) {
                    ToastUtil.show(owner.context, "请重新登录");
                    loginView.accountItem.editText.setText("");
                    loginView.passwordItem.editText.setText("");
                    return;
                }
                owner.performLogin(account, false);
                return;
            }
            msg = "";
            if (TextUtils.isEmpty(password)) {
                msg = "请输入密码";
            } else if (owner.isValidPassword(password)) {
                // The agreement box is required only in register mode.
                if (mode != LoginView.MODE_REGISTER || loginView.agreementView.isChecked()) {
                    String str = "登录中...";
                    // LoginParams is filled from these owner fields rather than from the
                    // arguments, so they must be set first.
                    owner.username = username;
                    owner.password = password;
                    owner.hideInput(loginView.passwordItem.editText);
                    LoginManager.LoginParams loginParams = owner.new LoginParams();
                    loginParams.username = owner.username;
                    loginParams.password = owner.password;
                    if (mode == LoginView.MODE_REGISTER) {
                        str = "注册中...";
                        loginParams.mode = LoginView.MODE_REGISTER;
                    } else {
                        // Every non-register mode that gets this far is sent as mode 1; for
                        // example, a mode 2 submit logs in as mode 1.
                        loginParams.mode = 1;
                    }
                    owner.showLoading(str);
                    owner.doLogin(loginParams);
                    return;
                }
                ToastUtil.show(owner.context, "请您确认是否同意《用户协议守则》");
                return;
            } else {
                msg = "密码格式不对\n请输入6-20字母或数字";
            }
            // Both the empty-password and bad-format cases end here, so either one shows its text
            // and focuses the password field.
            ToastUtil.show(owner.context, msg);
            loginView.passwordItem.editText.requestFocus();
        } else {
            msg = "用户名格式不对\n请输入3-20位字母或数字";
            ToastUtil.show(owner.context, msg);
            loginView.accountItem.editText.requestFocus();
        }
    }

    @Override
    public void onAccountSelected(LoginView loginView, Account account) {
        // The loading flag is cleared even when account is null.
        owner.loading = false;
        if (account != null) {
            owner.accountStore.save(account);
            Account lastAccount = owner.accountStore.get(AccountKeys.LAST_LOGIN);
            // "" + account.id turns a null id into the text "null", so the call cannot fail on it,
            // and equalsIgnoreCase also matches ids that differ only in letter case.
            if (lastAccount != null && ("" + account.id).equalsIgnoreCase(lastAccount.id)) {
                // The LAST_LOGIN key is cleared only after the selected account itself has been
                // saved above.
                owner.accountStore.set(null, AccountKeys.LAST_LOGIN);
            }
        }
    }

    @Override
    public void onClose(LoginView loginView) {
        owner.close();
    }

    @Override
    public ArrayList loadAccounts(LoginView loginView) {
        return owner.getAccounts();
    }
}
