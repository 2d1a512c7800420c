package com.taltazo.manager.callback;

import java.util.HashMap;

/**
 * Result of an upload or download: "support" is 1 on success and 3 on failure. onProgress reports
 * the bytes done of the total while the transfer runs.
 */
public abstract class MapCallback {

    public abstract void onResult(HashMap<String, Object> result);

    public void onProgress(int done, int total) {
    }
}
