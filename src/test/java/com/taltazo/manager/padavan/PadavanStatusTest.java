/*
 * Reads WAN status, the system log and USB disks from the Padavan stub through their fragments.
 * Each test waits for loaded values first and reads rows by position or name with detail(). After
 * an action, the page is reloaded with fetchData() or loadData() to show the stub's new state.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taltazo.manager.R;
import com.taltazo.manager.views.padavan.FragmentInternet;
import com.taltazo.manager.views.padavan.FragmentLog;
import com.taltazo.manager.views.padavan.USBFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.padavan.PadavanRouter;

/** Jobs 3, 4 and 8: WAN status with connect/disconnect, the system log and the USB disks. */
@RunWith(RobolectricTestRunner.class)
public class PadavanStatusTest extends PadavanTestSupport {

    @Test
    public void wanStatusAndDisconnect() {
        FragmentInternet page = open(new FragmentInternet());
        // Row 2 holds the connection state, row 5 the WAN IP and row 7 the DNS servers.
        waitUntil("WAN status", () -> "已连接".equals(detail(page, 2)));
        assertEquals("100.64.12.34", detail(page, 5));
        assertEquals("114.114.114.114/223.5.5.5", detail(page, 7));

        row(page, 0).performClick();
        clickInDialog("断开连接");
        waitForToast("正在断开连接,请点击右上角刷新.");
        // The stub is down at once, but the page shows the change only after fetchData() below.
        assertFalse(router.isWanUp());

        page.fetchData();
        waitUntil("disconnected status", () -> "PPP 连接未激活".equals(detail(page, 2)));
        assertEquals("0.0.0.0", detail(page, 5));
    }

    @Test
    public void systemLogShowsRouterLog() {
        FragmentLog page = open(FragmentLog.newInstance(0));
        TextView log = page.getView().findViewById(R.id.logView);
        waitUntil("log text", () -> log.getText().toString().contains("syslogd started: BusyBox"));
        assertTrue(log.getText().toString().contains("kernel: Linux version"));
    }

    @Test
    public void usbDisksListedAndSafelyRemoved() {
        // The second disk is plugged in before the page opens, so the page lists two disks.
        router.plug(new PadavanRouter.Disk(2, "sdb", "Kingston DT50", 31_250_000, 1_000_000));
        USBFragment page = open(new USBFragment());
        waitUntil("disk models", () -> "SanDisk Ultra".equals(detail(page, "diskName")));
        // Suffix 1 names the second disk's rows, and the first disk's rows have no suffix.
        assertEquals("Kingston DT50", detail(page, "diskName1"));

        // the second section removes the second disk only
        row(page, "removeDevice1").performClick();
        clickInDialog("移除");
        waitForToast("正在移除USB储存设备...");
        assertEquals(1, router.disks().size());
        assertEquals("SanDisk Ultra", router.disks().get(0).model);

        page.loadData();
        // After the reload the second section reports no disk, while the first keeps its model.
        waitUntil("second port empty", () -> "无储存设备".equals(detail(page, "diskName1")));
        assertEquals("SanDisk Ultra", detail(page, "diskName"));
    }
}
