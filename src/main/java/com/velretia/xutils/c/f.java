package com.velretia.xutils.c;

/**
 * A response; a holds the body as a String.
 */
public class f {
    public Object a;

    public f(Object body) {
        a = body;
    }

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}
