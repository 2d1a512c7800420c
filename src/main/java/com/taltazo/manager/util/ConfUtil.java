package com.taltazo.manager.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the lines of a key=value config file (aria2.conf, frpc.ini) in place. A line belongs to a
 * key when the text before its first '=' is that key, spaces aside.
 */
public class ConfUtil {

    public static ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            lines.add(line);
        }
        return lines;
    }

    public static String join(List<String> lines) {
        return String.join("\n", lines);
    }

    /**
     * The index of the first line of key, or -1.
     */
    public static int indexOfKey(List<String> lines, String key) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public static String getValue(List<String> lines, String key, String defaultValue) {
        int i = indexOfKey(lines, key);
        if (i < 0) {
            return defaultValue;
        }
        String line = lines.get(i);
        return line.substring(line.indexOf('=') + 1).trim();
    }

    /**
     * Replaces the value of key where it is, or else inserts key=value at index (-1 appends).
     * Returns the index of the line.
     */
    public static int putValue(List<String> lines, String key, String value, int index) {
        int i = indexOfKey(lines, key);
        if (i >= 0) {
            lines.set(i, key + "=" + value);
            return i;
        }
        return insertValue(lines, key, value, index);
    }

    public static int insertValue(List<String> lines, String key, String value, int index) {
        return insertLine(lines, key + "=" + value, index);
    }

    /**
     * Inserts line at index; -1 or an index past the end appends. Returns the index of the line.
     */
    public static int insertLine(List<String> lines, String line, int index) {
        if (index < 0 || index > lines.size()) {
            lines.add(line);
            return lines.size() - 1;
        }
        lines.add(index, line);
        return index;
    }

    public static void removeKey(List<String> lines, String key) {
        int i;
        while ((i = indexOfKey(lines, key)) >= 0) {
            lines.remove(i);
        }
    }
}
