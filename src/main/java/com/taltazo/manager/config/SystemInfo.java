/*
 * Aggregates a device's status: a current CpuStats and UsageStats sample plus hostname,
 * architecture, version, kernel and uptime. computeBusyPercent compares the current CPU sample
 * with an earlier one and keeps the per-category differences in fields, which getDetailText(1)
 * turns into percentages. getDetailText(0) formats the memory figures, and getStatusText formats
 * identity, uptime and load averages. Until computeBusyPercent runs, every CPU line reads 0%.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.util.FileUtil;

public class SystemInfo extends BaseModel {
    /**
     * The samples are created here and filled in place through getCpu and getMemory, as no setter
     * replaces them.
     */
    private CpuStats cpu=new CpuStats();
    private UsageStats memory=new UsageStats();

    private String vendorName="";
    private String productName="";


    /**
     * Starts at 100 so getDetailText(1) before the first computeBusyPercent divides by 100, not 0.
     */
    private float cpuTotalDelta=100;
    /**
     * These differences are overwritten on each computeBusyPercent call and read only by
     * getDetailText.
     */
    private float busyDelta=0;
    private float idleDelta=0;
    private float userDelta=0;
    private float systemDelta=0;
    private float iowaitDelta=0;
    private float niceDelta=0;
    private float irqDelta=0;
    private float sirqDelta=0;

    private long uptime=0;
    private long timestamp=0;
    private String version="";
    private String hostname="";
    private String kernel="";
    private String arch="";


    public String getStatusText(){
        String ans="";
        ans+="    主机名  ";
        ans+= getHostname();
        ans+="\n";
        ans+="        架构  ";
        ans+= getArch();
        ans+="\n";
        ans+="系统版本  ";
        ans+= getVersion();
        ans+="\n";
        ans+="运行时间  ";
        // Uptime goes through FileUtil.formatDuration, while the load averages are printed as
        // stored, two spaces apart.
        ans+=FileUtil.formatDuration(getUptime());
        ans+="\n";
        ans+="平均负载  ";
        ans+=  getCpu().getLoad1()+"  "+getCpu().getLoad5()+"  "+getCpu().getLoad15();

        return ans;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public CpuStats getCpu() {
        return cpu;
    }

    public UsageStats getMemory() {
        return memory;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getKernel() {
        return kernel;
    }

    public void setKernel(String kernel) {
        this.kernel = kernel;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public long getUptime() {
        return uptime;
    }

    /**
     * previous must be the earlier sample. Example: total 1000→1200 and busy 300→350 give
     * 50*100/200 = 25. Equal totals give NaN or Infinity through float division, not an exception.
     * Also stores the deltas getDetailText(1) prints.
     */
    public float computeBusyPercent(CpuStats previous){
        cpuTotalDelta =cpu.getTotal()-previous.getTotal();
        busyDelta =cpu.getBusy()-previous.getBusy();
        idleDelta=cpu.getIdle()-previous.getIdle();
        userDelta =cpu.getUser()-previous.getUser();
        systemDelta=cpu.getSystem()-previous.getSystem();
        iowaitDelta=cpu.getIowait()-previous.getIowait();
        niceDelta=cpu.getNice()-previous.getNice();
        irqDelta=cpu.getIrq()-previous.getIrq();
        sirqDelta=cpu.getSirq()-previous.getSirq();

        // Returns the same busy share that getDetailText shows, but as an untruncated float: 25.0
        // rather than 25.
        return (busyDelta *100)/ cpuTotalDelta;
    }

    public String getDetailText(int flag){
        String text="";

        // Any flag other than 0 or 1 returns an empty string.
        if (flag==0){
            text+="内存使用率\n";
            // The cast applies to the getter's value before dividing, so the division is on whole
            // numbers: 262144 prints "256" and 1023 prints "0".
            text += "Total:"+(long) memory.getTotal()/1024;
            text +="MB\nUsed:"+(long) memory.getUsed()/1024;
            text +="MB   ";
            text +="Free:"+(long) memory.getFree()/1024;
            text +="MB\nCached:"+(long) memory.getCached()/1024;
            text +="MB   ";
            text +="Buffers:"+(long) memory.getBuffers()/1024;
            text +="MB";
        }else if (flag==1){
            text+="CPU使用率\n";
            // Total prints as a float, for example "200.0".
            text += "Total:"+ cpuTotalDelta;
            // Each percentage is the delta times 100 over the total, truncated toward zero: idle
            // 149 of 200 gives 74.5, shown as 74.
            text += "\nBusy:"+ (int) (busyDelta *100/ cpuTotalDelta);
            text += "%    Idle:"+ (int) (idleDelta*100/ cpuTotalDelta);
            text += "%\nUser:"+ (int) (userDelta *100/ cpuTotalDelta);
            text += "%    System:"+ (int) (systemDelta *100/ cpuTotalDelta);
            text += "%\n  Iowait:"+ (int) (iowaitDelta *100/ cpuTotalDelta);
            text += "%    Nice:"+ (int) (niceDelta *100/ cpuTotalDelta);
            text += "%\n  Irq:"+ (int) (irqDelta *100/ cpuTotalDelta);
            text += "%    Sirq:"+ (int) (sirqDelta *100/ cpuTotalDelta);
            text += "%";
        }
        return text;
    }
}
