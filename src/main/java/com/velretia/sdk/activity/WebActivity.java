package com.velretia.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.login.data.Account;

/**
 * Shows an account-centre page: extra "urltag" "account" opens the account page, "helper" the
 * helper page, for the logged-in user (token and uid in the query; none when nobody is logged in).
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = "helper".equals(getIntent().getStringExtra("urltag"))
                ? SdkConstants.mycenterHelperPath : SdkConstants.mycenterMainPath;
        Uri.Builder url = Uri.parse(SdkConstants.defaultApiUrl + path).buildUpon();
        Account account = LoginManager.getInstance().getAccount();
        if (account != null) {
            url.appendQueryParameter("token", account.getToken());
            url.appendQueryParameter("uid", account.id);
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url.build().toString());
    }
}
