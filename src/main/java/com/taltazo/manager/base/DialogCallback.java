package com.taltazo.manager.base;

/**
 * Dialog result callback (the pressed button, typed text or chosen item).
 */
public interface DialogCallback extends ResultCallback {
}
