/*
 * Holds one mounted filesystem's figures and derives sizes from totalKb and usedKb through
 * FileUtil.toGigabytesScaled, taking free space as totalKb minus usedKb.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.util.FileUtil;

public class DiskInfo extends BaseModel {
    private String filesystem,device,type;
    private Long usedKb,availableKb;
    private String label,usePercent,info,mountPoint,totalKb;
    private String options;

    /**
     * totalKb must be set to digits first, because null or non-numeric text makes Long.valueOf
     * throw NumberFormatException.
     */
    public float getTotalGb() {
        return FileUtil.toGigabytesScaled(Long.valueOf(totalKb));
    }

    public int getUsagePercent() {
        // Example: 2.5 free of 10 gives 100 - 25 = 75, truncated toward zero. A zero total goes
        // through float division rather than throwing.
        return (int)(100-100*getFreeGb()/getTotalGb());
    }

    public float getFreeGb() {
        // usedKb must be set first, since unboxing a null Long throws NullPointerException.
        return FileUtil.toGigabytesScaled(Long.valueOf(totalKb)-Long.valueOf(usedKb));
    }

    public String getPath() {
        return getMountPoint();
    }

    public void setFilesystem(String filesystem) {
        this.filesystem = filesystem;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsedKb(Long usedKb) {
        this.usedKb = usedKb;
    }

    public void setAvailableKb(Long availableKb) {
        this.availableKb = availableKb;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUsePercent() {
        return usePercent;
    }

    public void setUsePercent(String usePercent) {
        this.usePercent = usePercent;
    }

    public String getInfo() {
        return info;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void setTotalKb(String totalKb) {
        this.totalKb = totalKb;
    }


    public void setOptions(String options) {
        this.options = options;
    }

}
