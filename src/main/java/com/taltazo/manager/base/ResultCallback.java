/*
 * Callback contract that delivers one untyped result object.
 */
package com.taltazo.manager.base;

public interface ResultCallback {
    public void onResult(Object result);
}
