package com.taltazo.manager.callback;

import java.util.HashMap;

/**
 * Result of an FTP task. The FTP manager calls onResult; pages override onComplete. The map holds
 * "support" (1 ok, 3 error) and the task's data.
 */
public abstract class ResultCallback {

    public void onResult(HashMap<String, Object> result) {
        onComplete(result);
    }

    public abstract void onComplete(HashMap<String, Object> result);
}
