/*
 * Displays a router log as text in a scroll view and scrolls to its end after each update.
 * newInstance stores the log type in the arguments, and onCreate reads it back and picks the
 * title. setupTopBar uses that title, so onCreate must run before onCreateView. fetchData, also
 * run by the refresh button and by retry, asks GlobalState.client.getLog for that type and hands a
 * successful TextItem to showLog.
 */
package com.taltazo.manager.views.padavan;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.TextItem;
import com.taltazo.manager.logging.AppMode;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class FragmentLog extends BaseFragment2 {

    @BindView(R.id.logView)
    QMUISpanTouchFixTextView logView;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Set from the "type" argument; in AppMode 1, 0 selects the system-log title and any other
     * value the kernel-log title.
     */
    private int mLogType = 0;
    /**
     * Default title, replaced in onCreate before the top bar reads it.
     */
    private String mTitle = "日志";
    /**
     * Last fetched payload; showLog reads it, so it is assigned before showLog runs.
     */
    TextItem mLogInfo;

    @Override
    protected View onCreateView() {
        View rootview = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_log, null);
        ButterKnife.bind(this, rootview);
        setupTopBar();
        return rootview;
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateBack();
                    }
                });

        mTopBar.addRightImageButton(
                R.mipmap.refresh,
                R.mipmap.refresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchData();
                    }
                });

        mTopBar.setTitle(mTitle).setTextColor(ThemeColors.primary);
    }

    /**
     * Create the fragment through this method, so that onCreate finds the type in its arguments.
     */
    public static FragmentLog newInstance(int type) {
        FragmentLog fragment = new FragmentLog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        bundle.putInt("type", type);
        Logger.log("newInstance");
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for an instance built without newInstance, and this line would
        // then throw.
        mLogType = getArguments().getInt("type");

        // Outside AppMode 1 every type gets the system-log title, though fetchData still passes
        // the stored type.
        if (AppMode.mode == 1) {
            mTitle = mLogType == 0 ? "系统日志" : "内核日志";
        } else {
            mTitle = "系统日志";
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void fetchData() {
        showLoading();
        GlobalState.client.getLog(
                new ResultCallback2() {
                    @Override
                    public void onResponse(UbusResponse response) {
                        hideLoading();
                        if (response.isDone()) {
                            mLogInfo = (TextItem) response.getPayload();
                            // A completed TextItem whose status is "ok" is drawn; any other status
                            // shows the item's own message.
                            if (mLogInfo.status.equals("ok")) {
                                showLog();
                            } else {
                                Toast.makeText(getContext(), mLogInfo.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                mLogType);


    }

    public void showLog() {
        // The text is replaced only when it is non-empty and its length differs from the shown
        // text. For example, with 120 characters shown, a 150-character fetch redraws, while a
        // fetch of 0 or 120 characters leaves the view unchanged.
        if (mLogInfo.getText().length() != 0 && mLogInfo.getText().length() != logView.getText().toString().length()) {
            logView.setText(mLogInfo.getText());
            // The scroll is posted to run after the current message, once the new text has been
            // laid out, so fullScroll reaches the new bottom instead of the old one.
            new Handler().post(new Runnable() {

                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }

            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView webfragment FregmentLog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment FregmentLog");

    }

    @Override
    public void retry() {
        fetchData();
    }
}
