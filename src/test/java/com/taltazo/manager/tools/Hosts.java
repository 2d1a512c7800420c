package com.taltazo.manager.tools;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * The real hosts the tools tests talk to, each on 127.0.0.1 at a free port.
 */
final class Hosts {
    /**
     * Only static helpers, so no instances.
     */
    private Hosts() {
    }

    /**
     * Binds port 0 on loopback so the system picks a free port. The socket is closed by
     * try-with-resources before the number is returned, so the caller can bind it.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** Apache MINA sshd: one password user, a /bin/sh shell that greets and shows its prompt. */
    static SshServer ssh(File dir, String user, String password) throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the server choose a port, so the bound port has to be read from the server
        // after start.
        sshd.setPort(0);
        // The host key is generated into hostkey.ser in dir and read back from there if the file
        // already exists.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "hostkey.ser").toPath()));
        // Accepts only the exact user and password pair given here; anything else fails
        // authentication.
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        // The factory runs its command through "/bin/sh -c".
        String shell = "cd " + dir.getAbsolutePath() + "; echo Welcome; PS1='# ' exec /bin/sh -i 2>&1";
        // The shell starts in dir, prints Welcome, then replaces itself with an interactive sh
        // whose prompt is "# " and whose stderr goes to stdout, so a client reads the greeting,
        // the prompt and any errors from one stream.
        sshd.setShellFactory(new ProcessShellFactory(shell, shell));
        sshd.start();
        return sshd;
    }

    /** Apache FtpServer: one user with write rights whose home is the folder. */
    static FtpServer ftp(File home, String user, String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // freePort supplies a concrete port before the listener is built; ftpPort reads it back
        // from the running server.
        listener.setPort(freePort());
        // The listener is registered as "default", the name ftpPort looks it up by.
        factory.addListener("default", listener.createListener());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        // The user's single authority is WritePermission, which lets it create, rename, upload and
        // delete under its home.
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user is saved into the factory's user manager before the server is created from the
        // factory.
        factory.getUserManager().save(u);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    static int ftpPort(FtpServer server) {
        // Needs the server created by ftp(), since only DefaultFtpServer exposes its listeners by
        // name.
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    /**
     * Serves one file at /name, slowly (bytesPerSecond), so a download stays active a while. A
     * "Range: bytes=from-" request (a resumed download) gets the rest.
     */
    static HttpServer slowHttp(String name, byte[] content, int bytesPerSecond) throws IOException {
        // Port 0 picks a free port; a backlog of 0 leaves the queue length to the system.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/" + name, ex -> {
            int from = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only "bytes=N-" or "bytes=N-M" is honoured, and any end value is ignored: the body
            // always runs to the last byte. For example, "bytes=1000-" on 5000 bytes gives from
            // 1000, Content-Range "bytes 1000-4999/5000" and 4000 bytes sent.
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                // Skips the six characters of "bytes=" and reads up to the dash.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            // The declared length is the bytes left from the start offset. The status is 200
            // without a Range header and 206 with one.
            ex.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // Sends a tenth of the rate every 100 ms, at least one byte per step. At 1000
                // bytes per second that is 100 bytes per step, ten steps a second.
                int step = Math.max(1, bytesPerSecond / 10);
                for (int i = from; i < content.length; i += step) {
                    out.write(content, i, Math.min(step, content.length - i));
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
            // Closes the exchange whether the body finished or the write stopped early.
            ex.close();
        });
        // A cached pool gives each concurrent request its own thread, and daemon threads keep the
        // pool from holding the JVM open.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return http;
    }

    /** The real aria2c from the system with its XML-RPC on 127.0.0.1:port and a secret. */
    static Process aria2(File dir, int port, String secret) throws Exception {
        // Ignores any config file and serves RPC only on loopback at the given port, guarded by
        // the secret. Downloads go to dir, and the process output is written to aria2.log there.
        Process p = new ProcessBuilder("aria2c", "--no-conf", "--enable-rpc", "--rpc-listen-all=false",
                "--rpc-listen-port=" + port, "--rpc-secret=" + secret, "--dir=" + dir.getAbsolutePath(),
                "--quiet=true")
                .redirectErrorStream(true).redirectOutput(new File(dir, "aria2.log")).start();
        // Tries to connect every 50 ms for up to ten seconds and returns as soon as one connection
        // succeeds. If none does, the process is destroyed and startup reported as failed.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return p;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        p.destroy();
        throw new IOException("aria2c did not start");
    }

    /**
     * Does nothing for null. Otherwise it asks the process to end and forces it if it is still
     * running after five seconds.
     */
    static void stop(Process p) throws InterruptedException {
        if (p != null) {
            p.destroy();
            if (!p.waitFor(5, TimeUnit.SECONDS)) {
                p.destroyForcibly();
            }
        }
    }

    /**
     * Written by the synchronized tempDir and read by the shutdown hook at exit.
     */
    private static final java.util.List<File> TEMP_DIRS = new java.util.ArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (File dir : TEMP_DIRS) {
                try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                    // Reverse path order visits children before their parents, so each folder is
                    // already empty when its own delete runs. Failed deletes are ignored.
                    walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                } catch (IOException e) {
                    // already gone
                }
            }
        }));
    }

    /** A new folder, removed when the tests end. */
    static synchronized File tempDir(String prefix) throws IOException {
        // The system chooses a unique name starting with prefix in its temp location.
        File dir = Files.createTempDirectory(prefix).toFile();
        TEMP_DIRS.add(dir);
        return dir;
    }
}
