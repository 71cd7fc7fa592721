/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns 32 lower-case hex characters.
 */
package com.velretia.xutils.digest;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes as lower-case hex.
 */
public class DefaultHasher implements Hasher {
    @Override
    public String hash(String value) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                // %02x keeps leading zeros and formats the signed byte as unsigned, so -1 becomes
                // "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
