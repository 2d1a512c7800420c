/*
 * Holds one network client as read from lease lists, block rules or device rows, plus flags set by
 * matching it against other MAC lists. setMac derives a colon-free MAC and its first six
 * characters, and setFlag derives the unlimited flag. The check methods compare a given MAC and
 * keep the outcome in the matching flag. describe renders the record as label and value lines for
 * display.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.util.FileUtil;

public class ClientDevice {
    private String ip="";
    private String mac="";
    private String hostname="";
    private String remark="";
    private String note="";
    private String flag="";
    /**
     * DeviceList.applyExpires stores the index of the matching row here, not a time.
     */
    private int expires =0;

    private String macNoColon="";
    private boolean macMatch =false;
    /**
     * Starts true, so a device never given a flag counts as unlimited.
     */
    private boolean unlimited=true;   //flag为"0"时为true
    private boolean noColonMatch =false;
    private String oui="";
    private String vendor="";

    private int leaseRemaining=0;
    private String extra="";

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Stays null unless a block rule names this device.
     */
    private String alias=null;

    public void setLeaseRemaining(int leaseRemaining) {
        this.leaseRemaining = leaseRemaining;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Example: "aa:bb:cc:dd:ee:ff" gives macNoColon "aabbccddeeff" and oui "aabbcc". A value
     * shorter than six characters once colons are removed makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public void setMac(String mac) {
        this.mac = mac;

        macNoColon=this.mac.replace(":","");
        oui=macNoColon.substring(0,6);
    }

    public String describe(){
        String ans="";

        ans+="        名称         ";
        // Compares with the text "null", so a hostname that arrived as that literal word is shown
        // as 未知.
        ans+= getHostname().equals("null") ? "未知":getHostname();
        ans+="\n";
        ans+="     IP地址        ";
        ans+=getIp();
        ans+="\n";
        ans+="MAC地址        ";
        ans+=  getMac();
        ans+="\n";
        ans+=" 厂商信息        ";
        ans+= getVendor();
        // Offline entries built by DeviceList get 0 here, so their text ends after the vendor
        // line.
        if (leaseRemaining>0){
            ans+="\n";
            ans+=" 剩余租期        ";
            ans+=FileUtil.formatDuration(leaseRemaining);
        }

        return ans;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Any value other than exactly "0", including an empty string, clears unlimited.
     */
    public void setFlag(String flag) {
        this.flag = flag;
        if (flag.equals("0")){
            unlimited=true;
        }else{
            unlimited=false;
        }
    }

    public void setMacMatch(boolean macMatch) {
        this.macMatch = macMatch;
    }

    public boolean isNoColonMatch() {
        return noColonMatch;
    }

    public void setNoColonMatch(boolean noColonMatch) {
        this.noColonMatch = noColonMatch;
    }

    public boolean hasNoColonMatch(){
        return this.noColonMatch;
    }

    public String getMacNoColon() {
        return macNoColon;
    }

    public String getOui(){
        return oui;
    }

    /**
     * Compares against the colon-free form, so "aabbccddeeff" matches a device set with
     * "aa:bb:cc:dd:ee:ff". The stored flag is overwritten on every call, whether the result is
     * true or false.
     */
    public boolean checkNoColonMatch(String mac) {
        setNoColonMatch(mac.equals(getMacNoColon()));

        return noColonMatch;
    }

    public boolean checkMacMatch(String mac) {
        setMacMatch(mac.equals(this.mac));
        return macMatch;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
