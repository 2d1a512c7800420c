/*
 * Checks the path from the router list into MainActivity against the OpenWrtRouter from the
 * OpenWrtSession rule. It covers a good login, a login after a Padavan session on another saved
 * router, a router without ubus and a wrong password. Each test seeds or adds router entries and
 * then taps one. Success is judged by the toast, the stored ubus session id and what the login
 * writes into shared preferences after reading the network config.
 */
package com.taltazo.manager.openwrt;

import android.content.Context;
import android.content.Intent;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.bean_openwrt.JsonRpcRequest;
import com.taltazo.manager.views.adapter.Messages;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.padavan.PadavanRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in to an OpenWrt router from the router list (LuCI, then ubus and its ACL check). */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtLoginTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Test
    public void logsInThroughLuciAndUbus() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        // The ACL goes in before login, since login() waits for the ifaces selection that follows
        // the ubus ACL check.
        s.installAcl();

        s.login();

        assertTrue(ShadowToast.showedToast("Ubus 连接成功!"));
        // A 32-character session id shows the ubus login succeeded and the app kept its id.
        assertEquals(32, JsonRpcRequest.sessionId.length());
        // the network config was read over ubus: its VLANs and interfaces (not loopback) are the
        // choices the settings pages offer
        assertEquals(new JSONArray("[[\"eth0.1\",\"eth0.1\"],[\"eth0.2\",\"eth0.2\"]]").toString(),
                s.context().getSharedPreferences("selections", Context.MODE_PRIVATE).getString("vlan", ""));
        assertEquals(new JSONArray("[[\"LAN\",\"lan\"],[\"WAN\",\"wan\"],[\"WAN6\",\"wan6\"]]").toString(),
                s.context().getSharedPreferences("selections", Context.MODE_PRIVATE).getString("ifaces", ""));
        // saveRouter wrote no os_type into router_pref0, so this value was recorded by the login
        // itself.
        assertEquals("openwrt", s.context().getSharedPreferences("router_pref0", Context.MODE_PRIVATE).getString("os_type", ""));
    }

    @Test
    public void routerAddedWithTheFormLogsInAfterAPadavanSession() throws Exception {
        PadavanRouter padavan = new PadavanRouter("admin", "n56u-secret", 0);
        try {
            // Added first, so Padavan sits at position 0 and OpenWrt at position 1, which login(1)
            // taps.
            s.addRouter("admin", "n56u-secret", "http://127.0.0.1:" + padavan.start(0), "Padavan原版固件");
            s.addRouter(OpenWrtSession.USER, OpenWrtSession.PASSWORD, s.router.getUrl(), "OpenWrt");
            s.installAcl();

            // Leaving the Padavan MainActivity through its exit dialog, then waiting for it to
            // finish, closes that session before the OpenWrt login starts.
            s.startMain(s.tapRouter(0)).onBackPressed();
            OpenWrtSession.clickInDialog("退出");
            OpenWrtSession.waitFor("Padavan session closed", s.main.get()::isFinishing);

            s.login(1);
            assertTrue(ShadowToast.showedToast("Ubus 连接成功!"));
        } finally {
            padavan.stop();
        }
    }

    @Test
    public void routerWithoutUbusIsReported() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.router.setUbusInstalled(false);

        MainActivity main = s.startMain(s.tapRouter());

        OpenWrtSession.waitForToast("Ubus连接失败!");
        OpenWrtSession.clickInDialog("确定");
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        s.saveRouter("wrong", 22);

        Intent next = s.tapRouter();

        // A refused login opens no activity: tapRouter returns null once only a toast has
        // appeared.
        assertNull(next);
        OpenWrtSession.waitForToast(Messages.deniedMessage);
        assertTrue(s.router.syslogText().contains("failed login"));
    }
}
