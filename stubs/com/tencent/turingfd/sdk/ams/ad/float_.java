package com.tencent.turingfd.sdk.ams.ad;

// Stand-in for a constants class of Tencent's ad SDK (not served): the name prefix of the ad cache file.
public class float_ {
    public static final String Hb = "turingfd";
}
