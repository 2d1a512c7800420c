/*
 * Runs the router login screen. It restores saved credentials and flags from RouterPrefs, checks
 * the input, and signs in through RouterLogout. It then probes two router pages to record a
 * router_type before opening MainActivity. login() fills username and password, and
 * goToMainActivity reads them later, so the values that passed validation are the ones saved and
 * passed on. The name, password and checkbox choices are saved only after a full sign-in, but the
 * remote-control flag is written by its own listener, and UrlSettingsDialog edits the stored local
 * and remote addresses.
 */
package com.taltazo.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltazo.manager.base.ApiConfig;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.bean_openwrt.UbusResponse;
import com.taltazo.manager.callback.ResultCallback2;
import com.taltazo.manager.config.GlobalState;
import com.taltazo.manager.config.RouterConfig;
import com.taltazo.manager.util.FileUtil;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.adapter.Messages;
import com.taltazo.manager.views.base.BaseFragmentActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class LoginActivity extends BaseFragmentActivity {
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private CheckBox savePassCheckBox;
    private CheckBox autoLoginCheckBox;
    private CheckBox remoteControlCheckBox;
    /**
     * Set from the input fields by login(); goToMainActivity later saves them and puts them in the
     * intent, so they must not change between the two.
     */
    String username = "";
    String password = "";

    /**
     * Returns 0 because this screen sets its whole layout with setContentView in onCreate rather
     * than hosting fragments in a container.
     */
    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.button);
        savePassCheckBox = (CheckBox) findViewById(R.id.savepass);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autologin);
        remoteControlCheckBox = (CheckBox) findViewById(R.id.remoteControl);
        TextView editText = (TextView) findViewById(R.id.edittext);
        ImageView editImage = (ImageView) findViewById(R.id.editimage);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditUrlDialog();
            }
        };

        editImage.setOnClickListener(listener);
        editText.setOnClickListener(listener);

        // The saved flag is applied before the listener below is attached, so restoring the state
        // does not fire the listener or rewrite the preference.
        SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
        boolean isRemoteControl = pref.getBoolean("isRemoteControl", false);
        remoteControlCheckBox.setChecked(isRemoteControl);
        remoteControlCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
                final SharedPreferences.Editor editor = pref.edit();
                // Turning remote control on with no stored remoteUrl first asks for an address.
                // The flag is written only when a non-empty URL is entered, so cancelling or
                // submitting empty text leaves the stored flag unchanged even though the box stays
                // checked.
                if(arg0.isChecked()){
                    if(pref.getString("remoteUrl", "").length()==0){
                        new QMUIDialog.MessageDialogBuilder(LoginActivity.this)
                                .setTitle("提示")
                                .setMessage("您未设置远程访问地址,可能无法连接路由器！")
                                .addAction("取消", new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                    }
                                })
                                .addAction(0, "填写远程访问地址", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        // The editor from the outer listener is reused here, so
                                        // the URL and the flag are applied together in one apply
                                        // call.
                                        showInputDialog(InputType.TYPE_CLASS_TEXT, "远程访问地址", "", new ResultCallback() {
                                            @Override
                                            public void onResult(Object result) {
                                                String url = (String) result;
                                                if(url.length()>0){
                                                    editor.putString("remoteUrl", url);
                                                    editor.putBoolean("isRemoteControl", arg0.isChecked());
                                                    editor.apply();
                                                }else{
                                                    // Nothing is saved for an empty entry; the toast
                                                    // shows the address RouterUrls.getServerUrl returns
                                                    // for this context.
                                                    Toast.makeText(LoginActivity.this,"您未填写远程访问地址,将使用:"+RouterUrls.getServerUrl(LoginActivity.this)+"访问路由器!",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                })
                                .show();
                    }else{
                        editor.putBoolean("isRemoteControl", arg0.isChecked());
                        editor.apply();
                    }
                }else{
                    // Unchecking needs no URL, so the false flag is stored straight away.
                    editor.putBoolean("isRemoteControl", arg0.isChecked());
                    editor.apply();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.login();
            }
        });

        // Runs last so every view and listener above exists before a saved auto-login can call
        // login().
        this.loadSavedLogin();
    }


    /**
     * Shows a text-entry dialog prefilled with content. On confirm, cb receives the entered text,
     * or an empty string when nothing was typed; on cancel cb is not called. cb may be null.
     */
    public void showInputDialog(int inputType,String title,String content, final ResultCallback cb){
        final QMUIDialog.EditTextDialogBuilder builder = new
                QMUIDialog.EditTextDialogBuilder(this);

        builder.getEditText().setInputType(inputType);
        builder.getEditText().setText(content);
        builder.getEditText().setTextIsSelectable(true);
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
                        CharSequence text = builder.getEditText().getText();
                        if (text != null && text.length() > 0) {
                            if(cb!=null){
                                cb.onResult(text.toString());
                            }
                        } else {
                            if(cb!=null){
                                cb.onResult("");
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Copies the fields into username and password first, because validateInput and, after
     * success, goToMainActivity read those fields rather than the views.
     */
    private void login(){
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        if(!this.validateInput()){
            return ;
        }

        final Dialog dialog = new QMUITipDialog.Builder(LoginActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在登录...")
                .create();
        dialog.show();
        // The credentials go to RouterLogout.logout. The callback payload is cast to RouterConfig,
        // and only a done response whose status is "ok" moves on to the firmware probe with the
        // router name.
        RouterLogout loginHandler = new RouterLogout(LoginActivity.this);
        loginHandler.logout(getBaseContext(),username, password, new ResultCallback2() {
            @Override
            public void onResponse(UbusResponse response) {
                RouterConfig routerConfig = (RouterConfig) response.getPayload();
                // The loading dialog closes on every outcome before the branches pick a toast or
                // the next step.
                dialog.dismiss();
                if (response.isDone()) {

                    if (routerConfig.status.equals("ok")) {
                        checkFirmwareVersion(routerConfig.getRouterName());
                    } else {
                        Toast.makeText(LoginActivity.this, routerConfig.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                } else if (response.isDenied()) {
                    // Denied and other failed responses show fixed texts from Messages; only a
                    // done response with a non-ok status shows the router's own message.
                    Toast.makeText(LoginActivity.this, Messages.thirdMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, Messages.firstMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Identifies the firmware by probing pages with GlobalState.client and storing the result as
     * router_type. A 200 from the script page gives 1. A 400 there leads to a second probe of the
     * settings page, where 400 gives 0 and 200 gives 2. If the second probe completes with any
     * other status, router_type keeps its previous value and navigation still happens.
     */
    private void checkFirmwareVersion(final String routerName) {
        final Dialog dialog = new QMUITipDialog.Builder(LoginActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在识别固件版本...")
                .create();
        dialog.show();
        try {
            GlobalState.client.connect(ApiConfig.baseUrl + "/Advanced_Extensions_script.asp", new ResultCallback2() {
                @Override
                public void onResponse(UbusResponse response) {
                    if (response.isDone()) {
                        if (response.getStatus() == 400) {
                            GlobalState.client.connect(ApiConfig.baseUrl + "/Advanced_Extensions_Settings.asp", new ResultCallback2() {
                                @Override
                                public void onResponse(UbusResponse response) {
                                    dialog.dismiss();
                                    if (response.isDone()) {
                                        if (response.getStatus() == 400) {
                                            // router_type 0: both pages answered 400.
                                            SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
                                            SharedPreferences.Editor edit = pref.edit();
                                            edit.putInt("router_type", 0);
                                            edit.apply();
                                        } else if (response.getStatus() == 200) {
                                            SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
                                            SharedPreferences.Editor edit = pref.edit();
                                            // router_type 2: the script page answered 400 and the
                                            // settings page answered 200.
                                            edit.putInt("router_type", 2);
                                            edit.apply();
                                        }
                                        dialog.dismiss();
                                        goToMainActivity(routerName);
                                    } else if (response.isDenied()) {
                                        Toast.makeText(LoginActivity.this, Messages.thirdMessage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, Messages.firstMessage, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }, LoginActivity.this);
                        } else if (response.getStatus() == 200) {
                            dialog.dismiss();
                            SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
                            SharedPreferences.Editor edit = pref.edit();
                            // router_type 1: the script page answered 200, so the settings page is
                            // never requested.
                            edit.putInt("router_type", 1);
                            edit.apply();
                            goToMainActivity(routerName);
                        }
                    } else if (response.isDenied()) {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, Messages.thirdMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, Messages.firstMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, this);
        } catch (Exception e) {
            // A failure to start the request is only printed, and no toast is shown.
            e.printStackTrace();
        }
    }


    // Get the saved login preferences
    private void loadSavedLogin() {
        // Fills the form from RouterPrefs in order: the username always, the password only when
        // isSavePass is set, then both checkboxes.
        SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
        // Get the previous username
        usernameInput.setText(pref.getString("name", ""));
        // Put the focus on the password field after filling in the username
        if (pref.getString("name", "").length() != 0) {
            passwordInput.setFocusable(true);
            passwordInput.requestFocus();
        }
        // Check if the user has checked the save password option
        if (pref.getBoolean("isSavePass", false))
            passwordInput.setText(pref.getString("pass", ""));
        savePassCheckBox.setChecked((pref.getBoolean("isSavePass", false)));
        // Check if the user has enabled autologin
        autoLoginCheckBox.setChecked(pref.getBoolean("isAutoLogin", false));
        // With isAutoLogin set, login() runs from onCreate at once using the restored values.
        // Validation still applies, so if no password was saved the attempt stops with an error on
        // the password field.
        if (autoLoginCheckBox.isChecked())
            login();
    }

    // Redirect to main activity
    private void goToMainActivity(String title) {
        // Preferences are written only here, after a successful login and firmware probe, so a
        // failed attempt never changes the stored name, password or checkbox flags.
        boolean isSavePass = savePassCheckBox.isChecked();
        boolean isAutoLogin = autoLoginCheckBox.isChecked();
        SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("name", username);
        // Unchecking save password deletes any previously stored password rather than leaving it
        // in place.
        if (isSavePass)
            edit.putString("pass", password);
        else
            edit.remove("pass");
        edit.putBoolean("isSavePass", isSavePass);
        edit.putBoolean("isAutoLogin", isAutoLogin);
        edit.apply();
        // The router name becomes the title extra. The name and password travel with the intent
        // whether or not they were saved.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", username);
        intent.putExtra("pass", password);
        startActivity(intent);
        // Finishing removes this screen, so going back from MainActivity does not return to it.
        this.finish();
    }

    // Check the input
    private boolean validateInput() {
        // The username is checked before the password, so only one error shows at a time; an empty
        // username is flagged even when the password is also too short.
        boolean isValid = false;
        if (username.length() == 0) {
            usernameInput.setError("请输入用户名");
        }else if (!isPasswordValid(password)) {
            passwordInput.setError("密码过短");
        } else
            isValid = true;
        return isValid;
    }

    // Password must have at least 5 characters
    private boolean isPasswordValid(String password) {
        // For example, "abcd" (4 characters) fails and "abcde" (5 characters) passes; null fails.
        return password != null && password.length() >= 5;
    }


    @Override
    public void onBackPressed() {
        // Back finishes the screen and then ends the whole process with System.exit(0) instead of
        // returning to an earlier screen.
        this.finish();
        System.exit(0);
    }


    /**
     * Lets the user edit the stored local and remote login addresses; the confirm handler checks
     * both and commits them together.
     */
    private void showEditUrlDialog(){
        final UrlSettingsDialog dialog = new UrlSettingsDialog(LoginActivity.this);
        dialog.setTitle("编辑登录地址");
        dialog.addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                }).addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog d, int index) {
                        // The edit fields are created in onBuildContent when the dialog is shown,
                        // which is why they are read only inside this handler.
                        String remoteUrl= dialog.getRemoteUrlEdit().getText().toString();
                        String localUrl= dialog.getLocalUrlEdit().getText().toString();
                        boolean isValidRemote=false;
                        boolean isValidLocal=false;

                        SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
                        SharedPreferences.Editor editor = pref.edit();

                        // An empty address, or one that FileUtil.isValidUrl accepts, is queued for
                        // saving. Otherwise the toast depends on whether the text contains "http",
                        // telling a malformed URL apart from one missing its scheme.
                        if(remoteUrl.length()==0 || FileUtil.isValidUrl(remoteUrl) || FileUtil.isValidUrl(remoteUrl)){
                            isValidRemote=true;
                            editor.putString("remoteUrl", dialog.getRemoteUrlEdit().getText().toString());
                        }else{
                            if(remoteUrl.contains("http") || remoteUrl.contains("https")){
                                Toast.makeText(LoginActivity.this.getBaseContext(),"您输入的远程地址不合法!",Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(LoginActivity.this.getBaseContext(),"远程地址未输入传输协议(http或者https),请输入完整URL!",Toast.LENGTH_SHORT).show();

                            }
                        }
                        // The local address follows the same rules and messages as the remote one.
                        if(localUrl.length()==0 || FileUtil.isValidUrl(localUrl) || FileUtil.isValidUrl(localUrl)){
                            isValidLocal=true;
                            editor.putString("localUrl", dialog.getLocalUrlEdit().getText().toString());

                        }else{
                            if(localUrl.contains("http") || localUrl.contains("https")){
                                Toast.makeText(LoginActivity.this.getBaseContext(),"您输入的本地地址不合法!",Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(LoginActivity.this.getBaseContext(),"本地地址未输入传输协议(http或者https),请输入完整URL!",Toast.LENGTH_SHORT).show();

                            }
                        }
                        // The editor is applied and the dialog closed only when both addresses
                        // pass. If either fails, nothing is stored, not even the one that passed,
                        // and the dialog stays open for correction.
                        if(isValidLocal && isValidRemote){
                            editor.apply();
                            d.dismiss();
                        }
                    }
                });


        dialog.show();
    }

    /**
     * Dialog builder whose content is two labelled EditTexts for the local and remote URLs, each
     * prefilled from RouterPrefs. The getters return null until onBuildContent has run.
     */
    class UrlSettingsDialog extends QMUIDialog.AutoResizeDialogBuilder {

        private Context context;
        private EditText localUrlEdit;
        private EditText remoteUrlEdit;

        public UrlSettingsDialog(Context context) {
            super(context);
            this.context = context;
        }

        public EditText getLocalUrlEdit(){
            return  localUrlEdit;
        }
        public EditText getRemoteUrlEdit(){
            return remoteUrlEdit;
        }

        @Override
        public View onBuildContent(QMUIDialog dialog, ScrollView scrollView) {
            LinearLayout rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Puts 20 dp of padding on every side around the stacked label and field rows.
            int padding = QMUIDisplayHelper.dp2px(context, 20);
            rootView.setPadding(padding, padding, padding, padding);

            TextView textView = new TextView(context);
            textView.setLineSpacing(QMUIDisplayHelper.dp2px(context, 4), 1.0f);
            textView.setText("本地登录地址:");
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.addView(textView);

            LinearLayout.LayoutParams layoutParams = null;
            // 输入框
            localUrlEdit = new EditText(context);
            // Each field is 50 dp tall with a 15 dp gap below it.
            layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(50));
            layoutParams.bottomMargin=QMUIDisplayHelper.dp2px(context, 15);
            localUrlEdit.setLayoutParams(layoutParams);
            localUrlEdit.setHint("留空使用默认地址");

            // The local field shows the saved localUrl; when none is stored it stays empty and the
            // hint shows.
            SharedPreferences pref = RouterPrefs.getRouterPrefs(getBaseContext());
            localUrlEdit.setText(pref.getString("localUrl", ""));
            localUrlEdit.setTextColor(ContextCompat.getColor(context,R.color.app_color_description));
            rootView.addView(localUrlEdit);

            TextView textView1 = new TextView(context);
            textView1.setLineSpacing(QMUIDisplayHelper.dp2px(context, 4), 1.0f);
            textView1.setText("远程控制地址:");
            textView1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.addView(textView1);

            // 输入框
            remoteUrlEdit = new EditText(context);
            // remoteUrlEdit reuses the same LayoutParams object as localUrlEdit, so both fields
            // share one height and margin, and changing one changes the other.
            layoutParams.bottomMargin=QMUIDisplayHelper.dp2px(context, 15);
            remoteUrlEdit.setLayoutParams(layoutParams);
            // The preferences are fetched again, this time with the dialog's context, before
            // reading remoteUrl.
            pref = RouterPrefs.getRouterPrefs(context);
            remoteUrlEdit.setText(pref.getString("remoteUrl", ""));
            remoteUrlEdit.setTextColor(ContextCompat.getColor(context,R.color.app_color_description));

            rootView.addView(remoteUrlEdit);

            return rootView;
        }

    }

}
