package com.taltazo.manager.callback;

import com.taltazo.manager.bean_openwrt.UbusResponse;

/**
 * Hooks of one HTTP request. A failure also reaches onError. The callback named in the
 * constructor is the one the subclass answers: it fills result (alias credentials) and delivers
 * it itself, so the callback is not stored here.
 */
public class HttpCallback {

    protected final UbusResponse result = new UbusResponse();
    protected final UbusResponse credentials = result;

    public HttpCallback() {
    }

    public HttpCallback(ResultCallback2 callback) {
    }

    public HttpCallback(MapCallback callback) {
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(int statusCode, String content) {
        onError(statusCode, content);
    }

    public void onError(int statusCode, String content) {
    }

    public void onProgress(int done, int total) {
    }
}
