/*
 * Turns pages and JSON fetched from an Asus-style router web UI into the app's model objects, with
 * one BaseParser override per screen. Ten of the fifteen parse methods first pass the raw text to
 * checkLoginConflict and return its result at once when another user holds the session. Otherwise
 * each method reads the page with Jsoup by tag, id or name, or cuts values out of inline
 * JavaScript by searching for fixed function text, and copies them into the model's setters. No
 * state is kept between calls; each method builds a fresh model.
 */
package com.taltazo.manager.asus;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.base.BaseParser;
import com.taltazo.manager.bean_openwrt.UciPage;
import com.taltazo.manager.config.BaseModel;
import com.taltazo.manager.config.DeviceList;
import com.taltazo.manager.config.DiskInfo;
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

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsusPageParser extends BaseParser {


    /**
     * Reads the USB status page: router name from the title, port count from get_usb_ports_num,
     * per-port device types from get_device_type_usb into getValues(), then one DiskInfo per
     * storage port.
     */
    @Override
    public RouterConfig parseUsbStatus(String html) throws JSONException {
        RouterConfig routerConfig = new RouterConfig();
        // checkLoginConflict hands back the same routerConfig object on a conflict, so the cast
        // back to RouterConfig cannot fail; null means no conflict and parsing goes on.
        RouterConfig result = RouterConfig.class.cast(checkLoginConflict(routerConfig,html));
        if (result != null) return result;
        Document document = Jsoup.parse(html);
        // The name is the title text up to its first space, so a title "Alpha Beta" gives "Alpha";
        // a title with no space falls back to "My Router".
        String val = document.getElementsByTag("title").get(0).text();
        if (val != null && val.contains(" ")) {
            routerConfig.setRouterName(val.substring(0, val.indexOf(" ")));
        } else {
            routerConfig.setRouterName("My Router");
        }
        Logger.log(html);
        routerConfig.setCurrentIndex(routerConfig.parseReturnValue(routerConfig.extractFunction("get_usb_ports_num",html)));
        // The two storage checks below read indices 0 and 1 of the values this call fills, so both
        // ports must be reported.
        routerConfig.parseReturnValues(routerConfig.extractFunction("get_device_type_usb",html));


        // Each port reported as "storage" adds one DiskInfo. The second block reads the element
        // after the first disk's, or element 0 when the first port has no storage.
        if (routerConfig.getValues().get(0).equals("storage")) {
            // Every field re-extracts and re-parses its own JavaScript array from the page and
            // takes slot 0 of it.
            DiskInfo diskInfo1 = new DiskInfo();
            diskInfo1.setFilesystem(routerConfig.parseArray(routerConfig.extractFunction("pool_names",html)).getString(0));
            diskInfo1.setDevice(routerConfig.parseArray(routerConfig.extractFunction("pool_types",html)).getString(0));
            diskInfo1.setType(routerConfig.parseArray(routerConfig.extractFunction("pool_status",html)).getString(0));
            diskInfo1.setUsedKb(routerConfig.parseArray(routerConfig.extractFunction("pool_kilobytes_in_use",html)).getLong(0));
            diskInfo1.setAvailableKb(routerConfig.parseArray(routerConfig.extractFunction("per_pane_pool_usage_kilobytes",html)).getLong(0));
            diskInfo1.setLabel(routerConfig.parseArray(routerConfig.extractFunction("foreign_disks",html)).getString(0));
            diskInfo1.setUsePercent(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_interface_names",html)).getString(0));
            diskInfo1.setMountPoint(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_model_info",html)).getString(0));
            diskInfo1.setTotalKb(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_total_size",html)).getString(0));
            diskInfo1.setOptions(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_total_mounted_number",html)).getString(0));
            Logger.log(diskInfo1.getTotalGb() + "GB " + diskInfo1.getFreeGb() + "GB " + diskInfo1.getUsagePercent() + "%");
            routerConfig.addItem(diskInfo1);
        }
        if (routerConfig.getValues().get(1).equals("storage")) {
            int diskIndex = routerConfig.getValues().get(0).equals("storage") ? 1 : 0;
            DiskInfo diskInfo2 = new DiskInfo();
            diskInfo2.setFilesystem(routerConfig.parseArray(routerConfig.extractFunction("pool_names",html)).getString(diskIndex));
            diskInfo2.setDevice(routerConfig.parseArray(routerConfig.extractFunction("pool_types",html)).getString(diskIndex));
            diskInfo2.setType(routerConfig.parseArray(routerConfig.extractFunction("pool_status",html)).getString(diskIndex));
            diskInfo2.setUsedKb(routerConfig.parseArray(routerConfig.extractFunction("pool_kilobytes_in_use",html)).getLong(diskIndex));
            diskInfo2.setAvailableKb(routerConfig.parseArray(routerConfig.extractFunction("per_pane_pool_usage_kilobytes",html)).getLong(diskIndex));
            diskInfo2.setLabel(routerConfig.parseArray(routerConfig.extractFunction("foreign_disks",html)).getString(diskIndex));
            diskInfo2.setUsePercent(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_interface_names",html)).getString(diskIndex));
            diskInfo2.setMountPoint(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_model_info",html)).getString(diskIndex));
            diskInfo2.setTotalKb(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_total_size",html)).getString(diskIndex));
            diskInfo2.setOptions(routerConfig.parseArray(routerConfig.extractFunction("foreign_disk_total_mounted_number",html)).getString(diskIndex));
            routerConfig.addItem(diskInfo2);
        }
        return routerConfig;
    }

    @Override
    public void fillDocument(String html, UrlPage pageModel) {
        // The cast requires callers to pass a UciPage; any other UrlPage subtype throws
        // ClassCastException here, before the page is parsed.
        UciPage myPage = (UciPage) pageModel;
        Logger.log(html);
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("input");
        Elements elements1 = document.getElementsByTag("select");
        Elements entries = document.getElementsByTag("textarea");
        // All input, select and textarea elements go to the page model in one call, and the model
        // fills its own values from them.
        myPage.fillValues(document, elements, elements1, entries);
    }

    @Override
    public JsonPage parseRouterInfo(String html) {
        JsonPage pageModel = new JsonPage(null);
        Document document = Jsoup.parse(html);
        Elements select = document.getElementsByTag("title");
        String val = select.get(0).text();
        // Keeps the text between the first '[' and the first ']' of the title, so "Router [AB-CD]"
        // gives val "AB-CD" and the title "ABCD".
        val = val.substring(val.indexOf('[') + 1, val.indexOf(']'));
        String address = val.replace("-", "");
        Logger.log("val:" + address + " " + val);
        pageModel.setTitle(address);
        // Searches the raw HTML for '>' followed by val and a colon; the +1 skips the '>', so
        // "<b>AB-CD: 1.2</b>" yields "AB-CD: 1.2" up to the next "</". If the pattern is absent,
        // indexOf gives -1 and index becomes 0, so the text from the page start is used.
        int index = html.indexOf(">" + val + ":") + 1;
        int index1 = html.indexOf("</", index);
        Logger.log(index + "  " + index1);
        String info = html.substring(index, index1);
        pageModel.setUrl(info);
        Logger.log("info:" + info);
        return pageModel;
    }

    @Override
    public FlagStatus parseFrpConfig(String html) {
        FlagStatus frpStatus = new FlagStatus();
        FlagStatus result = FlagStatus.class.cast(checkLoginConflict(frpStatus, html));
        if (result != null) return result;
        Document document = Jsoup.parse(html);
        // Each flag is a substring test for "checked" on the element's whole serialized HTML, not
        // an attribute lookup.
        frpStatus.setEnabled(document.getElementById("frp_enable_fake").toString().contains("checked"));
        frpStatus.setActive(document.getElementById("frpc_enable_fake").toString().contains("checked"));
        frpStatus.setConnected(document.getElementById("frps_enable_fake").toString().contains("checked"));
        frpStatus.setLabel(findElement(document.getElementsByTag("textarea"), "scripts.frp_script.sh").text());
        return frpStatus;
    }

    @Override
    public FormPage parseSsConfig(String html) {
        FormPage transparentProxyModel = new FormPage();
        FormPage result = FormPage.class.cast(checkLoginConflict(transparentProxyModel, html));
        if (result != null) return result;
        Document document = Jsoup.parse(html);
        Elements select = document.getElementsByTag("select");
        Elements input = document.getElementsByTag("input");
        // Selects and inputs are indexed by name into two maps; a name missing from the page makes
        // get return null and the next call throw NullPointerException.
        HashMap<String, Element> selectMaps = new HashMap<>();
        HashMap<String, Element> inputMaps = new HashMap<>();
        indexByName(select, selectMaps);
        indexByName(input, inputMaps);
        Element ss_enable_fake = document.getElementById("ss_enable_fake");

        Element ss_server = inputMaps.get("ss_server");
        Element ss_server_port = inputMaps.get("ss_server_port");
        Element ss_key = inputMaps.get("ss_key");
        // children() takes only direct child elements of the select, while
        // getElementsByTag("option") also finds options nested deeper, such as inside optgroups.
        transparentProxyModel.parseLabels(selectMaps.get("ss_method").children());
        transparentProxyModel.parseTexts((selectMaps.get("ss_mode_x").getElementsByTag("option")));
        transparentProxyModel.parseIndexedLabels(selectMaps.get("ss_type").getElementsByTag("option"));
        transparentProxyModel.parseChoices(selectMaps.get("ssr_type_protocol").children());
        String ssr_type_protocol_custom = inputMaps.get("ssr_type_protocol_custom").val();
        transparentProxyModel.setFormDefault(ssr_type_protocol_custom);
        transparentProxyModel.parseValues(selectMaps.get("ssr_type_obfs").children());
        String ssr_type_obfs_custom = inputMaps.get("ssr_type_obfs_custom").val();
        transparentProxyModel.setFormExtra2(ssr_type_obfs_custom);
        // Server, port and key land in FormPage's generic value, hint and suffix fields.
        transparentProxyModel.setValue(ss_server.val());
        transparentProxyModel.setHint(ss_server_port.val());
        transparentProxyModel.setSuffix(ss_key.val());
        transparentProxyModel.setEnabled(ss_enable_fake.toString().contains("checked"));
        return transparentProxyModel;
    }

    @Override
    public WifiSecurity parseGuestWifi(String html, int type) {
        WifiSecurity model = new WifiSecurity();
        WifiSecurity result = WifiSecurity.class.cast(checkLoginConflict(model, html));
        if (result != null) return result;
        String mode = "rt";
        if (type == 1) mode = "wl";
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("input");
        Element guest_enable = document.getElementById(mode + "_guest_enable_fake");
        Element guest_closed = document.getElementById(mode + "_guest_closed_fake");
        Element guest_ssid = findElement(elements, mode + "_guest_ssid_org");
        model.setSsid(guest_ssid.val());
        model.setEnabled(guest_enable.toString().contains("checked"));
        model.setSsidHidden(guest_closed.toString().contains("checked"));
        return model;
    }

    @Override
    public WifiSecurity parseWifi(String html, int type) {
        WifiSecurity model = new WifiSecurity();
        WifiSecurity result = WifiSecurity.class.cast(checkLoginConflict(model, html));
        if (result != null) return result;
        String mode = "rt";
        if (type == 1) mode = "wl";
        Document document = Jsoup.parse(html);
        Elements elements = document.getElementsByTag("input");
        Element sta_radio = document.getElementById(mode + "_radio_x_fake");
        Element closed = document.getElementById(mode + "_closed_fake");
        Element ssid = document.getElementById("sta_ssid");
        Element wpa_psk = findElement(elements, mode + "_wpa_psk_org");
        model.setSsid(ssid.val());
        model.setEnabled(sta_radio.toString().contains("checked"));
        model.setPassword(wpa_psk.val());
        model.setSsidHidden(closed.toString().contains("checked"));
        return model;
    }


    @Override
    public TrafficStats parseTraffic(String html) throws JSONException {
        TrafficStats flowStatsModel = new TrafficStats();
        String json = html;
        JSONArray jsonArray = new JSONArray(json);
        long wanUpload = jsonArray.getJSONArray(0).getLong(1);
        long wanDownload = jsonArray.getJSONArray(0).getLong(3);
        flowStatsModel.setSent(wanUpload);
        flowStatsModel.setReceived(wanDownload);
        return flowStatsModel;
    }

    @Override
    public SystemInfo parseSystemStatus(String html) throws JSONException {
        SystemInfo settingStatusModel = new SystemInfo();
        SystemInfo result = SystemInfo.class.cast(checkLoginConflict(settingStatusModel, html));
        if (result != null) return result;
        JSONObject json = new JSONObject(html);
        JSONObject memJson = json.getJSONObject("memory");
        // Memory values inside the memory object are divided by 1024, while memcached is read from
        // the top level and used unscaled.
        settingStatusModel.getMemory().setBuffers(memJson.getLong("buffered") / 1024);
        settingStatusModel.getMemory().setCached(json.getLong("memcached"));
        settingStatusModel.getMemory().setFree(memJson.getLong("free") / 1024 + settingStatusModel.getMemory().getBuffers() + settingStatusModel.getMemory().getCached());
        settingStatusModel.getMemory().setTotal(memJson.getLong("total") / 1024);
        // Used is total minus free, since free already holds buffered and cached. For
        // example, total 131072, free 65536, buffered 4096 and memcached 10 give total 128,
        // buffered 4, free 64+4+10=78 and used 128-78=50.
        settingStatusModel.getMemory().setUsed(settingStatusModel.getMemory().getTotal() - settingStatusModel.getMemory().getFree());
        JSONArray array = json.getJSONArray("loadavg");
        // Each raw load integer is divided by 65535 and formatted with two decimals, so 32768
        // gives "0.50" and 131070 gives "2.00". Locale.CHINA keeps the decimal separator a dot.
        double loadone = (float) array.getInt(0) / 65535.0;
        double loadfive = (float) array.getInt(1) / 65535.0;
        double loadfifteen = (float) array.getInt(2) / 65535.0;
        settingStatusModel.getCpu().setLoad1(String.format(Locale.CHINA, "%.02f", loadone));
        settingStatusModel.getCpu().setLoad5(String.format(Locale.CHINA, "%.02f", loadfive));
        settingStatusModel.getCpu().setLoad15(String.format(Locale.CHINA, "%.02f", loadfifteen));
        settingStatusModel.setUptime(json.getLong("uptime"));
        settingStatusModel.setTimestamp(json.getLong("localtime"));
        JSONObject wanObject = json.getJSONObject("wan");
        // The WAN IP address and gateway are stored in the vendorName and productName fields.
        settingStatusModel.setVendorName(wanObject.getString("ipaddr"));
        settingStatusModel.setProductName(wanObject.getString("gwaddr"));
        return settingStatusModel;
    }

    /**
     * Returns the text after the first occurrence of start, up to the next end after it. For
     * example, "f() { return 5;}" with start "return " and end ";}" yields "5". If start is
     * absent, the cut begins at start.length() - 1; if end is absent, substring throws
     * StringIndexOutOfBoundsException.
     */
    private String extractBetween(String content, String start, String end) {
        int index = content.indexOf(start)
                + start.length();
        content = content.substring(index, content.indexOf(end, index));
        return content;
    }

    @Override
    public WanStatus parseWanStatus(String html) {
        WanStatus wanStatusModel = new WanStatus();
        WanStatus result = WanStatus.class.cast(checkLoginConflict(wanStatusModel, html));
        if (result != null) return result;
        wanStatusModel.setStatusCode(extractBetween(html, "function wanlink_status() { return ", ";}"));
        wanStatusModel.setConnectionName(extractBetween(html, "function wanlink_etherlink() { return '", "';}"));
        wanStatusModel.setUptime(extractBetween(html, "function wanlink_uptime() { return ", ";}"));
        wanStatusModel.setConnectionType(extractBetween(html, "function wanlink_type() { return '", "';}"));
        wanStatusModel.setIpv4Address(extractBetween(html, "function wanlink_ip4_wan() { return '", "';}"));
        wanStatusModel.setGateway(extractBetween(html, "function wanlink_gw4_wan() { return '", "';}"));
        wanStatusModel.setDns(extractBetween(html, "function wanlink_dns() { return '", "';}"));
        wanStatusModel.setMac(extractBetween(html, "function wanlink_mac() { return '", "';}"));
        return wanStatusModel;
    }

    @Override
    public DeviceList parseClientList(String html) throws JSONException {
        DeviceList result = new DeviceList();
        DeviceList conflict = DeviceList.class.cast(checkLoginConflict(result, html));
        if (conflict != null) return conflict;
        int start = html.indexOf("var ipmonitor = ") + "var ipmonitor = ".length();
        String ipmonitor = html.substring(start, html.indexOf(";", start));
        JSONArray ipmonitorArr = new JSONArray(ipmonitor);
        result.loadDevices(ipmonitorArr);

        start = html.indexOf("var list_of_BlockedClient = ") + "var list_of_BlockedClient = ".length();
        String list_of_BlockedClient = html.substring(start, html.indexOf(";", start));
        JSONArray list_of_BlockedClientArr = new JSONArray(list_of_BlockedClient);
        result.applyExpires(list_of_BlockedClientArr);

        start = html.indexOf("var wireless = ") + "var wireless = ".length();
        String wireless = html.substring(start, html.indexOf(";", start));
        JSONArray wirelessArr = new JSONArray(wireless);
        result.applyMacMatches(wirelessArr);

        return result;
    }


    /**
     * 路由器设置获取解析
     */
    @Override
    public SystemPage parseRouterSettings(String html) {
        SystemPage mPageModel = new SystemPage();
        SystemPage result = SystemPage.class.cast(checkLoginConflict(mPageModel, html));
        if (result != null) return result;
        Document document = Jsoup.parse(html);
        Elements input = document.getElementsByTag("input");
        Elements select = document.getElementsByTag("select");
        // The full input list goes to loadHiddenFields before the name maps are built, so hidden
        // inputs are also available by name below.
        mPageModel.loadHiddenFields(input);


        Elements elements = document.getElementsByTag("title");
        Element titleTag = elements.get(0);
        String val = titleTag.text();
        // Applies the same title rule as parseUsbStatus: text before the first space, or "My
        // Router".
        if (val != null && val.contains(" ")) {
            mPageModel.setNote(val.substring(0, val.indexOf(" ")));
        } else {
            mPageModel.setNote("My Router");
        }

        HashMap<String, Element> selectMaps = new HashMap<>();
        HashMap<String, Element> inputMaps = new HashMap<>();
        indexByName(input, inputMaps);
        indexByName(select, selectMaps);
        // The element names to read are key fields on SystemPage, so the model decides which page
        // names are looked up.
        Element computer_name = inputMaps.get(mPageModel.computerName2Key);
        mPageModel.setComputerName(computer_name.val());
        String httpd_username = inputMaps.get(mPageModel.httpUsernameKey).val();
        mPageModel.setHttpUsername(httpd_username);
        mPageModel.loadSelectOptions(mPageModel.getTimeZone(), selectMaps.get(mPageModel.timeZoneKey).getElementsByTag("option"));
        mPageModel.loadSelectOptions(mPageModel.getNtpPeriod(), selectMaps.get(mPageModel.ntpPeriodKey).getElementsByTag("option"));
        Element log_ui_float = findElement(select, mPageModel.logFloatUiKey);
        mPageModel.loadSelectOptions(mPageModel.getLogFloatUi(), log_ui_float.getElementsByTag("option"));
        Element preferred_lang = findElement(select, mPageModel.selectLangKey);
        mPageModel.loadSelectOptions(mPageModel.getPreferredLang(), preferred_lang.getElementsByTag("option"));
        String ntp_server0 = inputMaps.get(mPageModel.ntpServer0Key).val();
        String ntp_server1 = inputMaps.get(mPageModel.ntpServer1Key).val();
        mPageModel.setNtpServer0(ntp_server0);
        mPageModel.setNtpServer1(ntp_server1);
        // The reboot schedule is read only when the static MainActivity.routerMode is 1; in other
        // modes those fields stay unset and their elements need not exist.
        if (MainActivity.routerMode == 1) {
            mPageModel.loadSelectOptions(mPageModel.getRebootMode(), selectMaps.get(mPageModel.rebootModeKey).getElementsByTag("option"));
            mPageModel.setRebootHour((inputMaps.get(mPageModel.rebootHourKey).val()));
            mPageModel.setRebootMinute((inputMaps.get(mPageModel.rebootMinuteKey).val()));
        }
        return mPageModel;
    }


    /**
     * 互联网设置获取解析
     */
    @Override
    public WanPage parseWirelessSettings(String html) {
        WanPage wanSettingModel = new WanPage();
        WanPage result = WanPage.class.cast(checkLoginConflict(wanSettingModel, html));
        if (result != null) return result;
        Document document = Jsoup.parse(html);
        Elements input = document.getElementsByTag("input");
        Elements select = document.getElementsByTag("select");

        HashMap<String, Element> select_maps = new HashMap<>();
        HashMap<String, Element> input_maps = new HashMap<>();
        indexByName(input, input_maps);
        indexByName(select, select_maps);
        wanSettingModel.loadHiddenFields(input);
        wanSettingModel.loadSelectOptions(wanSettingModel.getProtoOptions(), select_maps.get(wanSettingModel.wanProtoKey).getElementsByTag("option"));
        // Forces the WAN protocol selection to index 2 after the options are loaded, overriding
        // whatever the load itself chose.
        wanSettingModel.getProtoOptions().setSelectedIndex(2);
        // The PPPoE username and password inputs are stored in the dnsPrimary and dnsSecondary
        // fields of the WAN settings.
        wanSettingModel.getWanSettings().setDnsPrimary(findElement(input, wanSettingModel.getWanSettings().pppoeUsername).val());
        wanSettingModel.getWanSettings().setDnsSecondary(findElement(input, wanSettingModel.getWanSettings().pppoePassword).val());
        wanSettingModel.getWanSettings().loadSelectOptions(wanSettingModel.getWanSettings()
                        .getWanBean(),
                select_maps.get(wanSettingModel.getWanSettings().pppoeMan).getElementsByTag("option"));
        wanSettingModel.getWanSettings().loadSelectOptions(wanSettingModel.getWanSettings()
                        .getLanBean(),
                select_maps.get(wanSettingModel.getWanSettings().hwNatMode).getElementsByTag("option"));
        wanSettingModel.getWanSettings().loadSelectOptions(wanSettingModel.getWanSettings().getDhcpBean(),
                select_maps.get(wanSettingModel.getWanSettings().pppAuth).getElementsByTag("option"));


        // The two check options take the raw input values that findValue returns for the lcpEcho
        // and pppAlcp names.
        wanSettingModel.getWanSettings().loadCheckOptions(wanSettingModel.getWanSettings()
                        .getPppBean(),
                findValue(input, wanSettingModel.getWanSettings().lcpEcho));
        wanSettingModel.getWanSettings().loadCheckOptions(wanSettingModel.getWanSettings()
                        .getDnsBean(),
                findValue(input, wanSettingModel.getWanSettings().pppAlcp));
        return wanSettingModel;
    }


    @Override
    public FirewallConfig parseWanConfig(String html) {
        FirewallConfig firewallSettingModel = new FirewallConfig();
        Document document = Jsoup.parse(html);
        Elements input = document.getElementsByTag("input");
        Elements select = document.getElementsByTag("select");
        firewallSettingModel.loadHiddenFields(input);
        firewallSettingModel.loadFromPage(input, select);

        return firewallSettingModel;
    }


    @Override
    public TextItem parseSyslog(String html) {
        TextItem logModel = new TextItem();
        Document document = Jsoup.parse(html);
        // Jsoup's getElementById returns null when no element has id syslog, so a page without it
        // throws NullPointerException here.
        logModel.setText(document.getElementById("syslog").text());
        return logModel;
    }

    /**
     * 登录冲突检测: 已有用户登录时返回带失败信息的 result, 否则返回 null
     */
    public static BaseModel checkLoginConflict(BaseModel result, String html) {
        // On a conflict, the caller's own model object is marked with status "fail" and returned,
        // which is why each caller can cast the result back to its own type.
        if (html.contains("已登录的用户IP:")) {
            result.status = "fail";
            // The other user's IP is the single-quoted return value of login_ip_str() in the page,
            // cut at the next "';".
            int start = html.indexOf("function login_ip_str() { return '");
            start = start + "function login_ip_str() { return '".length();
            int end = html.indexOf("';", start);
            String msg = html.substring(start, end);
            result.setMessage("已登录用户IP:" + msg + "\n请先注销该用户再登录.");
            return result;
        }
        return null;
    }
}
