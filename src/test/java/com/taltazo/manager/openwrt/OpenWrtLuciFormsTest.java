/*
 * Tests the crontab and opkg.conf LuCI form pages against the OpenWrtRouter from the
 * OpenWrtSession rule. Each test logs in first and opens the page. It waits for the router's
 * current text and replaces it through the row's input dialog. It then confirms with the top bar
 * button and reads the saved file back from the router.
 */
package com.taltazo.manager.openwrt;

import com.taltazo.manager.R;
import com.taltazo.manager.views.openwrt.OpenWrtWebTopFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.taltazo.manager.openwrt.OpenWrtSession.clickButton;
import static com.taltazo.manager.openwrt.OpenWrtSession.editRow;
import static com.taltazo.manager.openwrt.OpenWrtSession.texts;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitFor;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitForToast;
import static org.junit.Assert.assertEquals;

/** The LuCI form pages of the menu, scheduled tasks (crontab) and the OPKG configuration. */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtLuciFormsTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Before
    public void login() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
    }

    /**
     * The cast holds for these form titles only, because openFromMenu returns whatever fragment
     * ends up in front.
     */
    private OpenWrtWebTopFragment open(String title) {
        return (OpenWrtWebTopFragment) s.openFromMenu(title);
    }

    @Test
    public void savesTheCrontab() throws Exception {
        final OpenWrtWebTopFragment page = open("启动与计划");
        waitFor("the crontab", () -> texts(page.getView()).contains("0 4 * * * /sbin/reboot"));

        // The new value keeps the existing reboot line and adds a second job, so the saved crontab
        // must hold both lines joined by a newline.
        editRow(page.getView(), "crons", "0 4 * * * /sbin/reboot\n*/5 * * * * /usr/bin/ntpd -q");
        clickButton(page, R.mipmap.confirm);

        waitForToast("已提交修改");
        assertEquals("0 4 * * * /sbin/reboot\n*/5 * * * * /usr/bin/ntpd -q", s.router.crontab());
        // Saving the crontab must also restart cron, exactly once.
        assertEquals(1, s.router.restartCount("cron"));
    }

    @Test
    public void savesTheOpkgConfiguration() throws Exception {
        final OpenWrtWebTopFragment page = open("OPKG 配置");
        waitFor("opkg.conf", () -> texts(page.getView()).contains("option check_signature"));

        editRow(page.getView(), "lines", "dest root /\nlists_dir ext /var/opkg-lists\noption overlay_root /overlay");
        clickButton(page, R.mipmap.confirm);

        waitForToast("已提交修改");
        assertEquals("dest root /\nlists_dir ext /var/opkg-lists\noption overlay_root /overlay", s.router.opkgConf());
    }
}
