// Stands in for OkGo's entry class (com.lzy.okgo.OkGo), which no registry serves: only the request
// builders LoginUtil uses. The HTTP work is done by OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.Request;

public class OkGo {

    public static <T> Request<T> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T> post(String url) {
        return new Request<>("POST", url);
    }
}
