/*
 * Declares no methods; ShellSessionManager.write accepts one as its second argument.
 */
package com.taltazo.manager.ssh;

public interface ExecCallback {
}
