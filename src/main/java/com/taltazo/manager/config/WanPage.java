package com.taltazo.manager.config;

import com.taltazo.manager.MainActivity;

/**
 * WAN page model; it posts the protocol and the PPPoE-related fields named by WanSettings.
 */
public class WanPage  extends BasePage {

    public  String wanProtoKey="wan_proto";

    private WanSettings wanSettings = new WanSettings();
    private OptionList protoOptions = new OptionList();

    private String defaultProto = "pppoe";

    /**
     * Settings follow routerMode as it is when the page is constructed. A later mode change does
     * not reach an existing page.
     */
    public WanPage() {
        wanSettings.onModeChanged(MainActivity.routerMode);
    }

    @Override
    public com.a.a.a.n buildParams() {
        com.a.a.a.n params = new com.a.a.a.n();
        params.a(actionModeKey, " Apply ");
        params.a(currentPageKey, getCurrentPage());
        params.a(sidListKey, getSid());
        params.a(groupIdKey, getGroupId());
        params.a(actionScriptKey, getActionScript());
        // The protocol is always sent as defaultProto, "pppoe"; protoOptions does not affect it.
        params.a(wanProtoKey, defaultProto);
        params.a(wanSettings.pppoeMan, wanSettings.getWanBean().getSelectedValue());
        params.a(wanSettings.hwNatMode, wanSettings.getLanBean().getSelectedValue());
        params.a(wanSettings.pppoeUsername, wanSettings.getDnsPrimary());
        params.a(wanSettings.pppoePassword, wanSettings.getDnsSecondary());
        params.a(wanSettings.pppAuth, wanSettings.getDhcpBean().getSelectedValue());
        params.a(wanSettings.pppoeMtu, wanSettings.getMtu());
        params.a(wanSettings.pppoeMru, wanSettings.getMru());
        params.a(wanSettings.lcpEcho, wanSettings.getPppBean().getSelectedValue());
        params.a(wanSettings.pppAlcp, wanSettings.getDnsBean().getSelectedValue());
        return params;
    }

    public OptionList getProtoOptions() {
        return protoOptions;
    }

    public WanSettings getWanSettings() {
        return wanSettings;
    }
}
