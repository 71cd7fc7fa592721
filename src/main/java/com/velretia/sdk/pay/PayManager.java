/*
 * Runs one WeChat payment at a time through the static current. pay checks login and asks for the
 * pay types, order posts the order and opens WeChat with it, and queryResult asks the server
 * whether the order was paid. Each request answers through a Step, which ends the payment on a
 * network error, a nonzero code or bad JSON. A WeChat answer whose extData matches the order id,
 * or the next onResume, starts queryResult. Flags on Payment let only one result query be sent and
 * let the listener be told only once.
 */
package com.velretia.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velretia.sdk.ClientConstants;
import com.velretia.sdk.ProductInfo;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.SdkListener;
import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.login.data.Account;
import com.velretia.sdk.pay.wechat.PayResultHandler;
import com.velretia.sdk.xwan.XwanApi;
import com.velretia.xutils.HttpRequester;
import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat payment for the logged-in user: the pay types, the order, WeChat, then the server's
 * result for the order, which alone decides success. Each payment's listener is told once.
 */
public class PayManager {
    /**
     * The payment under way; a new pay() ends the previous one with onFailure.
     */
    private static Payment current;

    /**
     * The state of one attempt, filled in as the steps run: orderId after the order, withWeChat
     * once sendReq succeeded, querying once the result request was sent, and told once the
     * listener was called.
     */
    private static class Payment {
        final Activity activity;
        final SdkListener listener;
        String orderId;
        boolean withWeChat;
        boolean querying;
        boolean told;

        Payment(Activity activity, SdkListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        void finish(Bundle success, int code, String msg) {
            // The first finish wins. A payment ended by a newer pay() ignores any late server
            // answer.
            if (told) {
                return;
            }
            told = true;
            // current is cleared only if it still points here, so finishing an older payment never
            // drops a newer one.
            if (current == this) {
                current = null;
            }
            // A non-null bundle means success, and code and msg are then ignored.
            if (success != null) {
                listener.onSuccess(success);
            } else {
                listener.onFailure(code, msg);
            }
        }
    }

    /**
     * Answers {"code":0,"result":{..}} with ok(result); anything else ends the payment.
     */
    private abstract static class Step extends RequestCallback {
        final Payment payment;

        Step(Payment payment) {
            this.payment = payment;
        }

        abstract void ok(JSONObject result) throws JSONException;

        @Override
        public void onFailure(HttpException error, String errorMsg) {
            // Every network failure reports code -1 with the library's message added.
            payment.finish(null, -1, "网络错误：" + errorMsg);
        }

        @Override
        public void onSuccess(ResponseInfo response) {
            try {
                JSONObject answer = new JSONObject(response.result);
                // A missing code counts as -1, so the payment fails with the server's message or
                // the default text.
                int code = answer.optInt("code", -1);
                if (code != 0) {
                    payment.finish(null, code, answer.optString("message", "支付失败"));
                } else {
                    // A missing result object throws here; that exception, and any from ok itself,
                    // lands in the catch below.
                    ok(answer.getJSONObject("result"));
                }
            } catch (JSONException e) {
                payment.finish(null, -1, "支付信息读取失败");
            }
        }
    }

    private static void post(String path, RequestParams params, Step step) {
        // Each path is added to the default API URL, and every request is a POST.
        new HttpRequester().send(HttpMethod.POST, SdkConstants.defaultApiUrl + path, params, step);
    }

    public static void pay(Activity activity, final ProductInfo info, SdkListener listener) {
        // The pending payment is ended with a cancel message before the new one replaces it.
        if (current != null) {
            current.finish(null, -1, "支付已取消");
        }
        // current is set before the login check, so the finish below clears it again.
        final Payment payment = current = new Payment(activity, listener);
        final Account account = LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getAccount() : null;
        if (account == null) {
            payment.finish(null, -1, "请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("token", account.getToken());
        post(SdkConstants.payTypePath, params, new Step(payment) {
            @Override
            void ok(JSONObject result) {
                // String.valueOf turns a missing array into "null". The quoted search matches
                // ["alipay","wechat"] but not "wechat_h5", because a quote has to follow the name.
                if (!String.valueOf(result.optJSONArray("types")).contains("\"wechat\"")) {
                    payment.finish(null, -1, "暂不支持微信支付");
                } else {
                    order(payment, account, info);
                }
            }
        });
    }

    private static void order(final Payment payment, Account account, ProductInfo info) {
        RequestParams params = new RequestParams();
        params.add("token", account.getToken());
        params.add("uid", account.id);
        params.add("product_id", info.productId);
        params.add("product_name", info.productName);
        params.add("price", info.price);
        params.add("pay_type", "wechat");
        params.add("client_id", ClientConstants.clientId);
        params.add("server_id", info.serverId);
        params.add("role_id", info.roleId);
        params.add("extra", info.extra);
        post(SdkConstants.payOrderPath, params, new Step(payment) {
            @Override
            void ok(JSONObject result) throws JSONException {
                // The order id is stored first so a WeChat answer can be matched to it; any field
                // missing from the result throws and ends the payment.
                payment.orderId = result.getString("order_id");
                PayReq req = new PayReq();
                req.appId = result.getString("appid");
                req.partnerId = result.getString("partnerid");
                req.prepayId = result.getString("prepayid");
                req.packageValue = result.getString("package");
                req.nonceStr = result.getString("noncestr");
                req.timeStamp = result.getString("timestamp");
                req.sign = result.getString("sign");
                // WeChat hands extData back with its answer.
                req.extData = payment.orderId;
                // The outcome is always taken from the server's result, so WeChat's app signature
                // is not checked.
                IWXAPI api = WXAPIFactory.createWXAPI(payment.activity, req.appId, false);
                // Without WeChat installed the payment ends here, and withWeChat stays false.
                if (!api.isWXAppInstalled()) {
                    payment.finish(null, -1, "未安装微信，无法完成支付");
                    return;
                }
                // The app id is registered before sendReq, using the app id the server returned.
                api.registerApp(req.appId);
                // withWeChat is true only if sendReq accepted the request; queryResult runs only
                // when it is true.
                payment.withWeChat = api.sendReq(req);
                if (!payment.withWeChat) {
                    payment.finish(null, -1, "无法打开微信支付");
                }
            }
        });
    }

    /**
     * WeChat answered (PayResultHandler) about the current order: whatever it says, the server's
     * result decides.
     */
    public static void onWeChatAnswer(PayResp resp) {
        // An answer for another order, or one that arrives after the payment ended (current null),
        // is ignored.
        if (current != null && current.orderId != null && current.orderId.equals(resp.extData)) {
            queryResult(current);
        }
    }

    private static void queryResult(final Payment payment) {
        // querying makes the WeChat answer and onResume share one request. If onResume comes
        // first, the later answer returns here.
        if (payment == null || !payment.withWeChat || payment.querying) {
            return;
        }
        payment.querying = true;
        RequestParams params = new RequestParams();
        params.add("order_id", payment.orderId);
        post(SdkConstants.payResultPath, params, new Step(payment) {
            @Override
            void ok(JSONObject result) {
                // A missing or false paid ends the payment as not completed.
                if (!result.optBoolean("paid")) {
                    payment.finish(null, -1, "支付未完成");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("order_id", payment.orderId);
                bundle.putString("product_id", result.optString("product_id"));
                bundle.putString("price", result.optString("price"));
                // This call runs before the listener is told of the success.
                XwanApi.request(payment.activity, XwanApi.payType);
                payment.finish(bundle, 0, null);
            }
        });
    }

    /**
     * Back in the game after WeChat without an answer: asks the server once.
     */
    public static void onResume() {
        // After the payment has ended, current is null, and before sendReq succeeded withWeChat is
        // false, so in both cases nothing is sent.
        queryResult(current);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a payment is pending and an intent came with them.
        if (data != null && current != null) {
            PayResultHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
