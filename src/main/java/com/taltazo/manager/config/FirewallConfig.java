/*
 * Models the firewall settings page. Four parallel arrays (keys, labels, defaults, itemTypes)
 * define eighteen ConfigItems, stored by key in a HashMap. loadFromPage fills their values from
 * parsed form elements. buildParams then sends the hidden page fields, a fixed apply action, and
 * every item's key and value. getSortedItems restores array order, because HashMap iteration does
 * not follow insertion order.
 */
package com.taltazo.manager.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;
import com.taltazo.manager.base.BaseParser;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FirewallConfig extends BasePage {
    private HashMap<String, ConfigItem> items = new HashMap<>();

    public int[] types = {5};

    public String firewallEnableKey = "fw_enable_x";
    public String ddosKey = "fw_dos_x";
    public String synCookieKey = "fw_syn_cook";
    public String firewallLogKey = "fw_log_x";
    public String pingKey = "misc_ping_x";
    public String httpWanKey = "misc_http_x";
    public String httpPortKey = "misc_httpport_x";
    public String httpsOpenKey = "https_wopen";
    public String httpsPortKey = "https_wport";
    public String sshOpenKey = "sshd_wopen";
    public String sshPortKey = "sshd_wport";
    public String sshBruteForceKey = "sshd_wbfp";
    public String ftpOpenKey = "ftpd_wopen";
    public String ftpPortKey = "ftpd_wport";
    public String udpxyOpenKey = "udpxy_wopen";
    public String udpxyPortKey = "udpxy_wport";
    public String transmissionOpenKey = "trmd_ropen";
    public String ariaOpenKey = "aria_ropen";

    /**
     * Field initializers run in declaration order, so these arrays see the key strings above.
     * Declared before those fields, they would hold nulls.
     */
    public String[] keys = {
            firewallEnableKey, ddosKey, synCookieKey, firewallLogKey,
            pingKey, httpWanKey, httpPortKey, httpsOpenKey,
            httpsPortKey, sshOpenKey, sshPortKey, sshBruteForceKey,
            ftpOpenKey, ftpPortKey, udpxyOpenKey, udpxyPortKey,
            transmissionOpenKey, ariaOpenKey
    };

    public String[] labels = {
            "启用防火墙", "启用 DDoS 防护", "阻止 SYN 洪水攻击", "记录的封包类型",
            "响应来自外网的 Ping 请求", "允许从互联网设置路由器", "互联网设置通信端口",
            "允许外网 HTTPS 访问Web服务", "HPPS 端口", "允许外网访问 SSH 服务器",
            "外网访问 SSH 服务器端口", "SSH 服务防护", "允许外网访问 FTP 服务器",
            "外网访问 FTP 服务器端口", "允许外网访问 UDP-HTTP 代理", "外网 UDP-HTTP 代理端口 (udpxy)",
            "允许外网访问 Transmission", "允许外网访问 Aria2"
    };

    /**
     * Stored as each item's comment and read back through getDependency. A port or protection item
     * names the key of its switch: index 6 (misc_httpport_x) points at keys[5], misc_http_x, and
     * both sshd_wport and sshd_wbfp point at keys[9], sshd_wopen.
     */
    public String[] defaults = {
            "", "", "", "",
            "", "", keys[5],"",
            keys[7],"",keys[9],keys[9],
            "",keys[12],"",keys[14],
            "",""
    };

    /**
     * 0 reads a checked input, 3 a select list backed by an OptionList, and 5 a plain value field.
     */
    public int[] itemTypes = {
            0,0,0,3,
            0,0,5,0,
            5,0,5,3,
            0,5,0,5,
            0,0
    };

    public FirewallConfig() {
        initItems();
    }

    /**
     * The loop index is stored on each item so getSortedItems can reproduce the order of keys.
     */
    public void initItems() {
        for (int i = 0; i < keys.length; i++) {
            ConfigItem item = new ConfigItem(itemTypes[i], keys[i], i);
            item.setLabel(labels[i]);
            item.setComment(defaults[i]);
            items.put(keys[i], item);
        }
    }

    /**
     * Copies the map values and sorts them by ascending index, returning a fresh list in keys
     * order on every call.
     */
    public ArrayList<ConfigItem> getSortedItems() {
        Comparator itemComparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((ConfigItem) lhs, (ConfigItem) rhs);
            }

            public int compareItems(ConfigItem o1, ConfigItem o2) {
                return o1.getIndex() > o2.getIndex() ? 1 : (o1.getIndex() < o2.getIndex() ? -1 : 0);
            }
        };

        ArrayList<ConfigItem> list = new ArrayList<>();

        for (ConfigItem item : items.values()) {
            list.add(item);
        }

        Collections.sort(list, itemComparator);
        return list;
    }
    public ConfigItem getItem(String key) {
        return items.get(key);
    }

    /**
     * Branches on type. Type 0 takes the checked value among the matches in settings, or "0" if
     * none. Type 3 rebuilds the OptionList from the option tags inside the matching element of
     * options. Other types copy the element's val. Types 3 and 5 dereference the found element, so
     * a page without that field throws NullPointerException.
     */
    public void loadFromPage(Elements settings, Elements options) {
        for (ConfigItem item : getSortedItems()) {
            if (item.getElementType() == 0) {
                String value = getCheckedValue(BaseParser.findValue(settings, item.getKey()));
                item.setValue(value);
            } else if (item.getElementType() == 3) {
                Element element = BaseParser.findElement(options, item.getKey());
                Elements values = element.getElementsByTag("option");
                loadSelectOptions(item.getOptionHolder(), values);
            } else {
                Element element = BaseParser.findElement(settings, item.getKey());
                item.setValue(element.val());
            }
        }
    }

    /**
     * The action mode sent is always " Apply ", whatever loadHiddenFields read. Items follow in
     * index order, and a type 3 item sends its selected option's value.
     */
    @Override
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.put(actionModeKey, " Apply ");
        params.put(currentPageKey, getCurrentPage());
        params.put(sidListKey, getSid());
        params.put(groupIdKey, getGroupId());
        params.put(actionScriptKey, getActionScript());
        for (ConfigItem item : getSortedItems()) {
            params.put(item.getKey(), item.getValue());
        }
        return params;
    }
}
