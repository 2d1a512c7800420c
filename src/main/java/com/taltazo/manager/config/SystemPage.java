/*
 * Holds the system settings form. Text fields are plain strings, and each select-style field is an
 * OptionList whose selected value is what gets posted. The public *Key fields are the form field
 * names that buildParams pairs with those values. getPasswordStatus and hasInvalidChars check the
 * password and computerName2 before posting. setRebootTime and getRebootTime convert between an
 * "HH:MM" string and separate hour and minute fields.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPage extends BasePage {
    private String computerName = "";
    private String httpUsername = "";
    private String httpPassword = "";
    /**
     * getPasswordStatus requires this to equal httpPassword, and it is checked for invalid
     * characters as well.
     */
    private String computerName2 = "";
    private OptionList timeZone = new OptionList();
    private OptionList ntpPeriod = new OptionList();
    private String ntpServer0 = "";
    private String ntpServer1 = "";
    private OptionList rebootMode = new OptionList();
    private String rebootHour = "";
    private String rebootMinute = "";
    private String timeOffset = "";
    private String timeZoneName = "";
    private OptionList logFloatUi = new OptionList();
    private OptionList preferredLang = new OptionList();
    private String hint = "";
    private String note = "";

    // Form field names posted to the router
    public String timeZoneKey = "time_zone";
    public String computerNameKey = "computer_name";
    public String computerName2Key = "computer_name2";
    public String ntpPeriodKey = "ntp_period";
    public String logFloatUiKey = "log_float_ui";

    public String selectLangKey = "select_lang";
    public String preferredLangKey = "preferred_lang";

    public String rebootModeKey = "reboot_mode";
    public String ntpServer0Key = "ntp_server0";
    public String ntpServer1Key = "ntp_server1";
    public String rebootHourKey = "reboot_hour";
    public String rebootMinuteKey = "reboot_minute";

    public String httpUsernameKey = "http_username";
    public String httpPasswdKey = "http_passwd";

    public SystemPage() {
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public String getHttpUsername() {
        return httpUsername;
    }

    public void setHttpUsername(String httpUsername) {
        this.httpUsername = httpUsername;
    }

    public String getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword) {
        this.httpPassword = httpPassword;
    }

    public String getComputerName2() {
        return computerName2;
    }

    public void setComputerName2(String computerName2) {
        this.computerName2 = computerName2;
    }

    public OptionList getTimeZone() {
        return timeZone;
    }

    public OptionList getNtpPeriod() {
        return ntpPeriod;
    }

    public String getNtpServer0() {
        return ntpServer0;
    }

    public void setNtpServer0(String ntpServer0) {
        this.ntpServer0 = ntpServer0;
    }

    public String getNtpServer1() {
        return ntpServer1;
    }

    public void setNtpServer1(String ntpServer1) {
        this.ntpServer1 = ntpServer1;
    }

    public OptionList getRebootMode() {
        return rebootMode;
    }

    public String getRebootHour() {
        return rebootHour;
    }

    public void setRebootHour(String rebootHour) {
        this.rebootHour = rebootHour;
    }

    // Splits an "HH:MM" value into hour and minute
    public void setRebootTime(String time) {
        // Input without ':' or shorter than three characters leaves both fields unchanged. For
        // example, "3:45" gives hour "3" and minute "45", "12:" gives minute "", and ":5" is
        // ignored. Null input throws NullPointerException.
        if (time.contains(":") && time.length() >= 3) {
            rebootHour = time.substring(0, time.indexOf(":"));
            rebootMinute = time.substring(time.indexOf(":") + 1);
        }
    }

    /**
     * An empty hour becomes "03" and an empty minute becomes "45". For example, hour "" and minute
     * "30" give "03:30".
     */
    public String getRebootTime() {
        return new StringBuilder().append(getRebootHour().length() == 0 ? "03" : getRebootHour()).append(":")
                .append(getRebootMinute().length() == 0 ? "45" : getRebootMinute()).toString();
    }

    public String getRebootMinute() {
        return rebootMinute;
    }

    public void setRebootMinute(String rebootMinute) {
        this.rebootMinute = rebootMinute;
    }

    public OptionList getLogFloatUi() {
        return logFloatUi;
    }

    public OptionList getPreferredLang() {
        return preferredLang;
    }

    /**
     * Checks run in order and the first one that fails decides the result: 1 when the two entries
     * differ, 2 when the length is 1 to 5, 3 when either entry has an invalid character, otherwise
     * 0. Matching empty entries return 0. For example, "abc12" in both gives 2, and "abc!123" in
     * both gives 3.
     */
    public int getPasswordStatus() {
        if (!getHttpPassword().equals(getComputerName2()))
            return 1;
        if (getHttpPassword().length() < 6 && getHttpPassword().length() > 0)
            return 2;
        if (hasInvalidChars(getHttpPassword()) || hasInvalidChars(getComputerName2()))
            return 3;
        return 0;
    }

    public boolean hasInvalidChars(String text) {
        // True when the text has any character other than ASCII letters, digits, space, underscore
        // or hyphen. For example, "pass!" is true and "" is false. The pattern is compiled again
        // on each call.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9 _-]+");
        Matcher m = pattern.matcher(text);
        return m.find();
    }

    /**
     * Always posts the common page fields, the credentials, the time and NTP settings, the
     * language and the log UI value. The reboot schedule is posted only when routerMode is 1, and
     * the hour and minute only when the selected reboot mode value is "1".
     */
    @Override
    public com.loopj.android.http.RequestParams buildParams() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put(actionModeKey, " Apply ");
        params.put(currentPageKey, getCurrentPage());
        params.put(sidListKey, getSid());
        params.put(groupIdKey, getGroupId());

        params.put(actionScriptKey, getActionScript());
        params.put(httpUsernameKey, getHttpUsername());
        params.put(computerNameKey, getComputerName());
        params.put(httpPasswdKey, getHttpPassword());

        // An OptionList with no values posts "0" here, through getSelectedValue.
        params.put(timeZoneKey, getTimeZone().getSelectedValue());
        params.put(ntpPeriodKey, getNtpPeriod().getSelectedValue());
        params.put(ntpServer0Key, getNtpServer0());
        params.put(ntpServer1Key, getNtpServer1());

        params.put(preferredLangKey, getPreferredLang().getSelectedValue());
        params.put(logFloatUiKey, getLogFloatUi().getSelectedValue());

        if (MainActivity.routerMode == 1) {
            params.put(rebootModeKey, getRebootMode().getSelectedValue());
            if ("1".equals(getRebootMode().getSelectedValue())) {
                params.put(rebootHourKey, getRebootHour());
                params.put(rebootMinuteKey, getRebootMinute());
            }
        }
        return params;
    }
}
