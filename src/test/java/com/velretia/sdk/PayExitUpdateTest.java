/*
 * Robolectric tests that drive XSDK against SdkServerStub: a payment needs a login and creates a
 * server order, WeChat's pay answer succeeds only once the stub marks the order paid, the exit
 * dialog's cancel button only closes it, and the update check reaches each of its four outcomes.
 * Requests run on background threads, so tests wait with TestSupport.until before asserting.
 */
package com.velretia.sdk;

import static android.Manifest.permission.*;
import static com.velretia.sdk.TestSupport.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.telbedor.yxydcm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velretia.sdk.TestSupport.Answers;
import com.velretia.sdk.login.data.*;
import com.velretia.stub.SdkServerStub;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayExitUpdateTest {
    final SdkServerStub server = TestSupport.server();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final XSDK sdk = XSDK.getInstance();

    /**
     * Logs in as a returning user: creates the account on the stub, posts a login so the stub
     * issues a token, stores it as the last login, then calls sdk.login and returns the uid from
     * its success Bundle.
     */
    private String login(String user) {
        server.addAccount(user, "pw1234");
        RequestParams params = new RequestParams();
        params.add("username", user);
        params.add("password", "pw1234");
        // The answer is ignored; the wait below only needs the stub to have issued a token.
        new HttpRequester().send(HttpMethod.POST, server.url() + "oauth2/login", params, new RequestCallback());
        until(() -> server.tokenOf(user) != null);
        new AccountStore(activity).set(new Account("", user, server.tokenOf(user)), AccountKeys.LAST_LOGIN);
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        Answers login = new Answers();
        sdk.login(activity, login);
        until(() -> login.calls > 0);
        return login.success.getString("uid");
    }

    /**
     * Starts a 6.00 payment and returns the recorder without waiting for an answer.
     */
    private Answers pay() {
        ProductInfo info = new ProductInfo();
        info.productId = "gem60";
        info.productName = "60钻石";
        info.price = "6.00";
        Answers answers = new Answers();
        sdk.pay(activity, info, answers);
        return answers;
    }

    // the order id handed to WeChat as PayReq.extData
    private String sentToWeChat() {
        Intent[] sent = new Intent[1];
        // Intents without the pay request's extData are taken off the queue and dropped while
        // polling.
        until(() -> (sent[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                && sent[0].hasExtra("_wxapi_payreq_extdata"));
        return sent[0].getStringExtra("_wxapi_payreq_extdata");
    }

    // WeChat's success answer, delivered as WeChat opens the entry activity
    private boolean answerClosesEntry(String orderId) {
        PayResp resp = new PayResp();
        resp.extData = orderId;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a(null, 0, "com.tencent.mm"));
        // Only onCreate runs; the result is whether the entry activity finished itself while
        // handling the intent.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get().isFinishing();
    }

    @Test
    public void payCreatesTheOrderAndFailsWithoutWeChat() {
        sdk.logout(activity, null);
        // Logged out, the failure is read without waiting, so it must arrive before pay returns.
        assertEquals("请先登录", pay().failMsg);
        String uid = login("payer1");
        Answers answers = pay();
        until(() -> answers.calls > 0);
        // No WeChat package is installed here, yet the order request must already have reached the
        // stub.
        assertTrue(answers.failMsg.contains("未安装微信"));
        List<Map<String, String>> orders = server.requests("service/pay/order");
        Map<String, String> o = orders.get(orders.size() - 1);
        assertEquals(uid + " gem60 60钻石 6.00 wechat", String.join(" ", o.get("uid"), o.get("product_id"),
                o.get("product_name"), o.get("price"), o.get("pay_type")));
    }

    @Test
    public void weChatAnswerIsCheckedWithTheServer() {
        // A fake WeChat package whose meta-data names a pay entry class, so the pay request is
        // sent.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        login("payer2");
        Answers unpaid = pay();
        // This order is not marked paid, so the server check after the answer gives "支付未完成".
        assertTrue(answerClosesEntry(sentToWeChat()));
        until(() -> unpaid.calls > 0);
        assertEquals("支付未完成", unpaid.failMsg);

        // Earlier "qszzpay" reports are counted so the wait below sees the one this payment adds.
        int reports = server.requests("qszzpay").size();
        Answers paid = pay();
        String orderId = sentToWeChat();
        server.markPaid(orderId);
        assertTrue(answerClosesEntry(orderId));
        until(() -> paid.calls > 0 && server.requests("qszzpay").size() > reports);
        assertEquals(orderId, paid.success.getString("order_id"));
    }

    @Test
    public void exitDialogConfirmAnswersAndCancelOnlyCloses() {
        Answers answers = new Answers();
        sdk.showExitDialog(activity, answers);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // Cancel must only close the dialog; the later count of exactly one call shows it added
        // none.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        sdk.showExitDialog(activity, answers);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.calls);
        assertNull(answers.failCode);
    }

    private Answers check() {
        Answers answers = new Answers();
        sdk.checkUpdate(activity, answers);
        until(() -> answers.calls > 0);
        return answers;
    }

    @Test
    public void updateCheckComparesTheServersVersionWithTheInstalledOne() throws Exception {
        int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // A server version equal to the installed one must count as no update.
        server.setLatestVersion(installed, "1.0", "");
        assertEquals(XSDK.UPDATE_NO_NEW_VERSION, (int) check().failCode);
        server.setLatestVersion(installed + 1, "1.1", "http://127.0.0.1/game.apk");
        Bundle b = check().success;
        assertEquals(installed + 1 + " 1.1 http://127.0.0.1/game.apk",
                b.getInt("version_code") + " " + b.getString("version_name") + " " + b.getString("url"));
        String path = SdkConstants.versionInfoPath;
        // The expected failure comes from the answer at "dcs/version"; the path is restored in
        // finally since SdkConstants fields are static and shared with later tests.
        SdkConstants.versionInfoPath = "dcs/version";
        try {
            assertEquals(XSDK.UPDATE_CHECK_VERSION_FAILURE, (int) check().failCode);
        } finally {
            SdkConstants.versionInfoPath = path;
        }
        // Nothing is expected to accept connections on port 1, so the check reports
        // UPDATE_NET_ERROR before the stub URL is put back.
        SdkConstants.defaultApiUrl = "http://127.0.0.1:1/";
        assertEquals(XSDK.UPDATE_NET_ERROR, (int) check().failCode);
        SdkConstants.defaultApiUrl = server.url();
    }
}
