/*
 * Holds one router's connection settings: four names read from JSON, plus a display name, server
 * address, user name and password read from the preferences that RouterPrefs.getRouterPrefs
 * returns. The field initializers are the values left in place whenever the constructor stops
 * early.
 */
package com.taltazo.manager.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterConfig2 {
    private String routerName="默认";
    private String router = "router_pref";
    private String aria2 = "aria2";
    private String clients = "router_clients";
    private String ftp = "ftp";
    private String routerIp = "192.168.123.1";

    private String userName = "admin";
    private String password = "admin";

    /**
     * Starts empty and changes only through setToken; the constructor does not touch it.
     */
    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRouterId() {
        return routerId;
    }

    public void setRouterId(int routerId) {
        this.routerId = routerId;
    }

    private int routerId=0;
    /**
     * Requires the router, aria2, clients and ftp keys. A missing key throws a JSONException,
     * which is printed and skips every later step, leaving defaults. A missing id gives 0.
     */
    public RouterConfig2(JSONObject jsonObject, Context context) {
        try {
            this.setRouter(jsonObject.getString("router"));
            this.setAria2(jsonObject.getString("aria2"));
            this.setClients(jsonObject.getString("clients"));
            this.setFtp(jsonObject.getString("ftp"));
            if(jsonObject.has("id"))
                setRouterId(jsonObject.getInt("id"));
            else
                setRouterId(0);
            // Writes the static RouterPrefs.currentRouterId before the preferences are fetched, so
            // creating an instance changes that shared value.
            RouterPrefs.currentRouterId=getRouterId();
            SharedPreferences sp = RouterPrefs.getRouterPrefs(context);
            setRouterName(sp.getString("routerName","默认"));
            // The address comes from RouterUrls.getServerUrl, not from the JSON.
            setRouterIp(RouterUrls.getServerUrl(context));

            // When these keys are absent, the same defaults as the field initializers are used.
            setUserName(sp.getString("name","admin"));
            setPassword(sp.getString("pass","admin"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRouterIp() {
        return routerIp;
    }

    public void setRouterIp(String routerIp) {
        this.routerIp = routerIp;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public void setAria2(String aria2) {
        this.aria2 = aria2;
    }

    public void setClients(String clients) {
        this.clients = clients;
    }

    public void setFtp(String ftp) {
        this.ftp = ftp;
    }
}
