/*
 * Holds login settings for a router web service and builds its endpoint URLs. The JSON constructor
 * reads url, port, user, pass, name and an optional folder. toAuthJson produces the login body,
 * and each endpoint getter appends a fixed API path to getBaseUrl.
 */
package com.taltazo.manager.config;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterSession {
    private String httpPrefix="http://";
    private String httpsPrefix="https://";
    private String url,user,pass,name="unedit",basePath="",folder=null;
    /**
     * Stays 80 unless setPort runs, for example when JSON parsing fails before the port key.
     */
    private int port=80;
    private StringBuilder buffer=new StringBuilder();


    public RouterSession(){}

    public RouterSession(String configData){
        try {
            JSONObject jsonObject=new JSONObject(configData);
            setUrl(jsonObject.getString("url"));
            setPort(jsonObject.getInt("port"));
            setUser(jsonObject.getString("user"));
            setPass(jsonObject.getString("pass"));
            setName(jsonObject.getString("name"));
            if(jsonObject.has("folder")){
                setFolder(jsonObject.getString("folder"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 登录请求的JSON
    public JSONObject toAuthJson(){
        JSONObject o=new JSONObject();
        try {
            o.put("username",getUser());
            o.put("password",getPass());
            o.put("recaptcha","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  o;
    }

    public String getFolder(){
        return folder;
    }
    public void setFolder(String folder){
        this.folder=folder;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 没有协议前缀时补上http://
    public String getBaseUrl() {
        if(!url.startsWith(httpPrefix) && !url.startsWith(httpsPrefix)){
            url = httpPrefix+url;
        }
        return url+":"+port;
    }
    public String getAuthUrl() {
        // Every endpoint is built on getBaseUrl, so all of them share its scheme and port.
        return getBaseUrl()+"/api/auth/get";
    }
    public String getResourceUrl(){
        return getBaseUrl()+"/api/resource";
    }
    public String getRenewUrl(){
        return getBaseUrl()+"/api/auth/renew";
    }

    public String getDownloadUrl() {
        return getBaseUrl()+"/api/download";
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setPort(int port) {
        this.port = port;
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
