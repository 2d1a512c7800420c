/*
 * Shows a titled page holding an SshEditText inside a scroll view, with back and confirm buttons
 * in the top bar. onCreate reads script and title from the fragment arguments, and initTopBar uses
 * that title when the view is built. initData and loadData are empty, so reloadData has no effect
 * beyond calling loadData.
 */
package com.taltazo.manager.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.common.Logger;
import com.taltazo.manager.common.ThemeColors;
import com.taltazo.manager.ssh.SshEditText;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentEditText extends BaseFragment2 {

    @BindView(R.id.logView)
    SshEditText logView;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    String script;
    String title;

    @Override
    protected View createView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edittext, null);
        ButterKnife.bind(this, rootView);
        initTopBar();
        return rootView;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The title is null when the arguments carry no "title" entry.
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must return a bundle here; a key that is absent yields a null string.
        script = getArguments().getString("script");
        title = getArguments().getString("title");
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {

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
    public void reloadData() {
        loadData();
    }
}
