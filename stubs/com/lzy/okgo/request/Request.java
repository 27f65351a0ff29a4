// Stands in for OkGo's request builders (com.lzy.okgo.request.GetRequest/PostRequest): a GET, or a
// POST of form parameters, sent by OkHttp; the reply goes to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class Request<T> {
    // No idle connections are kept, so every request picks its route (and the proxy) afresh.
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .build();

    private final String method;
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> params(String key, String value) {
        if (value != null) {
            form.add(key, value);
        }
        return this;
    }

    public void execute(final Callback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        // Params given to a GET are dropped in this stub, unlike OkGo, whose GET request appends
        // them to the URL as a query string.
        if ("POST".equals(method)) {
            builder.post(form.build());
        }
        CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, new Response<T>(-1, e.toString(), null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (raw.isSuccessful()) {
                        deliver(callback, true, new Response<>(raw.code(), raw.message(), callback.convertResponse(raw)));
                    } else {
                        // The error body is text (the server's {"message": ...}), whatever T is.
                        @SuppressWarnings("unchecked")
                        T body = (T) raw.body().string();
                        deliver(callback, false, new Response<>(raw.code(), raw.message(), body));
                    }
                } catch (Exception e) {
                    deliver(callback, false, new Response<T>(raw.code(), e.toString(), null));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final boolean ok, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
