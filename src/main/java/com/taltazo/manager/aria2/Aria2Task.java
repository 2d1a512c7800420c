/*
 * Builds an immutable record of one download from the struct map aria2 returns. The constructor
 * reads every field once, turns the numeric strings into longs and picks a display name. The
 * getters only return what was read.
 */
package com.taltazo.manager.aria2;

import java.util.Map;

/**
 * One download as aria2's tellActive, tellWaiting and tellStopped report it (a struct of strings).
 */
public class Aria2Task {
    private final String gid;
    private final String status;
    private final long totalLength;
    private final long completedLength;
    private final long downloadSpeed;
    private final String name;

    public Aria2Task(Map<String, Object> status) {
        this.gid = (String) status.get("gid");
        this.status = (String) status.get("status");
        this.totalLength = toLong(status.get("totalLength"));
        this.completedLength = toLong(status.get("completedLength"));
        this.downloadSpeed = toLong(status.get("downloadSpeed"));
        this.name = nameOf(status);
    }

    /**
     * A missing key gives 0. aria2 sends numbers as strings, so "1048576" parses to 1048576. A
     * string that is not a decimal number makes Long.parseLong throw NumberFormatException, which
     * fails the whole constructor.
     */
    private static long toLong(Object value) {
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    /**
     * A torrent's name, else the last part of the first file's path, else its first URI.
     */
    @SuppressWarnings("unchecked")
    private static String nameOf(Map<String, Object> status) {
        Object bt = status.get("bittorrent");
        // Both levels are checked with instanceof, so a bittorrent entry without an info map, or
        // with an info map that has no name, falls through to the files.
        if (bt instanceof Map && ((Map<String, Object>) bt).get("info") instanceof Map) {
            Object n = ((Map<String, Object>) ((Map<String, Object>) bt).get("info")).get("name");
            if (n != null) {
                return n.toString();
            }
        }
        Object[] files = (Object[]) status.get("files");
        if (files != null && files.length > 0) {
            Map<String, Object> file = (Map<String, Object>) files[0];
            String path = (String) file.get("path");
            if (path != null && path.length() > 0) {
                // For "/downloads/a/b.iso" the last '/' is at index 12, so this returns "b.iso". A
                // path with no '/' gives index -1 + 1 = 0, which is the whole path.
                return path.substring(path.lastIndexOf('/') + 1);
            }
            Object[] uris = (Object[]) file.get("uris");
            if (uris != null && uris.length > 0) {
                return (String) ((Map<String, Object>) uris[0]).get("uri");
            }
        }
        // This is reached only when no name, path or URI was found, so the struct must carry a gid
        // at this point.
        return status.get("gid").toString();
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    /**
     * active, waiting, paused, error, complete or removed.
     */
    public String getStatus() {
        return status;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getCompletedLength() {
        return completedLength;
    }

    /**
     * Bytes per second.
     */
    public long getDownloadSpeed() {
        return downloadSpeed;
    }
}
