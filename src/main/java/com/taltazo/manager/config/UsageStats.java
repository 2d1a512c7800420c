/*
 * Holds six long counters (total, used, buffers, cached, free, shared) with accessors.
 * getUsagePercent divides used by total in float arithmetic: used 256 and total 1024 give 25.0.
 * With total 0, the float division yields NaN or Infinity instead of throwing.
 */
package com.taltazo.manager.config;

public class UsageStats extends BaseModel {
    private long total;
    private long used;
    private long buffers;
    private long cached;
    private long free;
    private long shared;


    // Getters and setters
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }

    public long getUsed() { return used; }
    public void setUsed(long used) { this.used = used; }

    public float getUsagePercent() { return (float) getUsed()/getTotal()*100;}

    public void setShared(long shared) {
        this.shared = shared;
    }

    public void setBuffers(long buffers) {
        this.buffers = buffers;
    }

    public long getBuffers() {
        return buffers;
    }

    public void setCached(long cached) {
        this.cached = cached;
    }

    public long getCached() {
        return cached;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }
}
