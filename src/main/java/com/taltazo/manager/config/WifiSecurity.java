package com.taltazo.manager.config;

/**
 * Wi-Fi security settings. Enabled and broadcast start true, the auth mode "psk" and the key index
 * 0. Passphrase and WEP key are null until set.
 */
public class WifiSecurity extends BaseModel{
    private boolean enabled = true;
    private int keyIndex = 0;
    private boolean broadcastEnabled = true;
    private String authMode = "psk";
    private String passphrase;
    private String wepKey;

    public String getAuthMode() {
        return authMode;
    }



    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Renders the flag as the string "1" or "0".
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

    public String getBroadcastString() {
        return broadcastEnabled ? "1" : "0";
    }

    public boolean isBroadcastEnabled() {
        return broadcastEnabled;
    }

    public void setBroadcastEnabled(boolean broadcastEnabled) {
        this.broadcastEnabled = broadcastEnabled;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getWepKey() {
        return wepKey;
    }

    public void setWepKey(String wepKey) {
        this.wepKey = wepKey;
    }


}
