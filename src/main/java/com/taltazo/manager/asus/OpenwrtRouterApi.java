/*
 * Drives a router's web admin pages over HTTP on top of OpenWrtClient, whose get, post, postForm,
 * downloadFile and getHtmlGbk helpers send every request. Read methods fetch a page from a URL
 * that ApiConfig (handler) supplies, pass the body to a parser from handler.createParser(), and
 * return the resulting object as the callback payload. Write methods post form fields, mostly to
 * the apply URL with an action_mode field, and report only whether the HTTP exchange finished.
 * Reads and writes pair by type, for example backup returns the FormPage that loadNetwork takes,
 * and flush returns the FirewallConfig that loadConfig takes. The HTTP client, context, handler
 * and credentials all live in the superclass, and refresh puts the authentication headers onto
 * that shared client.
 */
package com.taltazo.manager.asus;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.OpenWrtClient;
import com.taltazo.manager.bean_openwrt.UbusCommonBean;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.HttpCallback;
import com.taltazo.manager.callback.MapCallback;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.ClientDevice;
import com.taltazo.manager.config.ConfigItem;
import com.taltazo.manager.config.DeviceList;
import com.taltazo.manager.config.FirewallConfig;
import com.taltazo.manager.config.FlagStatus;
import com.taltazo.manager.config.FormPage;
import com.taltazo.manager.config.JsonPage;
import com.taltazo.manager.config.RouterConfig;
import com.taltazo.manager.config.SystemInfo;
import com.taltazo.manager.config.SystemPage;
import com.taltazo.manager.config.TextItem;
import com.taltazo.manager.config.TrafficStats;
import com.taltazo.manager.config.UrlPage;
import com.taltazo.manager.config.WanPage;
import com.taltazo.manager.config.WanStatus;
import com.taltazo.manager.config.WifiSecurity;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.util.Base64Encoder;
import com.taltazo.manager.util.RouterUrls;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装路由器API
 */
public class OpenwrtRouterApi extends OpenWrtClient {

    /**
     * Every request in this class answers through its callback with state 1 on success and 3 on
     * failure. check, update, getLog and connect report 5 instead when the HTTP status is 401,
     * so callers can tell rejected credentials from other errors.
     */
    public OpenwrtRouterApi(Context context, ApiConfig handler, String user, String password) {
        // The class declares no fields of its own, so the client, handler, context and credentials
        // used by every method below come from this superclass constructor.
        super(context, handler, user, password);

    }

    @Override
    public void refresh() {
        // The headers are added to the shared httpClient rather than to one request, so they go
        // with the requests sent through it after refresh runs.
        httpClient.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");                                       //设置浏览器
        // The same Base64 text is sent twice, once as a cookie named Authorization and once as a
        // standard HTTP Basic Authorization header, so the router accepts the login whichever of
        // the two it reads.
        httpClient.addHeader("Cookie", "Authorization=Basic " + Base64Encoder.encode(credentials));
        httpClient.addHeader("Authorization", "Basic " + Base64Encoder.encode(credentials));
    }

    @Override
    public void stop(ResultCallback2 callback) {
        // stop does no work of its own: it runs the same index-page fetch as check, so its caller
        // receives a parsed RouterConfig, or state 5 on a 401.
        check(callback);
    }

    @Override
    public void startTask(final ResultCallback2 callback) {
        RequestParams params = new RequestParams();
        // The value keeps its leading and trailing spaces, matching the other action_mode values
        // in this class, and the apply CGI URL is passed as both URL arguments of post.
        params.put("action_mode", " Reboot ");
        post(handler.getApplyCgiUrl(), handler.getApplyCgiUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                // Success depends only on the HTTP exchange finishing; the reply body is not read,
                // so an error page the router returns with a success status still reports state 1.
                result.setState(1);
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadTable(final ResultCallback2 callback, final JsonPage page, ConfigItem item) {
        RequestParams params = new RequestParams();
        Iterator<String> iterator;
        UbusResponse response = new UbusResponse();
        try {
            // item.getRaw() must be a JSON object mapping form field names to page item keys. For
            // example {"action_mode":" Apply ","ssid":"k1"} posts action_mode as the literal "
            // Apply " and posts ssid as page.getItem("k1").getValue(). The action_mode key is the
            // only one whose value is sent as written.
            JSONObject json = new JSONObject(item.getRaw());
            iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("action_mode")) {
                    params.put(key, json.getString(key));
                    continue;
                }
                params.put(key, page.getItem(json.getString(key)).getValue());
            }
        } catch (JSONException e) {
            // A malformed raw string reports failure on a freshly created UbusResponse and returns
            // before anything is posted, so no partial form reaches the router.
            response.setState(3);
            callback.onResult(response);
            e.printStackTrace();
            return;
        }
        post(handler.getApplyCgiUrl(), handler.getApplyCgiUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                Logger.log("content:" + s);
                result.setState(1);
                // The payload is the same JsonPage the caller passed in; this method posts its
                // values but does not change it.
                result.setPayload(page);
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void setValue(final ResultCallback2 callback, String url, String value) {
        RequestParams params = new RequestParams();
        try {
            // 按钮函数名到 action_mode 的映射，找不到时沿用传入的值
            JSONObject json = new JSONObject(" {\n" +
                    " \t\"restoreNVRAM()\":\" RestoreNVRAM \",\n" +
                    " \t\"saveSetting()\":\"\",\n" +
                    " \t\"restoreStorage()\":\" RestoreStorage \",\n" +
                    " \t\"button_optbackup()\":\" optbackup \",\n" +
                    " \t\"button_upscript()\":\" upscript \",\n" +
                    " \t\"button_reopt()\":\" reopt \",\n" +
                    " \t\"button_redisplay()\":\" redisplay \",\n" +
                    " \t\"button_updategoflyway()\":\" updateapp7 \",\n" +
                    " \t\"button_updatevirtualhere()\":\" updateapp8 \",\n" +
                    " \t\"button_updatefrp()\":\" updatefrp \"\n" +
                    " }");
            // The url argument is looked up in the table above. "restoreNVRAM()" gives "
            // RestoreNVRAM ", and "saveSetting()" gives an empty action_mode. A name missing from
            // the table makes getString throw JSONException, which is caught below, so value keeps
            // whatever the caller passed.
            value = json.getString(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only action_mode is posted here; no other form field goes with the button action.
        params.put("action_mode", value);
        post(handler.getApplyCgiUrl(), handler.getApplyCgiUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void applyService(final ResultCallback2 callback, UbusCommonBean common) {
        get(handler.getClientListUrl(), handler.getClientMapUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // Any exception from parsing, not only a JSON error, becomes state 3 inside
                    // this handler, so the callback always runs once per response instead of the
                    // exception escaping the HTTP callback. Every read method below follows this
                    // same pattern.
                    DeviceList list = handler.createParser().parseClientList(s);
                    result.setState(1);
                    result.setPayload(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void applySetting(final ResultCallback2 callback, int mode, ClientDevice device) {
        // mode picks the action: 1 sends " Del ", 2 sends " Restart " with modified set to "1",
        // and any other value, for example 0, sends " Add " with modified "0".
        String actionMode = " Add ";
        String modified = "0";
        if (mode == 1) {
            actionMode = " Del ";
        } else if (mode == 2) {
            actionMode = " Restart ";
            modified = "1";

        }
        RequestParams params = new RequestParams();
        params.put("action_mode", actionMode);
        // The device is written as entry 0 of the MAC filter list, with the address taken without
        // colons.
        params.put("macfilter_list_x_0", device.getMacNoColon());
        params.put("sid_list", "FirewallConfig;General;");
        params.put("group_id", "MFList");
        params.put("modified", modified);
        params.put("macfilter_enable_x", "2");
        params.put("macfilter_time_x_0", "00002359");
        params.put("macfilter_date_x_0", "1111111");
        // MFList_s carries the value from device.getExpires() unchanged.
        params.put("MFList_s", device.getExpires());
        // The request goes to the apply URL while the client map URL is passed as the second URL
        // argument, the same URL applyService reads the client list from.
        post(handler.getApplyUrl(), handler.getClientMapUrl(), params, new HttpCallback(callback) {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void backup(final ResultCallback2 callback) {

        get(handler.getFeatureUrl(), handler.getDefaultUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    FormPage page = handler.createParser().parseSsConfig(s);
                    result.setState(1);
                    result.setPayload(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadNetwork(final ResultCallback2 callback, FormPage page) {

        RequestParams params = new RequestParams();
        params.put("action_mode", " Apply ");
        // Each FormPage getter feeds one ss_* or ssr_* form field; the getter names do not match
        // the field names, so this list is the only place the mapping is defined.
        params.put("ss_server", page.getValue());
        params.put("ss_server_port", page.getHint());
        params.put("sid_list", "DeviceSecuritySS;LANHostConfig;General;");
        params.put("ss_enable", page.getEnabledFlag());
        params.put("ss_method", page.getSelectedLabel());
        params.put("ss_key", page.getSuffix());
        params.put("ss_mode_x", String.valueOf(page.getSelectedPosition()));
        params.put("ss_type", String.valueOf(page.getSelectedIndex()));
        params.put("ssr_type_protocol", page.getFormName());
        params.put("ssr_type_protocol_custom", page.getFormDefault());
        params.put("ssr_type_obfs", page.getFormExtra());
        params.put("ssr_type_obfs_custom", page.getFormExtra2());
        // ss_usage is empty only when the obfs and protocol values are both non-null and empty;
        // otherwise it is built from them. For example protocol "origin" and obfs "plain" give "
        // -O origin -o plain ".
        if (page.getFormExtra() != null && page.getFormExtra().length() == 0 && page.getFormName() != null && page.getFormName().length() == 0) {
            params.put("ss_usage", "");
        } else {
            params.put("ss_usage", " -O " + page.getFormName() + " -o " + page.getFormExtra() + " ");
        }

        // Posted to the apply URL, with the settings URL passed as the second URL argument.
        post(handler.getApplyUrl(), handler.getSettingsUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void getGuestWifi(final ResultCallback2 callback, final int index) {
        get(handler.getGuestUrl(index), handler.getGuestUrl(index), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The same index chooses the guest page URL above and is handed to the parser
                    // with the body.
                    WifiSecurity security = handler.createParser().parseGuestWifi(s, index);
                    result.setState(1);
                    result.setPayload(security);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void saveDevices(final ResultCallback2 callback, final WifiSecurity security) {
        // Defaults select the "rt" field prefix, WLANConfig11b section and gmode 4. A key index of
        // 1 switches to "wl", WLANConfig11a and gmode 5, so fields become for example
        // wl_guest_ssid instead of rt_guest_ssid.
        String index = "rt";
        String sideList = "WLANConfig11b;";
        String mode = "4";
        if (security.getKeyIndex() == 1) {
            index = "wl";
            sideList = "WLANConfig11a;";
            mode = "5";
        }
        RequestParams params = new RequestParams();
        params.put("action_mode", " Apply ");
        params.put(index + "_guest_enable", security.getEnabledString());
        params.put(index + "_guest_ssid", security.getSsid());
        params.put(index + "_guest_closed", security.getSsidHiddenString());
        params.put("sid_list", sideList);
        // The guest schedule and time fields are posted as fixed strings; nothing from security
        // affects them.
        params.put(index + "_guest_date_x", "1111111");
        params.put(index + "_guest_time_x", "00002359");
        params.put(index + "_guest_time2_x", "00002359");
        params.put(index + "_gmode", mode);
        post(handler.getApplyUrl(), handler.getApplyUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                // The submitted WifiSecurity is returned as payload on success and on failure
                // alike, so the caller gets back the object it tried to save either way.
                result.setPayload(security);
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                result.setPayload(security);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void setIndex(final ResultCallback2 callback, final int index) {
        get(handler.getWirelessUrl(index), handler.getRouterUrlForBand(index), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // index picks both the wireless URL and the band URL above and is passed to
                    // parseWifi, so the returned WifiSecurity describes the band that was
                    // requested.
                    WifiSecurity security = handler.createParser().parseWifi(s, index);
                    result.setState(1);
                    result.setPayload(security);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadDevices(final ResultCallback2 callback, WifiSecurity security) {
        // Same rt/wl and WLANConfig11b/11a choice as saveDevices, driven by the key index, but
        // here gmode is always "5" for both prefixes.
        String index = "rt";
        String sideList = "WLANConfig11b;";
        if (security.getKeyIndex() == 1) {
            index = "wl";
            sideList = "WLANConfig11a;";
        }
        RequestParams params = new RequestParams();
        params.put("action_mode", " Apply ");
        params.put(index + "_radio_x", security.getEnabledString());
        params.put(index + "_ssid", security.getSsid());
        params.put(index + "_closed", security.getSsidHiddenString());
        params.put("sid_list", sideList);
        params.put(index + "_wpa_psk", security.getPassword());
        params.put(index + "_auth_mode", security.getAuthMode());
        // The WPA mode, key type, key2_org and gmode fields are fixed strings; only the radio
        // flag, SSID, hidden flag, passphrase and auth mode come from security.
        params.put(index + "_wpa_mode", "2");
        params.put(index + "_key_type", "1");
        params.put(index + "_key2_org", "29999");
        params.put(index + "_gmode", "5");
        post(handler.getApplyUrl(), handler.getSettingsUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });


    }

    @Override
    public void restore(final ResultCallback2 callback) {

        get(handler.getWanUrl(), handler.getInternetUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // Reads the WAN page and parses it into a WanStatus; nothing in this class
                    // posts a WanStatus back.
                    WanStatus status = handler.createParser().parseWanStatus(s);
                    result.setState(1);
                    result.setPayload(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void setEnabled(final ResultCallback2 callback, int enabled) {
        RequestParams params = new RequestParams();
        // An enabled value of 1 sends "Disconnect"; every other value, including 0, sends
        // "Connect". This form uses wan_action instead of action_mode and goes to the WAN action
        // URL, not the apply URL.
        params.put("wan_action", enabled == 1 ? "Disconnect" : "Connect");
        params.put("modem_prio", "0");
        post(handler.getWanActionUrl(), handler.getInternetUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
                Logger.log("start.....");
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                Logger.log("success....." + s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void upgrade(final ResultCallback2 callback) {
        get(handler.getFrpUrl(), handler.getFrpSettingsUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The FRP page is parsed into a FlagStatus, the type that loadInfo posts back.
                    FlagStatus status = handler.createParser().parseFrpConfig(s);
                    result.setState(1);
                    result.setPayload(status);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadInfo(final ResultCallback2 callback, FlagStatus status) {
        RequestParams params = new RequestParams();
        params.put("action_mode", " Apply ");
        params.put("sid_list", "LANHostConfig;General;");
        // The three text getters of FlagStatus become the frp, frpc and frps enable flags, and
        // getLabel() supplies the script body posted under the scripts.frp_script.sh field.
        params.put("frp_enable", status.getEnabledText());
        params.put("frpc_enable", status.getActiveText());
        params.put("frps_enable", status.getConnectedText());
        params.put("scripts.frp_script.sh", status.getLabel());
        post(handler.getApplyUrl(), handler.getFrpSettingsUrl(), params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void reboot(final ResultCallback2 callback) {

        get(handler.getLogoutUrl(), handler.getSignOutUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // reboot requests the logout URL and parses nothing, so setState cannot throw
                    // here and success reflects only that the request completed.
                    result.setState(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void update(final ResultCallback2 callback) {
        get(handler.getSystemUrl(), handler.getSystemUrlAlt(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The system page is parsed into a SystemPage, which loadWireless later turns
                    // back into form fields with buildParams.
                    SystemPage page = handler.createParser().parseRouterSettings(s);
                    result.setState(1);
                    result.setPayload(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if (i == 401) {
                    result.setState(5);
                } else {
                    result.setState(3);
                }
                callback.onResult(result);
            }
        });

    }

    @Override
    public void loadWireless(final ResultCallback2 callback, SystemPage page) {

        // Every form field comes from page.buildParams(); this method adds nothing, so whatever
        // fields that page produces are exactly what the router receives.
        post(handler.getApplyUrl(), handler.getSystemUrlAlt(), page.buildParams(), new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void sync(final ResultCallback2 callback) {
        get(handler.getSystemUrl(), handler.getSystemUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // Fetches the same system URL as update but parses it with parseTraffic, so
                    // the payload is TrafficStats rather than a SystemPage.
                    TrafficStats stats = handler.createParser().parseTraffic(s);
                    result.setState(1);
                    result.setPayload(stats);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadDhcp(final ResultCallback2 callback, WanPage page) {

        // Like loadWireless, every field comes from the page's buildParams(), and the same apply
        // and alternate system URLs are used.
        post(handler.getApplyUrl(), handler.getSystemUrlAlt(), page.buildParams(), new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    /**
     * Fetches the WAN settings page and parses it into a WanPage, which loadDhcp posts back.
     */
    @Override
    public void loadWanSettings(final ResultCallback2 callback) {
        get(handler.getWanContentUrl(), handler.getWanContentUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The WAN content page is parsed by parseWirelessSettings, and the resulting
                    // WanPage is what loadDhcp takes.
                    WanPage page = handler.createParser().parseWirelessSettings(s);
                    result.setState(1);
                    result.setPayload(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    /**
     * Fetches the traffic counters, passing null to getUpdateUrl, and parses them into TrafficStats.
     */
    @Override
    public void loadStatus(final ResultCallback2 callback) {

        get(handler.getUpdateUrl(null), handler.getUpdateUrl(null), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // Uses the same parseTraffic as sync but on the update URL, so both methods
                    // yield TrafficStats from different pages.
                    TrafficStats info = handler.createParser().parseTraffic(s);
                    result.setState(1);
                    result.setPayload(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void reset(ResultCallback2 callback) {
        // No request is made: a non-null callback immediately receives a new UbusResponse on which
        // no state has been set, and a null callback makes this a no-op.
        if (callback != null) {
            callback.onResult(new UbusResponse());
        }
    }

    /**
     * Fetches the system status page and parses it into a SystemInfo.
     */
    @Override
    public void reloadAll(final ResultCallback2 callback) {

        get(handler.getSystemStatusUrl(), handler.getSystemStatusUrl(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The status page body becomes a SystemInfo payload; no write method in this
                    // class takes a SystemInfo.
                    SystemInfo config = handler.createParser().parseSystemStatus(s);
                    result.setState(1);
                    result.setPayload(config);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void flush(final ResultCallback2 callback) {

        get(handler.getFirewallUrl(), handler.getFirewallUrlAlt(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The firewall page is parsed by parseWanConfig into a FirewallConfig, the
                    // object loadConfig posts back through buildParams.
                    FirewallConfig config = handler.createParser().parseWanConfig(s);
                    result.setState(1);
                    result.setPayload(config);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void loadConfig(final ResultCallback2 callback, FirewallConfig config) {
        // The form is built entirely by config.buildParams() and posted to the apply URL, with the
        // alternate firewall URL that flush reads passed as the second URL argument.
        post(handler.getApplyUrl(), handler.getFirewallUrlAlt(), config.buildParams(), new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });


    }

    /**
     * The address is the server URL from RouterUrls, a slash, then page.getUrl(). The parser fills
     * page in place, and the same page object is returned as payload.
     */
    @Override
    public void loadSystem(final ResultCallback2 callback, final UrlPage page) {
        get(RouterUrls.getServerUrl(context) + "/" + page.getUrl(),
                RouterUrls.getServerUrl(context) + "/" + page.getUrl(),
                new HttpCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        super.onSuccess(i, s);
                        try {
                            // fillDocument writes into the page the caller passed rather than
                            // returning a new object, so the caller's reference already holds the
                            // parsed values.
                            handler.createParser().fillDocument(s, page);
                            result.setState(1);
                            result.setPayload(page);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.setState(3);
                        }
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(int i, String s) {
                        super.onError(i, s);
                        result.setState(3);
                        callback.onResult(result);
                    }
                });
    }

    @Override
    public void saveSystem(final ResultCallback2 callback, UrlPage page) {
        // The form from page.buildParams() goes to the shared apply URL, not to page.getUrl(),
        // which only loadSystem uses for reading.
        post(handler.getApplyUrl(), handler.getSettingsUrl(), page.buildParams(), new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void runCommand(final MapCallback callback, String url, final String webUrl, String fileName, String data) {
        // The reply goes to a MapCallback instead of a ResultCallback2: the map carries one key,
        // support, set to 1 when the download finishes and 3 when it fails.
        downloadFile(url, fileName, webUrl, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                HashMap<String, Object> map = new HashMap<>();
                map.put("support", 1);
                callback.onResult(map);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                HashMap<String, Object> map = new HashMap<>();
                map.put("support", 3);
                callback.onResult(map);
            }
        });

    }

    @Override
    public void executeCommand(final MapCallback callback, String sourcePath, String webUrl, String key, String localPath) {
        RequestParams params = new RequestParams();

        File file = new File(localPath);
        // If attaching the file throws, a log line is written, the callback gets support 3 and
        // nothing is posted.
        try {
            params.put(key, file);
            // current_page is sent empty alongside the file part under the caller-chosen key.
            params.put("current_page", "");
        } catch (Exception e) {
            Logger.log("文件不存在----------");
            HashMap<String, Object> map = new HashMap<>();
            map.put("support", 3);
            callback.onResult(map);
            return;
        }
        // Sent as a multipart form to sourcePath with an empty second URL argument; the outcome is
        // reported through the same support key, 1 for success and 3 for failure.
        postForm(sourcePath, "", params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                HashMap<String, Object> map = new HashMap<>();
                map.put("support", 1);
                callback.onResult(map);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                HashMap<String, Object> map = new HashMap<>();
                map.put("support", 3);
                callback.onResult(map);
            }
        });


    }

    @Override
    public void deleteValue(final ResultCallback2 callback, String url, String source) {
        // Fetches url through the GBK variant of get, passing source through, and parses the body
        // with parseRouterInfo into a JsonPage, the type loadTable takes to build its form.
        getHtmlGbk(url, "http://www.baidu.com", source, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    JsonPage page = handler.createParser().parseRouterInfo(s);
                    result.setState(1);
                    result.setPayload(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });


    }

    @Override
    public void check(final ResultCallback2 callback) {
        get(handler.getIndexUrl(), "", new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // The index page is parsed with parseUsbStatus into a RouterConfig; stop
                    // reaches this same path.
                    RouterConfig config = handler.createParser().parseUsbStatus(s);
                    result.setState(1);
                    result.setPayload(config);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if (i == 401) {
                    result.setState(5);
                } else {
                    result.setState(3);
                }
                callback.onResult(result);
            }
        });
    }

    @Override
    public void setValueWithParams(final ResultCallback2 callback, String sourcePath, String webUrl, RequestParams params) {
        post(sourcePath, webUrl, params, new HttpCallback(callback) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                result.setState(1);
                // Unlike the other writes, the raw response body is returned as payload, so the
                // caller can read whatever text the router sent back.
                result.setPayload(s);
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                result.setState(3);
                callback.onResult(result);
            }
        });
    }

    @Override
    public void getLog(final ResultCallback2 callback, final int index) {
        get(handler.getLoginStatusUrl(), "", new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // Reads the login status URL and parses it with parseSyslog into a TextItem;
                    // the index argument takes no part in the request or the parsing.
                    TextItem item = handler.createParser().parseSyslog(s);
                    result.setState(1);
                    result.setPayload(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setState(3);
                }
                callback.onResult(result);

            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if (i == 401) {
                    result.setState(5);
                } else {
                    result.setState(3);
                }
                callback.onResult(result);
            }
        });

    }

    @Override
    public void connect(String url, final ResultCallback2 callback, final Context context) {
        get(url, "", new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, String s) {
                super.onSuccess(i, s);
                try {
                    // A successful request always reports state 1; status carries the finer
                    // result, 400 when the body is empty and 200 when it has any content, for
                    // example a one-character body gives 200.
                    if (s.isEmpty()) {
                        result.setState(1);
                        result.setStatus(400);
                    } else {
                        result.setState(1);
                        result.setStatus(200);
                    }

                } catch (Exception e) {
                    // If s is null, s.isEmpty() throws a NullPointerException, which lands here
                    // and reports state 3 with status 200.
                    e.printStackTrace();
                    result.setState(3);
                    result.setStatus(200);
                }
                callback.onResult(result);
            }

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                if (i == 401) {
                    result.setState(5);
                } else {
                    result.setState(3);
                }
                callback.onResult(result);
            }
        });

    }

}
