package com.taltazo.manager.tools;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltazo.manager.padavan.PadavanTestSupport;
import com.taltazo.manager.views.base.BaseFragment;


import java.util.ArrayList;
import java.util.List;

/**
 * The tools pages as a user reaches them: logged in to the Padavan stand-in, then a home tab, the
 * grid or a page the tab opens.
 */
public abstract class ToolsTestSupport extends PadavanTestSupport {

    /** The page on top of the main screen. */
    protected Fragment top() {
        return main.getSupportFragmentManager().getFragments().get(0);
    }

    /** Waits until the page on top is of that class and has its view. */
    protected <T extends BaseFragment> T waitForTop(Class<T> type) {
        waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    /**
     * Logs in and taps the tab with that name; the first login shows the remote download and file
     * tabs (later ones keep the settings).
     */
    protected <T extends Fragment> T homeTab(String name, Class<T> type) {
        if (main == null) {
            routerPrefs().edit().putBoolean("isShowAria2", true).putBoolean("isShowFtp", true).commit();
        }
        loginToMain();
        waitUntil("tab " + name, () -> findText(top().getView(), name) != null);
        findText(top().getView(), name).performClick();
        idle();
        waitUntil(type.getSimpleName(), () -> tab(type) != null);
        return tab(type);
    }

    /** Logs out from the home screen (back, then "退出"), as a user does before logging in again. */
    protected void logout() {
        com.taltazo.manager.MainActivity current = main;
        current.onBackPressed();
        idle();
        clickInDialog("退出");
        waitUntil("main screen closed", current::isFinishing);
    }

    protected <T extends Fragment> T tab(Class<T> type) {
        for (Fragment child : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(child) && child.getView() != null) {
                return type.cast(child);
            }
        }
        return null;
    }

    /** The main text of every row the list shows (android.R.id.text1 of each row view). */
    protected static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                names.add(String.valueOf(((TextView) row.findViewById(android.R.id.text1)).getText()));
            }
        }
        return names;
    }

    protected static String detailOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return String.valueOf(((TextView) row.findViewById(android.R.id.text2)).getText());
    }

    /** Taps the row showing name in the list. */
    protected void tapRow(ListView list, String name) {
        int i = rows(list).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no row " + name + " in " + rows(list));
        }
        org.robolectric.Shadows.shadowOf(list).performItemClick(i);
        idle();
    }

    /** Long-presses the row showing name in the list. */
    protected void longPressRow(ListView list, String name) {
        int i = rows(list).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no row " + name + " in " + rows(list));
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        idle();
    }

    /** The item at position of a grid (laid out at 1080x1920 first if it has no size yet). */
    private static View gridItem(android.support.v7.widget.RecyclerView grid, int position) {
        if (grid.getChildCount() <= position) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
        }
        return grid.getChildAt(position);
    }

    /** Taps the item at position of a grid. */
    protected void tapGridItem(android.support.v7.widget.RecyclerView grid, int position) {
        gridItem(grid, position).performClick();
        idle();
    }

    /** Taps the item with that title in the bottom sheet on top (the app's BottomSheetDialog). */
    protected void tapSheetItem(String title) {
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a bottom sheet", sheet);
        ListView list = sheet.findViewById(com.taltazo.manager.R.id.listview);
        assertNotNull("the sheet's list", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(com.taltazo.manager.R.id.bottom_dialog_list_item_title);
            if (title.equals(String.valueOf(t.getText()))) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + title);
    }

    /** Long-presses the item at position of a grid. */
    protected void longPressGridItem(android.support.v7.widget.RecyclerView grid, int position) {
        gridItem(grid, position).performLongClick();
        idle();
    }

    /** Clicks the item of the dialog on top whose label is text (the label's parent view). */
    protected void tapDialogItem(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View label = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" in the dialog", label);
        ((View) label.getParent()).performClick();
        idle();
    }

    /** Taps a settings row and types value into the input dialog it opens. */
    protected void enter(Fragment page, String tag, String value) {
        row(page, tag).performClick();
        idle();
        typeInDialog(value);
    }

    /** Clicks the back arrow of the page's top bar. */
    protected void tapBack(Fragment page) {
        View back = find(page.getView(), v -> "back".equals(String.valueOf(v.getContentDescription())));
        assertNotNull("back arrow", back);
        back.performClick();
        idle();
    }
}
