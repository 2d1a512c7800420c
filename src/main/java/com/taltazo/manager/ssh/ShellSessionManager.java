/*
 * Keeps one interactive SSH shell open and streams its output to a caller's Handler. connect opens
 * the session on a new thread, and openShell then starts a second thread that polls the channel
 * and posts text as it arrives. write sends commands on the shared output stream from an
 * AsyncTask. Handler messages carry what 0 for output, 1 for a closed channel, 2 for a JSch
 * failure and 3 for an I/O failure, with the text in obj. setConnectInfo must come before connect.
 */
package com.taltazo.manager.ssh;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.taltazo.manager.logging.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class ShellSessionManager {
    private static ShellSessionManager instance;
    private Session session;
    private static String channelType = "Shell";
    private InputStream reader;
    private DataOutputStream writer;
    private Channel channel;
    private SshConfig connectInfo = null;
    /**
     * Checked on each pass of the read loop, and nothing sets it back to true, so reading again
     * needs the fresh instance that getInstance builds after disconnect.
     */
    public boolean running = true;
    private String pending = "";

    public static ShellSessionManager getInstance() {
        if (instance == null) {
            instance = new ShellSessionManager();
        }
        return instance;
    }

    public void connect(final Handler handler) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    openShell(handler);
                } catch (JSchException e) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                    e.printStackTrace();
                } catch (IOException e) {
                    Message message = new Message();
                    message.obj = e.getMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void setConnectInfo(SshConfig connectInfo) {
        this.connectInfo = connectInfo;
    }

    /**
     * Runs on the connect thread. Host keys are not checked, GSSAPI auth is skipped, and
     * connectInfo serves as the session's UserInfo. The connect timeout is 10 * 1000 = 10000 ms.
     */
    private void openShell(Handler handler) throws JSchException, IOException {
        JSch jSch = new JSch();
        session = jSch.getSession(connectInfo.getUsername(), connectInfo.getHost(), connectInfo.getPort());
        session.setUserInfo(connectInfo);
        Properties properties = new Properties();
        properties.setProperty("StrictHostKeyChecking", "no");
        properties.setProperty("userauth.gssapi-with-mic", "no");
        session.setConfig(properties);
        session.connect(10 * 1000);

        channel = session.openChannel("shell");
        // With a null input stream, commands reach the remote shell only through writer, whose
        // stream is taken before channel.connect.
        channel.setInputStream(null);
        writer = new DataOutputStream(channel.getOutputStream());
        channel.connect();
        reader = channel.getInputStream();
        startReading(handler);
    }

    /**
     * Clearing running first ends the read loop. Clearing instance makes the next getInstance
     * build a fresh manager with running true again.
     */
    public void disconnect() {
        running = false;
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
        try {
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
            writer = null;
            reader = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Synchronized so that concurrent WriteTasks cannot interleave their bytes. Commands are
     * encoded as UTF-8 and sent exactly as given, with no line ending added. When writer is null,
     * nothing is sent.
     */
    private synchronized void write(String command) throws IOException {
        if (writer != null) {
            writer.write(command.getBytes("utf-8"));
            writer.flush();
        }
    }

    private void startReading(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Drains the available bytes into message in chunks of up to 2048, then sleeps
                    // 1 ms and posts the gathered text as one what 0 message. For example, 3000
                    // waiting bytes may be read as 2048 and then 952 and sent together.
                    byte[] bytes = new byte[1024 * 2];

                    String message = "";
                    while (running) {
                        while (reader.available() > 0) {
                            int len = reader.read(bytes, 0, bytes.length);
                            if (len < 0) {
                                break;
                            }
                            message += new String(bytes, 0, len);
                            Logger.log(message);
                        }
                        Thread.sleep(1);
                        if (message.length() > 0) {
                            Message message1 = new Message();
                            message1.what = 0;
                            message1.obj = message;
                            handler.sendMessage(message1);
                            message = "";
                        }
                        // A closed channel posts what 1 with no obj and ends the thread.
                        if (channel.isClosed()) {
                            Logger.log("mChannal closed");
                            Message message2 = new Message();
                            message2.what = 1;
                            handler.sendMessage(message2);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A read that fails after disconnect closed the streams is not reported.
                    if (running) {
                        Message errorMessage = new Message();
                        errorMessage.what = 3;
                        errorMessage.obj = ex.getMessage();
                        handler.sendMessage(errorMessage);
                    }
                }
            }
        }.start();
    }

    public void write(String command, ExecCallback execCallback2) {
        // Returns at once while a new WriteTask sends the command off the main thread. The shell's
        // reply arrives only through the reading thread's Handler messages.
        new WriteTask().execute(command);
    }

    class WriteTask extends AsyncTask<String, Boolean, Long> {
        private ArrayList<String> results = new ArrayList<>();
        private int failed = 0;

        public WriteTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Long result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Long doInBackground(String... params) {
            String command = params[0];
            try {
                write(command);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write only sets failed; nothing is posted to the Handler, and
                // doInBackground returns null either way.
                failed = 1;
            }
            return null;
        }
    }
}
