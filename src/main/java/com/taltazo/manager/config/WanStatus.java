/*
 * Holds WAN connection status, with a fixed table of ten messages indexed by a numeric code.
 * setStatusCode and setUptime store a string together with its parsed integer. setDns rewrites
 * line breaks so the value reads on one line. The other fields are plain strings that start null.
 */
package com.taltazo.manager.config;

public class WanStatus extends BaseModel {
    private String[] statusMessages;
    private String connectionName;
    private String statusCode;
    private String connectionType;
    private String uptime;
    private String ipv4Address;
    private String gateway;
    private String dns;
    private String mac;
    private int uptimeSeconds;
    private int statusValue;

    public WanStatus() {
        statusMessages = new String[10];
        initStatusMessages();
    }

    private void initStatusMessages() {
        statusMessages[0] = "已连接";
        statusMessages[1] = "以太网电缆没有连接";
        statusMessages[2] = "未连接到 WISP AP";
        statusMessages[3] = "未连接到蜂窝网络";
        statusMessages[4] = "网络接口还没有准备好";
        statusMessages[5] = "正在获取 IP 地址...";
        statusMessages[6] = "等待 PPP 客户端连接...";
        statusMessages[7] = "PPP 连接未激活";
        statusMessages[8] = "未设置默认网关";
        statusMessages[9] = "外网子网和内网子网冲突！";
    }

    /**
     * Before setStatusCode is called, statusValue is 0, so the first message is returned. Codes
     * outside 0 to 9 get the fallback text.
     */
    public String getStatusText() {
        return (statusValue >= 0 && statusValue < 10) ? statusMessages[statusValue] : "未知状态";
    }

    // Getters and setters
    public String getConnectionName() { return connectionName; }
    public void setConnectionName(String connectionName) { this.connectionName = connectionName; }
    public String getStatusCode() { return statusCode; }
    /**
     * Non-numeric text throws NumberFormatException after statusCode has already been replaced, so
     * statusValue keeps its old number.
     */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
        this.statusValue = Integer.valueOf(getStatusCode());
    }
    public String getConnectionType() { return connectionType; }
    public void setConnectionType(String connectionType) { this.connectionType = connectionType; }
    public String getUptime() { return uptime; }
    /**
     * Parses the same way as setStatusCode. Text that is not an integer, or a value above
     * Integer.MAX_VALUE, throws NumberFormatException.
     */
    public void setUptime(String uptime) {
        this.uptime = uptime;
        this.uptimeSeconds = Integer.valueOf(getUptime());
    }
    public String getIpv4Address() { return ipv4Address; }
    public void setIpv4Address(String ipv4Address) { this.ipv4Address = ipv4Address; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public String getDns() { return dns; }
    /**
     * "<br/>" separators become "/", so "a<br/>b" reads "a/b". A null argument throws
     * NullPointerException.
     */
    public void setDns(String dns) {
        this.dns = dns;
        this.dns = this.dns.replace("<br/>", "/");
    }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
}
