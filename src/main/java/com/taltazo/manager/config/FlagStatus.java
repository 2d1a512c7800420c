/*
 * Holds three on/off flags and a label. Each flag can also be read as "1" or "0" text through the
 * matching get...Text method, for string-based consumers. Every flag starts false and the label
 * starts empty.
 */
package com.taltazo.manager.config;

public class FlagStatus extends BaseModel {
    private boolean enabled;
    private boolean active;
    private boolean connected;
    private String label;

    public FlagStatus() {
        enabled = false;
        active = false;
        connected = false;
        label = "";
    }

    public String getEnabledText() {
        return enabled ? "1" : "0";
    }

    public String getActiveText() {
        return active ? "1" : "0";
    }

    public String getConnectedText() {
        return connected ? "1" : "0";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
