/*
 * Holds connection settings for a file-manager server, built empty or from a JSON string, and
 * produces each endpoint URL. Every get...Url method builds on getBaseUrl, which joins scheme,
 * host and port. setHost must therefore be called first, or those methods throw
 * NullPointerException. The port defaults to 80, the token starts empty and the folder starts
 * null.
 */
package com.taltazo.manager.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig2 {
    private String host;
    private int port;
    private String user;
    private String password;

    private String httpPrefix;
    private String httpsPrefix;

    private String connectionName;
    private String token;
    private String folder;
    private StringBuilder urlBuilder;

    public ServerConfig2() {
        port = 80;
        httpPrefix = "http://";
        httpsPrefix = "https://";
        connectionName = "unedit";

        token = "";
        folder = null;

        urlBuilder = new StringBuilder();
    }

    /**
     * "url", "port", "user", "pass" and "name" are required. A missing one throws JSONException,
     * which is caught and printed, leaving that field and the later ones unset. "folder" is
     * optional.
     */
    public ServerConfig2(String configJson) {
        this();
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            setHost(jsonObject.getString("url"));
            setPort(jsonObject.getInt("port"));
            setUser(jsonObject.getString("user"));
            setPassword(jsonObject.getString("pass"));
            setConnectionName(jsonObject.getString("name"));
            if (jsonObject.has("folder")) {
                setFolder(jsonObject.getString("folder"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getBaseUrl() {
        if (!host.startsWith(httpPrefix) && !host.startsWith(httpsPrefix)) {
            host = httpPrefix + host;
        }
        return host+":"+port;
    }

    /**
     * Each endpoint is the base URL plus a "/?controller/action" query route. Route spellings such
     * as pathCuteDrag and pathRname are sent exactly as written.
     */
    public String getLoginUrl() {
        return getBaseUrl() + "/?user/loginSubmit";
    }

    public String getEditUrl() {
        return getBaseUrl() + "/?editor/fileGet";
    }

    public String getPathListUrl() {
        return getBaseUrl() + "/?explorer/pathList";
    }

    public String getMkdirUrl() {
        return getBaseUrl() + "/?explorer/mkdir";
    }

    public String getMkfileUrl() {
        return getBaseUrl() + "/?explorer/mkfile";
    }

    public String getPathDeleteUrl() {
        return getBaseUrl() + "/?explorer/pathDelete";
    }

    public String getZipUrl() {
        return getBaseUrl() + "/?explorer/zip";
    }

    public String getUnzipUrl() {
        return getBaseUrl() + "/?explorer/unzip";
    }

    public String getCopyDragUrl() {
        return getBaseUrl() + "/?explorer/pathCopyDrag";
    }

    public String getCutDragUrl() {
        return getBaseUrl() + "/?explorer/pathCuteDrag";
    }

    public String getUploadUrl() {
        return getBaseUrl() + "/?explorer/fileUpload";
    }

    public String getRenameUrl() {
        return getBaseUrl() + "/?explorer/pathRname";
    }

    public String getLogoutUrl() {
        return getBaseUrl() + "/?user/logout";
    }

    public String getSaveUrl() {
        return getBaseUrl() + "/?editor/fileSave";
    }

    public String getDownloadUrl() {
        return getBaseUrl() + "/?explorer/fileDownload";
    }

    public void setHost(String host) {
        this.host = host;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
