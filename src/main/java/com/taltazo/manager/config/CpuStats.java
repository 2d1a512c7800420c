/*
 * Holds one CPU sample: three load averages kept as text, and cumulative counters for busy, idle
 * and per-category time plus their total. SystemInfo.computeBusyPercent subtracts an earlier
 * instance's counters from this one's, so both samples should come from the same counter source.
 * SystemInfo.getStatusText prints the three load strings side by side.
 */
package com.taltazo.manager.config;

public class CpuStats extends BaseModel {
    /**
     * The load values default to "0", so the status text reads "0  0  0" until they are set.
     */
    private String load1="0";
    private String load5="0";
    private String load15="0";
    private long busy;
    private long user;
    private long nice;
    private long system;
    private long idle;
    private long iowait;
    private long irq;
    private long sirq;
    /**
     * Divisor for every percentage that SystemInfo derives from the difference between two
     * samples.
     */
    private long total;

    public String getLoad1() {
        return load1;
    }

    public void setLoad1(String load1) {
        this.load1 = load1;
    }

    public String getLoad5() {
        return load5;
    }

    public void setLoad5(String load5) {
        this.load5 = load5;
    }

    public String getLoad15() {
        return load15;
    }

    public void setLoad15(String load15) {
        this.load15 = load15;
    }

    public long getBusy() {
        return busy;
    }

    public void setBusy(long busy) {
        this.busy = busy;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }


    public long getNice() {
        return nice;
    }

    public void setNice(long nice) {
        this.nice = nice;
    }

    public long getSystem() {
        return system;
    }

    public void setSystem(long system) {
        this.system = system;
    }

    public long getIdle() {
        return idle;
    }

    public void setIdle(long idle) {
        this.idle = idle;
    }

    public long getIowait() {
        return iowait;
    }

    public void setIowait(long iowait) {
        this.iowait = iowait;
    }

    public long getIrq() {
        return irq;
    }

    public void setIrq(long irq) {
        this.irq = irq;
    }

    public long getSirq() {
        return sirq;
    }

    public void setSirq(long sirq) {
        this.sirq = sirq;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
