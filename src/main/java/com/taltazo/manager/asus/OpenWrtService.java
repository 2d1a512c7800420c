/*
 * Drives an OpenWrt LuCI web interface over HTTP. It scrapes the login token, posts the login
 * form, fetches pages, logs and files, and sends ubus queries through the JSON-RPC endpoint. Each
 * request goes through a helper inherited from OpenWrtClient (get, post, postForm, postJson or
 * downloadFile). Results come back asynchronously through an anonymous HttpCallback, which turns
 * the HTTP outcome into a UbusResponse state, or into a map for file transfers. Most handlers
 * reuse the inherited credentials object as their result, while reset, connect, onUpdate and
 * applyService build their own. The token captured by reset is static and is added to every form
 * posted by setValueWithParams, so reset has to finish before those posts.
 */
package com.taltazo.manager.asus;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.OpenWrtClient;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.bean_openwrt.NetworkDeviceBean;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.SystemBoardBean;
import com.taltazo.manager.bean_openwrt.SystemInfoBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.HttpCallback;
import com.taltazo.manager.callback.MapCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ClientDevice;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.FirewallConfig;
import com.taltazo.manager.config.FlagStatus;
import com.taltazo.manager.config.FormPage;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.config.SystemInfo;
import com.taltazo.manager.config.SystemPage;
import com.taltazo.manager.config.TextItem;
import com.taltazo.manager.config.TrafficStats;
import com.taltazo.manager.config.UrlPage;
import com.taltazo.manager.config.WanPage;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.RouterUrls;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the OpenWrtClient operations against LuCI; the constructor hands the context, config
 * and login details unchanged to the parent.
 */
public class OpenWrtService extends OpenWrtClient {

    public OpenWrtService(Context context, ApiConfig apiConfig, String usr, String pwd) {
        super(context, apiConfig, usr, pwd);
    }

    @Override
    public void refresh() {
        // These headers go out with every later request made through httpClient; the User-Agent
        // makes requests look like they come from a desktop Firefox browser.
        httpClient.addHeader("X-Requested-With", "XMLHttpRequest");
        httpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0");
    }

    @Override
    public void reset(ResultCallback2 init) {
        get(handler.getLuciRootUrl(), handler.getLuciRootUrl(), new HttpCallback() {

            // Created once per reset call and captured by the callback, so each reset delivers its
            // own response rather than the shared credentials object.
            UbusResponse response = new UbusResponse();

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    // the login page carries the token in a hidden input named "token"
                    Document doc = Jsoup.parse(content);
                    Elements arr = doc.getElementsByTag("input");
                    // Set before the scan so that a page with no token input still reports state
                    // 3; it is raised to 1 only when a matching input is found.
                    response.setState(3);
                    for (Element item : arr) {
                        if (item.hasAttr("name") && item.attr("name").equals("token")) {
                            // Stored in a static field, so the token is shared by every
                            // OpenWrtClient instance and sent by later setValueWithParams posts;
                            // the log line masks the value.
                            OpenWrtClient.token = item.val();
                            Logger.log("HTTPTOKEN:***");
                            response.setState(1);
                            break;
                        }

                    }
                    init.onResult(response);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    // A parsing exception still calls back exactly once, with whatever state had
                    // been set before the failure.
                    init.onResult(response);
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                // A failed page request is reported as state 3 and leaves the stored token
                // unchanged.
                response.setState(3);
                init.onResult(response);
            }
        });
    }

    @Override
    public void loadConfig(ResultCallback2 init, FirewallConfig firewall) {
    }

    @Override
    public void loadDhcp(ResultCallback2 init, WanPage wan) {
    }

    @Override
    public void loadInfo(ResultCallback2 init, FlagStatus status) {
    }

    @Override
    public void loadSystem(ResultCallback2 init, UrlPage wan) {
        // The page URL is the RouterUrls server base plus the page's own path, and the same string
        // is passed again as the second argument to get.
        Logger.log("getCommonInfo:" + RouterUrls.getServerUrl(context) + wan.getUrl());
        get(RouterUrls.getServerUrl(context) + wan.getUrl(), RouterUrls.getServerUrl(context) + wan.getUrl(), new HttpCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    // The parser writes the HTML into the given page object, which then becomes
                    // the payload; a parse exception gives state 3 and leaves the payload as it
                    // was.
                    handler.createParser().fillDocument(content, wan);
                    credentials.setState(1);
                    credentials.setPayload(wan);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    credentials.setState(3);
                }
                // Reached after both the success branch and the exception branch, so the caller
                // hears back once for every completed response.
                init.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                credentials.setState(3);
                init.onResult(credentials);
            }
        });
    }

    @Override
    public void saveDevices(ResultCallback2 init, WifiSecurity wan) {
    }

    @Override
    public void runCommand(MapCallback callback, String queryUrl, String fileName, String cookie, String url) {
        // Saves the body fetched from queryUrl to fileName, sending the cookie; the result map
        // holds only the key support, set to 1 after the download succeeds and 3 after it fails.
        downloadFile(queryUrl, cookie, fileName, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                HashMap<String, Object> result = new HashMap<>();
                result.put("support", 1);
                callback.onResult(result);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                HashMap<String, Object> result = new HashMap<>();
                result.put("support", 3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void executeCommand(MapCallback callback, String queryUrl, String auth, String name, String fileName) {
        RequestParams params = new RequestParams();
        File file = new File(fileName);
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file doesn't
            // exist, which lands in the catch and reports support 3 at once without sending
            // anything.
            params.put(name, file);
            params.put("current_page", "");
        } catch (Exception ignored) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("support", 3);
            callback.onResult(result);
            return;
        }
        // Uploads the file as a multipart form under the caller-chosen field name, together with
        // an empty current_page field, and reports the outcome in the same support map shape as
        // runCommand.
        postForm(queryUrl, "", params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                HashMap<String, Object> result = new HashMap<>();
                result.put("support", 1);
                callback.onResult(result);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                HashMap<String, Object> result = new HashMap<>();
                result.put("support", 3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void stop(ResultCallback2 init) {
        RequestParams params = new RequestParams();
        // Although the method is named stop, it posts the stored username and password as LuCI's
        // login form fields.
        params.put("luci_username", username);
        params.put("luci_password", password);
        Logger.log(handler.getLuciUrl());
        post(handler.getLuciUrl(), handler.getLuciUrl(), params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Logger.log("code:" + statusCode + " " + content);
                // Any success callback counts as done; the body is only logged, never inspected.
                credentials.setState(1);
                init.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                Logger.log("code:" + statusCode + " " + content);
                // A 403 is reported separately as state 5, so callers can tell it apart from other
                // failures such as a 500 or a timeout, which give state 3.
                if (statusCode == 403) {
                    credentials.setState(5);
                } else {
                    credentials.setState(3);
                }
                init.onResult(credentials);
            }
        });
    }


    @Override
    public void deleteValue(ResultCallback2 callback, String referer, String url) {
        // Fetches the page through getHtmlGbk and hands back the raw body as the payload with
        // state 1; nothing is parsed here.
        getHtmlGbk(referer, referer, url, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    credentials.setState(1);
                    credentials.setPayload(content);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    credentials.setState(3);
                }
                callback.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                credentials.setState(3);
                callback.onResult(credentials);
            }
        });
    }

    @Override
    public void saveSystem(ResultCallback2 init, UrlPage wan) {
        Logger.log("modifyCommonInfo:" + RouterUrls.getServerUrl(context) + wan.getUrl());
        // Posts the page's own buildParams form to the same URL that loadSystem reads, so a page
        // filled there can be edited and sent back.
        post(RouterUrls.getServerUrl(context) + wan.getUrl(), RouterUrls.getServerUrl(context) + wan.getUrl(), wan.buildParams(), new HttpCallback(init) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                credentials.setState(1);
                init.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                credentials.setState(3);
                init.onResult(credentials);
            }
        });
    }

    @Override
    public void check(ResultCallback2 init) {
    }

    @Override
    public void reboot(ResultCallback2 init) {
        get(handler.getLogoutUrl(), handler.getLogoutUrlAlias(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    credentials.setState(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    credentials.setState(3);
                }
                init.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                credentials.setState(3);
                init.onResult(credentials);
            }
        });
    }

    @Override
    public void startTask(ResultCallback2 init) {
        RequestParams params = new RequestParams();
        // Posts an empty form to the LuCI reboot call endpoint, with the reboot page as the
        // referer; setValueWithParams adds the token captured by reset before sending.
        setValueWithParams(init, handler.getBaseUrl() + "/cgi-bin/luci//admin/system/reboot/call", handler.getBaseUrl() + "/cgi-bin/luci/admin/system/reboot", params);
    }


    @Override
    public void update(ResultCallback2 init) {

    }

    @Override
    public void loadWireless(ResultCallback2 init, SystemPage wan) {
    }

    @Override
    public void applySetting(ResultCallback2 init, int item, ClientDevice device) {
    }

    @Override
    public void backup(ResultCallback2 init) {
    }

    @Override
    public void sync(ResultCallback2 init) {
    }

    @Override
    public void restore(ResultCallback2 init) {
    }

    @Override
    public void loadNetwork(ResultCallback2 init, FormPage wan) {
    }

    @Override
    public void upgrade(ResultCallback2 init) {
    }

    @Override
    public void setIndex(ResultCallback2 init, int index) {
    }

    @Override
    public void setEnabled(ResultCallback2 init, int index) {

    }

    @Override
    public void getGuestWifi(ResultCallback2 init, int index) {

    }

    @Override
    public void getLog(ResultCallback2 init, int index) {
        String url;
        // Index 0 selects the syslog URL; every other value, including negatives, selects the
        // dmesg page, and both bodies go through the same parseSyslog.
        if (index == 0) {
            url = handler.getSyslogUrl();
        } else {
            url = handler.getBaseUrl() + "/cgi-bin/luci/admin/status/dmesg";
        }
        get(url, url, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    TextItem t = handler.createParser().parseSyslog(content);
                    credentials.setState(1);
                    credentials.setPayload(t);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    credentials.setState(3);
                }
                init.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                // Here a 401 maps to state 5, whereas stop uses a 403 for that state.
                if (statusCode == 401) {
                    credentials.setState(5);
                } else {
                    credentials.setState(3);
                }
                init.onResult(credentials);
            }
        });
    }

    @Override
    public void loadDevices(ResultCallback2 init, WifiSecurity wan) {
    }

    @Override
    public void setValue(ResultCallback2 init, String value, String xpath) {
    }

    @Override
    public void flush(ResultCallback2 init) {
    }

    @Override
    public void loadTable(ResultCallback2 init, JsonPage wan, ConfigItem item) {
    }

    @Override
    public void reloadAll(ResultCallback2 init) {
        // Two ubus queries run one after the other: system info first, then board info from inside
        // its callback, so the second starts only after the first succeeded and parsed.
        onUpdate(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse otherwise) {
                if (otherwise.isOk()) {
                    try {
                        SystemInfo sysInfo = new SystemInfo();
                        JSONArray arr = otherwise.getResultArray();
                        // Element 1 of the result array is the reply object whose uptime,
                        // localtime, load and memory fields are read below.
                        JSONObject statusJson = arr.getJSONObject(1);
                        sysInfo.setUptime(statusJson.getLong("uptime"));
                        sysInfo.setTimestamp(statusJson.getLong("localtime"));

                        JSONArray loadArr = statusJson.getJSONArray("load");
                        // Each raw load integer is divided by 65535 and printed with two decimals;
                        // for example 32768 gives about 0.500008 and is shown as 0.50.
                        // Locale.CHINA keeps a dot as the decimal separator.
                        sysInfo.getCpu().setLoad1(String.format(Locale.CHINA, "%.02f", loadArr.getInt(0) / 65535.0F));
                        sysInfo.getCpu().setLoad5(String.format(Locale.CHINA, "%.02f", loadArr.getInt(1) / 65535.0F));
                        sysInfo.getCpu().setLoad15(String.format(Locale.CHINA, "%.02f", loadArr.getInt(2) / 65535.0F));

                        JSONObject memJson = statusJson.getJSONObject("memory");
                        // Byte counts are divided by 1024 with integer truncation; for example a
                        // total of 134217728 becomes 131072.
                        sysInfo.getMemory().setTotal(memJson.getLong("total") / 1024);
                        sysInfo.getMemory().setBuffers(memJson.getLong("buffered") / 1024);
                        sysInfo.getMemory().setShared(memJson.getLong("shared") / 1024);
                        // The cached figure adds free, buffered and shared bytes before dividing,
                        // and used is total minus cached; for example a total of 131072 with 20000
                        // cached gives 111072 used.
                        sysInfo.getMemory().setCached((memJson.getLong("free") + memJson.getLong("buffered") + memJson.getLong("shared")) / 1024);
                        sysInfo.getMemory().setUsed(sysInfo.getMemory().getTotal() - sysInfo.getMemory().getCached());

                        // The partly filled SystemInfo rides on the first response, so the nested
                        // callback can pick it up and complete it.
                        otherwise.setPayload(sysInfo);

                        onUpdate(new ResultCallback2() {
                            @Override
                            public void onResult(UbusResponse otherwise2) {
                                try {
                                    // Fills in the first response's payload, and that first
                                    // response is what gets delivered; a JSONException here only
                                    // leaves hostname, kernel, arch or version unset and still
                                    // calls back.
                                    SystemInfo sysInfo = (SystemInfo) otherwise.getPayload();
                                    JSONObject statusJson = otherwise2.getResultArray().getJSONObject(1);
                                    sysInfo.setHostname(statusJson.getString("hostname"));
                                    sysInfo.setKernel(statusJson.getString("kernel"));
                                    sysInfo.setArch(statusJson.getString("system"));
                                    // The version string joins the release distribution and
                                    // revision with a single space.
                                    sysInfo.setVersion(statusJson.getJSONObject("release").getString("distribution") + " " + statusJson.getJSONObject("release").getString("revision"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                init.onResult(otherwise);
                            }
                        }, new SystemBoardBean());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or mistyped field in the system info reply turns the response
                        // into state 3, and the board query is skipped.
                        otherwise.setState(3);
                        init.onResult(otherwise);
                    }


                } else {
                    init.onResult(otherwise);
                }
            }
        }, new SystemInfoBean());
    }

    @Override
    public void onUpdate(ResultCallback2 callback, JsonRpcRequest request) {
        // The parent's onUpdate runs first, then the request is serialised to UTF-8 JSON and
        // posted to the JSON-RPC URL, with postJson reporting to the same callback.
        super.onUpdate(callback, request);
        try {
            StringEntity obtainString = new StringEntity(request.toJson().toString(), "UTF-8");
            postJson(handler.getJsonRpcUrl(), obtainString, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before sending, such as while building the JSON or the entity, produces a
            // fresh response with state 3 and status -1, delivered before this method returns.
            UbusResponse response = new UbusResponse();
            response.setState(3);
            response.setStatus(-1);
            callback.onResult(response);
        }
    }

    @Override
    public void loadStatus(ResultCallback2 init) {
        onUpdate(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse otherwise) {

                // Only a successful query is parsed here; any other result is delivered as it is.
                if (otherwise.isOk()) {
                    try {
                        TrafficStats trafficStats = new TrafficStats();
                        // Reads tx_bytes and rx_bytes from the statistics object of the network
                        // device reply; a missing key throws JSONException and turns the response
                        // into state 3.
                        JSONObject item = otherwise.getResultArray().getJSONObject(1).getJSONObject("statistics");
                        trafficStats.setSent(item.getLong("tx_bytes"));
                        trafficStats.setReceived(item.getLong("rx_bytes"));
                        otherwise.setPayload(trafficStats);
                        init.onResult(otherwise);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        otherwise.setState(3);
                        init.onResult(otherwise);
                    }
                } else {
                    init.onResult(otherwise);
                }
            }
        }, new NetworkDeviceBean());
    }


    @Override
    public void connect(String url, ResultCallback2 resultCallback2, Context context) {
        get(url, url, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                UbusResponse response = new UbusResponse();
                try {
                    response.setState(1);
                    // The body decides the status: an empty body gives 400 and anything else gives
                    // 200, while the state stays 1 in both cases.
                    response.setStatus(content.isEmpty() ? 400 : 200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A null body would throw on isEmpty and be reported as state 3 with status
                    // 200.
                    response.setState(3);
                    response.setStatus(200);
                }
                resultCallback2.onResult(response);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                UbusResponse response = new UbusResponse();
                // A 401 maps to state 5 and every other failure to state 3, with a fresh response
                // each time.
                if (statusCode == 401) {
                    response.setState(5);
                } else {
                    response.setState(3);
                }
                resultCallback2.onResult(response);
            }
        });
    }

    /**
     * set post params
     */
    @Override
    public void setValueWithParams(ResultCallback2 callback, String url, String refer, RequestParams params) {
        // Adds the static token captured by reset to every form posted through this method,
        // including the reboot form from startTask.
        params.put("token", token);
        post(url, refer, params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Success records the real HTTP status and the raw body; failure sets only state
                // 3, so the status and payload keep their earlier values.
                credentials.setStatus(statusCode);
                credentials.setState(1);
                credentials.setPayload(content);
                callback.onResult(credentials);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                credentials.setState(3);
                callback.onResult(credentials);
            }
        });
    }

    @Override
    public void applyService(ResultCallback2 init, UbusCommonBean page) {
        UbusResponse response = new UbusResponse();
        // A page without a path fails at once with state 3, sends no request, and calls back
        // before this method returns.
        if (page.getPath() == null) {
            response.setState(3);
            init.onResult(response);
        } else {
            // The path is appended directly to the base URL, with no separator added, and the same
            // URL is passed again as the second argument to get.
            String url = handler.getBaseUrl() + page.getPath();
            get(url, url, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    response.setState(1);
                    // The raw response body is delivered unparsed as the payload of this call's
                    // own response object.
                    response.setPayload(content);
                    init.onResult(response);
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    super.onFailure(statusCode, content);
                    response.setState(3);
                    init.onResult(response);
                }
            });
        }
    }
}
