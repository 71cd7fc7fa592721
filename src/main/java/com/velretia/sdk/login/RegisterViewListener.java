/*
 * Routes register screen events to LoginManager. Submit checks the agreement box, then the
 * username in register mode, then the password. It then stores the credentials on the owner and
 * starts a register request behind a loading indicator. Phone submit asks the owner to send a
 * register SMS. Account selection, back, close and account loading behave as on the login screen,
 * and item selection does nothing.
 */
package com.velretia.sdk.login;

import android.text.TextUtils;

import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.login.data.AccountKeys;
import com.velretia.sdk.login.view.LoginView;
import com.velretia.sdk.login.view.RegisterView;
import com.velretia.sdk.utils.ToastUtil;

import java.util.ArrayList;

class RegisterViewListener implements RegisterView.Callback {
    final LoginManager owner;

    RegisterViewListener(LoginManager loginManager) {
        owner = loginManager;
    }

    @Override
    public void onBackPressed(RegisterView registerView) {
        owner.goBack();
    }

    @Override
    public void onItemSelected(RegisterView registerView, int position) {
    }

    @Override
    public void onRegisterSubmit(RegisterView registerView, int mode, String username, String password) {
        // Unlike the login screen, the agreement is checked first, so an unchecked box hides any
        // field errors.
        if (!registerView.agreementView.isChecked()) {
            ToastUtil.show(owner.context, "\u8BF7\u60A8\u786E\u8BA4\u662F\u5426\u540C\u610F\u300A\u7528\u6237\u534F\u8BAE\u5B88\u5219\u300B");
            return;
        }
        // There is no separate empty-username case; an empty name goes straight to checkUsername
        // in register mode.
        if (!owner.checkUsername(username, LoginView.MODE_REGISTER)) {
            ToastUtil.show(owner.context, "\u7528\u6237\u540D\u683C\u5F0F\u4E0D\u5BF9\n\u8BF7\u8F93\u51653-20\u4F4D\u5B57\u6BCD\u6216\u6570\u5B57");
            registerView.accountItem.editText.requestFocus();
            return;
        }
        if (!owner.isValidPassword(password)) {
            ToastUtil.show(owner.context, "\u5BC6\u7801\u683C\u5F0F\u4E0D\u5BF9\n\u8BF7\u8F93\u51656-20\u5B57\u6BCD\u6216\u6570\u5B57");
            registerView.passwordItem.editText.requestFocus();
            return;
        }
        owner.username = username;
        owner.password = password;
        owner.hideInput(registerView.passwordItem.editText);
        LoginManager.LoginParams loginParams = owner.new LoginParams();
        loginParams.username = username;
        loginParams.password = password;
        // The same mode the login screen sends on its register path. The agreement is marked
        // accepted because the check above passed.
        loginParams.mode = LoginView.MODE_REGISTER;
        loginParams.agreementAccepted = true;
        owner.showLoading("\u6CE8\u518C\u4E2D...");
        owner.doLogin(loginParams);
    }

    @Override
    public void onAccountSelected(RegisterView registerView, Account account) {
        // As on the login screen, the loading flag is cleared before the null check, and the
        // last-login key is cleared only when its id equals the selected account's id, ignoring
        // case.
        owner.loading = false;
        if (account != null) {
            owner.accountStore.save(account);
            Account lastAccount = owner.accountStore.get(AccountKeys.LAST_LOGIN);
            if (lastAccount != null && ("" + account.id).equalsIgnoreCase(lastAccount.id)) {
                owner.accountStore.set(null, AccountKeys.LAST_LOGIN);
            }
        }
    }

    @Override
    public void onPhoneSubmit(RegisterView registerView, String username) {
        String msg = "";
        if (TextUtils.isEmpty(username)) {
           msg = "请输入手机号";
        } else if (owner.isValidPhone(username)) {
            // A valid number goes straight to sendRegisterSms; only the password submit reads the
            // agreement box.
            owner.sendRegisterSms(username);
            return;
        } else {
            msg = "手机号格式不对";
        }
        ToastUtil.show(owner.context, msg);
        // On this screen the number is typed into the account field, so focus returns there.
        registerView.accountItem.editText.requestFocus();
    }

    @Override
    public void onClose(RegisterView registerView) {
        owner.close();
    }

    @Override
    public ArrayList loadAccounts(RegisterView registerView) {
        return owner.getAccounts();
    }
}
