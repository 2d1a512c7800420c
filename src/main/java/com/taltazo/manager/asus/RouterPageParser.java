/*
 * Turns HTML pages fetched from the router's web interface into config models. Each parse method
 * builds a fresh model, and most first pass it with the page to checkLoginConflict, reading fields
 * only when that returns null. Fields come either from the Jsoup DOM, with inputs, selects and
 * checkbox elements looked up by id or by name, or from JavaScript return values and JSON literals
 * cut out of the raw page text. An element the code expects but the page lacks surfaces as a
 * NullPointerException to the caller. MainActivity.routerMode is read as shared state to decide
 * whether reboot schedule fields are parsed.
 */
package com.taltazo.manager.asus;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.base.BaseParser;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses router web pages into config models. Most methods run checkLoginConflict first. When
 * another user holds the session they return the fresh model, already marked failed, without
 * parsing anything else. parseWanConfig and parseRouterInfo do not run that check.
 */
public class RouterPageParser extends BaseParser
  {
    /**
     * Marks the model as failed when the page reports that another user is already logged in.
     * Returns the model in that case, otherwise null.
     */
    public static BaseModel checkLoginConflict(BaseModel message, String html) {
        BaseModel rst;
        String conflict = "已登录的用户IP:";
        // A plain substring test on the raw page, so the marker matches wherever it appears,
        // including inside script text.
        if (html.contains(conflict)) {
            message.status = "fail";
            String rangeStartStr = "function login_ip_str() { return '";
            int start = html.indexOf(rangeStartStr) + rangeStartStr.length();
            String ipAddr = html.substring(start, html.indexOf("';", start));
            message.setMessage("已登录用户IP:" + ipAddr + "\n请先注销该用户再登录.");
            // Returning the model instead of null is the signal callers test to skip all further
            // parsing.
            return message;
        } else {
            rst = null;
        }
        return rst;
    }

    /**
     * Reads the first form on this page into one FormPage. Select lists fill the option-style
     * setters, and text inputs fill the value, hint and suffix slots.
     */
    @Override
    public FormPage parseSsConfig(String html) {
        Elements inputs;
        // Two separate maps are kept because a select and an input may share a name. Here
        // ssr_type_protocol is read from both: its select for choices and, under the _custom
        // suffix, its input for the default.
        HashMap<String, Element> elementHashMap;
        HashMap<String, Element> elementHashMap2;
        FormPage page = new FormPage();
        if (checkLoginConflict(page, html) == null) {
            Document doc = Jsoup.parse(html);
            Elements selects = doc.getElementsByTag("select");
            inputs = doc.getElementsByTag("input");
            elementHashMap = new HashMap<>();
            elementHashMap2 = new HashMap<>();
            mapByName(selects, elementHashMap);
            mapByName(inputs, elementHashMap2);
            // Unlike the other fields, the enable switch is fetched by id, not by name.
            Element fakeOn = doc.getElementById("ss_enable_fake");
            Element server = elementHashMap2.get("ss_server");
            Element server_port = elementHashMap2.get("ss_server_port");
            Element ss_key = elementHashMap2.get("ss_key");
            page.parseLabels(elementHashMap.get("ss_method").children());
            page.parseTexts(elementHashMap.get("ss_mode_x").getElementsByTag("option"));
            page.parseIndexedLabels(elementHashMap.get("ss_type").getElementsByTag("option"));
            page.parseChoices(elementHashMap.get("ssr_type_protocol").children());
            page.setFormDefault(elementHashMap2.get("ssr_type_protocol_custom").val());
            page.parseValues(elementHashMap.get("ssr_type_obfs").children());
            page.setFormExtra2(elementHashMap2.get("ssr_type_obfs_custom").val());
            page.setValue(server.val());
            page.setHint(server_port.val());
            page.setSuffix(ss_key.val());
            // The switch counts as on when the element's serialized HTML contains the word checked
            // anywhere, not only as the checked attribute.
            page.setEnabled(fakeOn.toString().contains("checked"));
        }
        return page;
    }


    /**
     * Index 1 selects the wl field prefix and any other index selects rt. For example, index 0
     * reads the input named rt_guest_ssid_org and the element with id rt_guest_enable_fake.
     */
    @Override
    public WifiSecurity parseGuestWifi(String html, int index) {
        WifiSecurity result = new WifiSecurity();
        if (checkLoginConflict(result, html) == null) {
            String prefix = "rt";
            if (index == 1) {
                prefix = "wl";
            }
            Document doc = Jsoup.parse(html);
            Element ssid = findByName(doc.getElementsByTag("input"), prefix + "_guest_ssid_org");
            Element on = doc.getElementById(prefix + "_guest_enable_fake");
            Element closed = doc.getElementById(prefix + "_guest_closed_fake");
            result.setSsid(ssid.val());
            // Enabled and hidden use the same test as the other switches: true when the element's
            // HTML contains checked.
            result.setEnabled(on.toString().contains("checked"));
            result.setSsidHidden(closed.toString().contains("checked"));
        }
        return result;
    }

    /**
     * The band prefix picks the enable, hidden and key fields as in parseGuestWifi. The SSID is
     * always read from the element with id sta_ssid, whatever the index.
     */
    @Override
    public WifiSecurity parseWifi(String html, int index) {
        WifiSecurity wifi = new WifiSecurity();
        if (checkLoginConflict(wifi, html) == null) {
            String prefix = "rt";
            if (index == 1) {
                prefix = "wl";
            }
            Document doc = Jsoup.parse(html);
            Elements inputs = doc.getElementsByTag("input");
            Element enabled = doc.getElementById(prefix + "_radio_x_fake");
            Element closed = doc.getElementById(prefix + "_closed_fake");
            Element ssid = doc.getElementById("sta_ssid");
            // The key is looked up by name among the inputs, not by id.
            Element wep = findByName(inputs, prefix + "_wpa_psk_org");
            wifi.setSsid(ssid.val());
            wifi.setEnabled(enabled.toString().contains("checked"));
            wifi.setPassword(wep.val());
            wifi.setSsidHidden(closed.toString().contains("checked"));
        }
        return wifi;
    }


    @Override
    public WanStatus parseWanStatus(String html) {
        WanStatus conn = new WanStatus();
        if (checkLoginConflict(conn, html) == null) {
            // Status and uptime markers end in ";}" without a quote, so those values come back as
            // raw unquoted text. The other markers strip the surrounding quotes.
            conn.setStatusCode(extractBetween(html, "function wanlink_status() { return ", ";}"));
            conn.setConnectionName(extractBetween(html, "function wanlink_etherlink() { return '", "';}"));
            conn.setUptime(extractBetween(html, "function wanlink_uptime() { return ", ";}"));
            conn.setConnectionType(extractBetween(html, "function wanlink_type() { return '", "';}"));
            conn.setIpv4Address(extractBetween(html, "function wanlink_ip4_wan() { return '", "';}"));
            conn.setGateway(extractBetween(html, "function wanlink_gw4_wan() { return '", "';}"));
            conn.setDns(extractBetween(html, "function wanlink_dns() { return '", "';}"));
            conn.setMac(extractBetween(html, "function wanlink_mac() { return '", "';}"));
        }
        return conn;
    }




    /**
     * Returns the text after the first occurrence of open, up to the next close found from there.
     * For example, open "return '" and close "';}" on "return 'ppp0';}" give ppp0. When close is
     * absent after that point, end is -1 and substring throws StringIndexOutOfBoundsException.
     */
    private String extractBetween(String html, String open, String close) {
        int start = html.indexOf(open) + open.length();
        int end = html.indexOf(close, start);
        return html.substring(start, end);
    }



    /**
     * Reads three JavaScript array literals from the client page and hands them to the DeviceList
     * in a fixed order: monitored IPs, blocked clients, then wireless clients.
     */
    @Override
    public DeviceList parseClientList(String html) throws JSONException {
        DeviceList devices = new DeviceList();
        if (checkLoginConflict(devices, html) == null) {
            String patternIpMap = "var ipmonitor = ";
            int start = html.indexOf(patternIpMap) + patternIpMap.length();
            // Each literal ends at the first ";" after its marker. A semicolon inside the array
            // text would cut it short and make new JSONArray throw JSONException.
            int end = html.indexOf(";", start);
            String ipMap = html.substring(start, end);
            devices.loadDevices(new JSONArray(ipMap));
            String patternBlock = "var list_of_BlockedClient = ";
            start = html.indexOf(patternBlock) + patternBlock.length();
            end = html.indexOf(";", start);
            String strList = html.substring(start, end);
            devices.applyExpires(new JSONArray(strList));
            String patternWireless = "var wireless = ";
            start = html.indexOf(patternWireless) + patternWireless.length();
            end = html.indexOf(";", start);
            String strWireless = html.substring(start, end);
            devices.applyMacMatches(new JSONArray(strWireless));
        }
        return devices;
    }

    /**
     * Three checkbox states map onto the model's enabled, active and connected flags, and the frp
     * script textarea body becomes the label.
     */
    @Override
    public FlagStatus parseFrpConfig(String html) {
        FlagStatus frp = new FlagStatus();
        if (checkLoginConflict(frp, html) == null) {
            Document doc = Jsoup.parse(html);
            Element frpEnable = doc.getElementById("frp_enable_fake");
            Element frpcEnable = doc.getElementById("frpc_enable_fake");
            Element frpsEnable = doc.getElementById("frps_enable_fake");
            frp.setEnabled(frpEnable.toString().contains("checked"));
            frp.setActive(frpcEnable.toString().contains("checked"));
            frp.setConnected(frpsEnable.toString().contains("checked"));
            Element frpIni = findByName(doc.getElementsByTag("textarea"), "scripts.frp_script.sh");
            frp.setLabel(frpIni.text());
        }
        return frp;
    }

    /**
     * Reads the system settings form into a SystemPage. Field names come from the page object's
     * own key fields, so the same keys that fetch the values can be used when writing the form
     * back.
     */
    @Override
    public SystemPage parseRouterSettings(String html) {
        SystemPage page = new SystemPage();
        if (checkLoginConflict(page, html) == null) {
            Document doc = Jsoup.parse(html);
            Elements inputs = doc.getElementsByTag("input");
            Elements selects = doc.getElementsByTag("select");
            page.loadHiddenFields(inputs);
            Elements tt = doc.getElementsByTag("title");
            // Throws IndexOutOfBoundsException when the page has no title element.
            String title = tt.get(0).text();
            if (title != null && title.contains(" ")) {
                // Keeps only the first word of the title. For example, "RT-N56U Settings" gives
                // the note RT-N56U, while a title with no space falls back to My Router.
                title = title.substring(0, title.indexOf(" "));
                page.setNote(title);
            } else
                page.setNote("My Router");
            HashMap<String, Element> inputMap = new HashMap<>();
            HashMap<String, Element> selectMap = new HashMap<>();
            mapByName(inputs, inputMap);
            mapByName(selects, selectMap);
            page.setComputerName(inputMap.get(page.computerNameKey).val());
            page.setHttpUsername(inputMap.get(page.httpUsernameKey).val());
            page.loadSelectOptions(page.getTimeZone(), selectMap.get(page.timeZoneKey).getElementsByTag("option"));
            page.loadSelectOptions(page.getNtpPeriod(), selectMap.get(page.ntpPeriodKey).getElementsByTag("option"));
            // These two selects are found with findByName on the raw list, not through selectMap.
            Element se_log = findByName(selects, page.logFloatUiKey);
            page.loadSelectOptions(page.getLogFloatUi(), se_log.getElementsByTag("option"));
            Element se_lang = findByName(selects, page.selectLangKey);
            page.loadSelectOptions(page.getPreferredLang(), se_lang.getElementsByTag("option"));
            page.setNtpServer0(inputMap.get(page.ntpServer0Key).val());
            page.setNtpServer1(inputMap.get(page.ntpServer1Key).val());
            // Reboot schedule fields are read only in router mode 1. In any other mode they stay
            // at the new page's defaults, and their form elements are never looked up.
            if (MainActivity.routerMode == 1) {
                page.loadSelectOptions(page.getRebootMode(), selectMap.get(page.rebootModeKey).getElementsByTag("option"));
                page.setRebootHour(inputMap.get(page.rebootHourKey).val());
                page.setRebootMinute(inputMap.get(page.rebootMinuteKey).val());
            }
        }
        return page;
    }


    /**
     * Fills a WanPage from the WAN form. The protocol options load from the select named by
     * wanProtoKey, and the rest go into the nested WAN settings object, using its key fields as
     * element names.
     */
    @Override
    public WanPage parseWirelessSettings(String html) {
        WanPage page = new WanPage();
        if (checkLoginConflict(page, html) == null) {
            Document doc = Jsoup.parse(html);
            Elements inputs = doc.getElementsByTag("input");
            Elements selects = doc.getElementsByTag("select");
            HashMap<String, Element> inputMap = new HashMap<>();
            HashMap<String, Element> selectMap = new HashMap<>();
            mapByName(inputs, inputMap);
            mapByName(selects, selectMap);
            page.loadHiddenFields(inputs);
            page.loadSelectOptions(page.getProtoOptions(), selectMap.get(page.wanProtoKey).getElementsByTag("option"));
            // Runs after the options load, so index 2 is the selected protocol whatever the page
            // had chosen.
            page.getProtoOptions().setSelectedIndex(2);
            page.getWanSettings().setDnsPrimary(findByName(inputs, page.getWanSettings().pppoeUsername).val());
            page.getWanSettings().setDnsSecondary(findByName(inputs, page.getWanSettings().pppoePassword).val());
            page.getWanSettings().loadSelectOptions(page.getWanSettings().getWanBean(), selectMap.get(page.getWanSettings().pppoeMan).getElementsByTag("option"));
            page.getWanSettings().loadSelectOptions(page.getWanSettings().getLanBean(), selectMap.get(page.getWanSettings().hwNatMode).getElementsByTag("option"));
            page.getWanSettings().loadSelectOptions(page.getWanSettings().getDhcpBean(), selectMap.get(page.getWanSettings().pppAuth).getElementsByTag("option"));
            // Checkbox-style options take every input with the given name through findAllByName,
            // rather than a single element.
            page.getWanSettings().loadCheckOptions(page.getWanSettings().getPppBean(), findAllByName(inputs, page.getWanSettings().lcpEcho));
            page.getWanSettings().loadCheckOptions(page.getWanSettings().getDnsBean(), findAllByName(inputs, page.getWanSettings().pppAlcp));
        }
        return page;
    }

    /**
     * Reads the WAN receive and transmit counters from the netdevs object literal on the traffic
     * page.
     */
    @Override
    public TrafficStats parseTraffic(String html) throws JSONException {
        TrafficStats stats = new TrafficStats();
        if (checkLoginConflict(stats, html) == null) {
            String netdev = "netdevs = ";
            // The JSON ends at the first "};" anywhere in the page, plus one character to keep its
            // closing brace. For example, netdevs = {"WAN":{"rx":5,"tx":7}}; yields the text up to
            // and including the final }.
            String strNetDev = html.substring(html.indexOf(netdev) + netdev.length(), html.indexOf("};") + 1);
            // A literal without a WAN object, or without rx or tx, throws JSONException.
            JSONObject wan = new JSONObject(strNetDev).getJSONObject("WAN");
            long rx = wan.getLong("rx");
            long tx = wan.getLong("tx");
            stats.setReceived(rx);
            stats.setSent(tx);
        }
        return stats;
    }

    /**
     * Reads memory and CPU counters from the si_new object literal, copying each named long into
     * the model's memory and cpu parts.
     */
    @Override
    public SystemInfo parseSystemStatus(String html) throws JSONException {
        SystemInfo model = new SystemInfo();
        if (checkLoginConflict(model, html) == null) {
            String si_front = "var si_new=";
            String si_back = "};";
            int s_Index = html.indexOf(si_front) + si_front.length();
            // As in parseTraffic, the end is the first "};" in the whole page, not the first one
            // after si_new.
            int t_Index = html.indexOf(si_back) + 1;
            String json_string = html.substring(s_Index, t_Index);
            JSONObject jo = new JSONObject(json_string);
            JSONObject ram = jo.getJSONObject("ram");
            model.getMemory().setUsed(ram.getLong("used"));
            model.getMemory().setBuffers(ram.getLong("buffers"));
            model.getMemory().setCached(ram.getLong("cached"));
            model.getMemory().setFree(ram.getLong("free"));
            model.getMemory().setTotal(ram.getLong("total"));
            JSONObject cpu = jo.getJSONObject("cpu");
            model.getCpu().setBusy(cpu.getLong("busy"));
            model.getCpu().setIdle(cpu.getLong("idle"));
            model.getCpu().setIowait(cpu.getLong("iowait"));
            model.getCpu().setIrq(cpu.getLong("irq"));
            model.getCpu().setNice(cpu.getLong("nice"));
            model.getCpu().setSirq(cpu.getLong("sirq"));
            model.getCpu().setSystem(cpu.getLong("system"));
            model.getCpu().setTotal(cpu.getLong("total"));
            model.getCpu().setUser(cpu.getLong("user"));
        }
        return model;
    }

    /**
     * Loads hidden fields first, then lets the model read the rest from the page's inputs and
     * selects.
     */
    @Override
    public FirewallConfig parseWanConfig(String html) {
        FirewallConfig model = new FirewallConfig();
        Document doc = Jsoup.parse(html);
        Elements inputs = doc.getElementsByTag("input");
        Elements selects = doc.getElementsByTag("select");
        model.loadHiddenFields(inputs);
        model.loadFromPage(inputs, selects);
        return model;
    }

    /**
     * Writes into the page passed in instead of returning a model. The page must be a JsonPage, or
     * the cast throws ClassCastException, but only after the conflict check passes.
     */
    @Override
    public void fillDocument(String html, UrlPage page) {
        if (checkLoginConflict(page, html) == null) {
            JsonPage model = (JsonPage) page;
            Document doc = Jsoup.parse(html);
            Elements inputs = doc.getElementsByTag("input");
            Elements selects = doc.getElementsByTag("select");
            Elements textAreas = doc.getElementsByTag("textarea");
            model.loadHiddenFields(inputs);
            model.fillFromDocument(doc, inputs, selects, textAreas);
        }
    }


    /**
     * Reads the router's model text from between two characters of the page title, given by code
     * point. It also reads a URL-like string that follows that text in the body.
     */
    @Override
    public JsonPage parseRouterInfo(String html) {
        JsonPage model = new JsonPage(null);
        Document doc = Jsoup.parse(html);
        Elements els = doc.getElementsByTag("title");
        String title = els.get(0).text();
        // If either character is missing from the title, substring throws
        // StringIndexOutOfBoundsException.
        int start = title.indexOf(91) + 1;
        int end = title.indexOf(93);
        title = title.substring(start, end);
        // Hyphens are dropped only from the stored title. The unchanged title is still used to
        // find the body text.
        model.setTitle(title.replace("-", ""));
        String urlStartStr = ">" + title + ":";
        start = html.indexOf(urlStartStr) + 1;
        end = html.indexOf("</", start);
        Logger.log(start + "  " + end);
        model.setUrl(html.substring(start, end));
        return model;
    }

    /**
     * Builds a RouterConfig with the router name from the title, the USB port count, and up to two
     * DiskInfo entries taken from parallel JavaScript arrays.
     */
    @Override
    public RouterConfig parseUsbStatus(String html) throws JSONException {
        RouterConfig config = new RouterConfig();
        if (checkLoginConflict(config, html) == null) {
            Document doc = Jsoup.parse(html);
            Elements tt = doc.getElementsByTag("title");
            String title = tt.get(0).text();
            if (title != null && title.contains(" ")) {
                title = title.substring(0, title.indexOf(" "));
                config.setRouterName(title);
            } else
                config.setRouterName("My Router");
            // The port count is kept as the current index. Storage disks follow in port order, 0 then
            // 1.
            config.setCurrentIndex(config.parseReturnValue(config.extractFunction("get_usb_ports_num", html)));
            // At least two device types must be present, since get(0) and get(1) are read
            // unconditionally.
            config.parseReturnValues(config.extractFunction("get_device_type_usb", html));
            if (config.getValues().get(0).equals("storage")) {
                DiskInfo disk = new DiskInfo();
                // Each disk field re-extracts and re-parses its whole array, then takes the entry
                // at the disk's position.
                disk.setFilesystem(config.parseArray(config.extractFunction("pool_names", html)).getString(0));
                disk.setDevice(config.parseArray(config.extractFunction("pool_types", html)).getString(0));
                disk.setType(config.parseArray(config.extractFunction("pool_status", html)).getString(0));
                disk.setUsedKb(config.parseArray(config.extractFunction("pool_kilobytes_in_use", html)).getLong(0));
                disk.setAvailableKb(config.parseArray(config.extractFunction("per_pane_pool_usage_kilobytes", html)).getLong(0));
                disk.setLabel(config.parseArray(config.extractFunction("foreign_disks", html)).getString(0));
                disk.setUsePercent(config.parseArray(config.extractFunction("foreign_disk_interface_names", html)).getString(0));
                disk.setMountPoint(config.parseArray(config.extractFunction("foreign_disk_model_info", html)).getString(0));
                disk.setTotalKb(config.parseArray(config.extractFunction("foreign_disk_total_size", html)).getString(0));
                disk.setOptions(config.parseArray(config.extractFunction("foreign_disk_total_mounted_number", html)).getString(0));
                config.addItem(disk);
            }
            if (config.getValues().get(1).equals("storage")) {
                // disks follow in port order: after port 1's disk when it has one
                int i = config.getItemCount();
                DiskInfo disk = new DiskInfo();
                disk.setFilesystem(config.parseArray(config.extractFunction("pool_names", html)).getString(i));
                disk.setDevice(config.parseArray(config.extractFunction("pool_types", html)).getString(i));
                disk.setType(config.parseArray(config.extractFunction("pool_status", html)).getString(i));
                disk.setUsedKb(config.parseArray(config.extractFunction("pool_kilobytes_in_use", html)).getLong(i));
                disk.setAvailableKb(config.parseArray(config.extractFunction("per_pane_pool_usage_kilobytes", html)).getLong(i));
                disk.setLabel(config.parseArray(config.extractFunction("foreign_disks", html)).getString(i));
                disk.setUsePercent(config.parseArray(config.extractFunction("foreign_disk_interface_names", html)).getString(i));
                disk.setMountPoint(config.parseArray(config.extractFunction("foreign_disk_model_info", html)).getString(i));
                disk.setTotalKb(config.parseArray(config.extractFunction("foreign_disk_total_size", html)).getString(i));
                disk.setOptions(config.parseArray(config.extractFunction("foreign_disk_total_mounted_number", html)).getString(i));
                config.addItem(disk);
            }
        }
        return config;
    }

    /**
     * Returns the text content of the element with id textarea as the log.
     */
    @Override
    public TextItem parseSyslog(String html) {
        TextItem item = new TextItem();
        if (checkLoginConflict(item, html) == null) {
            Document doc = Jsoup.parse(html);
            Element textarea = doc.getElementById("textarea");
            item.setText(textarea.text());
        }
        return item;
    }
}
