/*
 * Holds the HttpMethod values HttpRequester accepts; any method but GET sends a body.
 */
package com.velretia.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
