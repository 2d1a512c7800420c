/*
 * Base for list screens that have a pull-to-refresh layout bound by Butter Knife. Subclasses
 * implement onRefresh, which runs when the pull listener's no-argument a() callback fires.
 */
package com.taltazo.manager.views;

import butterknife.BindView;

import com.taltazo.manager.R;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public abstract class BaseListFragment extends BaseFragment {

    @BindView(R.id.pull_to_refresh)
    QMUIPullRefreshLayout mPullRefreshLayout;

    /**
     * Call this only after view binding has run, because mPullRefreshLayout is null until then.
     * The two int callbacks are left empty.
     */
    public void initPullRefresh() {
        mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.c() {
            @Override
            public void a(int i) {

            }

            @Override
            public void b(int i) {

            }

            @Override
            public void a() {
                onRefresh();
            }
        });
    }

    abstract public void onRefresh();

}
