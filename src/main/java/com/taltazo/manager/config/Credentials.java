/*
 * Holds a username and password pair, each starting from a built-in default, with setters only.
 */
package com.taltazo.manager.config;

public class Credentials {

    private String username = "admin";
    private String password = "admin";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
