/*
 * Runs an interactive SSH shell inside one EditText: the box shows what the remote side has
 * echoed, and local typing is not kept but forwarded to the session. A TextWatcher built in
 * connectSsh catches each edit, puts the box back to committedText and sends only the new
 * characters, a delete, or a control code through ShellSessionManager. Output arrives on
 * MessageHandler and goes to handleOutput, which either trims the box for a recognised byte
 * sequence or appends the text with escape sequences removed, then recommits the text and allows
 * sending again. Connecting starts when the fragment becomes visible, via showTipThenConnect.
 */
package com.taltazo.manager.views.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.R;
import com.taltazo.manager.base.ResultCallback;
import com.taltazo.manager.logging.Logger;
import com.taltazo.manager.logging.ThemeColors;
import com.taltazo.manager.ssh.ShellSessionManager;
import com.taltazo.manager.ssh.SshConfig;
import com.taltazo.manager.util.RouterPrefs;
import com.taltazo.manager.util.RouterUrls;
import com.taltazo.manager.views.base.BaseFragment2;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Nothing typed stays in the box on its own; text is only committed when handleOutput runs, so the
 * shell's echo is what the user sees.
 */
public class FragmentSSH extends BaseFragment2 {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.sshtext)
    EditText sshtext;

    @BindView(R.id.scrollView)
    ScrollView scrollView;


    private String title = "SSH";
    /**
     * Byte sequences that handleOutput treats as edits to the shown text rather than as output to
     * append; the row order matters because chainType returns the row index and handleOutput
     * branches on indices 2, 3 and 4.
     */
    private final static byte[][] ss = {
            {0x08, 0x1b, 0x5B, 0x4a},
            {0x08, 0x20, 0x08},
            {0x08, 0x08, 0x1b, 0x5B, 0x4a},
            {(byte) 0x08, (byte) 0x1b, (byte) 0x5B, (byte) 0x4a, (byte) 0x08, (byte) 0x1b, (byte) 0x5B
                    , (byte) 0x4a},
            {(byte) 0x08, (byte) 0x20, (byte) 0x08, (byte) 0x08, (byte) 0x20, (byte) 0x08}

    };


    private TextWatcher textWatcher;
    /**
     * Static, so it is shared by every instance; afterTextChanged and handleOutput both hold it
     * while they rewrite the box.
     */
    private static final Object editLock = new Object();
    /**
     * The box's text as of the last output: characters before this length are read-only, and
     * anything after it is treated as new input.
     */
    private String committedText = "";

    private Button ctrlButton;
    /**
     * Cleared when a command is sent while the box still holds uncommitted text, and set again at
     * the end of handleOutput; while false, the watcher undoes edits and the key listener ignores
     * keys.
     */
    private boolean canSend = true;
    private boolean ctrlActive = false;

    private final MessageHandler handler = new MessageHandler(this);


    /**
     * 返回输出序列在ss中的序号，没有匹配时返回-1
     */
    private int chainType(byte[] chain) {
        int i = 0;
        for (byte[] s : ss) {
            // Arrays.equals needs the same length and content, so only an output chunk that is
            // exactly one row matches; a chunk holding a row plus other bytes gives -1.
            if (Arrays.equals(s, chain))
                return i;

            i++;
        }
        return -1;
    }


    /**
     * 是否已经退出session
     */
    private boolean closed = false;

    private void sendCommand(String cmd) {
        Logger.log("send command", "[" + cmd + "]");
        // The box is longer than committedText only when local text has not yet been replaced by
        // the remote echo; sending then blocks further edits until handleOutput runs.
        if (sshtext.getText().toString().length() > committedText.length()) {

            canSend = false;
        }else
            canSend=true;
        ShellSessionManager.getInstance().write(cmd, null);
    }

    /**
     * 发送ctrl组合键，然后关闭ctrl状态
     */
    private void sendCtrlCommand(String s) {
        Logger.log("send ctrl command" + s);
        ShellSessionManager.getInstance().write(s, null);
        // Only called while ctrlActive is true, so this toggle always turns CTRL mode off after
        // one key.
        toggleCtrl(ctrlButton);

    }


    private void toggleCtrl(Button button) {
        // The mode is read from the button label, so these strings must match the "CTRL OFF" label
        // set in setupTopBar.
        if (button.getText().equals("CTRL OFF")) {
            button.setText("CTRL ON");
            button.setTextColor(Color.GREEN);
            ctrlActive = true;
        } else {
            button.setText("CTRL OFF");
            button.setTextColor(Color.WHITE);
            ctrlActive = false;
        }
    }


    private String lastInput = "";

    private void connectSsh() {
        SharedPreferences ps = RouterPrefs.getRouterPrefs(getContext());
        String addr = RouterUrls.getServerHost(getContext());
        // The stored host may carry a web port, for example "host:8080" becomes "host"; the SSH
        // port comes from the ssh_port preference instead.
        if (addr.contains(":")) {
            addr = addr.substring(0, addr.indexOf(':'));
        }
        Logger.log("addr", addr);

        // The second arguments are defaults for missing preferences; a non-numeric ssh_port makes
        // Integer.valueOf throw NumberFormatException.
        SshConfig config = new SshConfig(ps.getString("name", "root"),
                ps.getString("pass", "password")
                , addr,
                Integer.valueOf(ps.getString("ssh_port", "22")));

        ShellSessionManager.getInstance().setConnectInfo(config);


        textWatcher = new TextWatcher() {
            boolean sendDelete = true;
            String deletedText = null;
            boolean sendEnter = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.log("before changed", "" + start, "" + count, "" + after);
                // Fewer characters after the change than before means a deletion, so the old text
                // is kept for afterTextChanged to restore; a deletion starting inside the
                // committed text clears sendDelete so nothing is forwarded.
                if (count > after) {
                    deletedText = s.toString();
                    Logger.log("delete sequnce  ");
                    if (start < committedText.length()) {
                        sendDelete = false;
                    }
                } else if (count == after) {
                    sendEnter = false;
                } else
                    sendEnter = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("on changed", "" + start, "" + before, "" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                synchronized (editLock) {
                    // Each rewrite detaches the watcher first, because setText would otherwise
                    // call back into afterTextChanged and loop.
                    if (!canSend) {
                        //发送数据还没有返回，不允许修改编辑框
                        sshtext.removeTextChangedListener(this);
                        sshtext.setText(committedText);
                        sshtext.setSelection(committedText.length());
                        sshtext.addTextChangedListener(this);
                    } else {
                        if (deletedText != null) {//进入删除事件
                            //截获退格事件

                            sshtext.removeTextChangedListener(this);
                            // The local deletion is undone; the character is removed only when the
                            // remote side answers with one of the table sequences.
                            sshtext.setText(deletedText);
                            sshtext.addTextChangedListener(this);
                            sshtext.setSelection(deletedText.length());
                            deletedText = null;
                            if (sendDelete) {
                                sendCommand("\u007F");
                                sendDelete = false;
                            }
                        } else {

                            // Because the cursor is pinned to the end, new input is whatever
                            // follows the committed text: committedText "$ " and box "$ ls" give
                            // newPart "ls", the box goes back to "$ " and "ls" is sent.
                            String newPart = s.toString().substring(committedText.length());
                            sshtext.removeTextChangedListener(this);
                            sshtext.setText(committedText);
                            sshtext.setSelection(committedText.length());
                            sshtext.addTextChangedListener(this);
                            if (ctrlActive) {
                                if (newPart.length() > 0) {
                                    // Only the first new character is used in CTRL mode, for
                                    // example 'c' (99) becomes 3.
                                    char c = (char) toCtrlCode((int) newPart.charAt(0));
                                    String cs = String.valueOf(c);
                                    sendCtrlCommand(cs);
                                }
                            } else {
                                if (sendEnter) {
                                    sendCommand(newPart + "\n");
                                    sendEnter = false;
                                } else {
                                    // Remembered so handleOutput can tell how many UTF-8 bytes the
                                    // last typed character used when trimming after a delete.
                                    lastInput = newPart;
                                    sendCommand(newPart);
                                }
                            }
                        }
                    }


                }
            }
        };
        sshtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.log(v.getText().toString(), actionId + " " + event);

                return false;
            }
        });

        sshtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText e = (EditText) v;

                // Moves the cursor back to the end of the committed text so a tap cannot place
                // input in the middle of earlier output.
                if (e.getSelectionStart() != committedText.length())
                    e.setSelection(committedText.length());
            }
        });

        //监听方向键、删除键和回车键
        sshtext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.log("onKey event" + event);
                // Returning false while sending is blocked leaves the key to default handling, and
                // the watcher then reverts any resulting edit.
                if (!canSend)
                    return false;//发送数据还没有返回信息,不允许继续发送

                //屏蔽光标方向键
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                        return true;
                    case KeyEvent.KEYCODE_DEL:
                        Logger.log("delete1");
                        // The delete is sent on ACTION_DOWN only, but both down and up are
                        // consumed so the EditText never deletes locally.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Logger.log("delete");
                            sendCommand(deleteChar);
                            return true;
                        }
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter is sent on key down; key up breaks out and returns false.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Logger.log("enter");
                            sendCommand("\n");
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // The watcher is not attached here; handleOutput attaches it after the first output, so
        // typing before the session answers is not forwarded.
        sshtext.removeTextChangedListener(textWatcher);

        showLoading(1, "正在连接ssh...");
        // Session messages are delivered to this handler, which routes them to handleOutput or
        // exitSession.
        ShellSessionManager.getInstance().connect(handler);
    }


    /**
     * 把字符转换成对应的ctrl控制码，其他字符原样返回
     */
    public int toCtrlCode(int charCode) {
        int code = charCode;

        // Lowercase maps 'a'..'z' to 1..26 and '@'..'_' (64..95) to 0..31, so 'c' and 'C' both
        // give 3 and '[' (91) gives 27; space gives 0, '?' gives 127, anything else is returned
        // unchanged.
        if (charCode >= 'a' && charCode <= 'z') {
            code = charCode - 96;
        } else if (charCode >= '@' && charCode <= '_') {
            code = charCode - 64;
        } else if (charCode == ' ') {
            code = 0;
        } else if (charCode == '?') {
            code = 127;
        }
        return code;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ssh, null);
        // Binding must happen before setupTopBar, which uses mTopBar.
        ButterKnife.bind(this, rootView);


        setupTopBar();
        return rootView;
    }

    private void setupTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSession();

            }
        });
        // This label is the initial CTRL state that toggleCtrl compares against.
        ctrlButton = mTopBar.addRightTextButton("CTRL OFF", R.mipmap.menu);
        ctrlButton.setTextColor(Color.WHITE);
        ctrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleCtrl((Button) v);
            }
        });

        Button btnesc = mTopBar.addLeftTextButton("ESC", R.mipmap.menu);
        btnesc.setTextColor(Color.WHITE);
        btnesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes through sendCommand like typed input, so it updates canSend the same way.
                sendCommand("\u001b\u001b");
            }
        });
        mTopBar.setTitle(title).setTextColor(ThemeColors.TITLE_COLOR);
        mTopBar.setBackgroundDividerEnabled(false);
    }


    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; messages
     * arriving after it is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<FragmentSSH> mStReference;

        public MessageHandler(FragmentSSH mInstance) {
            mStReference = new WeakReference<>(mInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            final FragmentSSH mainActivity = mStReference.get();
            if (mainActivity == null)
                return;
            // Codes 0, 2 and 3 are all passed to handleOutput, which casts msg.obj to String; code
            // 1 closes the fragment once, and other codes are ignored.
            if (msg.what == 0) {
                try {
                    mainActivity.handleOutput(msg.obj);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                if (!mainActivity.closed)
                    mainActivity.exitSession();
            } else if (msg.what == 2 || msg.what == 3) {
                try {
                    mainActivity.handleOutput(msg.obj);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoad() {

    }

    /**
     * The tip keeps appearing until the dialog reports 0, which stores isshowsshmsg as false;
     * either answer goes on to connect.
     */
    public void showTipThenConnect() {
        SharedPreferences ps = RouterPrefs.getRouterPrefs(getContext());
        boolean stillshow = ps.getBoolean("isshowsshmsg", true);
        if (stillshow) {
            if (getContext() != null) {
                final SharedPreferences.Editor editor = ps.edit();
                showConfirmDialog(getString(R.string.ssh_tip), getString(R.string.ssh_msg), getString(R.string.ok_button), getString(R.string.nowarn_button), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if ((int) result == 0) {
                            editor.putBoolean("isshowsshmsg", false);
                            editor.apply();
                        }
                        connectSsh();
                    }
                });
            }

        } else {
            connectSsh();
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
        // Leaving the view ends the SSH session, so returning to the fragment connects again
        // through onVisible.
        ShellSessionManager.getInstance().disconnect();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy" + " webfragment FregmentLog");

    }

    /**
     * 去掉输出中的ESC控制序列
     */
    private String stripAnsi(String s) {
        StringBuilder t = new StringBuilder();
        char[] c = s.toCharArray();
        int state = 0;
        for (char ch : c) {
            if (state == 2) {
                if (ch == 0x07) {
                    state = 0;
                }
                continue;
            } else if (state == 3) {
                if (ch >= 0x40 && ch <= 0x7E) {
                    state = 0;
                }
                continue;
            } else if (state == 1) {
                if (ch == ']') {
                    state = 2;
                } else if (ch == '[') {
                    state = 3;
                } else {
                    state = 0;
                }
                continue;
            } else if (ch == 0x1B) {
                state = 1;
                continue;
            }

            t.append(ch);
        }
        return t.toString();
    }

    private String deleteChar = "\u007F";


    /**
     * Runs for every output chunk: it hides the loading view, applies the chunk to the box, then
     * commits the box text and re-enables input.
     */
    private void handleOutput(Object o) throws UnsupportedEncodingException {
        hideLoading();
        synchronized (editLock) {
            sshtext.removeTextChangedListener(textWatcher);
            String output = (String) o;
            // The whole chunk is encoded with the platform charset and compared against the table
            // rows.
            int tp = chainType(((String) o).getBytes());
            // Table sequences are only applied when there is text to trim; otherwise the chunk is
            // appended like normal output.
            if (tp >= 0 && sshtext.getText().toString().length() > 0) {
                //说明是一些指令序列

                if (tp == 3 || tp == 4) {
                    // Rows 3 and 4 leave the box as it is and just commit it; the early return
                    // skips moving the cursor.
                    committedText = sshtext.getText().toString();
                    sshtext.addTextChangedListener(textWatcher);
                    canSend = true;
                    return;
                } else {

                    byte[] res = sshtext.getText().toString().getBytes("UTF-8");
                    byte[] c;


                    // Row 2 drops the last three bytes of the box, for example 10 bytes become 7,
                    // or all of them if there are three or fewer.
                    if (tp == 2) {
                        if (res.length > 3)
                        {
                            c = Arrays.copyOf(res, res.length - 3);
                        } else {
                            c = Arrays.copyOf(res, 0);
                        }
                    } else {
                        //需要统计输入的最后一个utf8字符
                        if (lastInput.length() > 0) {
                            byte[] last = lastInput.substring(lastInput.length() - 1).getBytes("UTF-8");
                            if (last.length == 3)//最后输入的是三字节utf8字符时，再发送两次删除
                            {
                                sendCommand(deleteChar + deleteChar);
                                c = Arrays.copyOf(res, Math.max(res.length - 3, 0));
                            } else if (last.length == 1) {
                                if (res.length > 1)
                                {
                                    c = Arrays.copyOf(res, res.length - 1);
                                } else {
                                    c = Arrays.copyOf(res, 0);
                                }
                            } else {
                                if (res.length > 1)
                                {
                                    c = Arrays.copyOf(res, res.length - 1);
                                } else {
                                    c = Arrays.copyOf(res, 0);
                                }
                            }
                        } else {
                            if (res.length > 1)
                            {
                                c = Arrays.copyOf(res, res.length - 1);
                            } else {
                                c = Arrays.copyOf(res, 0);
                            }
                        }

                    }

                    // The trimmed bytes are decoded back as UTF-8 to rebuild the box text.
                    sshtext.setText(new String(c, "UTF-8"));
                }

            } else {
                Logger.log("before:", output);
                String show = stripAnsi(output);
                Logger.log(" after:", show);
                sshtext.append(show);
            }

            // Everything now in the box becomes read-only committed text, the cursor moves to its
            // end, and the watcher and sending are turned back on.
            committedText = sshtext.getText().toString();
            sshtext.setSelection(committedText.length());
            sshtext.addTextChangedListener(textWatcher);
            canSend = true;

        }

    }

    @Override
    public void onVisible() {
        showTipThenConnect();
    }


    /**
     * The flag makes closing happen once, whether it comes from the back button or from a code 1
     * session message.
     */
    public void exitSession() {
        if (!closed) {
            closeFragment();
            closed = true;
        }

    }


}
