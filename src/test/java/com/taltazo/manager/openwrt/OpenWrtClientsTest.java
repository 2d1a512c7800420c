/*
 * Each test logs into the OpenWrt router with the ACL already installed, opens the 设备列表 page from
 * the menu, and waits until the leases show. The tests then work through row taps, long presses
 * and dialogs, and check the router's uci sections, service restart counts and wake-up log, not
 * only the screen.
 */
package com.taltazo.manager.openwrt;

import android.view.View;

import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.openwrt.OWClientsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.taltazo.manager.openwrt.OpenWrtSession.click;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickInDialog;
import static com.taltazo.manager.openwrt.OpenWrtSession.enterInDialog;
import static com.taltazo.manager.openwrt.OpenWrtSession.find;
import static com.taltazo.manager.openwrt.OpenWrtSession.longClick;
import static com.taltazo.manager.openwrt.OpenWrtSession.texts;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitFor;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The clients page: DHCP leases, block and unblock, a static host name, wake-on-LAN. */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtClientsTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();
    private BaseFragment page;

    @Before
    public void openClients() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        // The ACL is put in place before login, so ubus does not refuse the session and no ACL
        // dialog appears.
        s.installAcl();
        s.login();
        page = s.openFromMenu("设备列表");
        assertEquals(OWClientsFragment.class, page.getClass());
        // The leases load in the background, so the test waits for the phone row before any test
        // runs.
        waitFor("the leases", () -> find(page.getView(), "phone") != null);
    }

    private View row(String host) {
        View v = find(page.getView(), host);
        assertNotNull("no client " + host, v);
        return v;
    }

    /** The firewall rules the clients page added to block a MAC. */
    private JSONObject blockRule(String mac) throws Exception {
        // Scans firewall rule sections for the first one whose src_mac matches, and returns null
        // when there is none; that null is how the unblock is proven.
        for (String name : s.router.sections("firewall", "rule")) {
            JSONObject rule = s.router.uci("firewall", name);
            if (mac.equals(rule.optString("src_mac"))) {
                return rule;
            }
        }
        return null;
    }

    @Test
    public void listsLeasesAndBlocksAndUnblocks() throws Exception {
        String shown = texts(page.getView());
        // Each lease is shown with its address after an IP: prefix.
        assertTrue(shown, shown.contains("IP:192.168.1.100") && shown.contains("IP:192.168.1.101"));

        click(row("phone"));
        clickInDialog("禁止联网");
        // Waiting for the firewall restart means the rule has been written before it is read.
        waitFor("firewall restarted", () -> s.router.restartCount("firewall") == 1);
        JSONObject rule = blockRule("66:77:88:99:aa:bb");
        assertEquals("DROP", rule.getString("target"));
        assertEquals("pada_block", rule.getString("type"));
        assertEquals("lan", rule.getString("src"));
        assertEquals("phone", rule.getString("pada_host"));
        // Once blocked, the phone row moves under the 已禁止设备 heading, so its text comes after the
        // heading's in the page text.
        waitFor("phone listed as blocked", () -> texts(page.getView()).indexOf("phone") > texts(page.getView()).indexOf("已禁止设备"));

        click(row("phone"));
        clickInDialog("允许联网");
        waitFor("firewall restarted again", () -> s.router.restartCount("firewall") == 2);
        // Unblocking deletes the rule instead of changing its target.
        assertNull(blockRule("66:77:88:99:aa:bb"));
    }

    @Test
    public void wakesAClient() throws Exception {
        click(row("desktop"));
        clickInDialog("网络唤醒");

        waitForToast("MAC:00:11:22:33:44:55,发送唤醒成功!");
        // The router records each wake-up request by MAC, so exactly one request was sent.
        assertEquals("[00:11:22:33:44:55]", s.router.wakeups().toString());
    }

    @Test
    public void namesAClientWithAStaticHost() throws Exception {
        longClick(row("desktop"));
        enterInDialog("workstation");

        waitForToast("/cgi-bin/luci/servicectl/restart/dhcp配置中...");
        assertEquals(1, s.router.restartCount("dhcp"));
        List<String> hosts = s.router.sections("dhcp", "domain");
        // The router already holds one domain section, so the new static host is the second.
        assertEquals(2, hosts.size());
        JSONObject host = s.router.uci("dhcp", hosts.get(1));
        assertEquals("workstation", host.getString("name"));
        assertEquals("192.168.1.100", host.getString("ip"));

        // dnsmasq now answers the lease with that name; naming it again updates the same host
        BaseFragment again = s.openFromMenu("设备列表");
        waitFor("the renamed lease", () -> find(again.getView(), "workstation") != null);
        longClick(find(again.getView(), "workstation"));
        enterInDialog("office-pc");
        waitFor("dnsmasq restarted again", () -> s.router.restartCount("dhcp") == 2);
        // The same sections, in the same order, show that naming again edited the existing host
        // instead of adding another.
        assertEquals(hosts, s.router.sections("dhcp", "domain"));
        assertEquals("office-pc", s.router.uci("dhcp", hosts.get(1)).getString("name"));
    }
}
