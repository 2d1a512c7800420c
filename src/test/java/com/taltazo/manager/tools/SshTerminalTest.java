package com.taltazo.manager.tools;

import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.taltazo.manager.R;
import com.taltazo.manager.views.HomeChartFragment;
import com.taltazo.manager.views.HomeSettingsFragment;
import com.taltazo.manager.views.common.FragmentSSH;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The SSH terminal, opened from the home grid, logs in to a real SSH server with the
 * router's user and password at the ssh_port setting, runs a command and shows its output.
 */
@RunWith(RobolectricTestRunner.class)
public class SshTerminalTest extends ToolsTestSupport {

    private SshServer sshd;

    @After
    public void stopSsh() throws Exception {
        if (sshd != null) {
            sshd.stop(true);
        }
    }

    private FragmentSSH openTerminal(String sshPassword) throws Exception {
        File dir = Hosts.tempDir("ssh");
        sshd = Hosts.ssh(dir, USER, sshPassword);
        // the port is a setting of the app
        HomeSettingsFragment settings = homeTab("设置", HomeSettingsFragment.class);
        enter(settings, "ssh_port", String.valueOf(sshd.getPort()));
        findText(top().getView(), "首页").performClick();
        waitUntil("home grid", () -> tab(HomeChartFragment.class) != null);
        RecyclerView grid = tab(HomeChartFragment.class).getView().findViewById(R.id.recyclerView1);
        // the grid's fifth shortcut is SSH
        tapGridItem(grid, 4);
        FragmentSSH ssh = waitForTop(FragmentSSH.class);
        // the first visit tells where the login comes from
        clickInDialog("确定");
        return ssh;
    }

    @Test
    public void runsACommandAndShowsItsOutput() throws Exception {
        FragmentSSH ssh = openTerminal(PASS);
        EditText text = ssh.getView().findViewById(R.id.sshtext);
        waitUntil("shell prompt", () -> text.getText().toString().contains("Welcome") && text.getText().toString().endsWith("# "));

        text.append("echo $((6*7))\n");
        // the shell has no terminal, so it echoes nothing: its answer follows the prompt
        waitUntil("command output", () -> text.getText().toString().contains("# 42\n# "));
        // an erase-line sequence is dropped, and the output after it still shows
        text.append("printf 'a\\033[Kb\\n'\n");
        waitUntil("output after the sequence", () -> text.getText().toString().contains("# ab\n# "));

        tapBack(ssh);
        waitUntil("home again", () -> top() instanceof com.taltazo.manager.views.HomeFragment);
        waitUntil("session closed", () -> sshd.getActiveSessions().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheLoginFailure() throws Exception {
        FragmentSSH ssh = openTerminal("another-password");
        EditText text = ssh.getView().findViewById(R.id.sshtext);
        waitUntil("login failure", () -> text.getText().toString().contains("Auth"));
        assertFalse(text.getText().toString().contains("Welcome"));
        // the refused session ends once the server has seen the client leave
        waitUntil("refused session closed", () -> sshd.getActiveSessions().isEmpty());
    }
}
