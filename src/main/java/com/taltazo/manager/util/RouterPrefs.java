/*
 * Keeps a list of routers as a JSON array string under "list" in the router_list preferences. The
 * entry whose id equals currentRouterId supplies the names of separate preference files for that
 * router's settings, aria2 list, FTP list and client entries. When the stored JSON cannot be read
 * or lacks a key, the name getters fall back to fixed default names, so every router that falls
 * back shares the same files. currentRouterId is public and static, and each getter reads it at
 * call time.
 */
package com.taltazo.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltazo.manager.config.ClientDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterPrefs {
    /**
     * Selects which list entry the name getters use; it is 0 until changed.
     */
    public static int currentRouterId = 0;
    /**
     * Returns {array, size}: the stored list parsed as JSON ("[]" when absent) and the separately
     * stored size (0 when absent). size is not derived from the array. If the stored list is not
     * valid JSON the object has no "array", so callers' getJSONArray throws and they use their
     * defaults.
     */
    public static JSONObject getRouterList(Context context) {
        JSONObject object = new JSONObject();
        SharedPreferences pref = getPrefs(context);
        try {
            object.put("array", new JSONArray(pref.getString("list", "[]")));
            object.put("size", pref.getInt("size", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("router_list", Context.MODE_PRIVATE);
    }
    /**
     * Searches linearly for the entry with this id. If none matches it returns the last entry
     * checked, or an empty object when the array is empty; searching ids 1 and 2 for 5 returns
     * entry 2. An entry without an int id throws JSONException.
     */
    public static JSONObject findRouter(JSONArray array, int id) throws JSONException {
        JSONObject object = new JSONObject();
        for(int i=0; i<array.length(); i++) {
            object = array.getJSONObject(i);
            if(object.getInt("id")==id) {
                break;
            }
        }
        return object;
    }
    public static String getRouterName(Context context) {
        String name = "router_pref";
        try {
            JSONObject json = getRouterList(context);
            JSONArray array = json.getJSONArray("array");
            JSONObject object = findRouter(array, currentRouterId);
            // When findRouter returns an empty object, getString throws here and the default name
            // is kept.
            name = object.getString("router");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    public static String getAria2Name(Context context) {
        String name = "aria2";
        try {
            JSONObject json = getRouterList(context);
            JSONArray array = json.getJSONArray("array");
            JSONObject object = findRouter(array, currentRouterId);
            // Unlike the other getters this checks has first, so a missing aria2 key keeps the
            // default without printing a stack trace.
            if(object.has("aria2")) {
                name = object.getString("aria2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    public static String getClientsName(Context context) {
        String name = "router_clients";
        try {
            JSONObject json = getRouterList(context);
            JSONArray array = json.getJSONArray("array");
            JSONObject object = findRouter(array, currentRouterId);
            name = object.getString("clients");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    public static String getFtpName(Context context) {
        String name = "ftp";
        try {
            JSONObject json = getRouterList(context);
            JSONArray array = json.getJSONArray("array");
            JSONObject object = findRouter(array, currentRouterId);
            name = object.getString("ftp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    public static SharedPreferences getRouterPrefs(Context context) {
        String name = getRouterName(context);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static int getRouterType(Context context) {
        // 0 when the router's preference file has no router_type.
        return getRouterPrefs(context).getInt("router_type", 0);
    }
    public static boolean isAria2Shown(Context context) {
        // Both visibility flags default to true when unset.
        return getRouterPrefs(context).getBoolean("isShowAria2", true);
    }
    public static boolean isFtpShown(Context context) {
        return getRouterPrefs(context).getBoolean("isShowFtp", true);
    }

    public static SharedPreferences getAria2Prefs(Context context) {
        String name = getAria2Name(context);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static String getAria2List(Context context) {
        return getAria2Prefs(context).getString("aria2_list", "[]");
    }
    public static void saveAria2List(Context context, String json) {
        SharedPreferences.Editor editor = getAria2Prefs(context).edit();
        editor.putString("aria2_list", json);
        // apply writes to disk in the background, while later reads of the same preferences see
        // the new value at once.
        editor.apply();
    }
    public static SharedPreferences getFtpPrefs(Context context) {
        String name = getFtpName(context);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static String getFtpList(Context context) {
        return getFtpPrefs(context).getString("ftp_list", "[]");
    }
    public static void saveFtpList(Context context, String json) {
        SharedPreferences.Editor editor = getFtpPrefs(context).edit();
        editor.putString("ftp_list", json);
        editor.apply();
    }
    public static SharedPreferences getClientsPrefs(Context context) {
        String name = getClientsName(context);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public static void saveClientEntry(Context context, ClientDevice item, String url) {
        SharedPreferences.Editor editor = getClientsPrefs(context).edit();
        // Stores url under the device's MAC without colons, so a later save for the same device
        // replaces the earlier url.
        editor.putString(item.getMacNoColon(), url);
        editor.apply();
    }
}
