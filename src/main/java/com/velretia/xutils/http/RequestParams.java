/*
 * Ordered name-value list that HttpRequester turns into a URL-encoded query or form body;
 * duplicate names are kept as separate pairs.
 */
package com.velretia.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added.
 */
public class RequestParams {
    private final List<String[]> params = new ArrayList<String[]>();

    public void add(String name, String value) {
        // A null value is stored as "", so it is sent as "name=".
        params.add(new String[] {name, value == null ? "" : value});
    }

    public String toQueryString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder uses form encoding, so a space becomes "+".
            sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
        }
        return sb.toString();
    }
}
