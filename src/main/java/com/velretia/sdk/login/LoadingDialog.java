/*
 * A dialog tied to one pending login. Confirm closes the manager's loading dialog and starts the
 * login again; cancel stops its task. A url containing "bgp" routes the retry through
 * performUrlLogin, and any other or empty url uses performLogin.
 */
package com.velretia.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.ui.dialog.BaseDialog;

class LoadingDialog extends BaseDialog {

    final LoginManager manager;
    final String url;
    final Account account;
    final boolean relogin;

    LoadingDialog(LoginManager manager, Context context, int theme, String url, Account account, boolean relogin) {
        super(context, theme);

        this.manager = manager;
        this.url = url;
        this.account = account;
        this.relogin = relogin;
    }

    @Override
    protected void onConfirm() {
        if (manager.loadingDialog != null) {
            manager.loadingDialog.close();
        }
        if (!TextUtils.isEmpty(url) && url.contains("bgp")) {
            manager.performUrlLogin(url, account, relogin);
        } else {
            manager.performLogin(account, relogin);
        }
    }

    @Override
    protected void onCancel() {
        if (manager.loadingDialog != null) {
            manager.loadingDialog.cancelTask();
            if (manager.loadingDialog.isActive()) {
                // For a relogin, cancelling an active loading dialog also clears the session
                // before the dialog closes.
                if (relogin) {
                    manager.clearSession();
                }
                manager.loadingDialog.close();
            }
            // The reference is cleared even when the dialog was no longer active, so later calls
            // find no loading dialog.
            manager.loadingDialog = null;
        }
    }

}
