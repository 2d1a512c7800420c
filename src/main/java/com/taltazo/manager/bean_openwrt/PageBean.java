package com.taltazo.manager.bean_openwrt;

/**
 * A page the OpenWrt client can fetch by its path under the router's base URL.
 */
public interface PageBean {
    /**
     * The path under the base URL, or null when the page has none.
     */
    String getPath();
}
