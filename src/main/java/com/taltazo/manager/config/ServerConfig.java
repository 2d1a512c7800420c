/*
 * Holds one server entry with name, url, port, rpc, token, user and pass, read from a JSON object
 * string.
 */
package com.taltazo.manager.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    private String name;
    private String url;
    private String port;
    private String rpc;
    private String token = null;
    private String user = null;
    private String pass = null;

    /**
     * Each getString throws JSONException when its key is missing. The exception is caught and
     * printed, so fields set before the missing key keep their values and the rest stay null. For
     * example, JSON without "token" sets name, url, port and rpc but leaves token, user and pass
     * null. Malformed or null JSON leaves all seven null.
     */
    public ServerConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.setName(jsonObject.getString("name"));
            this.setUrl(jsonObject.getString("url"));
            this.setPort(jsonObject.getString("port"));
            this.setRpc(jsonObject.getString("rpc"));
            this.setToken(jsonObject.getString("token"));
            this.setUser(jsonObject.getString("user"));
            this.setPass(jsonObject.getString("pass"));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getRpc() {
        return rpc;
    }

    public void setRpc(String rpc) {
        this.rpc = rpc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
