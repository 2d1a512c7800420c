/*
 * Tests logging in to the Padavan stub from the saved-router list and from LoginActivity.
 * tapRouterInList returns the Intent that starts MainActivity, or null when login fails, in which
 * case the latest toast gives the reason. A successful login also sets the global API client and
 * app mode and stores the probed firmware type in the router prefs. The login-screen tests drive
 * the activity through a Robolectric controller and tear it down at the end.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taltazo.manager.LoginActivity;
import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.asus.OpenwrtRouterApi;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.views.adapter.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in to a Padavan router, from the router list and from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PadavanLoginTest extends PadavanTestSupport {

    @Test
    public void tapInRouterListLogsInProbesFirmwareAndOpensMain() {
        Intent intent = tapRouterInList();

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // the router's name is the page title up to its first space
        assertEquals("RT-N56U", intent.getStringExtra("title"));
        assertEquals(USER, intent.getStringExtra("name"));
        // A successful login leaves mode 0 and an OpenwrtRouterApi client in the global state.
        assertEquals(0, AppMode.mode);
        assertTrue(GlobalState.client instanceof OpenwrtRouterApi);
        // neither probe page has content on a plain build
        assertEquals(0, routerPrefs().getInt("router_type", -1));
    }

    @Test
    public void wrongPasswordShowsRefusal() {
        // Re-saves the router with a wrong password and keeps the stored local URL, so only the
        // password differs.
        saveRouter("Home", USER, "not-the-password", routerPrefs().getString("localUrl", ""));

        assertNull(tapRouterInList());
        assertEquals(Messages.deniedMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void probeStoresExtensionFirmwareType() {
        // The stored type follows the stub's variant, and the second login overwrites the value
        // from the first.
        router.setVariant(1);
        tapRouterInList();
        assertEquals(1, routerPrefs().getInt("router_type", -1));

        router.setVariant(2);
        tapRouterInList();
        assertEquals(2, routerPrefs().getInt("router_type", -1));
    }

    @Test
    public void anotherAdminSessionIsReported() {
        // The stub reports another admin at this IP, and the refusal toast names it.
        router.setOtherAdmin("192.168.123.88");

        assertNull(tapRouterInList());
        assertEquals("已登录用户IP:192.168.123.88\n请先注销该用户再登录.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenLogsIn() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        ((EditText) login.findViewById(R.id.username)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText(PASS);
        login.findViewById(R.id.button).performClick();

        // Peeking does not consume the started intent, so it is still there to be read next.
        waitUntil("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("RT-N56U", intent.getStringExtra("title"));
        // Moving the controller through pause, stop and destroy ends the activity within the test.
        c.pause().stop().destroy();
    }

    @Test
    public void urlDialogNamesTheWrongAddress() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        c.get().findViewById(R.id.edittext).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's first EditText is the local address, and the remote one is any other
        // EditText.
        EditText local = findFirst(dialog, EditText.class);
        EditText remote = (EditText) find(dialog, v -> v instanceof EditText && v != local);

        // A local address with no http or https scheme is refused.
        local.setText("router.lan");
        clickInDialog("确定");
        assertEquals("本地地址未输入传输协议(http或者https),请输入完整URL!", ShadowToast.getTextOfLatestToast());

        // Clearing the local field leaves only the remote one to check, and the space in it makes
        // it invalid.
        local.setText("");
        remote.setText("http://my router");
        clickInDialog("确定");
        assertEquals("您输入的远程地址不合法!", ShadowToast.getTextOfLatestToast());
        // A refused remote address is not saved.
        assertEquals("", routerPrefs().getString("remoteUrl", ""));
        c.pause().stop().destroy();
    }
}
