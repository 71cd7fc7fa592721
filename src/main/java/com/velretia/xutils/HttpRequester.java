/*
 * Minimal HTTP client: send runs each request on a shared cached thread pool, and post hands the
 * outcome to the main looper, so callbacks run on the main thread. GET puts the parameters in the
 * URL, other methods send them as a UTF-8 form body, and a finished request or a caught exception
 * leads to one callback call.
 */
package com.velretia.xutils;

import android.os.Handler;
import android.os.Looper;

import com.velretia.xutils.b.HttpException;
import com.velretia.xutils.c.a.RequestCallback;
import com.velretia.xutils.c.ResponseInfo;
import com.velretia.xutils.http.RequestParams;
import com.velretia.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request on a background thread and answers the callback on the main thread: onSuccess
 * with the body for a 2xx status, else onFailure with "status body" or the connection error.
 */
public class HttpRequester {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    String query = params == null ? "" : params.toQueryString();
                    boolean get = method == HttpMethod.GET;
                    String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method.name());
                    if (!get) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = connection.getResponseCode();
                    // Statuses of 400 and above carry their body in the error stream;
                    // getErrorStream may return null, which the loop treats as an empty body.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    final String text = body.toString("UTF-8");
                    // Only 2xx is success; any other status gives "status body", so a 500 with
                    // body "busy" gives "500 busy", whose leading number ResultUtils.parseCode
                    // reads back.
                    if (status >= 200 && status < 300) {
                        post(callback, new ResponseInfo(text), null);
                        return;
                    }
                    message = status + " " + text;
                } catch (Exception e) {
                    // An exception without a message falls back to toString, so onFailure never
                    // gets null text; the 10-second timeouts set above also end up here.
                    message = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                post(callback, null, message);
            }
        });
    }

    /**
     * A non-null response means success; otherwise the message also becomes the HttpException's
     * text.
     */
    private static void post(final RequestCallback callback, final ResponseInfo response, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(new HttpException(message), message);
                }
            }
        });
    }
}
