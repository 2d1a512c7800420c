/*
 * Drives the app's OpenWrt menu against the OpenWrtRouter that the OpenWrtSession rule runs on
 * 127.0.0.1. It saves the router, installs the rpcd ACL, logs in, then opens the two log pages in
 * turn and waits for their text. Both pages are FragmentLog, so only their content tells them
 * apart.
 */
package com.taltazo.manager.openwrt;

import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.padavan.FragmentLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The system log and the kernel log of the OpenWrt menu (FragmentLog 0 and 1). */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtLogTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Test
    public void showsSystemAndKernelLog() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();

        final BaseFragment syslog = s.openFromMenu("系统日志");
        assertEquals(FragmentLog.class, syslog.getClass());
        OpenWrtSession.waitFor("the system log", () -> OpenWrtSession.texts(syslog.getView()).contains("accepted login"));
        // The syslog line has already arrived, so a kernel line here would mean the system log
        // page also shows dmesg output.
        assertFalse(OpenWrtSession.texts(syslog.getView()).contains("Linux version"));

        final BaseFragment dmesg = s.openFromMenu("内核日志");
        OpenWrtSession.waitFor("the kernel log", () -> OpenWrtSession.texts(dmesg.getView()).contains("Linux version 4.14.275"));
        assertTrue(OpenWrtSession.texts(dmesg.getView()).contains("br-lan: port 1(eth0.1) entered forwarding state"));
    }
}
