/*
 * Connection outcome callbacks; SshCommandExecutor passes "fail" to onFailure on errors.
 */
package com.taltazo.manager.ssh;

public interface ShellCallback {
    void onStart();

    void onSuccess(String result);

    void onFailure(String result);
}
