// Stands in for OkGo's reply model (com.lzy.okgo.model.Response): status, status text and body.
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final String message;
    private final T body;

    public Response(int code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, or -1 when no reply arrived. */
    public int code() {
        return code;
    }

    /** The HTTP status text, or the reason the connection failed. */
    public String message() {
        return message;
    }
}
