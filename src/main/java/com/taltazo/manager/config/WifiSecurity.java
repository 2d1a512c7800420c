/*
 * Keeps one band's Wi-Fi state as booleans and strings, with string getters that render enabled
 * and ssidHidden as "1" or "0".
 */
package com.taltazo.manager.config;

/**
 * Wi-Fi settings of one band. Enabled and ssidHidden start true, the auth mode "psk" and the key
 * index 0. SSID and password are null until set.
 */
public class WifiSecurity extends BaseModel{
    private boolean enabled = true;
    private int keyIndex = 0;
    private boolean ssidHidden = true;
    /**
     * Has no setter, so it stays "psk" for the life of the object.
     */
    private String authMode = "psk";
    private String ssid;
    private String password;

    public String getAuthMode() {
        return authMode;
    }



    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Renders enabled as "1" or "0".
     */
    public String getEnabledString() {
        return enabled ? "1" : "0";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * Renders ssidHidden as "1" or "0", the same way getEnabledString renders enabled.
     */
    public String getSsidHiddenString() {
        return ssidHidden ? "1" : "0";
    }

    public boolean isSsidHidden() {
        return ssidHidden;
    }

    public void setSsidHidden(boolean ssidHidden) {
        this.ssidHidden = ssidHidden;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


}
