package com.tencent.turingfd.sdk.ams.ad;

// Stand-in for the byte reader of Tencent's ad SDK (not served): reads the bytes it is given.

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class int_ extends DataInputStream {
    public int_(byte[] bytes) {
        super(new ByteArrayInputStream(bytes));
    }
}
