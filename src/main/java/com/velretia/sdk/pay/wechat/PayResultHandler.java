/*
 * One shared handler serves the WeChat entry activity, which calls handleCreate and then
 * handleNewIntent for later intents; PayManager forwards activity results to it too. Each path
 * goes through handle, which lets the OpenSDK parse the intent and call onReq or onResp. Only pay
 * responses go on to PayManager.onWeChatAnswer.
 */
package com.velretia.sdk.pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velretia.sdk.XSDK;
import com.velretia.sdk.pay.PayManager;
import com.velretia.sdk.wxapi.WXPayEventHandlerActivity;

/**
 * Reads WeChat's answer that opens WXPayEntryActivity through the OpenSDK and hands a pay answer
 * on to PayManager. Returns true when the intent was WeChat's, so the activity closes.
 */
public class PayResultHandler implements IWXAPIEventHandler {
    private static final PayResultHandler instance = new PayResultHandler();
    private Context context;

    public static PayResultHandler getInstance() {
        return instance;
    }

    public boolean handleCreate(WXPayEventHandlerActivity activity, Intent intent, Bundle savedInstanceState) {
        // The application context is kept, not the activity, so the static instance holds no
        // activity after it closes.
        context = activity.getApplicationContext();
        return handle(intent);
    }

    public boolean handleNewIntent(Intent intent) {
        return handle(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean from handle is not used here.
        handle(data);
    }

    private boolean handle(Intent intent) {
        // Before handleCreate has run, XSDK's activity is used; if that is null too, handle
        // returns false.
        Context c = context != null ? context : XSDK.getInstance().getActivity();
        return intent != null && c != null && WXAPIFactory.createWXAPI(c, null, false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The cast is made only after the type check confirms a pay response.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayManager.onWeChatAnswer((PayResp) resp);
        }
    }
}
