package com.taltazo.manager.views.base;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.logging.ProgressDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.HashMap;
import java.util.List;

/**
 * Base of every page. A page builds its own content view (with its own top bar) in createView,
 * and gets the loading and progress dialogs, the alert, confirm, input and choice dialogs, the
 * navigation through its BaseFragmentActivity and the data hooks from here.
 *
 * The content view is built once and kept, so a page that comes back from the back stack shows
 * what it showed before. The page is "shown" while it is resumed and, inside a pager, is the
 * current tab: the first time onLazyLoad runs, then onShow on every show and onHide on every
 * hide. A tab that its host loaded (refresh) before its first show is not loaded again then.
 *
 * Dialog results go to a ResultCallback: the pressed button as an Integer (1 for the confirming
 * button, 0 for cancel, 2 for the first of two choices), the typed text as a String, or the index
 * of the chosen item as an Integer.
 */
public abstract class BaseFragment extends Fragment {

    private View contentView = null;
    private QMUITipDialog loadingDialog = null;
    // One progress dialog for all pages: a page's hideLoading also closes the one a tab page of it
    // opened (an OpenWrt section page's save ends in its host page's reload).
    private static ProgressDialog progressDialog = null;
    private boolean shown = false;
    private boolean lazyLoaded = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Runs after the pending layout, so pages in a pager already exist when a host is shown.
    private final Runnable showCheck = new Runnable() {
        @Override
        public void run() {
            if (isResumed() && getUserVisibleHint() && !isHidden()) {
                dispatchShow();
            }
        }
    };

    //==================================== content view ========================================

    /**
     * The page's content view. The other three are the same hook under the names some pages
     * use; the first one that gives a view is taken.
     */
    protected View createView() {
        return null;
    }

    protected View createContentView() {
        return null;
    }

    protected View onCreateView() {
        return null;
    }

    protected View onCreateView3() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            View view = createView();
            if (view == null) view = createContentView();
            if (view == null) view = onCreateView();
            if (view == null) view = onCreateView3();
            contentView = view;
        } else if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    //==================================== show / hide =========================================

    @Override
    public void onResume() {
        super.onResume();
        handler.post(showCheck);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(showCheck);
        dispatchHide();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            dispatchHide();
        } else if (isResumed()) {
            handler.post(showCheck);
        }
    }

    private void dispatchShow() {
        if (shown) return;
        shown = true;
        if (!lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
        }
        onShow();
    }

    private void dispatchHide() {
        if (!shown) return;
        shown = false;
        onHide();
    }

    //==================================== data hooks ==========================================

    /**
     * The first show. By default it loads the page's data.
     */
    public void onLazyLoad() {
        onLoadData();
        onFirstShow();
    }

    public void onLoadData() {
    }

    public void onFirstShow() {
        loadData();
    }

    /**
     * The page's first load; the other names are the same load in pages that use them.
     */
    public void loadData() {
        fetchData();
        fetchSettings();
        connect();
        connectAndLoad();
    }

    public void fetchData() {
    }

    public void fetchSettings() {
    }

    public void connect() {
    }

    public void connectAndLoad() {
    }

    public void onLoad() {
    }

    public void onShow() {
        onEnter();
        onVisible();
        onFragmentShown();
    }

    public void onEnter() {
    }

    public void onVisible() {
    }

    public void onFragmentShown() {
    }

    public void onHide() {
        onLeave();
        onFragmentHidden();
    }

    public void onLeave() {
    }

    public void onFragmentHidden() {
    }

    /**
     * Loads the shown data again.
     */
    public void onRetry() {
        retry();
    }

    public void retry() {
        reload();
    }

    public void reload() {
        onReload();
    }

    public void onReload() {
        reconnect();
    }

    public void reconnect() {
    }

    /**
     * Reloads the visible tab; on a plain page, the page.
     */
    public void refreshCurrentTab() {
        refresh();
    }

    public void refresh() {
        // the hosts load their tabs themselves (tab tap, swipe, the host's own show), which then
        // is the tab's first load
        lazyLoaded = true;
        onRetry();
    }

    /**
     * Pull to refresh.
     */
    public void onRefresh() {
    }

    public void onPullRefresh() {
    }

    public void onSave() {
    }

    public Object getPageData() {
        return null;
    }

    public Object getPageKey() {
        return null;
    }

    //==================================== navigation ==========================================

    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public void startFragment(BaseFragment fragment) {
        getBaseActivity().startFragment(fragment);
    }

    public void popBackStack() {
        getBaseActivity().popBackStack();
    }

    public void goBack() {
        popBackStack();
    }

    public void navigateBack() {
        popBackStack();
    }

    public void closeFragment() {
        popBackStack();
    }

    public void closePage() {
        popBackStack();
    }

    public void exitFragment() {
        popBackStack();
    }

    public void exitBrowser() {
        popBackStack();
    }

    //==================================== loading and progress ================================

    public void showLoading() {
        showLoading(QMUITipDialog.Builder.ICON_TYPE_LOADING, null);
    }

    public void showLoading(int iconType, String message) {
        dismissLoading();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity()).setIconType(iconType);
        if (message != null) {
            builder.setTipWord(message);
        }
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Closes the loading dialog and the progress dialog.
     */
    public void hideLoading() {
        dismissLoading();
        hideProgress();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showProgress() {
        showProgress(1, "正在加载");
    }

    public void showProgress(String message) {
        showProgress(1, message);
    }

    /**
     * A progress dialog whose message can change while it shows; style 1 has a spinner.
     */
    public void showProgress(int style, String message) {
        hideProgress();
        progressDialog = new ProgressDialog.Builder(getActivity()).setStyle(style).setMessage(message).create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showProgressDialog(String message) {
        showProgress(1, message);
    }

    public void showProgressDialog(int style, String message) {
        showProgress(style, message);
    }

    public void showProgressMessage(int style, String message) {
        showProgress(style, message);
    }

    public void updateProgress(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void updateProgressDialog(String message) {
        updateProgress(message);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The progress dialog while it shows, else null.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public ProgressDialog getLoadingDialog() {
        return progressDialog;
    }

    //==================================== message dialogs =====================================

    /**
     * One button; it gives 1.
     */
    public void showAlert(String title, String message, String button, final ResultCallback callback) {
        showConfirm(title, message, button, null, callback);
    }

    /**
     * The confirming button gives 1 and the cancel button 0. Without a cancel text only the
     * confirming button is shown.
     */
    public void showConfirm(String title, String message, String okText, String cancelText, final ResultCallback callback) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message);
        if (cancelText != null) {
            builder.addAction(cancelText, buttonListener(callback, 0));
        }
        builder.addAction(okText, buttonListener(callback, 1)).show();
    }

    public void showConfirmDialog(String title, String message, String okText, String cancelText, ResultCallback callback) {
        showConfirm(title, message, okText, cancelText, callback);
    }

    public void showMessageDialog(String title, String message, String okText, String cancelText, ResultCallback callback) {
        showConfirm(title, message, okText, cancelText, callback);
    }

    public void showQMUIDialog(String title, String message, String okText, String cancelText, ResultCallback callback) {
        showConfirm(title, message, okText, cancelText, callback);
    }

    public void showWarning(String title, String message, String okText, String cancelText, ResultCallback callback) {
        showConfirm(title, message, okText, cancelText, callback);
    }

    public void showOptionDialog(String title, String message, String okText, String cancelText, ResultCallback callback) {
        showConfirm(title, message, okText, cancelText, callback);
    }

    /**
     * Two choices and cancel: the first choice gives 2, the second 1, cancel 0.
     */
    public void showChoiceDialog(String title, String message, String firstText, String secondText, String cancelText, final ResultCallback callback) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .addAction(cancelText, buttonListener(callback, 0))
                .addAction(secondText, buttonListener(callback, 1))
                .addAction(firstText, buttonListener(callback, 2))
                .show();
    }

    private QMUIDialogAction.ActionListener buttonListener(final ResultCallback callback, final int result) {
        return new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
    }

    //==================================== input dialogs =======================================

    /**
     * A text prompt holding value. On confirm the item, when given, shows the typed text and the
     * callback gets it ("" for an empty field); cancel changes nothing.
     */
    public void showInputDialog(int inputType, String title, String value, final QMUICommonListItemView item, final ResultCallback callback) {
        showEditTextDialog(inputType, title, value, null, item, callback);
    }

    public void showEditTextDialog(int inputType, String title, String value, String hint, final QMUICommonListItemView item, final ResultCallback callback) {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
        final EditText editText = builder.getEditText();
        editText.setInputType(inputType);
        editText.setText(value);
        if (hint != null) {
            editText.setHint(hint);
        }
        builder.setTitle(title)
                .setInputType(inputType)
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence text = editText.getText();
                        String result = text == null ? "" : text.toString();
                        dialog.dismiss();
                        if (item != null) {
                            item.setDetailText(result);
                        }
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                })
                .show();
    }

    public void showEditDialog(int inputType, String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showInputDialog(inputType, title, value, item, callback);
    }

    public void showTextInputDialog(int inputType, String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showInputDialog(inputType, title, value, item, callback);
    }

    public void showTypedEditDialog(int inputType, String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showInputDialog(inputType, title, value, item, callback);
    }

    public void showOptionDialog(int inputType, String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showInputDialog(inputType, title, value, item, callback);
    }

    /**
     * Several lines of text, such as a script or a file.
     */
    public void showEditDialog(String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showInputDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, title, value, item, callback);
    }

    public void showTextDialog(String title, String value, QMUICommonListItemView item, ResultCallback callback) {
        showEditDialog(title, value, item, callback);
    }

    //==================================== choice dialogs ======================================

    /**
     * One of the options, opened at the one the item shows. The item then shows the chosen
     * option and the callback gets its index.
     */
    public void showChoiceDialog(final List<String> options, final QMUICommonListItemView item, final ResultCallback callback) {
        int checked = item == null ? -1 : options.indexOf(String.valueOf(item.getDetailText()));
        new QMUIDialog.CheckableDialogBuilder(getActivity())
                .setCheckedIndex(checked)
                .addItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (item != null) {
                            item.setDetailText(options.get(which));
                        }
                        if (callback != null) {
                            callback.onResult(which);
                        }
                    }
                })
                .show();
    }

    public void showSelectDialog(List<String> options, QMUICommonListItemView item, ResultCallback callback) {
        showChoiceDialog(options, item, callback);
    }

    public void showOptionDialog(List<String> options, QMUICommonListItemView item, ResultCallback callback) {
        showChoiceDialog(options, item, callback);
    }

    /**
     * A list of actions; the callback gets the index of the one picked.
     */
    public void showMenuDialog(final ResultCallback callback, String... items) {
        new QMUIDialog.CheckableDialogBuilder(getActivity())
                .setCheckedIndex(-1)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onResult(which);
                        }
                    }
                })
                .show();
    }

    public void showOptionsDialog(ResultCallback callback, String... items) {
        showMenuDialog(callback, items);
    }

    public void showOptionDialog(ResultCallback callback, String... items) {
        showMenuDialog(callback, items);
    }

    //==================================== list rows ===========================================

    /**
     * Adds a row to section: its tag is the given number, the map keeps it under key, and clicks
     * go to listener. accessoryType 1 shows the arrow of a row that opens a choice.
     */
    public static QMUICommonListItemView addGroupItem(Context context, int accessoryType, String title, String detail, String key,
                                                      int tag, View.OnClickListener listener, QMUIGroupListView groupListView,
                                                      QMUIGroupListView.Section section, HashMap<String, QMUICommonListItemView> items) {
        QMUICommonListItemView item = groupListView.createItemView(title);
        item.setDetailText(detail);
        item.setAccessoryType(accessoryType);
        item.setTag(tag);
        items.put(key, item);
        section.addItemView(item, listener);
        return item;
    }

    public static QMUICommonListItemView addListItem(Context context, int accessoryType, String title, String detail, String key,
                                                     int tag, View.OnClickListener listener, QMUIGroupListView groupListView,
                                                     QMUIGroupListView.Section section, HashMap<String, QMUICommonListItemView> items) {
        return addGroupItem(context, accessoryType, title, detail, key, tag, listener, groupListView, section, items);
    }

    //==================================== files ===============================================

    /**
     * Opens the system file picker; the chosen file comes back to onActivityResult with
     * requestCode.
     */
    public void openFileChooser(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    public void pickFile(int requestCode) {
        openFileChooser(requestCode);
    }

    /**
     * The file path of a picked document, or null when it has none.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public String getPathFromDocumentUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /**
     * The path the media store gives for uri, as before document URIs.
     */
    public String getRealPathFromUri(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryDataColumn(getContext(), uri, null, null);
    }

    public String getPathFromUri(Uri uri) {
        return getRealPathFromUri(uri);
    }

    public String getPathFromUriLegacy(Uri uri) {
        return getRealPathFromUri(uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
