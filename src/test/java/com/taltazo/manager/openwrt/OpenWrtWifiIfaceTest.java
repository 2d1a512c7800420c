/*
 * Drives the OpenWrt wireless page through the UI against a stub router held by the OpenWrtSession
 * rule, then checks the UCI sections the stub holds. The @Before step must finish first: it saves
 * the router, installs the ACL, logs in and opens the wireless settings page, which each test
 * keeps as the page to come back to. Both tests tap a top-bar icon and wait for the form fragment.
 * They then fill rows, confirm, and wait for the wireless service restart before reading UCI
 * values.
 */
package com.taltazo.manager.openwrt;

import android.view.View;

import com.taltazo.manager.R;
import com.taltazo.manager.views.openwrt.OWWirelessFragment;
import com.taltazo.manager.views.openwrt.OWWirelessTopFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.taltazo.manager.openwrt.OpenWrtSession.clickButton;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickInDialog;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickRow;
import static com.taltazo.manager.openwrt.OpenWrtSession.editRow;
import static com.taltazo.manager.openwrt.OpenWrtSession.sectionPages;
import static com.taltazo.manager.openwrt.OpenWrtSession.texts;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add a Wi-Fi interface to a radio from the wireless page; edit and delete one. */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtWifiIfaceTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own session and stub
     * router.
     */
    @Rule
    public OpenWrtSession s = new OpenWrtSession();
    private OWWirelessTopFragment page;

    @Before
    public void openWireless() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
        page = s.openSettings("无线设置");
    }

    @Test
    public void addsAnInterfaceToTheRadio() throws Exception {
        clickButton(page, R.mipmap.add);
        // The form counts as open once a fragment other than the wireless page is in front and its
        // view exists, which editRow needs.
        waitFor("the interface form", () -> s.front() != page && s.front().getView() != null);
        View form = s.front().getView();
        editRow(form, "ssid", "Guest");
        editRow(form, "key", "guestpass");
        clickButton(s.front(), R.mipmap.confirm);

        // Waiting for exactly one restart of the wireless service marks the save as complete
        // before the sections are read.
        waitFor("wireless restarted", () -> s.router.restartCount("wireless") == 1);
        List<String> ifaces = s.router.sections("wireless", "wifi-iface");
        // Three sections after one add means the stub starts with two, and the new one is read at
        // index 2, the last.
        assertEquals(3, ifaces.size());
        JSONObject iface = s.router.uci("wireless", ifaces.get(2));
        assertEquals("radio0", iface.getString("device"));
        assertEquals("Guest", iface.getString("ssid"));
        assertEquals("guestpass", iface.getString("key"));
        // Only ssid and key were typed, so device, encryption, mode and network are values the
        // form fills in itself: radio0, psk2, ap and lan.
        assertEquals("psk2", iface.getString("encryption"));
        assertEquals("ap", iface.getString("mode"));
        assertEquals("lan", iface.getString("network"));
        waitFor("back on the wireless page", () -> s.front() == page);
    }

    @Test
    public void editsAndDeletesAnInterface() throws Exception {
        // There is one sub-page per radio, and index 1 is the second radio, whose interface shows
        // the 5G SSID.
        List<OWWirelessFragment> radios = sectionPages(page);
        View radio1 = radios.get(1).getView();
        assertTrue(texts(radio1).contains("OpenWrt_5G"));

        clickRow(radio1, "default_radio1");
        waitFor("the interface form", () -> s.front() != page && s.front().getView() != null);
        editRow(s.front().getView(), "ssid", "Office");
        clickButton(s.front(), R.mipmap.confirm);
        waitFor("wireless restarted", () -> s.router.restartCount("wireless") == 1);
        assertEquals("Office", s.router.uci("wireless", "default_radio1").getString("ssid"));
        // The key was not touched, so saving a new SSID leaves the stored key as it was.
        assertEquals("12345678", s.router.uci("wireless", "default_radio1").getString("key"));
        waitFor("back on the wireless page", () -> s.front() == page);

        // The delete goes through a freshly opened wireless page, and the wait below compares
        // against that page rather than the first one.
        OWWirelessTopFragment again = s.openSettings("无线设置");
        clickRow(sectionPages(again).get(1).getView(), "default_radio1");
        waitFor("the interface form", () -> s.front() != again && s.front().getView() != null);
        clickButton(s.front(), R.mipmap.remove_w);
        clickInDialog("确定");

        waitFor("interface deleted", () -> s.router.uci("wireless", "default_radio1") == null);
        // One of the two starting sections remains after the delete.
        assertEquals(1, s.router.sections("wireless", "wifi-iface").size());
    }
}
