package com.tencent.turingfd.sdk.ams.ad;

// Stand-in for the file helper of Tencent's ad SDK (not served): reads and writes a whole file.

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class else_ {
    /** The file's bytes; throws if it cannot be read (a missing file included). */
    public static byte[] d(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    /** Replaces the file's content with data. */
    public static void a(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
