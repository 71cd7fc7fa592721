/*
 * Adds phone-login and existing-account buttons after the base page's buttons. The onBack override
 * sends back to RegisterViewListener instead of Callback.
 */
package com.velretia.sdk.login.view;

import android.content.Context;
import android.view.View;

/**
 * The registration page with links to phone login and account login; its back goes to the
 * listener.
 */
public class RegisterView2 extends RegisterView {
    public interface RegisterViewListener {
        void onBackPressed(RegisterView2 view);

        void onPhoneClick(RegisterView2 view);

        void onLoginClick(RegisterView2 view);
    }

    private final RegisterViewListener listener;

    public RegisterView2(Context context, Callback callback, final RegisterViewListener listener) {
        super(context, callback);
        // The listener is assigned after super returns, but the base constructor only wires onBack
        // into a click handler, so the field is set before any click can reach it.
        this.listener = listener;
        addButton("手机号登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhoneClick(RegisterView2.this);
            }
        });
        addButton("已有账号登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginClick(RegisterView2.this);
            }
        });
    }

    @Override
    void onBack(Callback callback) {
        listener.onBackPressed(this);
    }
}
