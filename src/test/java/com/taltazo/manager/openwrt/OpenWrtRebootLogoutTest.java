/*
 * Tests the two ways a logged-in OpenWrt session ends: rebooting the router from the home grid,
 * and leaving MainActivity through its exit dialog. Login runs before each test and keeps the
 * MainActivity it returns. Results are read from the OpenWrtRouter's boot count, session count and
 * syslog.
 */
package com.taltazo.manager.openwrt;

import com.taltazo.manager.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.taltazo.manager.openwrt.OpenWrtSession.click;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickInDialog;
import static com.taltazo.manager.openwrt.OpenWrtSession.find;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitFor;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reboot the router from the home screen, and log out (LuCI logout, ubus session destroy). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OpenWrtRebootLogoutTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();
    private MainActivity main;

    @Before
    public void login() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        main = s.login();
    }

    @Test
    public void rebootsTheRouter() {
        // The grid fills in after login, so the reboot entry is waited for before it is clicked.
        waitFor("the home grid", () -> find(s.front().getView(), "重启路由器") != null);

        click(find(s.front().getView(), "重启路由器"));
        clickInDialog("确定");

        waitForToast("路由器准备重启,请等待重启完成后再重新连接");
        assertEquals(2, s.router.boots());
        assertTrue(s.router.syslogText().contains("reboot requested by root"));
    }

    @Test
    public void logsOut() {
        // At least two sessions are open after login, so the later count of zero shows the logout
        // ended all of them, LuCI and ubus alike.
        assertTrue(s.router.sessionCount() >= 2);

        main.onBackPressed();
        clickInDialog("退出");

        waitFor("MainActivity finished", main::isFinishing);
        assertEquals(0, s.router.sessionCount());
        assertTrue(s.router.syslogText().contains("logout for root"));
    }
}
