/*
 * Shows a page with a top bar over a scrolling text field. onCreate reads "title" and "script"
 * from the fragment arguments before createView runs, so initTopBar can set the title. The back
 * button pops the fragment, the lifecycle ends are logged, and reload forwards to loadData.
 */
package com.taltazo.manager.views.padavan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class FragmentEditText extends BaseFragment2 {
    @BindView(R.id.logView)
    EditText logView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    String  title;
    String  script;

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edittext, null);
        ButterKnife.bind(this, root);
        initTopBar();
        return root;
    }
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        QMUIAlphaImageButton rightButton = mTopBar.addRightImageButton(R.mipmap.confirm, R.mipmap.confirm);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // title is set in onCreate, which runs before createView, so it is ready here; a missing
        // argument leaves it null.
        mTopBar.setTitle(title).setTextColor(ThemeColors.titleColor);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; with none, getArguments returns
        // null and the next line throws NullPointerException.
        Bundle bundle = this.getArguments();
        script = bundle.getString("script");
        title = bundle.getString("title");
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPullRefresh() {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Logs the view teardown so lifecycle order can be followed in the log.
        Logger.log("onDestroyView webfragment FregmentLog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy webfragment FregmentLog");
    }

    @Override
    public void reload() {
        loadData();
    }
}
