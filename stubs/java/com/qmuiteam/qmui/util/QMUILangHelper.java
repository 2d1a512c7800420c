// Stands in for the QMUI library's class QMUILangHelper (a small working replacement).
package com.qmuiteam.qmui.util;

public class QMUILangHelper {

    public static boolean isNullOrEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }
}
