package com.taltazo.manager.views.base;

/**
 * A page that can be a tab in a pager. Its host loads it with loadData, refreshCurrentTab or
 * refresh, which all reload it (onRetry), and saves it with submit or onPullRefresh.
 */
public abstract class BaseFragment2 extends BaseFragment {

    @Override
    public void loadData() {
        refreshCurrentTab();
    }

    /**
     * Sends the tab's changes; the other names are the same step in tabs that use them.
     */
    public void submit() {
        onSave();
        commitConfig();
        uploadFirmware();
    }

    public void commitConfig() {
    }

    public void uploadFirmware() {
    }

    @Override
    public void onPullRefresh() {
        submit();
    }
}
