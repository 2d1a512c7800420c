// Stands in for the QMUI library's class QMUIDirection (a small working replacement).
package com.qmuiteam.qmui.util;

/**
 * The way a view travels when QMUIViewHelper slides it in or out.
 */
public enum QMUIDirection {
    TOP_TO_BOTTOM,
    BOTTOM_TO_TOP
}
