/*
 * Passes the bundle a DataDialog delivers to LoginManager.handleBundle; a null bundle only shows a
 * data-error toast and goes no further.
 */
package com.velretia.sdk.login;

import android.os.Bundle;

import com.velretia.sdk.login.view.DataDialog;
import com.velretia.sdk.utils.ToastUtil;

class BundleCallback implements DataDialog.BundleListener {
    final LoginManager manager;

    BundleCallback(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBundleReceived(DataDialog dialog, Bundle bundle) {
        if (bundle != null) {
            manager.handleBundle(bundle);
        } else {
            ToastUtil.show(manager.context, "数据有误");
        }
    }
}
