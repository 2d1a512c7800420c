/*
 * Maps each screen the app needs to a path under the router's base URL, and supplies
 * AsusPageParser as the parser for the fetched pages. Several getters forward to another getter,
 * so changing one path also changes its aliases. The router's own .asp pages sit beside
 * /cgi-bin/luci paths.
 */
package com.taltazo.manager.asus;

import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.BaseParser;

public class AsusUrls extends ApiConfig {

    public AsusUrls(String url) {
        super(url);
    }

    @Override
    public String getBaseUrl() {
        return super.getBaseUrl();
    }

    @Override
    public BaseParser createParser() {
        return new AsusPageParser();
    }

    @Override
    public String getSsSettingsUrl() {
        // The settings URL forwards to the SS page URL; getDefaultSsUrl builds the same path on
        // its own, so changing one leaves the other as it is.
        return getSsPageUrl();
    }

    @Override
    public String getSsPageUrl() {
        return baseUrl + "/Advanced_Extensions_SS.asp";
    }

    @Override
    public String getLuciUrl() {
        return baseUrl + "/cgi-bin/luci";
    }

    @Override
    public String getDefaultSsUrl() {
        return baseUrl + "/Advanced_Extensions_SS.asp";
    }

    /**
     * 设备列表 URL
     */
    @Override
    public String getClientListUrl() {
        // The client list and the client map both point at the same clients.asp page.
        return baseUrl + "/device-map/clients.asp";
    }

    @Override
    public String getClientMapUrl() {
        return baseUrl + "/device-map/clients.asp";
    }

    @Override
    public String getRouterUrl(int type) {
        // getRouterUrl and getWirelessUrl both forward here, so the same type rule picks the page
        // for all three.
        return getRouterStatusUrl(type);
    }
    @Override
    public String getRouterStatusUrl(int type) {
        // A type of 1 picks router.asp; any other value, including 0 or negatives, picks
        // router2g.asp.
        if (type == 1) {
            return baseUrl + "/device-map/router.asp";
        }
        return baseUrl + "/device-map/router2g.asp";
    }


    @Override
    public String getWirelessGuestUrl(int type) {

        if (type == 1) {
            //5g
            return baseUrl + "/Advanced_WGuest_Content.asp";
        }
        // Every type other than 1 falls back to the 2g guest page.
        return baseUrl + "/Advanced_WGuest2g_Content.asp";
    }

    @Override
    public String getWirelessUrl(int type) {
        return getRouterStatusUrl(type);
    }

    @Override
    public String getInternetUrl() {
        return baseUrl + "/device-map/internet.asp";
    }

    @Override
    public String getInternetStatusUrl() {
        return getInternetUrl();
    }

    @Override
    public String getWanActionUrl() {
        return baseUrl + "/device-map/wan_action.asp";
    }

    @Override
    public String getFrpUrl() {
        return baseUrl + "/Advanced_Extensions_frp.asp";
    }

    @Override
    public String getFrpSettingsUrl() {
        return getFrpUrl();
    }

    @Override
    public String getLogoutUrl() {
        return baseUrl + "/cgi-bin/luci/admin/logout";
    }

    @Override
    public String getLogoutUrlAlias() {
        return getLogoutUrl();
    }

    @Override
    public String getSystemUrl() {
        return baseUrl + "/Advanced_System_Content.asp";
    }

    @Override
    public String getSystemUrlAlias() {
        return getSystemUrl();
    }

    @Override
    public String getWanUrl() {
        return baseUrl + "/Advanced_WAN_Content.asp";
    }

    @Override
    public String getApplyUrl(){
        return baseUrl + "/start_apply.htm";
    }

    @Override
    public String getApplyCgiUrl() {
        return baseUrl + "/apply.cgi";
    }

    @Override
    public String getBandwidthUrl(String interface_name) {
        // interface_name is appended as given, with no encoding, so "eth0" ends the path with
        // bandwidth_status/eth0.
        return baseUrl + "/cgi-bin/luci/admin/status/realtime/bandwidth_status/" + interface_name;
    }


    @Override
    public String getOverviewUrl() {
        return baseUrl + "/cgi-bin/luci/admin/status/overview";
    }

    @Override
    public String getFirewallUrl() {
        return baseUrl + "/Advanced_BasicFirewall_Content.asp";
    }

    @Override
    public String getFirewallUrlAlias() {
        return getFirewallUrl();
    }

    @Override
    public String getLuciRootUrl() {
        return baseUrl + "/cgi-bin/luci";
    }


    @Override
    public String getSyslogUrl() {
        return baseUrl + "/cgi-bin/luci/admin/status/syslog";
    }
}
