/*
 * Supplies the router's page and CGI endpoints, each built by appending a fixed path to the
 * inherited baseUrl, and names RouterPageParser as the parser for those pages. Several getters
 * only delegate to another getter, so changing one path changes every alias that calls it.
 */
package com.taltazo.manager.asus;

import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.BaseParser;

public class RouterUrls extends ApiConfig {
	public RouterUrls(String base) {
		super(base);
	}

	@Override
	public String getRootPath() {
		return "";
	}

	@Override
	public BaseParser createParser() {
		return new RouterPageParser();
	}

	/**
	 * The feature page and the settings page share the same path.
	 */
	@Override
	public String getFeatureUrl() {
		return baseUrl + "/Advanced_Extensions_SS.asp";
	}

	@Override
	public String getSettingsUrl() {
		return baseUrl + "/Advanced_Extensions_SS.asp";
	}

	@Override
	public String getClientMapUrl() {
		return baseUrl + "/device-map/clients.asp";
	}

	@Override
	public String getApplyUrl() {
		return baseUrl + "/start_apply.htm";
	}

	/**
	 * Follows getFeatureUrl, so the default page changes whenever the feature path does.
	 */
	@Override
	public String getDefaultUrl() {
		return getFeatureUrl();
	}

	@Override
	public String getClientListUrl() {
		return baseUrl + "/device-map/clients.asp";
	}

	/**
	 * Band 1 gives router.asp, and any other value, such as 0, gives router2g.asp.
	 */
	@Override
	public String getRouterUrl(int band) {
		return band == 1 ? (baseUrl + "/device-map/router.asp") : (baseUrl + "/device-map/router2g.asp");
	}

	@Override
	public String getRouterUrlForBand(int band) {
		return getRouterUrl(band);
	}

	/**
	 * Uses the same band rule as getRouterUrl: 1 picks the first guest page, and anything else
	 * picks the 2g page.
	 */
	@Override
	public String getGuestUrl(int band) {
		return band == 1 ? (baseUrl + "/Advanced_WGuest_Content.asp") : (baseUrl + "/Advanced_WGuest2g_Content.asp");
	}

	@Override
	public String getWirelessUrl(int band) {
		return getRouterUrl(band);
	}

	@Override
	public String getInternetUrl() {
		return baseUrl + "/device-map/internet.asp";
	}

	@Override
	public String getWanUrl() {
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
	public String getExtensionFrpUrl() {
		return getFrpUrl();
	}

	@Override
	public String getLogoutUrl() {
		return baseUrl + "/Logout.asp";
	}

	@Override
	public String getSignOutUrl() {
		return getLogoutUrl();
	}

	@Override
	public String getSystemUrl() {
		return baseUrl + "/Advanced_System_Content.asp";
	}

	@Override
	public String getSystemUrlAlt() {
		return getSystemUrl();
	}

	@Override
	public String getWanContentUrl() {
		return baseUrl + "/Advanced_WAN_Content.asp";
	}

	@Override
	public String getApplyCgiUrl() {
		return baseUrl + "/apply.cgi";
	}

	/**
	 * The tag argument is ignored, so every call returns the same netdev update URL.
	 */
	@Override
	public String getUpdateUrl(String tag) {
		return baseUrl + "/update.cgi?output=netdev";
	}

	@Override
	public String getSystemStatusUrl() {
		return baseUrl + "/system_status_data.asp";
	}

	@Override
	public String getFirewallUrl() {
		return baseUrl + "/Advanced_BasicFirewall_Content.asp";
	}

	@Override
	public String getFirewallUrlAlt() {
		return getFirewallUrl();
	}

	@Override
	public String getIndexUrl() {
		return baseUrl + "/index.asp";
	}

	@Override
	public String getLoginStatusUrl() {
		return baseUrl + "/Main_LogStatus_Content.asp";
	}
}
