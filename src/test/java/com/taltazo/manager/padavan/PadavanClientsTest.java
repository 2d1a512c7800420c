/*
 * Exercises the Padavan client list page against the stub router from PadavanTestSupport, through
 * taps, dialogs and toasts. Each test opens FragmentClients, waits for the tagged client rows,
 * then acts on a row found by its title. Tapping a row opens a details dialog with the vendor and
 * actions, and a long press opens a note dialog. Results are checked on the stub (woken MACs, MAC
 * filter, stored variables) and in SharedPreferences. dialogText and collectText flatten the
 * latest dialog's text so a test can search it.
 */
package com.taltazo.manager.padavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.taltazo.manager.R;
import com.taltazo.manager.views.padavan.FragmentClients;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The client list with vendors, blocking and unblocking, wake-on-LAN and a local note. */
@RunWith(RobolectricTestRunner.class)
public class PadavanClientsTest extends PadavanTestSupport {

    /**
     * Reads the most recently shown dialog, so it must be called right after the dialog of
     * interest appears.
     */
    private String dialogText() {
        return collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first walk that appends each TextView's text plus a newline. A view that is both a
     * TextView and a ViewGroup adds its own text before its children's.
     */
    private static String collectText(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(collectText(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A finger down on the row, held for ms, then lifted. */
    private void press(android.view.View row, long ms) {
        // Both events share this down time so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper clock by ms lets a long-press callback posted on touch-down
        // run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void clientsListedWithVendorAndWoken() {
        FragmentClients page = open(new FragmentClients());
        // Waits until a row tagged 2 can be found, so the list has loaded before rows are looked
        // up by title.
        waitUntil("client rows", () -> findTagged(page.getView(), 2) != null);
        QMUICommonListItemView pi = rowTitled(page, "raspberry");
        assertEquals("IP:192.168.123.40", String.valueOf(pi.getDetailText()));

        pi.performClick();
        assertTrue(dialogText(), dialogText().contains("Raspberry Pi Foundation"));
        clickInDialog("网络唤醒");
        waitForToast("MAC:B8:27:EB:77:88:99,发送唤醒成功!");
        // The MAC named in the toast is the one the stub records as woken, with colons kept.
        assertEquals("B8:27:EB:77:88:99", router.woken().get(0));
    }

    @Test
    public void blockCommitAndUnblock() {
        FragmentClients page = open(new FragmentClients());
        waitUntil("client rows", () -> findTagged(page.getView(), 1) != null);

        rowTitled(page, "phone").performClick();
        clickInDialog("禁止联网");
        waitForToast("添加禁止设备成功,请按右上角按钮提交禁止");
        // The stub stores each filter entry as an array whose first item is the MAC with no
        // separators.
        assertEquals("001D0F445566", router.macFilter().get(0)[0]);

        settle();
        // Kept to detect the rebuild: after the commit the list is reloaded and a new row object
        // replaces this one.
        QMUICommonListItemView blocked = rowTitled(page, "phone");
        clickTopBar(page, R.mipmap.confirm);
        waitForToast("设置成功,请确定Mac控制模式为拒绝模式,否则可能无法生效");
        // Committing also sets the MAC filter mode on the stub to 2.
        assertEquals("2", router.get("macfilter_enable_x"));
        waitUntil("list reloaded", () -> rowTitled(page, "phone") != blocked);
        settle();

        rowTitled(page, "phone").performClick();
        clickInDialog("允许联网");
        waitUntil("unblocked", () -> router.macFilter().isEmpty());
    }

    @Test
    public void longPressKeepsLocalNote() {
        FragmentClients page = open(new FragmentClients());
        waitUntil("client rows", () -> findTagged(page.getView(), 0) != null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The press is held 100 ms past the platform long-press timeout, so the long press has
        // fired before the lift.
        press(rowTitled(page, "desktop"), ViewConfiguration.getLongPressTimeout() + 100);
        // lifting the finger after a long press opens no details dialog over the note dialog
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        typeInDialog("Study PC");

        // The note is stored per MAC, without separators, in the app's own preferences rather than
        // on the router.
        assertEquals("Study PC", app.getSharedPreferences("router_clients1", 0).getString("D850E6112233", null));
        // After reloading, row 0's title shows the note in place of the name the router reports.
        page.loadData();
        waitUntil("note shown after reload", () -> findTagged(page.getView(), 0) != null
                && "Study PC".equals(String.valueOf(row(page, 0).getText())));
    }
}
