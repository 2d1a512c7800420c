/*
 * Builds the WAN settings form post from a WanSettings object and a protocol choice. The
 * constructor passes WanSettings the routerMode current at construction time, so a later change of
 * mode does not affect an existing page. buildParams posts the common page fields, a fixed
 * protocol value, and pairs in which each key is a name field on WanSettings and each value comes
 * from one of its getters or option lists.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.MainActivity;

public class WanPage  extends BasePage {

    public  String wanProtoKey="wan_proto";

    private WanSettings wanSettings = new WanSettings();
    private OptionList protoOptions = new OptionList();

    /**
     * Not changed anywhere in this class, so wan_proto is posted as "pppoe" whatever protoOptions
     * holds.
     */
    private String defaultProto = "pppoe";

    public WanPage() {
        wanSettings.onModeChanged(MainActivity.routerMode);
    }

    @Override
    public com.loopj.android.http.RequestParams buildParams() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put(actionModeKey, " Apply ");
        params.put(currentPageKey, getCurrentPage());
        params.put(sidListKey, getSid());
        params.put(groupIdKey, getGroupId());
        params.put(actionScriptKey, getActionScript());
        // protoOptions is not read here; the protocol posted is always defaultProto.
        params.put(wanProtoKey, defaultProto);
        params.put(wanSettings.pppoeMan, wanSettings.getWanBean().getSelectedValue());
        params.put(wanSettings.hwNatMode, wanSettings.getLanBean().getSelectedValue());
        params.put(wanSettings.pppoeUsername, wanSettings.getDnsPrimary());
        params.put(wanSettings.pppoePassword, wanSettings.getDnsSecondary());
        params.put(wanSettings.pppAuth, wanSettings.getDhcpBean().getSelectedValue());
        params.put(wanSettings.pppoeMtu, wanSettings.getMtu());
        params.put(wanSettings.pppoeMru, wanSettings.getMru());
        params.put(wanSettings.lcpEcho, wanSettings.getPppBean().getSelectedValue());
        params.put(wanSettings.pppAlcp, wanSettings.getDnsBean().getSelectedValue());
        return params;
    }

    public OptionList getProtoOptions() {
        return protoOptions;
    }

    public WanSettings getWanSettings() {
        return wanSettings;
    }
}
