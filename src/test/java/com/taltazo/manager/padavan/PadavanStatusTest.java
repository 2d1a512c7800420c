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

/** Jobs 3, 4 and 8: WAN status with connect/disconnect, the system log and the USB disks. */
@RunWith(RobolectricTestRunner.class)
public class PadavanStatusTest extends PadavanTestSupport {

    @Test
    public void wanStatusAndDisconnect() {
        FragmentInternet page = open(new FragmentInternet());
        waitUntil("WAN status", () -> "已连接".equals(detail(page, 2)));
        assertEquals("100.64.12.34", detail(page, 5));
        assertEquals("114.114.114.114/223.5.5.5", detail(page, 7));

        row(page, 0).performClick();
        clickInDialog("断开连接");
        waitForToast("正在断开连接,请点击左上角刷新.");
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
    public void usbDiskListedAndSafelyRemoved() {
        USBFragment page = open(new USBFragment());
        waitUntil("disk model", () -> "SanDisk Ultra".equals(detail(page, "diskName")));
        assertEquals("无储存设备", detail(page, "diskName1"));

        row(page, "removeDevice").performClick();
        clickInDialog("移除");
        waitForToast("正在移除USB储存设备...");
        assertTrue(router.disks().isEmpty());

        page.loadData();
        waitUntil("no disk", () -> "无储存设备".equals(detail(page, "diskName")));
    }
}
