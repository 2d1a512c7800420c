/*
 * Displays a log fetched through RouterApi in a scrollable text view under a top bar. onCreateView
 * inflates the layout and lets ButterKnife fill the @BindView fields before wiring the top bar,
 * which needs mTopBar already bound. reload is reached from onRefresh or the refresh button. It
 * shows a loading state, requests the log and, on a good result, stores it in logResponse and
 * hands off to showLog, which renders the text and scrolls to the end; other results end in a
 * toast.
 */
package com.taltazo.manager.views;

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
import com.taltazo.manager.c.LogResponse;
import com.taltazo.manager.c.RouterApi;
import com.taltazo.manager.d.ResponseCallback;
import com.taltazo.manager.e.Logger;
import com.taltazo.manager.e.ThemeColors;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.HashMap;

public class FragmentLog extends BaseFragment2 {

    /**
     * Last response accepted by reload; showLog reads it, so it must be set before showLog runs.
     */
    LogResponse logResponse;

    @Override
    protected View onCreateView() {

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_log, null);
        // Binding must come before initTopBar, since mTopBar is null until ButterKnife assigns it.
        ButterKnife.bind(this, rootView);

        initTopBar();

        return rootView;
    }

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    private void initTopBar() {

        // The view returned by b() pops this fragment off the back stack when clicked.
        mTopBar.b().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popBackStack();
            }
        });

        QMUIAlphaImageButton button = mTopBar.a(R.mipmap.refresh,R.mipmap.refresh);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });


        mTopBar.a(ConfigManager.getInstance().getTitle(this.getClass())).setTextColor(ThemeColors.themeColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @BindView(R.id.logView)
    QMUIFontFitTextView logView;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @Override
    public void onReady() {

    }

    @Override
    public void reload() {

        showLoading();

        RouterApi.instance.fetchLog(new ResponseCallback() {
            @Override
            public void onResponse(HashMap<String, Object> result) {

                hideLoading();

                // equals(1) matches only a boxed Integer 1; any other non-null value, including a
                // Long 1, falls through to the connection-error toast.
                if (result.get("support").equals(1)) {
                    logResponse = (LogResponse) result.get("data");

                    // A supported response still carries its own status; anything but "ok" shows
                    // the response's message instead of the log.
                    if ("ok".equals(logResponse.status)) {
                        showLog();
                    } else {
                        Toast.makeText(getContext(), logResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(getContext(), "连接出错！", Toast.LENGTH_SHORT).show();
                }



            }
        });

    }

    public void showLog() {

        logView.setText(logResponse.getContent());

        // Scroll to the end once the text has been laid out
        Handler handler = new Handler();
        // new Handler() attaches to the calling thread's looper, so showLog must run on a thread
        // that has one, such as the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });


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
    public void onRefresh() {
        reload();
    }
}
