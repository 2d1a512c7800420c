/*
 * Models the WAN page. It holds the form field names for the PPPoE settings, six OptionLists, the
 * DNS servers and the MTU and MRU values. MTU and MRU start at "1492", and their setters keep them
 * between 1000 and 1492. buildParams returns null, so this page produces no request parameters.
 */
package com.taltazo.manager.config;

import com.loopj.android.http.RequestParams;

public class WanSettings extends BasePage {
    public String pppoeMan = "wan_pppoe_man";
    public String hwNatMode = "hw_nat_mode";
    public String pppoeUsername = "wan_pppoe_username";
    public String pppoePassword = "wan_pppoe_passwd";
    public String pppAuth = "wan_ppp_auth";
    public String pppoeMtu = "wan_pppoe_mtu";
    public String pppoeMru = "wan_pppoe_mru";
    public String lcpEcho = "wan_lcp-echo";
    public String pppEchoEnable = "wan_ppp_echo_en";
    public String pppAlcp = "wan_ppp_alcp";

    private OptionList wanBean;
    private OptionList lanBean;
    private OptionList dhcpBean;
    private OptionList staticBean;
    private OptionList pppBean;
    private OptionList dnsBean;
    /**
     * Both DNS fields stay null until set, unlike mtu and mru.
     */
    private String dnsPrimary;
    private String dnsSecondary;
    private String mtuValue;
    private String mruValue;

    public WanSettings() {
        wanBean = new OptionList();
        lanBean = new OptionList();
        dhcpBean = new OptionList();
        staticBean = new OptionList();
        pppBean = new OptionList();
        dnsBean = new OptionList();
        mtuValue = "1492";
        mruValue = "1492";
    }

    /**
     * Mode 2 points lcpEcho at the wan_ppp_echo_en field name. Nothing sets it back for other
     * modes.
     */
    public void onModeChanged(int pppoeMode) {
        if (pppoeMode == 2) {
            lcpEcho = pppEchoEnable;
        }
    }

    public OptionList getWanBean() {
        return wanBean;
    }

    public OptionList getLanBean() {
        return lanBean;
    }

    public OptionList getDhcpBean() {
        return dhcpBean;
    }

    public String getMtu() {
        return mtuValue;
    }

    /**
     * Parses the text, then clamps it: "1500" gives "1492", "800" gives "1000", and "1400" stays
     * as is. Non-numeric text throws NumberFormatException and leaves the old value in place.
     */
    public void setMtu(String mtu) {
        int mtuValue = Integer.valueOf(mtu);
        this.mtuValue = String.valueOf(mtuValue <= 1492 ? mtuValue < 1000 ? 1000 : mtuValue : 1492);
    }

    public String getMru() {
        return mruValue;
    }

    /**
     * Uses the same clamp as setMtu.
     */
    public void setMru(String mru) {
        int mruValue = Integer.valueOf(mru);
        this.mruValue = String.valueOf(mruValue <= 1492 ? mruValue < 1000 ? 1000 : mruValue : 1492);
    }

    public OptionList getPppBean() {
        return pppBean;
    }

    public OptionList getDnsBean() {
        return dnsBean;
    }

    public String getDnsPrimary() {
        return dnsPrimary;
    }

    public void setDnsPrimary(String dnsPrimary) {
        this.dnsPrimary = dnsPrimary;
    }

    public String getDnsSecondary() {
        return dnsSecondary;
    }

    public void setDnsSecondary(String dnsSecondary) {
        this.dnsSecondary = dnsSecondary;
    }

    @Override
    public RequestParams buildParams() {
        return null;
    }
}
