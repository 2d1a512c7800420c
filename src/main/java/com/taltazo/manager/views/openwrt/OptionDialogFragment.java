/*
 * Adds a helper to an abstract fragment base: for option-type menu items it shows a single-choice
 * dialog, with the item's current index already checked. Picking a choice closes the dialog,
 * updates the item's selection and reports its display value through the callback. Items of any
 * other type show nothing.
 */
package com.taltazo.manager.views.openwrt;

import android.content.DialogInterface;

import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.MenuItem;
import com.taltazo.manager.views.base.BaseFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * Base for fragments that edit MenuItem values. Subclasses send their edits in initViews.
 */
public abstract class OptionDialogFragment extends BaseFragment {
    public abstract void initViews();

    public void showOptionDialog(final ResultCallback callback, final MenuItem item) {
        // Only option-type items (type code 6) open a single-choice dialog.
        if(item.getTypeCode() == 6) {
            new QMUIDialog.CheckableDialogBuilder(getActivity()).setCheckedIndex(item.getSelectedIndex()).addItems(item.getOptions(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // With a null callback the dialog still closes, but the item's selection is
                    // left unchanged.
                    if(callback != null) {
                        item.selectIndex(which);
                        // The selection is applied before the display value is read, so the
                        // callback receives the newly chosen value.
                        callback.onResult(item.getDisplayValue());
                    }
                }
            }).show();
        }
    }
}
