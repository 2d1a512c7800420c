package com.taltazo.manager.config;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServer {
    private String httpPrefix="http://";
    private String httpsPrefix="https://";
    /**
     * name starts as "unedit" and folder as null. They keep these values when the JSON omits them
     * or parsing stops early.
     */
    private String url,user,pass,name="unedit",folder=null;
    private int port;

    public RemoteServer(){}

    public RemoteServer(String configData){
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

    public String getUrl() {
        // Writes the stripped value back into url, so later calls see no prefix. A value equal to
        // the bare prefix is kept, and url must be set or startsWith throws NullPointerException.
        if(url.startsWith(httpPrefix) && !url.equals(httpPrefix)){
            this.url = url.substring(httpPrefix.length());
        }else if(url.startsWith(httpsPrefix) && !url.equals(httpsPrefix)){
            this.url = url.substring(httpsPrefix.length());
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPort() {
        return port;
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
