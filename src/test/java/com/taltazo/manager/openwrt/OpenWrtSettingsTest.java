/*
 * Exercises the uci-backed settings pages (OWWirelessTopFragment) against the OpenWrtRouter from
 * the OpenWrtSession rule, logging in before each test. One test walks every such menu entry and
 * checks that its sections and first row appear. The others change a value, add and delete a
 * firewall redirect, switch an interface's protocol, and check what happens once the LuCI session
 * is gone. Each result is read back from the router: its uci sections, its restart count per
 * service, its board data, and the toasts and dialogs the app showed.
 */
package com.taltazo.manager.openwrt;

import android.app.Dialog;
import android.view.View;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.util.ArrayUtils;
import com.taltazo.manager.views.common.NavMenuManager;
import com.taltazo.manager.views.common.PageEntry;
import com.taltazo.manager.views.openwrt.OWWirelessFragment;
import com.taltazo.manager.views.openwrt.OWWirelessTopFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.taltazo.manager.openwrt.OpenWrtSession.clickButton;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickInDialog;
import static com.taltazo.manager.openwrt.OpenWrtSession.clickRow;
import static com.taltazo.manager.openwrt.OpenWrtSession.editRow;
import static com.taltazo.manager.openwrt.OpenWrtSession.find;
import static com.taltazo.manager.openwrt.OpenWrtSession.sectionPages;
import static com.taltazo.manager.openwrt.OpenWrtSession.texts;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitFor;
import static com.taltazo.manager.openwrt.OpenWrtSession.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The uci settings pages of the OpenWrt menu. Each loads its sections; a change is set,
 * committed and its service restarted; sections are added and deleted where the page allows.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWrtSettingsTest {

    @Rule
    public OpenWrtSession s = new OpenWrtSession();

    @Before
    public void login() throws Exception {
        s.saveRouter(OpenWrtSession.PASSWORD, 22);
        s.installAcl();
        s.login();
    }

    @Test
    public void everyMenuEntryLoadsItsSections() throws Exception {
        int pages = 0;
        // Only entries whose page class is OWWirelessTopFragment are opened; every other menu
        // entry is skipped.
        for (PageEntry e : new ArrayList<>(NavMenuManager.getInstance().getMenuItems())) {
            if (e.getPageClass() != OWWirelessTopFragment.class) {
                continue;
            }
            OWWirelessTopFragment page = s.openSettings(e.getTitle());
            // The page spec is a JSON resource loaded through the entry's title resource. It holds
            // either one option list or an options object of named lists.
            JSONObject spec = new JSONObject(ArrayUtils.loadArray(s.context(), e.getTitleRes()));
            assertTrue(e.getTitle(), page.getConfig().getResult().length() > 0);
            // the first row title of the spec is on screen, so the page's rows were built
            String firstGroup = (spec.has("option") ? spec.getJSONArray("option")
                    : spec.getJSONObject("options").getJSONArray(spec.getJSONObject("options").names().getString(0)))
                    .getJSONArray(0).getString(2);
            // Rows are waited for page by page, and the error toast is checked after each one, so
            // a failed load is tied to its title.
            waitFor(e.getTitle() + " rows", () -> texts(page.getView()).contains(firstGroup));
            assertFalse(e.getTitle(), ShadowToast.showedToast("连接出错！"));
            pages++;
        }
        // Every visited page is counted; the menu must offer exactly 25 of these settings pages.
        assertEquals(25, pages);
    }

    @Test
    public void changeIsCommittedAndServiceRestarted() throws Exception {
        OWWirelessTopFragment page = s.openSettings("系统设置");
        // The first section page of the system settings holds the hostname row.
        OWWirelessFragment system = sectionPages(page).get(0);

        editRow(system.getView(), "hostname", "gateway");
        clickButton(page, R.mipmap.confirm);

        // The restart is the last step after set and commit, so waiting for it means the whole
        // save has run.
        waitFor("system restarted", () -> s.router.restartCount("system") == 1);
        String name = s.router.sections("system", "system").get(0);
        assertEquals("gateway", s.router.uci("system", name).getString("hostname"));
        // The board hostname changes too, which shows the restart applied the new uci value.
        assertEquals("gateway", s.router.systemBoard().getString("hostname"));
        waitForToast("提交成功!正在配置...");
        // the page reloads its sections from the router, and no progress dialog stays up
        waitFor("no dialog left", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void addsAndDeletesASection() throws Exception {
        OWWirelessTopFragment page = s.openSettings("端口转发");
        // The router starts with one redirect; the delete step later expects it to be named web.
        assertEquals(1, s.router.sections("firewall", "redirect").size());

        clickButton(page, R.mipmap.add);
        // Add opens a separate form fragment in front of the page, and its rows are then edited by
        // option name.
        waitFor("the add form", () -> s.front() != page && s.front().getView() != null);
        View form = s.front().getView();
        editRow(form, "name", "ssh");
        editRow(form, "src_dport", "2222");
        editRow(form, "dest_ip", "192.168.1.20");
        editRow(form, "dest_port", "22");
        clickButton(s.front(), R.mipmap.confirm);

        waitFor("redirect added", () -> s.router.sections("firewall", "redirect").size() == 2);
        // The new section comes second in the router's list, after the existing one.
        String added = s.router.sections("firewall", "redirect").get(1);
        JSONObject rule = s.router.uci("firewall", added);
        assertEquals("ssh", rule.getString("name"));
        assertEquals("2222", rule.getString("src_dport"));
        // src was never entered in the form, so wan is a value the app fills in itself.
        assertEquals("wan", rule.getString("src"));
        assertEquals("192.168.1.20", rule.getString("dest_ip"));
        waitFor("firewall restarted", () -> s.router.restartCount("firewall") == 1);
        waitFor("back on the page", () -> s.front() == page);

        // The page is opened again from the menu so that its section pages include the new
        // redirect. sections.get(1) is that redirect, and its del row removes it.
        OWWirelessTopFragment again = s.openSettings("端口转发");
        List<OWWirelessFragment> sections = sectionPages(again);
        assertEquals(2, sections.size());
        clickRow(sections.get(1).getView(), "del");
        clickInDialog("确定");

        waitFor("redirect deleted", () -> s.router.sections("firewall", "redirect").size() == 1);
        assertEquals("web", s.router.uci("firewall", s.router.sections("firewall", "redirect").get(0)).getString("name"));
        waitFor("firewall restarted again", () -> s.router.restartCount("firewall") == 2);
    }

    @Test
    public void switchingProtocolRecreatesTheInterface() throws Exception {
        OWWirelessTopFragment page = s.openSettings("接口");
        List<OWWirelessFragment> interfaces = sectionPages(page);
        // The second interface section is wan, which starts out with the DHCP client protocol.
        View wan = interfaces.get(1).getView();
        assertNotNull(find(wan, "DHCP客户端"));

        clickRow(wan, "proto");
        clickInDialog("静态地址");
        // Switching asks for confirmation before the interface is rewritten.
        clickInDialog("切换");

        waitFor("network restarted", () -> s.router.restartCount("network") == 1);
        JSONObject iface = s.router.uci("network", "wan");
        assertEquals("static", iface.getString("proto"));
        // After the switch, ifname is kept, a netmask is added and the username option is gone.
        assertEquals("eth0.2", iface.getString("ifname"));
        assertEquals("255.255.255.0", iface.getString("netmask"));
        assertFalse(iface.has("username"));
    }

    @Test
    public void restartIsRefusedWithoutLuciSession() throws Exception {
        OWWirelessTopFragment page = s.openSettings("系统设置");
        OWWirelessFragment system = sectionPages(page).get(0);
        // the LuCI session ends (the app's own LuCI logout); the ubus session stays
        final boolean[] loggedOut = {false};
        // The callback only sets a flag when the call answers, so the test can wait for it while
        // running the main looper.
        GlobalState.client.reboot(new ResultCallback2() {
            @Override
            public void onResult(UbusResponse response) {
                loggedOut[0] = true;
            }
        });
        waitFor("LuCI logout", () -> loggedOut[0]);

        editRow(system.getView(), "hostname", "gateway");
        clickButton(page, R.mipmap.confirm);

        // uci took the change, LuCI refused the restart (no session, no valid token)
        waitForToast("/cgi-bin/luci/servicectl/restart/system配置出错...");
        String name = s.router.sections("system", "system").get(0);
        assertEquals("gateway", s.router.uci("system", name).getString("hostname"));
        // The change reached uci but no restart happened, so the board still reports the old
        // hostname.
        assertEquals(0, s.router.restartCount("system"));
        assertEquals("OpenWrt", s.router.systemBoard().getString("hostname"));
    }
}
