package com.tencent.turingfd.sdk.ams.ad;

// Stand-in for the ad cache record of Tencent's ad SDK (not served). Layout of our own: magic int,
// p (flag + UTF), version, r (size, -1 for null, then key/value ints), s; nothing may follow.

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class strictfp_ {
    private static final int MAGIC = 0x54464331;

    public String p;
    public int version;
    public Map<Integer, Integer> r;
    public long s;

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(MAGIC);
            out.writeBoolean(p != null);
            out.writeUTF(p == null ? "" : p);
            out.writeInt(version);
            out.writeInt(r == null ? -1 : r.size());
            if (r != null) {
                for (Map.Entry<Integer, Integer> e : r.entrySet()) {
                    out.writeInt(e.getKey());
                    out.writeInt(e.getValue());
                }
            }
            out.writeLong(s);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads the fields back; throws IOException on bytes that are not this layout. */
    public void a(int_ in) throws IOException {
        if (in.readInt() != MAGIC) throw new IOException("not an ad cache record");
        boolean hasP = in.readBoolean();
        String text = in.readUTF();
        p = hasP ? text : null;
        version = in.readInt();
        int size = in.readInt();
        if (size < -1) throw new IOException("bad map size " + size);
        r = size < 0 ? null : new HashMap<Integer, Integer>();
        for (int i = 0; i < size; i++) r.put(in.readInt(), in.readInt());
        s = in.readLong();
        if (in.read() != -1) throw new IOException("trailing bytes");
    }
}
