package com.velretia.xutils.c.a;

import com.velretia.xutils.b.b;
import com.velretia.xutils.c.f;

/**
 * Request callback: a(error, message) on failure, a(response) on success.
 */
public class d {
    public void a(b error, String errorMsg) {
    }

    public void a(f response) {
    }
}
