/*
 * Sends form POST and GET requests through one shared OkHttp client with 10-second connect, read
 * and write timeouts, and resolves every path through ServerConfig.url. All three entry points end
 * in send, which queues the call and turns the OkHttp result into exactly one HttpCallback call
 * per request.
 */
package com.lanrenia.sdk.net;

import com.lanrenia.sdk.config.ServerConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests for the statistics reports. The callback runs on a worker thread, gets
 * the url argument as its tag and the body as a String for any 2xx response; any other status
 * or an IO error goes to onFailure.
 */
public class HttpClient {

    /**
     * One shared client, so all requests reuse the same connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * POST of the params as a form (null values as "").
     */
    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // A null params map throws here, before any request is queued.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // The url as passed, not the resolved address, becomes the tag, so callers can match
        // responses by the path they gave.
        send(url, new Request.Builder().url(ServerConfig.url(url)).post(body.build()).build(), callback);
    }

    /**
     * POST with the params already in the url's query and an empty form.
     */
    public static void post(String url, HttpCallback callback) {
        // The empty FormBody still makes this a POST with a form content type.
        send(url, new Request.Builder().url(ServerConfig.url(url)).post(new FormBody.Builder().build()).build(), callback);
    }

    public static void get(String url, HttpCallback callback) {
        // With no method set, Request.Builder makes a GET.
        send(url, new Request.Builder().url(ServerConfig.url(url)).build(), callback);
    }

    private static void send(final String tag, Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(tag, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A status outside 2xx becomes an IOException and takes the same onFailure
                    // path as a network error; a 404 reports "response status is 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("response status is " + response.code());
                    }
                    // string() reads the whole body into memory and can itself fail with an
                    // IOException.
                    body = response.body().string();
                } catch (IOException e) {
                    callback.onFailure(tag, e);
                    return;
                } finally {
                    // Closing in finally frees the connection on every path, the failure paths
                    // included.
                    response.close();
                }
                // Called outside the try, so an exception thrown by the callback is not reported
                // again as a failure, and the response is already closed by then.
                callback.onSuccess(tag, body);
            }
        });
    }
}
