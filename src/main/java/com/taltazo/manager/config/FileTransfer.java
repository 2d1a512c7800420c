package com.taltazo.manager.config;

import java.io.File;
import java.util.List;

/**
 * Carries one file of a multi-file transfer: its local File, name and size, the path list, and its
 * position among total files.
 */
public class FileTransfer {
    private File file;
    private String name;
    private List<String> paths=null;
    private int index,total;
    private long size;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Index counts from zero: with total 3 the item at index 2 is last, and with total 0 no
     * non-negative index is.
     */
    public boolean isLast(){return (index+1)==total;}

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
