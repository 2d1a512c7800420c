package com.taltazo.manager.views.adapter;

/**
 * Toast texts of the login screens.
 */
public class Messages {

    /** The router could not be reached. */
    public static final String firstMessage = "连接路由器失败,请检查路由器地址!";

    /** The router refused the user name or password. */
    public static final String thirdMessage = "用户名或密码错误!";

    public static final String failedMessage = firstMessage;

    public static final String deniedMessage = thirdMessage;

    /** The firmware could not be told; the default firmware type is used. */
    public static final String detectErrorMessage = "识别固件版本失败,将按默认固件处理!";
}
