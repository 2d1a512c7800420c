package com.taltazo.manager.base;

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

import java.util.HashMap;

import org.json.JSONException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Turns the router's pages into config models. Each firmware family has its own subclass; the
 * static helpers look up form elements by their name attribute.
 */
public abstract class BaseParser {

    public abstract RouterConfig parseUsbStatus(String html) throws JSONException;

    public abstract void fillDocument(String html, UrlPage page);

    public abstract JsonPage parseRouterInfo(String html);

    public abstract FlagStatus parseFrpConfig(String html);

    public abstract FormPage parseSsConfig(String html);

    public abstract WifiSecurity parseGuestWifi(String html, int index);

    public abstract WifiSecurity parseWifi(String html, int index);

    public abstract TrafficStats parseTraffic(String html) throws JSONException;

    public abstract SystemInfo parseSystemStatus(String html) throws JSONException;

    public abstract WanStatus parseWanStatus(String html);

    public abstract DeviceList parseClientList(String html) throws JSONException;

    public abstract SystemPage parseRouterSettings(String html);

    public abstract WanPage parseWirelessSettings(String html);

    public abstract FirewallConfig parseWanConfig(String html);

    public abstract TextItem parseSyslog(String html);

    /**
     * The first element whose name attribute is name, or null.
     */
    public static Element findElement(Elements elements, String name) {
        for (Element element : elements) {
            if (element.attr("name").equals(name)) {
                return element;
            }
        }
        return null;
    }

    public static Element findByName(Elements elements, String name) {
        return findElement(elements, name);
    }

    /**
     * Every element whose name attribute is name, e.g. the radio buttons of one setting.
     */
    public static Elements findValue(Elements elements, String name) {
        Elements found = new Elements();
        for (Element element : elements) {
            if (element.attr("name").equals(name)) {
                found.add(element);
            }
        }
        return found;
    }

    public static Elements findAllByName(Elements elements, String name) {
        return findValue(elements, name);
    }

    /**
     * Puts each element under its name attribute; a later element with the same name wins.
     */
    public static void mapByName(Elements elements, HashMap<String, Element> map) {
        for (Element element : elements) {
            map.put(element.attr("name"), element);
        }
    }

    public static void indexByName(Elements elements, HashMap<String, Element> map) {
        mapByName(elements, map);
    }

    /**
     * The text of the first element whose width attribute is width, or "" when there is none.
     */
    public static String findText(Document doc, String width) {
        Element element = doc.getElementsByAttributeValue("width", width).first();
        return element == null ? "" : element.text();
    }

    /**
     * The text of the cell in the table row whose id is key (the row's own text when it has no
     * td), or "" when the page has no such row.
     */
    public static String findRowText(Document doc, String key) {
        Element row = doc.getElementById(key);
        if (row == null) {
            return "";
        }
        Element cell = row.getElementsByTag("td").first();
        return cell == null ? row.text() : cell.text();
    }
}
