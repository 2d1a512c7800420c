/*
 * An SSH server is started over the same router files as the OpenWrtSession rule, and the router
 * is saved with that server's port, so the ACL the app writes over SSH lands where the test can
 * read it. One test accepts the ACL dialog, waits until the app gets through, then calls
 * disableAcl and checks that the file, the sessions and the login are all gone. The other declines
 * and expects no file.
 */
package com.taltazo.manager.openwrt;

import android.content.Context;


import org.apache.sshd.server.SshServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.openwrt.OpenWrtShell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's rpcd ACL, offered after ubus refuses the session (-32002), is written over SSH
 * (MainActivity.enableAcl) and removed again (disableAcl).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtAclTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();
    private SshServer sshd;

    @Before
    public void startSsh() throws Exception {
        // The server shares s.router, so files written over SSH appear under s.router.getRoot().
        sshd = OpenWrtShell.startServer(s.router);
        s.saveRouter(OpenWrtSession.PASSWORD, sshd.getPort());
    }

    @After
    public void stopSsh() throws Exception {
        // stop(true) stops the server at once, without waiting for open sessions to close.
        sshd.stop(true);
    }

    @Test
    public void installsAndRemovesTheAcl() throws Exception {
        File acl = new File(s.router.getRoot(), OpenWrtSession.ACL_FILE);
        s.startMain(s.tapRouter());

        // This accepts the dialog the app offers after ubus refuses the session.
        OpenWrtSession.clickInDialog("开启");

        // An ifaces key in the selections prefs is the sign, as the label says, that ubus calls
        // now go through with the new ACL.
        OpenWrtSession.waitFor("ubus usable with the new ACL", () -> s.context()
                .getSharedPreferences("selections", Context.MODE_PRIVATE).contains("ifaces"));
        JSONObject superuser = new JSONObject(new String(Files.readAllBytes(acl.toPath()), StandardCharsets.UTF_8)).getJSONObject("superuser");
        // The written ACL lets superuser read system info and board over ubus, and write every uci
        // config.
        assertEquals("[\"info\",\"board\"]", superuser.getJSONObject("read").getJSONObject("ubus").getJSONArray("system").toString());
        assertEquals("[\"*\"]", superuser.getJSONObject("write").getJSONArray("uci").toString());

        s.main.get().disableAcl();

        // disableAcl ends in a logout: the activity finishes, the file is deleted and the router
        // keeps no session.
        OpenWrtSession.waitFor("logged out", () -> s.main.get().isFinishing());
        assertFalse(acl.exists());
        assertEquals(0, s.router.sessionCount());
        assertTrue(ShadowToast.showedToast("ACl配置文件已清除"));
    }

    @Test
    public void decliningTheAclLeaves() throws Exception {
        s.startMain(s.tapRouter());

        OpenWrtSession.clickInDialog("取消");

        // Declining closes MainActivity and writes nothing.
        OpenWrtSession.waitFor("MainActivity finished", () -> s.main.get().isFinishing());
        assertFalse(new File(s.router.getRoot(), OpenWrtSession.ACL_FILE).exists());
    }
}
