/*
 * Holds one colour, white, under many constant names. Every constant copies titleColor, so they
 * cannot differ.
 */
package com.taltazo.manager.logging;

import android.graphics.Color;

/**
 * Colour of the top bar titles.
 */
public class ThemeColors {

    /**
     * Color.WHITE is the opaque ARGB value 0xFFFFFFFF.
     */
    public static final int titleColor = Color.WHITE;
    public static final int primary = titleColor;
    public static final int primaryColor = titleColor;
    public static final int textColor = titleColor;
    public static final int themeColor = titleColor;
    public static final int TITLE_TEXT_COLOR = titleColor;
    public static final int TEXT_WHITE = titleColor;
    public static final int TITLE_COLOR = titleColor;
    public static final int TITLE_TEXT = titleColor;
    public static final int titleTextColor = titleColor;
}
