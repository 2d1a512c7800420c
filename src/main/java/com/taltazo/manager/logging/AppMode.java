package com.taltazo.manager.logging;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taltazo.manager.asus.AsusUrls;
import com.taltazo.manager.asus.OpenWrtService;
import com.taltazo.manager.asus.OpenwrtRouterApi;
import com.taltazo.manager.asus.RouterUrls;
import com.taltazo.manager.base.OpenWrtClient;
import com.taltazo.manager.callback.HttpCallback;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.util.RouterPrefs;

import org.apache.http.Header;

/**
 * The firmware mode of the router in use and the factory of its client. mode 0 is Padavan (its
 * web pages), mode 1 is OpenWrt (LuCI and ubus).
 */
public class AppMode {

    public static int mode = 0;
    /**
     * The same value as mode.
     */
    public static int osType = 0;

    private static AsyncHttpClient httpClient = new AsyncHttpClient(true, 80, 443);
    private Context context;

    public AppMode(Context context) {
        this.context = context;
    }

    /**
     * A plain GET of url.
     */
    public void get(String url, final HttpCallback callback) {
        httpClient.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                callback.onProgress((int) bytesWritten, (int) totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(statusCode, responseBody == null ? "" : new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(statusCode, "ERR");
            }
        });
    }

    /**
     * Sets the mode from the selected router's firmware (router_type 3 is the "OpenWrt" choice of
     * the firmware setting, 0 to 2 are Padavan builds) and makes the client for that firmware, at
     * the router's URL with the given credentials, the app's client. The shared HTTP client
     * starts without the headers of an earlier session.
     */
    public OpenWrtClient createSession(String username, String password) {
        OpenWrtClient.resetHeaders();
        mode = RouterPrefs.getRouterType(context) == 3 ? 1 : 0;
        osType = mode;
        String url = com.taltazo.manager.util.RouterUrls.getServerUrl(context);
        if (mode == 1) {
            GlobalState.client = new OpenWrtService(context, new AsusUrls(url), username, password);
        } else {
            GlobalState.client = new OpenwrtRouterApi(context, new RouterUrls(url), username, password);
        }
        return GlobalState.client;
    }
}
