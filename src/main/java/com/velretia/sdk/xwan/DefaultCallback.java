package com.velretia.sdk.xwan;

import com.velretia.sdk.utils.LogUtil;
import com.velretia.xutils.b.b;
import com.velretia.xutils.c.a.d;
import com.velretia.xutils.c.f;

/**
 * Answer to a follow-up call; only logged.
 */
class DefaultCallback extends d {
    @Override
    public void a(b error, String errorMsg) {
        LogUtil.i("xwan", "follow-up failure: " + errorMsg);
    }

    @Override
    public void a(f response) {
        LogUtil.i("xwan", "follow-up: " + response);
    }
}
