// Stands in for OkGo's StringCallback (com.lzy.okgo.callback.StringCallback): a callback whose body
// is the reply's text.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body().string();
    }

    @Override
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed: " + response.code() + " " + response.message());
    }
}
