package com.taltazo.manager.ssh;

import com.jcraft.jsch.UserInfo;

/**
 * Where and as whom an SSH session logs in. It is also the session's UserInfo: it answers the
 * password prompt with the stored password and accepts the host key (StrictHostKeyChecking is
 * "no" in both managers).
 */
public class SshConfig implements UserInfo {
    private final String username;
    private final String password;
    private final String host;
    private final int port;

    public SshConfig(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String getPassphrase() {
        return null;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean promptPassword(String message) {
        return true;
    }

    @Override
    public boolean promptPassphrase(String message) {
        return false;
    }

    @Override
    public boolean promptYesNo(String message) {
        return true;
    }

    @Override
    public void showMessage(String message) {
    }
}
