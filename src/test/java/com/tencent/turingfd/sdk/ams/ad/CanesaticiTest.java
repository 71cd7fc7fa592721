/*
 * Robolectric tests that pass a filled strictfp_ to the a method of Canesatici.Jc and then check
 * the values that its other methods return.
 */
package com.tencent.turingfd.sdk.ams.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CanesaticiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Canesatici cache = Canesatici.Jc;

    /**
     * Every write uses p "ad", version 3 and the map {1=2}; only s differs between calls.
     */
    private void write(long s) {
        strictfp_ data = new strictfp_();
        data.p = "ad";
        data.version = 3;
        data.r = new HashMap<>();
        data.r.put(1, 2);
        data.s = s;
        cache.a(context, data);
    }

    @Test
    public void cachedDataIsReadBackUntilDeleted() {
        write(1200);
        assertEquals("ad_3", cache.D(context));
        assertEquals(Collections.singletonMap(1, 2), cache.C(context));
        assertEquals(1200, cache.F(context));
        // With s set to 0, F is expected to return 57600 rather than the stored 0.
        write(0);
        assertEquals(57600, cache.F(context));
        cache.B(context);
        assertEquals("", cache.D(context));
        assertTrue(cache.C(context).isEmpty());
    }

    @Test
    public void garbageFileGivesNull() throws Exception {
        // Plain text is written to the path from E; G is then expected to return null rather than
        // throw.
        try (FileOutputStream out = new FileOutputStream(cache.E(context))) {
            out.write("not a cache".getBytes("UTF-8"));
        }
        assertNull(cache.G(context));
    }
}
