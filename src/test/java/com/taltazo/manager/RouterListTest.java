/*
 * Each test builds a fresh LoginListActivity and drives it only through clicks. Form rows open
 * input dialogs that type fills in, and after each main-looper idle the shown page is read back
 * from the support FragmentManager. What was saved is checked in the router_list JSON and in the
 * router's own prefs, not only on screen.
 */
package com.taltazo.manager;

import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltazo.manager.util.MacVendorDatabase;
import com.taltazo.manager.views.base.BaseFragment;
import com.taltazo.manager.views.common.FragmentAddRouter;
import com.taltazo.manager.views.common.FragmentRouterList;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch screen's router list: adding a router from the + button, editing it from a long
 * press, and how the pages stack on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterListTest {

    private LoginListActivity activity;

    @Before
    public void setUp() {
        // The phone's Wi-Fi gateway, which the add form offers as the router address.
        DhcpInfo dhcp = new DhcpInfo();
        // Set on the shadow WifiManager before the activity is built, so it is already there when
        // the add form reads it.
        dhcp.gateway = 0x0100007f;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // where the app keeps its MAC vendor database (the app's data folder on a device), which
        // the launch screen opens
        new File(MacVendorDatabase.dataDir).mkdirs();
        // setup runs create, start and resume; the idle that follows runs what those steps posted,
        // such as the first fragment transaction.
        activity = Robolectric.buildActivity(LoginListActivity.class).setup().get();
        idle();
    }

    @Test
    public void addARouterThenEditIt() throws Exception {
        // Prefs start empty in each test, so the list has no rows.
        assertEquals(0, routerList().getAdapter().getCount());

        // The + button is looked up with R.mipmap.add as its view id, and the form's save button
        // below with R.mipmap.confirm.
        click(top().getView().findViewById(R.mipmap.add));
        assertTrue(top() instanceof FragmentAddRouter);
        type("routerName", "Home");
        type("name", "admin");
        type("pass", "secret1");
        type("localUrl", "http://127.0.0.1:8080");
        click(top().getView().findViewById(R.mipmap.confirm));

        assertTrue(top() instanceof FragmentRouterList);
        ListAdapter adapter = routerList().getAdapter();
        assertEquals(1, adapter.getCount());
        // getView with a null convertView inflates a new row from the adapter, rather than reading
        // the one on screen.
        View row = adapter.getView(0, null, routerList());
        assertEquals("Home", text(row, R.id.router_name));
        assertEquals("http://127.0.0.1:8080", text(row, R.id.router_ip));
        assertEquals("admin", text(row, R.id.router_user));
        // a new router is a Padavan one until its firmware is chosen
        assertEquals(0, routerType());

        // The listener is called directly with position 0, which opens the edit form for the first
        // saved router.
        routerList().getOnItemLongClickListener().onItemLongClick(routerList(), row, 0, 0);
        idle();
        assertTrue(top() instanceof FragmentAddRouter);
        // The edit form is filled from the saved prefs, so the user typed when adding shows as the
        // row's detail text.
        assertEquals("admin", String.valueOf(item("name").getDetailText()));
        type("routerName", "Office");
        // The firmware row opens a dialog of names; tapping OpenWrt is what changes the saved
        // router_type to 3, as checked below.
        click(item("firmver"));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "OpenWrt"));
        click(top().getView().findViewById(R.mipmap.confirm));

        assertTrue(top() instanceof FragmentRouterList);
        adapter = routerList().getAdapter();
        // The count stays at 1, so editing rewrote the existing entry instead of adding a second
        // one.
        assertEquals(1, adapter.getCount());
        assertEquals("Office", text(adapter.getView(0, null, routerList()), R.id.router_name));
        assertEquals(3, routerType());
        // Reopening the form shows that the chosen firmware was saved and is read back.
        routerList().getOnItemLongClickListener().onItemLongClick(routerList(), row, 0, 0);
        idle();
        assertEquals("OpenWrt", String.valueOf(item("firmver").getDetailText()));
    }

    @Test
    public void anAddressWithoutSchemeIsNotSaved() {
        click(top().getView().findViewById(R.mipmap.add));
        type("name", "admin");
        type("pass", "secret1");
        // Without an http scheme the save is refused: the form stays on top and router_list never
        // gets a list key.
        type("localUrl", "127.0.0.1");
        click(top().getView().findViewById(R.mipmap.confirm));

        assertTrue(top() instanceof FragmentAddRouter);
        assertFalse(activity.getSharedPreferences("router_list", 0).contains("list"));
    }

    @Test
    public void startFragmentReplacesAndPopBackStackFinishesAtTheLastPage() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The launcher already pushed the router list page, so the back stack starts with one
        // entry.
        assertEquals(1, fm.getBackStackEntryCount());

        top().startFragment(FragmentAddRouter.newInstance("add", 0));
        idle();
        assertEquals(2, fm.getBackStackEntryCount());
        // replace leaves only the new fragment in the manager, which is why top() can always read
        // index 0.
        assertEquals(1, fm.getFragments().size());
        assertTrue(top() instanceof FragmentAddRouter);
        assertEquals(FragmentAddRouter.class.getSimpleName(), fm.getBackStackEntryAt(1).getName());

        // With two entries this pops at once through popBackStackImmediate, so no idle is needed
        // before the checks.
        top().popBackStack();
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(top() instanceof FragmentRouterList);
        assertFalse(activity.isFinishing());

        // With one entry left, popBackStack finishes the activity instead of popping.
        top().popBackStack();
        assertTrue(activity.isFinishing());
    }

    /** The router_type saved in the first listed router's own prefs (-1 when none is). */
    private int routerType() throws Exception {
        // With no saved list this gives an empty string, which the JSONArray constructor rejects,
        // so this is only called after a save.
        String list = activity.getSharedPreferences("router_list", 0).getString("list", "");
        String prefs = new org.json.JSONArray(list).getJSONObject(0).getString("router");
        return activity.getSharedPreferences(prefs, 0).getInt("router_type", -1);
    }

    private BaseFragment top() {
        return (BaseFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private ListView routerList() {
        return top().getView().findViewById(R.id.list_view);
    }

    private com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView item(String tag) {
        // Form rows are found by the tag set on each row of the QMUIGroupListView.
        QMUIGroupListView list = top().getView().findViewById(R.id.groupListView);
        return list.findViewWithTag(tag);
    }

    /** Taps the form row, types the text into the dialog it opens and confirms. */
    private void type(String tag, String value) {
        click(item(tag));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        // The first EditText in the dialog gets the value; the button labelled 确定 then closes the
        // dialog.
        EditText edit = find(root, EditText.class, null);
        edit.setText(value);
        click(find(root, Button.class, "确定"));
    }

    /**
     * Depth-first search that returns the first view of the given type; a null text matches any
     * view, otherwise the view is read as a TextView, which Button and EditText both are.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // Failing here on a missing view gives a clear error instead of a NullPointerException,
        // and the idle after the click lets dialogs and fragment transactions show.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
