/*
 * Supplies the URLs a client requests for each router page, all built from one base URL, and the
 * parser that reads those pages. At this level, every page getter returns the base URL unchanged.
 * The exceptions are the root path, which is empty, and the ubus endpoint. The band, tag and
 * interface arguments are ignored here.
 */
package com.taltazo.manager.base;

/**
 * The router's page addresses. The base URL is shared by every instance; each firmware family
 * overrides the getters for the pages it has, and a page it lacks falls back to the base URL.
 */
public abstract class ApiConfig {

    /**
     * Because this is static, the most recently constructed instance of any subclass sets it for
     * all of them. A config built earlier then reports the newer base URL too.
     */
    public static String baseUrl;

    /**
     * Constructing an instance is what sets the shared base URL. Before any instance exists, every
     * getter that returns it gives null, and getJsonRpcUrl gives "null/ubus".
     */
    public ApiConfig(String base) {
        baseUrl = base;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRootPath() {
        return "";
    }

    /**
     * Each subclass pairs its page URLs with the parser for the same firmware family's page
     * layout.
     */
    public abstract BaseParser createParser();

    /**
     * The ubus JSON-RPC endpoint of uhttpd-mod-ubus.
     */
    public String getJsonRpcUrl() {
        return baseUrl + "/ubus";
    }

    public String getFeatureUrl() {
        return baseUrl;
    }

    public String getSettingsUrl() {
        return baseUrl;
    }

    public String getClientMapUrl() {
        return baseUrl;
    }

    public String getApplyUrl() {
        return baseUrl;
    }

    public String getDefaultUrl() {
        return baseUrl;
    }

    public String getClientListUrl() {
        return baseUrl;
    }

    public String getInternetUrl() {
        return baseUrl;
    }

    public String getWanUrl() {
        return baseUrl;
    }

    public String getWanActionUrl() {
        return baseUrl;
    }

    public String getFrpUrl() {
        return baseUrl;
    }

    public String getExtensionFrpUrl() {
        return baseUrl;
    }

    public String getLogoutUrl() {
        return baseUrl;
    }

    public String getSignOutUrl() {
        return baseUrl;
    }

    public String getSystemUrl() {
        return baseUrl;
    }

    public String getSystemUrlAlt() {
        return baseUrl;
    }

    public String getWanContentUrl() {
        return baseUrl;
    }

    public String getApplyCgiUrl() {
        return baseUrl;
    }

    public String getSystemStatusUrl() {
        return baseUrl;
    }

    public String getFirewallUrl() {
        return baseUrl;
    }

    public String getFirewallUrlAlt() {
        return baseUrl;
    }

    public String getIndexUrl() {
        return baseUrl;
    }

    public String getLoginStatusUrl() {
        return baseUrl;
    }

    public String getSsSettingsUrl() {
        return baseUrl;
    }

    public String getSsPageUrl() {
        return baseUrl;
    }

    public String getLuciUrl() {
        return baseUrl;
    }

    public String getDefaultSsUrl() {
        return baseUrl;
    }

    public String getInternetStatusUrl() {
        return baseUrl;
    }

    public String getFrpSettingsUrl() {
        return baseUrl;
    }

    public String getLogoutUrlAlias() {
        return baseUrl;
    }

    public String getSystemUrlAlias() {
        return baseUrl;
    }

    public String getOverviewUrl() {
        return baseUrl;
    }

    public String getFirewallUrlAlias() {
        return baseUrl;
    }

    public String getLuciRootUrl() {
        return baseUrl;
    }

    public String getSyslogUrl() {
        return baseUrl;
    }

    /**
     * The band argument is unused here. A subclass that keeps one page per radio band can choose
     * the page from it.
     */
    public String getRouterUrl(int band) {
        return baseUrl;
    }

    public String getRouterUrlForBand(int band) {
        return baseUrl;
    }

    public String getGuestUrl(int band) {
        return baseUrl;
    }

    public String getWirelessUrl(int band) {
        return baseUrl;
    }

    public String getRouterStatusUrl(int band) {
        return baseUrl;
    }

    public String getWirelessGuestUrl(int band) {
        return baseUrl;
    }

    public String getUpdateUrl(String tag) {
        return baseUrl;
    }

    public String getBandwidthUrl(String interfaceName) {
        return baseUrl;
    }
}
