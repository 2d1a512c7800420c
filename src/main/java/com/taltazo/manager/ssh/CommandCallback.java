/*
 * Callbacks for one shell command run: its start, its text output, or its failure.
 */
package com.taltazo.manager.ssh;

public interface CommandCallback {
    void onStart();

    void onOutput(String output);

    void onError();
}
