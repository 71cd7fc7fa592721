/*
 * Works out a cache file path under the app-private "turingfd" directory and loads, saves or
 * deletes a strictfp_ object there through else_. Every getter builds a fresh strictfp_ via G on
 * each call, so each read goes through else_ again. When anything in G throws, the getters fall
 * back to defaults: 57600, an empty map or an empty string.
 */
package com.tencent.turingfd.sdk.ams.ad;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Canesatici {

    public static Canesatici Jc = new Canesatici();

    /**
     * Builds "<turingfd dir>/12/<float_.Hb>_adMini_1", creating the "12" folder if it is missing,
     * and returns "" when the directory is null or mkdirs fails.
     */
    public String E(Context context) {
        File directory = context.getDir("turingfd", Context.MODE_PRIVATE);
        if (directory != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(directory.getAbsolutePath());
            sb.append(File.separator);
            sb.append("12");
            File file = new File(sb.toString());
            if (file.exists() || file.mkdirs()) {
                return file.getAbsolutePath() + File.separator + float_.Hb + "_adMini_1";
            }
        }
        return "";
    }

    /**
     * Any Throwable, including one from an empty path given by E, makes this return null instead
     * of propagating.
     */
    public final strictfp_ G(Context context) {
        try {
            strictfp_ ret = new strictfp_();
            ret.a(new int_(else_.d(this.E(context))));
            return ret;
        } catch (Throwable unused) {
            return null;
        }
    }

    public long F(Context context) {
        strictfp_ loadCacheData = Jc.G(context);
        // A stored s of zero or less counts as absent.
        if (loadCacheData != null && loadCacheData.s > 0) {
            return loadCacheData.s;
        }
        return 57600;
    }

    public Map<Integer, Integer> C(Context context) {
        strictfp_ loadCacheData = Jc.G(context);
        if (loadCacheData == null || loadCacheData.r == null) {
            // Returns a new, empty HashMap rather than null, so callers may iterate the result
            // without checking.
            return new HashMap<>();
        }
        return loadCacheData.r;
    }

    public String D(Context context) {
        StringBuilder sb = new StringBuilder();
        strictfp_ loadCacheData = Jc.G(context);
        // With no data the result is "", otherwise p and version joined by "_".
        if (loadCacheData != null) {
            sb.append(loadCacheData.p);
            sb.append("_");
            sb.append(loadCacheData.version);
        }
        return sb.toString();
    }

    /**
     * Unlike G, a failure here is not caught and reaches the caller.
     */
    public void a(Context context, strictfp_ cacheData) {
        byte[] bArr = cacheData.toByteArray();
        else_.a(this.E(context), bArr);
    }

    /**
     * Errors while deleting are swallowed, and a missing file is ignored.
     */
    public void B(Context context) {
        try {
            new File(E(context)).delete();
        } catch (Throwable unused) {
        }
    }
}
