package com.taltazo.manager.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.HomeChartFragment;
import com.taltazo.manager.views.HomeSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab, and each setting seen where the app reads it: the speed unit of the
 * chart, the tabs of the home screen, the firmware variant, the router's address with remote
 * control on. (The SSH port is set here by the SSH terminal test.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ToolsTestSupport {

    @Test
    public void settingsChangeWhatTheAppShowsAndWhereItConnects() throws Exception {
        HomeSettingsFragment settings = homeTab("设置", HomeSettingsFragment.class);
        String localUrl = routerPrefs().getString("localUrl", "");

        row(settings, "kbps").performClick();
        idle();
        assertEquals("KB/s", detail(settings, "kbps"));
        row(settings, "aria2").getSwitch().performClick();
        idle();

        row(settings, "firmver").performClick();
        idle();
        clickInDialog("hiboyhiboyhiboy固件");
        assertEquals("hiboyhiboyhiboy固件", detail(settings, "firmver"));
        assertEquals(1, routerPrefs().getInt("router_type", 0));
        assertEquals(1, MainActivity.routerMode);

        ShadowToast.reset();
        enter(settings, "remoteUrl", "not a url");
        waitForToast("输入的URL不合法");
        // the router's address again, as it is reached from outside
        enter(settings, "remoteUrl", localUrl);
        row(settings, "remoteControl").performClick();
        idle();
        clickInDialog("开启");
        assertEquals(true, routerPrefs().getBoolean("isRemoteControl", false));
        assertEquals(localUrl, RouterUrls.getServerUrl(app));

        logout();
        homeTab("设置", HomeSettingsFragment.class);
        // no download tab any more; the chart counts in KB/s
        assertNull(findText(top().getView(), "远程下载"));
        assertNotNull(findText(top().getView(), "远程文件"));
        android.widget.TextView speed = tab(HomeChartFragment.class).getView().findViewById(com.taltazo.manager.R.id.netinfo2);
        waitUntil("speed in KB/s", () -> speed.getText().toString().matches("↓ .* KB/s \\| ↑ .* KB/s"));
    }
}
