/*
 * Base class for router clients that talk to a router's web interface through one static
 * asynchronous HTTP client shared by every instance. Protected helpers such as get, post,
 * postForm, getHtmlGbk, downloadFile and postJson wrap the library's response handlers and turn
 * each outcome into an HttpCallback or ResultCallback2 call. Most of them route through private
 * do* methods that first add Referer, auth or content-type headers to the shared client, and
 * several run the subclass hook refresh before sending. Because headers live on the shared client,
 * they pile up across requests until resetHeaders clears them. Subclasses supply the router
 * operations as abstract methods, and restartService is a concrete one built on post and the
 * static token.
 */
package com.taltazo.manager.base;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taltazo.manager.callback.HttpCallback;
import com.taltazo.manager.callback.MapCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.config.ClientDevice;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.FirewallConfig;
import com.taltazo.manager.config.FlagStatus;
import com.taltazo.manager.config.FormPage;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.config.SystemPage;
import com.taltazo.manager.config.UrlPage;
import com.taltazo.manager.config.WanPage;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.Base64Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Credentials are kept per instance, but the HTTP client and token are static, so anything one
 * instance adds to them is seen by every other instance.
 */
public abstract class OpenWrtClient {
    /**
     * Built with the library's flag for retrying on a missing HTTP response and with ports 80 and
     * 443. Because it is static, all instances share its headers and connection pool.
     */
    protected static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
    protected Context context;
    protected ApiConfig handler;
    /**
     * Colon-joined login that is the source of every Base64 auth value sent. The constructor
     * always replaces this default.
     */
    protected String credentials = "admin:admin";
    protected String username;
    protected String password;
    /**
     * Session token assigned outside this class and sent as a form field by restartService. It
     * stays null until something sets it.
     */
    public static String token = null;

    static {
        // Ten seconds, given in milliseconds.
        httpClient.setTimeout(10 * 1000);
        // Starts the shared client with only the keep-alive header.
        resetHeaders();
        // Lets a redirect back to an already visited URL be followed instead of failing.
        httpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    }

    /** Drops the headers an earlier session added: the shared client's first state. */
    public static void resetHeaders() {
        httpClient.removeAllHeaders();
        httpClient.addHeader("Connection", "Keep-Alive");
    }

    public OpenWrtClient(Context context, ApiConfig client, String username, String password) {
        this.context = context;
        this.handler = client;
        this.username = username;
        this.password = password;
        // For example, username root and password pw give root:pw, which setDefaultHeaders and
        // doUpload Base64-encode.
        this.credentials = this.username + ":" + this.password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Hook that setReferer and doUpload run before a request is sent, so get, getHtmlGbk, post and
     * downloadFile all trigger it.
     */
    public abstract void refresh();

    /**
     * Does nothing by default, so on a subclass that does not override it the callback is never
     * invoked.
     */
    public void onUpdate(ResultCallback2 callback, JsonRpcRequest request) {

    }

    /**
     * Cancels every request in flight on the shared client, interrupting running ones, so pending
     * requests of all instances stop. It then closes pooled connections that have expired.
     */
    public void cancelRequests() {
        Logger.log("cancelProgress");
        httpClient.cancelAllRequests(true);
        httpClient.getHttpClient().getConnectionManager().closeExpiredConnections();
    }

    /**
     * Failures report the text ERR instead of the body, and a successful body is decoded with the
     * platform default charset.
     */
    protected void get(String url, String referer, final HttpCallback callback) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(statusCode, "ERR");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                callback.onSuccess(statusCode, new String(response));
            }
        };
        doGet(url, referer, handler);
    }

    /**
     * Works like get but decodes the body as GBK. If that charset is unsupported, the resulting
     * IOException is reported as a failure with status 0.
     */
    protected void getHtmlGbk(String url, String referer, String logtag, final HttpCallback callback) {
        setReferer(referer);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(statusCode, "ERR");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    callback.onSuccess(statusCode, new String(response, "GBK"));
                } catch (IOException e) {
                    callback.onFailure(0, "ERR");
                    e.printStackTrace();
                }
            }
        };
        // URL encoding is off, so the url must arrive already encoded.
        httpClient.setURLEncodingEnabled(false);
        // This header is added to the shared client and stays on later requests too.
        httpClient.addHeader("Content-Type", "text/html; charset=gbk");
        httpClient.get(url, handler);
    }

    /**
     * Adds the Referer plus the default user agent, Basic auth, cookie and multipart headers
     * before posting. Upload progress is forwarded with its byte counts narrowed to int.
     */
    protected void postForm(String url, String referer, RequestParams params, final HttpCallback callback) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, "ERR");
            }

            @Override
            public void onProgress(long i, long i2) {
                super.onProgress(i, i2);
                callback.onProgress((int) i, (int) i2);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(i, new String(bytes));
            }
        };
        doPostWithReferer(url, referer, params, handler);
    }

    /**
     * Accepts only responses whose Content-Type is application/force-download; the library sends
     * any other type to onFailure. The body is saved under the external Downloads folder with the
     * given name.
     */
    protected void downloadFile(String url, final String name, String refer, final HttpCallback callback) {
        String[] allowedTypes = new String[]{"application/force-download"};
        BinaryHttpResponseHandler handler = new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // For example, the name fw.bin resolves to the external storage root followed by
                // Download/fw.bin.
                String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name;
                File file = new File(path);
                try {
                    // Any earlier file with the same name is removed, so the new body fully
                    // replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    OutputStream myOutput = new FileOutputStream(file);
                    try {
                        myOutput.write(bytes);
                        myOutput.flush();
                    } finally {
                        // Closing in finally releases the stream even when write fails, and that
                        // IOException still reaches the catch below and becomes a failure
                        // callback.
                        myOutput.close();
                    }
                    // A long toast shows the saved path before OK is reported.
                    Toast.makeText(context, "下载成功" + '\n' + path, Toast.LENGTH_LONG).show();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("support", 1);
                    callback.onSuccess(i, "OK");
                } catch (IOException e) {
                    e.printStackTrace();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("support", 3);
                    callback.onFailure(i, "ERR");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The throwable's message goes both to a toast and to the log, while the callback
                // only sees ERR.
                Toast.makeText(context, "下载失败 err:" + throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("support", 3);
                callback.onFailure(i, "ERR");
                Logger.log(throwable.getLocalizedMessage());
            }

            @Override
            public void onRetry(int i) {
                super.onRetry(i);
            }

            @Override
            public void onProgress(long i, long i2) {
                super.onProgress(i, i2);
                callback.onProgress((int) i, (int) i2);
            }
        };
        doUpload(url, refer, handler);
    }

    protected void post(String url, String referer, RequestParams params, final HttpCallback callback) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, "ERR");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(i, new String(bytes));
            }
        };
        doPost(url, referer, params, handler);
    }

    /**
     * Always answers through callback.onResult with a UbusResponse. Its state is 1 on success and
     * 3 on any failure, and its status carries the HTTP code.
     */
    protected void postJson(String url, StringEntity params, final ResultCallback2 callback) {
        // This header is added to the shared client, so later requests also carry it until
        // resetHeaders runs.
        httpClient.addHeader("Content-Type", "application/json");
        httpClient.post(context, url, params, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                UbusResponse rpcResponse = new UbusResponse();
                rpcResponse.setState(1);
                rpcResponse.parse(response);
                // Replies whose parsed id is 1000 are kept out of the log.
                if (response != null) {
                    if (rpcResponse.getId() != 1000) {
                        Logger.log("JSONRPC:" + statusCode + " " + response.toString());
                    }
                }
                rpcResponse.setStatus(statusCode);
                callback.onResult(rpcResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                UbusResponse rpcResponse = new UbusResponse();
                rpcResponse.setState(3);
                // The error body is parsed only when the server sent JSON; otherwise the response
                // holds only its state and status.
                if (errorResponse != null) {
                    rpcResponse.parse(errorResponse);
                }
                if (errorResponse != null) {
                    if (rpcResponse.getId() != 1000) {
                        Logger.log("JSONRPC:" + statusCode + " " + errorResponse.toString());
                    }
                }
                rpcResponse.setStatus(statusCode);
                callback.onResult(rpcResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                UbusResponse rpcResponse = new UbusResponse();
                rpcResponse.setState(3);
                rpcResponse.setStatus(statusCode);
                callback.onResult(rpcResponse);
            }

        });
    }

    /**
     * Disables URL encoding before sending, just as getHtmlGbk does.
     */
    private void doGet(String url, String referer, AsyncHttpResponseHandler handler) {
        setReferer(referer);
        httpClient.setURLEncodingEnabled(false);
        httpClient.get(url, handler);
    }

    private void doPost(String url, String referer, RequestParams params, AsyncHttpResponseHandler handler) {
        setReferer(referer);
        httpClient.post(url, params, handler);
    }

    /**
     * Adds the Referer first and then runs refresh, so the hook sees the new header already in
     * place.
     */
    private void setReferer(String referer) {
        httpClient.addHeader("Referer", referer);
        refresh();
    }

    private void doPostWithReferer(String url, String referer, RequestParams params, AsyncHttpResponseHandler handler) {
        setRefererAndHeaders(referer);
        httpClient.post(url, params, handler);
    }

    /**
     * Runs refresh, adds an octet-stream content type whose boundary is the encoded credentials,
     * then sends a GET with the given handler.
     */
    private void doUpload(String url, String referer, BinaryHttpResponseHandler handler) {
        refresh();
        httpClient.addHeader("Content-Type", "application/octet-stream; boundary=" + Base64Encoder.encode(credentials));
        httpClient.get(url, handler);
    }

    private void setRefererAndHeaders(String referer) {
        httpClient.addHeader("Referer", referer);
        setDefaultHeaders();
    }

    /**
     * Also callable from subclasses. It sends the Base64 credentials as an Authorization Basic
     * header, inside an Authorization cookie and as the multipart boundary.
     */
    protected void setDefaultHeaders() {
        httpClient.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
        httpClient.addHeader("Cookie", "Authorization=Basic " + Base64Encoder.encode(credentials));
        httpClient.addHeader("Authorization", "Basic " + Base64Encoder.encode(credentials));
        httpClient.addHeader("Content-Type", "multipart/form-data; boundary=" + Base64Encoder.encode(credentials));
    }

    public abstract void reset(final ResultCallback2 callback);

    public abstract void reboot(final ResultCallback2 callback);

    public abstract void backup(final ResultCallback2 callback);

    public abstract void restore(final ResultCallback2 callback);

    public abstract void upgrade(final ResultCallback2 callback);

    public abstract void update(final ResultCallback2 callback);

    public abstract void sync(final ResultCallback2 callback);

    public abstract void flush(final ResultCallback2 callback);

    public abstract void check(final ResultCallback2 callback);


    public abstract void setEnabled(final ResultCallback2 callback, int flag);

    public abstract void executeCommand(final MapCallback callback, String command, String param1, String param2, String value);

    public abstract void runCommand(final MapCallback callback, String command, String param1, String param2, String value);

    public abstract void setValueWithParams(final ResultCallback2 callback, String value, String param1, RequestParams params);

    public abstract void setValue(final ResultCallback2 callback, String value, String options);

    public abstract void deleteValue(final ResultCallback2 callback, String value, String section);

    public abstract void getLog(final ResultCallback2 callback, int index);

    public abstract void getGuestWifi(final ResultCallback2 callback, int index);

    public abstract void setIndex(final ResultCallback2 callback, int index);

    public abstract void loadStatus(final ResultCallback2 callback);

    public abstract void loadSystem(final ResultCallback2 callback, UrlPage page);

    public abstract void loadNetwork(final ResultCallback2 callback, FormPage page);

    public abstract void loadWireless(final ResultCallback2 callback, SystemPage page);

    public abstract void loadDhcp(final ResultCallback2 callback, WanPage page);

    /**
     * Loads the WAN dial settings that loadDhcp saves. Only the Padavan client has that page.
     */
    public void loadWanSettings(final ResultCallback2 callback) {
    }

    public abstract void loadTable(final ResultCallback2 callback, JsonPage page, ConfigItem configItem);

    public abstract void loadDevices(final ResultCallback2 callback, WifiSecurity security);

    public abstract void loadConfig(final ResultCallback2 callback, FirewallConfig config);

    public abstract void loadInfo(final ResultCallback2 callback, FlagStatus status);

    public abstract void applyService(final ResultCallback2 callback, UbusCommonBean ubusCommonBean);

    /**
     * When the bean names a restart path, the static token is posted to the base URL plus that
     * path, with the base URL as Referer. The result is state 1 with the reply text as payload on
     * success and state 3 on failure. Without a path it reports state 3 at once and sends no
     * request.
     */
    public void restartService(final ResultCallback2 callback, UbusCommonBean ubusCommonBean) {
        final UbusResponse response = new UbusResponse();
        if (ubusCommonBean.getRestart() != null) {
            RequestParams rp = new RequestParams();
            rp.put("token", OpenWrtClient.token);
            post(handler.getBaseUrl() + ubusCommonBean.getRestart(), handler.getBaseUrl(), rp, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    Logger.log("restartService content:" + content);
                    response.setPayload(content);
                    response.setState(1);
                    callback.onResult(response);
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    super.onFailure(statusCode, content);
                    Logger.log("restartService content:" + content);
                    response.setState(3);
                    callback.onResult(response);
                }
            });
        } else {
            response.setState(3);
            callback.onResult(response);
        }
    }

    public abstract void stop(final ResultCallback2 callback);

    public abstract void startTask(final ResultCallback2 callback);

    public abstract void reloadAll(final ResultCallback2 callback);

    public abstract void saveDevices(final ResultCallback2 callback, WifiSecurity security);

    public abstract void saveSystem(final ResultCallback2 callback, UrlPage page);

    public abstract void applySetting(final ResultCallback2 callback, int status, ClientDevice device);

    public abstract void connect(String baseUrl, final ResultCallback2 callback, Context context);

}
