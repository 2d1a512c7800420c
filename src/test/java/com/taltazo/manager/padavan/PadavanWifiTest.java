/*
 * Checks the Padavan wireless pages opened straight into MainActivity: Fragment2G, which holds the
 * 2.4G and 5G bands, and FragmentGuest. Each test waits for a row to show the router's starting
 * value, changes rows through their dialogs or switches, confirms from the top bar and then reads
 * the router's keys, including ones it never touched, which must come back unchanged.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltazo.manager.R;
import com.taltazo.manager.views.padavan.Fragment2G;
import com.taltazo.manager.views.padavan.FragmentGuest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 6: the 2.4G/5G wireless settings and the guest network, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class PadavanWifiTest extends PadavanTestSupport {

    @Test
    public void wifiReadAndSaved() {
        Fragment2G page = open(new Fragment2G());
        waitUntil("2.4G settings", () -> "Padavan_2.4G".equals(detail(page, "ssid")));
        // The password row shows the stored key; the save must post it back as is (rt_wpa_psk
        // below).
        assertEquals("1234567890", detail(page, "pass"));
        assertTrue(row(page, "radio_onof").getSwitch().isChecked());

        row(page, "ssid").performClick();
        typeInDialog("HomeNet");
        // Turning ssid_onof on must be saved as rt_closed 1.
        row(page, "ssid_onof").getSwitch().setChecked(true);
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("修改Wifi成功。");
        assertEquals("HomeNet", router.get("rt_ssid"));
        assertEquals("1", router.get("rt_closed"));
        assertEquals("1234567890", router.get("rt_wpa_psk"));
        // the 5G radio is left as it was
        assertEquals("Padavan_5G", router.get("wl_ssid"));
    }

    @Test
    public void fiveGigahertzTabReadsItsOwnBand() {
        Fragment2G page = open(new Fragment2G());
        waitUntil("2.4G settings", () -> "Padavan_2.4G".equals(detail(page, "ssid")));
        // Lets the 2.4G load finish before the tab switch, so the two bands' requests do not
        // overlap.
        settle();
        findText(page.getView(), "无线5G设置").performClick();
        // The 5G tab's rows are in the same page's view tree, so its SSID row is the second one
        // titled "无线 SSID" (n = 1).
        waitUntil("5G settings", () -> "Padavan_5G".equals(String.valueOf(rowTitled(page, "无线 SSID", 1).getDetailText())));
    }

    @Test
    public void guestNetworkReadAndSaved() {
        FragmentGuest page = open(new FragmentGuest());
        waitUntil("guest settings", () -> "Guest_2.4G".equals(String.valueOf(rowTitled(page, "无线 SSID").getDetailText())));
        // The guest network starts switched off, so the save below has to turn it on.
        assertTrue(!rowTitled(page, "启用访客网络").getSwitch().isChecked());

        rowTitled(page, "启用访客网络").getSwitch().setChecked(true);
        rowTitled(page, "无线 SSID").performClick();
        typeInDialog("Visitors");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("修改Wifi成功。");
        assertEquals("1", router.get("rt_guest_enable"));
        assertEquals("Visitors", router.get("rt_guest_ssid"));
        // The test never edits rt_gmode; it must still read 4 after the save.
        assertEquals("4", router.get("rt_gmode"));
    }
}
