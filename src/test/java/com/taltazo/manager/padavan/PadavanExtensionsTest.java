/*
 * Opens the Frp and Shadowsocks fragments directly on the stub router. Each test waits for values
 * read from the stub, edits rows through dialogs and the confirm icon, and checks what the stub
 * stored.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltazo.manager.R;
import com.taltazo.manager.views.padavan.FragmentFrp;
import com.taltazo.manager.views.padavan.FragmentSS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Frp and Shadowsocks pages, which no menu opens; started directly. */
@RunWith(RobolectricTestRunner.class)
public class PadavanExtensionsTest extends PadavanTestSupport {

    @Test
    public void frpReadAndSaved() {
        FragmentFrp page = open(new FragmentFrp());
        // The script row's detail shows the script read from the router, and the wait ends once
        // its server name appears.
        waitUntil("frp settings", () -> String.valueOf(rowTitled(page, "frp_script").getDetailText()).contains("frps.example"));
        assertTrue(rowTitled(page, "启用Frp客户端").getSwitch().isChecked());

        // The switch change reaches the stub only with the confirm tap below, which is when
        // frp_enable is checked.
        rowTitled(page, "启用Frp内网穿透").getSwitch().setChecked(true);
        rowTitled(page, "frp_script").performClick();
        typeInDialog("[common]\nserver_addr = 127.0.0.1\n");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("已提交修改.");
        assertEquals("1", router.get("frp_enable"));
        // The whole typed text, newlines included, is stored as the script.
        assertEquals("[common]\nserver_addr = 127.0.0.1\n", router.get("scripts.frp_script.sh"));
    }

    @Test
    public void shadowsocksReadAndSaved() {
        FragmentSS page = open(new FragmentSS());
        waitUntil("ss settings", () -> "ss.example".equals(String.valueOf(rowTitled(page, "地址").getDetailText())));
        assertEquals("8388", String.valueOf(rowTitled(page, "端口").getDetailText()));

        rowTitled(page, "端口").performClick();
        typeInDialog("9000");
        clickTopBar(page, R.mipmap.confirm);
        // This waits on the stub value rather than a toast, and the untouched address is saved
        // along with the new port.
        waitUntil("saved", () -> "9000".equals(router.get("ss_server_port")));
        assertEquals("ss.example", router.get("ss_server"));
    }
}
