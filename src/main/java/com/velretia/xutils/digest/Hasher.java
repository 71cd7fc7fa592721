/*
 * Turns a string into a hash string; DefaultHasher implements it with MD5.
 */
package com.velretia.xutils.digest;

public interface Hasher {
    String hash(String value);
}
