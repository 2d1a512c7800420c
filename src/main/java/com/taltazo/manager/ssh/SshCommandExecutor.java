/*
 * Runs one command at a time over an SSH shell channel and reports results through callbacks on
 * the main thread. setConnectInfo and setConnectCallback come first. connect then opens the
 * session in a ConnectTask and reports to the ShellCallback. runCommand writes a line in a
 * CommandTask, reads the output up to the next line ending in "# ", and passes it to the
 * CommandCallback. The session, channel, streams and current command callback live in fields
 * shared by every task.
 */
package com.taltazo.manager.ssh;

import android.os.AsyncTask;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SshCommandExecutor {
    private static SshCommandExecutor instance;
    private Session session;
    private Channel channel;
    private static String channelType = "Shell";
    private InputStream inputStream;
    private BufferedReader reader;
    private DataOutputStream writer;
    private SshConfig connectInfo = null;
    private ShellCallback connectCallback = null;
    private CommandCallback commandCallback = null;

    public static SshCommandExecutor getInstance() {
        if (instance == null) {
            instance = new SshCommandExecutor();
        }
        return instance;
    }

    /**
     * A missing connectInfo fails at once with "fail" on the caller's thread. With both a callback
     * and info present, the session opens in the background.
     */
    public void connect() {
        if (connectInfo == null) {
            connectCallback.onFailure("fail");
        } else if (connectCallback == null) {
            // No callback to report the failure to
            return;
        } else {
            new ConnectTask().execute();
        }
    }

    public void setConnectInfo(SshConfig connectInfo) {
        this.connectInfo = connectInfo;
    }

    public void setConnectCallback(ShellCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * inputStream and reader wrap the same channel input, and every stream is taken before
     * channel.connect.
     */
    private void openSession() throws JSchException, IOException {
        JSch jSch = new JSch();
        session = jSch.getSession(connectInfo.getUsername(), connectInfo.getHost(), connectInfo.getPort());
        session.setUserInfo(connectInfo);
        Properties properties = new Properties();
        properties.setProperty("StrictHostKeyChecking", "no");
        properties.setProperty("userauth.gssapi-with-mic", "no");
        session.setConfig(properties);
        session.connect(10 * 1000);

        channel = session.openChannel("shell");
        inputStream = channel.getInputStream();
        reader = new BufferedReader(new InputStreamReader(channel.getInputStream()));
        writer = new DataOutputStream(channel.getOutputStream());
        channel.connect();
    }

    /**
     * Expects a completed connect, so channel, session, reader and writer must be non-null.
     * Clearing instance makes getInstance build a new executor.
     */
    public void disconnect() {
        channel.disconnect();
        session.disconnect();
        try {
            reader.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * writeBytes keeps only the low byte of each char, so text is sent as single-byte characters.
     * CRLF ends the line so the shell runs it.
     */
    private void writeLine(String command) throws IOException {
        writer.writeBytes(command + "\r\n");
        writer.flush();
    }

    // Reads lines until one ends with the shell prompt "# " or the stream ends
    private String readResponse() throws IOException {
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
            // For the lines "file1" and "shell# " the result is "file1\nshell# ". Only the prompt
            // line gets no newline, and if the stream ends first, whatever was read is returned.
            if (!line.endsWith("# ")) {
                response.append("\n");
            } else {
                return response.toString();
            }

        }
        return response.toString();
    }

    /**
     * The callback is stored in a shared field that CommandTask reads in onPreExecute and
     * onPostExecute, so a later call replaces it for tasks still running.
     */
    public void runCommand(String command, CommandCallback callback) {
        commandCallback = callback;
        new CommandTask().execute(command);
    }

    /**
     * Leaves result empty on success, so onSuccess receives "". Any JSch or I/O error sets it to
     * "fail" for onFailure.
     */
    class ConnectTask extends AsyncTask<String, Boolean, Long> {
        private String result = "";

        public ConnectTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectCallback.onStart();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (!this.result.equals("fail")) {
                connectCallback.onSuccess(this.result);
            } else {
                connectCallback.onFailure(this.result);
            }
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
            try {
                openSession();
            } catch (JSchException e) {
                result = "fail";
                e.printStackTrace();
            } catch (IOException e) {
                result = "fail";
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs writeLine and then readResponse on a background thread; an IOException from either one
     * leaves output null.
     */
    class CommandTask extends AsyncTask<String, Boolean, Long> {
        private String output = "";

        public CommandTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commandCallback.onStart();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // A null output marks a failed write or read.
            if (output == null) {
                commandCallback.onError();
            } else {
                commandCallback.onOutput(output);
            }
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
                writeLine(command);
                output = readResponse();
            } catch (IOException e) {
                e.printStackTrace();
                output = null;
            }
            return null;
        }
    }
}
