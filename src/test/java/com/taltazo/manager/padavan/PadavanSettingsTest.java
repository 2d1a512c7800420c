/*
 * Opens the Padavan system, WAN and firewall fragments on the stub router and waits until their
 * rows show the stub's values. Each test edits rows through dialogs and switches, taps the confirm
 * icon and checks the stub's stored variables. Saves are confirmed by waiting for a toast before
 * reading the stub. The firewall test clears earlier toasts so each save waits on its own. The
 * mismatched-password test counts requests instead, to show nothing was sent.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.taltazo.manager.R;
import com.taltazo.manager.views.padavan.FragmentFireWall;
import com.taltazo.manager.views.padavan.FragmentSystem;
import com.taltazo.manager.views.padavan.FragmentWan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10 and 11: system settings, PPPoE dial settings and the three firewall tabs. */
@RunWith(RobolectricTestRunner.class)
public class PadavanSettingsTest extends PadavanTestSupport {

    @Test
    public void systemSettingsReadAndSaved() {
        // the extension build, whose page also schedules reboots
        router.setVariant(1);
        FragmentSystem page = open(new FragmentSystem());
        // The device name row being filled in marks the load as done.
        waitUntil("system settings", () -> "RT-N56U".equals(String.valueOf(rowTitled(page, "设备名称").getDetailText())));
        assertEquals("(GMT+08:00) 北京", String.valueOf(rowTitled(page, "时区").getDetailText()));

        rowTitled(page, "NTP 服务器 1").performClick();
        typeInDialog("ntp.example");
        rowTitled(page, "定时重启").performClick();
        clickInDialog("每天");
        rowTitled(page, "重启时间").performClick();
        // The time typed as HH:MM is saved as two fields, reboot_hour 04 and reboot_minute 20, and
        // the daily choice is saved as reboot_mode 1.
        typeInDialog("04:20");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("ntp.example", router.get("ntp_server0"));
        // The password was not edited, so the stored value is still the login password.
        assertEquals(PASS, router.get("http_passwd"));
        assertEquals("1", router.get("reboot_mode"));
        assertEquals("04", router.get("reboot_hour"));
        assertEquals("20", router.get("reboot_minute"));
    }

    @Test
    public void mismatchedNewPasswordIsNotSent() {
        FragmentSystem page = open(new FragmentSystem());
        waitUntil("system settings", () -> "RT-N56U".equals(String.valueOf(rowTitled(page, "设备名称").getDetailText())));
        rowTitled(page, "新密码").performClick();
        typeInDialog("abcdef12");
        rowTitled(page, "再次输入新密码").performClick();
        typeInDialog("abcdef13");
        // Counted just before confirming: an unchanged count shows the mismatch check stops the
        // save before any request.
        int before = router.requests();
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("两次输入密码不一致!");
        assertEquals(before, router.requests());
        assertEquals(PASS, router.get("http_passwd"));
    }

    @Test
    public void pppoeSettingsReadAndSaved() {
        FragmentWan page = open(new FragmentWan());
        waitUntil("dial settings", () -> "0755123456".equals(String.valueOf(rowTitled(page, "宽带账号").getDetailText())));
        assertEquals("PPPoE", String.valueOf(rowTitled(page, "外网链接类型").getDetailText()));
        assertEquals("自动", String.valueOf(rowTitled(page, "认证算法").getDetailText()));

        rowTitled(page, "宽带账号").performClick();
        typeInDialog("0755999999");
        rowTitled(page, "认证算法").performClick();
        clickInDialog("CHAP");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("0755999999", router.get("wan_pppoe_username"));
        // Choosing CHAP stores 2, and the untouched dial password is kept.
        assertEquals("2", router.get("wan_ppp_auth"));
        assertEquals("dialpass", router.get("wan_pppoe_passwd"));
    }

    @Test
    public void firewallTabsReadAndSave() {
        FragmentFireWall page = open(new FragmentFireWall());
        waitUntil("general tab", () -> "8080".equals(String.valueOf(rowTitled(page, "互联网设置通信端口").getDetailText())));
        settle();
        rowTitled(page, "响应来自外网的 Ping 请求").getSwitch().setChecked(true);
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("1", router.get("misc_ping_x"));

        ViewPager pager = page.getView().findViewById(R.id.contentViewPager);
        // Switches tab without animation, after which loadData() fills the newly shown tab.
        pager.setCurrentItem(1, false);
        page.loadData();
        waitUntil("netfilter tab", () -> "16384".equals(String.valueOf(rowTitled(page, "最大连接数").getDetailText())));
        settle();
        rowTitled(page, "NAT loopback").getSwitch().setChecked(false);
        // the general tab's save showed the same toast: wait for this save's own
        ShadowToast.reset();
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("已提交修改");
        assertEquals("0", router.get("nf_nat_loop"));

        pager.setCurrentItem(2, false);
        page.loadData();
        // The third tab is only loaded and its MAC filter mode read, and nothing is saved there.
        waitUntil("MAC filter tab", () -> "禁用".equals(String.valueOf(rowTitled(page, "MAC访问控制模式").getDetailText())));
    }
}
