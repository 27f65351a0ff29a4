// Stands in for OkGo's callback interface (com.lzy.okgo.callback.Callback): what a request hands
// its reply to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** Turns a successful OkHttp reply into the body type; runs off the main thread. */
    T convertResponse(okhttp3.Response response) throws Exception;

    /** Called on the main thread with a successful (2xx) reply. */
    void onSuccess(Response<T> response);

    /** Called on the main thread with an HTTP error (the server's status and body) or a failed connection (code -1, no body). */
    void onError(Response<T> response);
}
