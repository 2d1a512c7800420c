/*
 * Holds received and sent byte totals, each paired with a display string. setReceived and setSent
 * store the count and refresh its text through FileUtil.formatBytes, so count and text stay in
 * step. Calling the text setters directly breaks that link. Before any count is set, the counts
 * are 0 and both texts read "0k".
 */
package com.taltazo.manager.config;

import com.taltazo.manager.util.FileUtil;

public class TrafficStats extends BaseModel {
    private long received;
    private long sent;
    private String receivedText;
    private String sentText;

    public TrafficStats() {
        receivedText = "0k";
        sentText = "0k";
    }

    // Getters and setters
    public long getRxBytes() { return received; }
    public void setReceived(long bytesReceived) {
        this.received = bytesReceived;
        this.setReceivedText(FileUtil.formatBytes(bytesReceived));
    }

    public long getTxBytes() { return sent; }
    public void setSent(long bytesSent) {
        this.sent = bytesSent;
        this.setSentText(FileUtil.formatBytes(bytesSent));
    }

    public String getTotalRxText() { return receivedText; }
    public void setReceivedText(String receivedText) { this.receivedText = receivedText; }

    public String getTotalTxText() { return sentText; }
    public void setSentText(String sentText) { this.sentText = sentText; }
}
