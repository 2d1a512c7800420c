/*
 * Static process-wide state: a debug flag (false by default) and an OpenWrtClient reference.
 */
package com.taltazo.manager.config;

import com.taltazo.manager.base.OpenWrtClient;

public class GlobalState {

    public static boolean debugMode = false;

    public static OpenWrtClient client;
}
