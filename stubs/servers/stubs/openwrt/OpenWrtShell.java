/*
 * Stands in for the router's BusyBox ash behind dropbear, for a real Apache MINA sshd a test
 * starts: a shell (and exec) channel that runs the few commands the app sends when it installs or
 * removes its rpcd ACL file: "cat >FILE <<EOF ... EOF", "rm FILE", "rpcd restart" (also as
 * /etc/init.d/rpcd restart, with or without "&"), "echo" and "exit". Files live under the
 * OpenWrtRouter's root folder, where its rpcd reads them.
 */
package stubs.openwrt;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Handles only the commands listed above and answers any other with not found, where ash would run
 * it.
 */
public class OpenWrtShell implements Command {

    private final OpenWrtRouter router;
    private final String script;
    private InputStream in;
    private OutputStream out;
    private OutputStream err;
    private ExitCallback exit;
    private Thread thread;

    /** script null: an interactive shell on the channel's input; else one exec command line. */
    public OpenWrtShell(OpenWrtRouter router, String script) {
        this.router = router;
        this.script = script;
    }

    /** A MINA sshd on 127.0.0.1 (free port) that logs in with the router's user and password. */
    public static SshServer startServer(OpenWrtRouter router) throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(router.getRoot(), "etc/dropbear/host_key").toPath()));
        sshd.setPasswordAuthenticator((user, pass, session) -> router.checkPassword(user, pass));
        sshd.setShellFactory(channel -> new OpenWrtShell(router, null));
        sshd.setCommandFactory((channel, command) -> new OpenWrtShell(router, command));
        sshd.start();
        return sshd;
    }

    @Override
    public void setInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void setErrorStream(OutputStream err) {
        this.err = err;
    }

    @Override
    public void setExitCallback(ExitCallback callback) {
        this.exit = callback;
    }

    @Override
    public void start(ChannelSession channel, Environment env) {
        thread = new Thread(this::run, "openwrt-ash");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void destroy(ChannelSession channel) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void run() {
        int status = 0;
        try {
            BufferedReader reader = new BufferedReader(script == null
                    ? new InputStreamReader(in, StandardCharsets.UTF_8) : new StringReader(script));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\r", "").trim();
                if (line.isEmpty()) {
                    continue;
                }
                // exit N ends the session with the status of the last command run, not with N as
                // ash would.
                if (line.equals("exit") || line.startsWith("exit ")) {
                    break;
                }
                status = execute(line, reader);
            }
            out.flush();
        } catch (IOException e) {
            status = 1;
        }
        exit.onExit(status);
    }

    private int execute(String line, BufferedReader reader) throws IOException {
        // The command still runs to the end before the next line is read, where ash would put it
        // in the background and go on at once.
        if (line.endsWith("&")) {
            line = line.substring(0, line.length() - 1).trim();
        }
        String[] words = line.split("\\s+");
        if (words[0].equals("cat") && line.contains("<<")) {
            String target = line.substring(line.indexOf('>') + 1, line.indexOf("<<")).trim();
            String delimiter = line.substring(line.indexOf("<<") + 2).trim().replace("'", "").replace("\"", "");
            StringBuilder body = new StringBuilder();
            String l;
            // The body is written literally, minus carriage returns, where ash would expand
            // variables in it when the delimiter is unquoted.
            while ((l = reader.readLine()) != null && !l.replace("\r", "").equals(delimiter)) {
                body.append(l.replace("\r", "")).append('\n');
            }
            File f = file(target);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), body.toString().getBytes(StandardCharsets.UTF_8));
            return 0;
        }
        if (words[0].equals("rm")) {
            int status = 0;
            for (int i = 1; i < words.length; i++) {
                if (words[i].startsWith("-")) {
                    continue;
                }
                if (!file(words[i]).delete() && !line.contains(" -f")) {
                    print(err, "rm: can't remove '" + words[i] + "': No such file or directory\n");
                    status = 1;
                }
            }
            return status;
        }
        if ((words[0].equals("rpcd") || words[0].equals("/etc/init.d/rpcd")) && words.length > 1
                && (words[1].equals("restart") || words[1].equals("reload"))) {
            router.restartRpcd();
            return 0;
        }
        if (words[0].equals("echo")) {
            // Prints the text after echo exactly as typed, quotes included, where ash removes the
            // quotes and expands variables.
            print(out, line.substring(4).trim() + "\n");
            return 0;
        }
        print(err, "-ash: " + words[0] + ": not found\n");
        return 127;
    }

    private File file(String path) {
        return new File(router.getRoot(), path.startsWith("/") ? path.substring(1) : path);
    }

    private static void print(OutputStream stream, String text) throws IOException {
        stream.write(text.getBytes(StandardCharsets.UTF_8));
        stream.flush();
    }
}
