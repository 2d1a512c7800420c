/*
 * Stands in for an OpenWrt router as the app reaches it over HTTP: the LuCI web interface
 * (/cgi-bin/luci: login, token page, logout, syslog, dmesg, reboot, wake-on-LAN, the crontab and
 * opkg CBI forms, the DHCP lease list, servicectl restarts) and uhttpd's ubus JSON-RPC endpoint
 * (/ubus) with rpcd's session, uci and system objects and netifd's network.device status. All
 * answers come from the state it keeps: an in-memory UCI store with per-session staged changes,
 * ubus sessions with the ACLs rpcd grants from the files in <root>/usr/share/rpcd/acl.d, LuCI
 * logins (sysauth cookie, CSRF token), a system log,
 * DHCP leases and the bytes it has itself received and sent on br-lan.
 *
 * Start: java stubs.openwrt.OpenWrtRouter <port> [rootDir] [user] [password]
 * (127.0.0.1 only; the SSH side is OpenWrtShell).
 */
package stubs.openwrt;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWrtRouter {

    public static final String ACL_DIR = "usr/share/rpcd/acl.d";
    private static final String NULL_SESSION = "00000000000000000000000000000000";
    private static final Pattern UCI_NAME = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern UCI_TYPE = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    private static final long ANSWER_MILLIS = 20;

    private final String user;
    private final String password;
    private final File root;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** uci configs as committed to /etc/config */
    private final Map<String, Config> committed = new LinkedHashMap<>();
    /** rpcd's ubus sessions by id */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** LuCI's own logins by sysauth cookie (they outlive an rpcd restart) */
    private final Map<String, Session> luciSessions = new ConcurrentHashMap<>();
    /** ACL groups rpcd loaded from acl.d at its last start */
    private final List<JSONObject> aclGroups = new ArrayList<>();
    private final List<String> syslog = new ArrayList<>();
    private final List<String> dmesg = new ArrayList<>();
    private final List<Lease> leases = new ArrayList<>();
    private final List<String> wakeups = new ArrayList<>();
    private final Map<String, Integer> restarts = new HashMap<>();
    private String crontab = "0 4 * * * /sbin/reboot\n";
    private String opkgConf = "dest root /\ndest ram /tmp\nlists_dir ext /var/opkg-lists\noption overlay_root /overlay\noption check_signature\n";
    private String hostname;
    private long bootMillis;
    private int boots;
    /** Without uhttpd-mod-ubus the web server answers /ubus as any unknown page. */
    private boolean ubusInstalled = true;
    private long rxBytes;
    private long txBytes;
    private long rxPackets;
    private long txPackets;
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    public OpenWrtRouter(String user, String password, File root) {
        this.user = user;
        this.password = password;
        this.root = root;
        seedUci();
        seedLeases();
        new File(root, ACL_DIR).mkdirs();
        writeFile(ACL_DIR + "/unauthenticated.json", "{\"unauthenticated\":{\"description\":\"Access controls for unauthenticated requests\","
                + "\"read\":{\"ubus\":{\"session\":[\"access\",\"login\"]}}}}");
        boot();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File root = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("openwrt").toFile();
        OpenWrtRouter router = new OpenWrtRouter(args.length > 2 ? args[2] : "root", args.length > 3 ? args[3] : "admin", root);
        router.start(port);
        System.out.println("OpenWrt stand-in on http://127.0.0.1:" + router.getPort() + " root " + root);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public File getRoot() {
        return root;
    }

    public boolean checkPassword(String u, String p) {
        return user.equals(u) && password.equals(p);
    }

    // ---- what a test may look at: the device's own state ----

    /** A committed uci section as JSON (".type", ".name" and its options), or null. */
    public synchronized JSONObject uci(String config, String section) {
        Config c = committed.get(config);
        Section s = c == null ? null : c.sections.get(section);
        return s == null ? null : s.toJson(section, c.indexOf(section));
    }

    /** The names of the committed sections of a config with the given type, in file order. */
    public synchronized List<String> sections(String config, String type) {
        List<String> names = new ArrayList<>();
        Config c = committed.get(config);
        if (c != null) {
            for (Map.Entry<String, Section> e : c.sections.entrySet()) {
                if (type == null || e.getValue().type.equals(type)) {
                    names.add(e.getKey());
                }
            }
        }
        return names;
    }

    public synchronized void setUbusInstalled(boolean installed) {
        ubusInstalled = installed;
    }

    public synchronized int restartCount(String service) {
        return restarts.getOrDefault(service, 0);
    }

    public synchronized List<String> wakeups() {
        return new ArrayList<>(wakeups);
    }

    public synchronized String crontab() {
        return crontab;
    }

    public synchronized String opkgConf() {
        return opkgConf;
    }

    public synchronized int boots() {
        return boots;
    }

    /** Requests being answered right now. */
    public int requestsInFlight() {
        return inFlight.get();
    }

    /** Open logins: ubus sessions and LuCI sessions. */
    public synchronized int sessionCount() {
        return sessions.size() + luciSessions.size();
    }

    public synchronized JSONObject systemInfo() {
        return buildSystemInfo();
    }

    public synchronized JSONObject systemBoard() {
        return buildBoard();
    }

    public synchronized String syslogText() {
        return String.join("\n", syslog);
    }

    // ---- device life ----

    private synchronized void boot() {
        boots++;
        bootMillis = System.currentTimeMillis();
        sessions.clear();
        luciSessions.clear();
        hostname = systemSection().getString("hostname", "OpenWrt");
        // Only the kernel log starts over. The syslog list carries across boots, while on a device
        // logd keeps its log in a RAM buffer that is empty after a reboot.
        dmesg.clear();
        kernel("Linux version " + kernelVersion() + " (builder@buildhost) #0 SMP");
        kernel("Memory: " + (memTotal() / 1024) + "K available");
        kernel("br-lan: port 1(eth0.1) entered forwarding state");
        log("kern.notice", "kernel", "boot " + boots);
        loadAcls();
        log("daemon.info", "procd", "- init complete -");
    }

    /** rpcd (re)start: sessions are dropped and the ACL files read again. */
    public synchronized void restartRpcd() {
        sessions.clear();
        loadAcls();
        log("daemon.notice", "rpcd", "restarted, " + aclGroups.size() + " ACL groups");
    }

    private void loadAcls() {
        aclGroups.clear();
        File[] files = new File(root, ACL_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.getName().endsWith(".json")) {
                continue;
            }
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                Iterator<String> it = o.keys();
                while (it.hasNext()) {
                    aclGroups.add(o.getJSONObject(it.next()));
                }
            } catch (IOException | JSONException e) {
                log("daemon.err", "rpcd", "unable to parse " + f.getName());
            }
        }
    }

    private void writeFile(String path, String text) {
        try {
            File f = new File(root, path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String prio, String tag, String msg) {
        String time = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US).format(new Date());
        syslog.add(time + " " + prio + " " + tag + ": " + msg);
    }

    private void kernel(String msg) {
        dmesg.add(String.format(Locale.US, "[%6d.%06d] %s", uptimeMillis() / 1000, (uptimeMillis() % 1000) * 1000, msg));
    }

    private long uptimeMillis() {
        return System.currentTimeMillis() - bootMillis;
    }

    private static String kernelVersion() {
        return "4.14.275";
    }

    private long memTotal() {
        return 128L * 1024 * 1024;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            // a router takes a moment to answer; the app's polls and page loads overlap as they do
            // on a device, not one after another
            Thread.sleep(ANSWER_MILLIS);
            Reply reply;
            synchronized (this) {
                // The br-lan counters that network.device reports grow only with this server's own
                // HTTP traffic. Each request and reply counts its body plus 200 bytes for headers,
                // and one packet per started 1500 body bytes. For example, a 3000-byte body adds
                // 3200 bytes and 3 packets. A real bridge counts all traffic that crosses the LAN.
                rxBytes += body.length + 200;
                rxPackets += 1 + body.length / 1500;
                if (ubusInstalled && (path.equals("/ubus") || path.equals("/ubus/"))) {
                    reply = ubus(body);
                } else if (path.equals("/cgi-bin/luci") || path.startsWith("/cgi-bin/luci/")) {
                    reply = luci(ex, path.substring("/cgi-bin/luci".length()), body);
                } else {
                    reply = new Reply(404, "text/plain", "Not found");
                }
                txBytes += reply.body.length + 200;
                txPackets += 1 + reply.body.length / 1500;
            }
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", reply.type);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) {
                h.add(e.getKey(), e.getValue());
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (RuntimeException | InterruptedException e) {
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    // ---- LuCI ----

    private Reply luci(HttpExchange ex, String page, byte[] body) {
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> form = post ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        String remote = ex.getRemoteAddress().getAddress().getHostAddress();
        Session s = luciSessions.get(cookie(ex.getRequestHeaders(), "sysauth"));
        if (form.containsKey("luci_username")) {
            if (checkPassword(form.get("luci_username"), form.getOrDefault("luci_password", ""))) {
                s = new Session(hex(16), form.get("luci_username"), hex(16));
                luciSessions.put(s.id, s);
                log("authpriv.info", "luci", "accepted login on /" + page + " for " + s.user + " from " + remote);
                Reply r = html(200, "LuCI", tokenForm(s) + "<p>Logged in as " + s.user + "</p>");
                r.headers.put("Set-Cookie", "sysauth=" + s.id + "; path=/cgi-bin/luci; HttpOnly");
                return r;
            }
            log("authpriv.warn", "luci", "failed login on /" + page + " for " + form.get("luci_username") + " from " + remote);
            return loginPage(403);
        }
        if (s == null) {
            return loginPage(403);
        }
        if (post && !page.equals("/admin/network/dhcplease_status") && !s.token.equals(form.get("token"))) {
            return new Reply(403, "text/plain", "Invalid token");
        }
        if (page.equals("/admin/logout")) {
            luciSessions.remove(s.id);
            log("authpriv.info", "luci", "logout for " + s.user);
            Reply r = loginPage(200);
            r.headers.put("Set-Cookie", "sysauth=; expires=Thu, 01 Jan 1970 00:00:00 GMT; path=/cgi-bin/luci");
            return r;
        }
        if (page.equals("/admin/status/syslog")) {
            return html(200, "System Log", "<textarea readonly=\"readonly\" wrap=\"off\" id=\"syslog\">"
                    + esc(String.join("\n", syslog)) + "</textarea>" + tokenForm(s));
        }
        if (page.equals("/admin/status/dmesg")) {
            return html(200, "Kernel Log", "<textarea readonly=\"readonly\" wrap=\"off\" id=\"syslog\">"
                    + esc(String.join("\n", dmesg)) + "</textarea>" + tokenForm(s));
        }
        if (page.equals("/admin/system/reboot/call") && post) {
            log("user.notice", "luci", "reboot requested by " + s.user);
            // The reboot happens in place and at once: the server keeps answering, uptime restarts
            // and every ubus and LuCI login is dropped. A device instead stops answering until it
            // is back up.
            boot();
            return new Reply(200, "text/plain", "rebooting");
        }
        if (page.equals("/admin/services/wol")) {
            return wol(s, form, post);
        }
        if (page.equals("/admin/system/crontab")) {
            if (post && "1".equals(form.get("cbi.submit")) && form.containsKey("cbid.crontab.1.crons")) {
                crontab = form.get("cbid.crontab.1.crons").replace("\r\n", "\n").replace('\r', '\n');
                restart("cron");
            }
            return cbiPage(s, "Scheduled Tasks", "crontab", "crons", crontab);
        }
        if (page.equals("/admin/system/packages/ipkg")) {
            if (post && "1".equals(form.get("cbi.submit")) && form.containsKey("cbid.ipkgconf.1.lines")) {
                opkgConf = form.get("cbid.ipkgconf.1.lines").replace("\r\n", "\n").replace('\r', '\n');
                log("user.info", "luci", "opkg.conf saved");
            }
            return cbiPage(s, "OPKG-Configuration", "ipkgconf", "lines", opkgConf);
        }
        if (page.equals("/admin/network/dhcplease_status")) {
            return new Reply(200, "application/json", leaseStatus().toString());
        }
        if (page.startsWith("/servicectl/restart/") && post) {
            for (String name : page.substring("/servicectl/restart/".length()).split(",")) {
                if (!committed.containsKey(name)) {
                    return new Reply(404, "text/plain", "No such config: " + name);
                }
                restart(name);
            }
            return new Reply(200, "text/plain", "OK");
        }
        if (page.isEmpty() || page.equals("/") || page.startsWith("/admin")) {
            return html(200, "Overview", tokenForm(s) + "<p>" + esc(hostname) + "</p>");
        }
        return html(404, "Not found", "No page is registered at '" + esc(page) + "'.");
    }

    private Reply wol(Session s, Map<String, String> form, boolean post) {
        StringBuilder out = new StringBuilder();
        if (post && "1".equals(form.get("cbi.submit"))) {
            String mac = form.getOrDefault("cbid.wol.1.mac", "");
            if (MAC.matcher(mac).matches()) {
                String iface = form.getOrDefault("cbid.wol.1.iface", "");
                boolean broadcast = "1".equals(form.get("cbi.cbe.wol.1.broadcast"));
                // No magic packet is sent. The MAC is only recorded for wakeups(), and the
                // etherwake output on the page is fixed text.
                wakeups.add(mac.toUpperCase(Locale.US));
                log("user.info", "etherwake", "magic packet for " + mac + (iface.isEmpty() ? "" : " on " + iface));
                out.append("<p>Starting WoL utility:</p><pre>/usr/bin/etherwake -D").append(broadcast ? " -b " : " ")
                        .append(iface.isEmpty() ? "" : "-i " + esc(iface) + " ").append(esc(mac)).append("\nSendto worked ! 116</pre>");
            } else {
                out.append("<p class=\"error\">Invalid MAC address</p>");
            }
        }
        return html(200, "Wake on LAN", tokenForm(s) + out
                + "<input type=\"text\" name=\"cbid.wol.1.mac\" value=\"\" />");
    }

    private Reply cbiPage(Session s, String title, String form, String field, String value) {
        return html(200, title, "<form method=\"post\" action=\"\">" + tokenForm(s)
                + "<input type=\"hidden\" name=\"cbi.submit\" value=\"1\" />"
                + "<textarea class=\"cbi-input-textarea\" name=\"cbid." + form + ".1." + field + "\" id=\"cbid." + form + ".1." + field + "\" rows=\"10\">"
                + esc(value) + "</textarea></form>");
    }

    private JSONArray leaseStatus() {
        JSONArray v4 = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        try {
            for (Lease l : leases) {
                JSONObject o = new JSONObject();
                o.put("expires", Math.max(0, l.until - now));
                o.put("macaddr", l.mac);
                o.put("ipaddr", l.ip);
                o.put("hostname", hostnameFor(l));
                v4.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new JSONArray().put(v4).put(new JSONArray());
    }

    /** dnsmasq answers with the dhcp "domain" name given to the lease's address, if any. */
    private String hostnameFor(Lease l) {
        for (Section s : committed.get("dhcp").sections.values()) {
            if (s.type.equals("domain") && l.ip.equals(s.getString("ip", null))) {
                return s.getString("name", l.hostname);
            }
        }
        return l.hostname;
    }

    private Reply loginPage(int status) {
        return html(status, "Authorization Required", "<form method=\"post\"><input type=\"text\" name=\"luci_username\" />"
                + "<input type=\"password\" name=\"luci_password\" /></form>");
    }

    private static String tokenForm(Session s) {
        return "<input type=\"hidden\" name=\"token\" value=\"" + s.token + "\" />";
    }

    private Reply html(int status, String title, String content) {
        return new Reply(status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>" + esc(hostname) + " - " + esc(title)
                + "</title></head><body>" + content + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String cookie(Headers headers, String name) {
        List<String> all = headers.get("Cookie");
        if (all != null) {
            for (String line : all) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** What luci-reload does for a config: the init script of that service restarts. */
    private void restart(String service) {
        restarts.merge(service, 1, Integer::sum);
        log("daemon.notice", "procd", "/etc/init.d/" + service + " restart");
        if (service.equals("system")) {
            hostname = systemSection().getString("hostname", "OpenWrt");
        } else if (service.equals("network") || service.equals("wireless")) {
            for (String iface : sections("network", "interface")) {
                kernel("netifd: Interface '" + iface + "' is now up");
            }
        }
    }

    // ---- ubus JSON-RPC ----

    private Reply ubus(byte[] body) {
        Object id = null;
        try {
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            id = req.opt("id");
            // Only call is served. uhttpd's ubus endpoint also answers list, which here gets
            // method not found.
            if (!"call".equals(req.optString("method"))) {
                return rpcError(id, -32601, "Method not found");
            }
            JSONArray params = req.optJSONArray("params");
            if (params == null || params.length() < 4) {
                return rpcError(id, -32602, "Invalid parameters");
            }
            String sid = params.getString(0);
            String object = params.getString(1);
            String method = params.getString(2);
            JSONObject args = params.optJSONObject(3) == null ? new JSONObject() : params.getJSONObject(3);
            if (object.equals("session") && method.equals("login")) {
                return rpcResult(id, sessionLogin(args));
            }
            Session s = NULL_SESSION.equals(sid) ? null : sessions.get(sid);
            if (s == null) {
                return rpcError(id, -32002, "Access denied");
            }
            if (object.equals("session") && method.equals("destroy")) {
                sessions.remove(s.id);
                return rpcResult(id, new JSONArray().put(0));
            }
            if (!s.allowed(object, method)) {
                return rpcError(id, -32002, "Access denied");
            }
            switch (object) {
                case "uci":
                    return rpcResult(id, uciCall(s, method, args));
                case "system":
                    if (method.equals("info")) {
                        return rpcResult(id, new JSONArray().put(0).put(buildSystemInfo()));
                    } else if (method.equals("board")) {
                        return rpcResult(id, new JSONArray().put(0).put(buildBoard()));
                    }
                    return rpcResult(id, new JSONArray().put(3));
                case "network.device":
                    if (method.equals("status")) {
                        return rpcResult(id, deviceStatus(args.optString("name")));
                    }
                    return rpcResult(id, new JSONArray().put(3));
                default:
                    return rpcError(id, -32000, "Object not found");
            }
        } catch (JSONException e) {
            return rpcError(id, -32700, "Parse error");
        }
    }

    private Reply rpcResult(Object id, JSONArray result) throws JSONException {
        JSONObject o = new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id).put("result", result);
        return new Reply(200, "application/json", o.toString());
    }

    private Reply rpcError(Object id, int code, String message) {
        try {
            JSONObject o = new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id)
                    .put("error", new JSONObject().put("code", code).put("message", message));
            return new Reply(200, "application/json", o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray sessionLogin(JSONObject args) throws JSONException {
        if (!checkPassword(args.optString("username"), args.optString("password"))) {
            log("authpriv.warn", "rpcd", "failed ubus login for " + args.optString("username"));
            return new JSONArray().put(6);
        }
        Session s = newSession(args.optString("username"));
        JSONObject acls = new JSONObject();
        acls.put("ubus", new JSONObject(s.ubus));
        acls.put("uci", new JSONObject().put("read", new JSONArray(s.uciRead)).put("write", new JSONArray(s.uciWrite)));
        // The timeout is reported but never enforced. A session stays valid until destroy, an rpcd
        // restart or a boot, whereas rpcd drops a session after that many idle seconds.
        return new JSONArray().put(0).put(new JSONObject().put("ubus_rpc_session", s.id).put("timeout", 300).put("expires", 300)
                .put("acls", acls).put("data", new JSONObject().put("username", s.user)));
    }

    /** rpcd grants the user (root may use every group) the union of the loaded ACL groups. */
    private Session newSession(String name) {
        // Every loaded ACL group is merged in, whatever the user name, and that includes the
        // unauthenticated group written by the constructor. rpcd instead grants only the groups
        // listed in the read and write options of the matching login section of its own uci
        // config.
        Session s = new Session(hex(16), name, hex(16));
        for (JSONObject group : aclGroups) {
            for (String scope : new String[]{"read", "write"}) {
                JSONObject grant = group.optJSONObject(scope);
                if (grant == null) {
                    continue;
                }
                JSONObject ubus = grant.optJSONObject("ubus");
                if (ubus != null) {
                    Iterator<String> it = ubus.keys();
                    while (it.hasNext()) {
                        String obj = it.next();
                        JSONArray methods = ubus.optJSONArray(obj);
                        Set<String> set = s.ubus.computeIfAbsent(obj, k -> new HashSet<>());
                        for (int i = 0; methods != null && i < methods.length(); i++) {
                            set.add(methods.optString(i));
                        }
                    }
                }
                JSONArray uci = grant.optJSONArray("uci");
                for (int i = 0; uci != null && i < uci.length(); i++) {
                    (scope.equals("read") ? s.uciRead : s.uciWrite).add(uci.optString(i));
                }
            }
        }
        sessions.put(s.id, s);
        return s;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private JSONObject buildSystemInfo() {
        try {
            // All three load entries come from the host's one-minute load average. The five- and
            // fifteen-minute values are just that figure scaled by 0.8 and 0.6, not averages of
            // their own.
            double load = Math.max(0, ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
            // Used memory is derived rather than measured: a 24 MiB base plus 64 KiB per ubus
            // session plus 256 bytes per syslog or dmesg line, against a fixed 128 MiB total, with
            // no swap.
            long used = 24L * 1024 * 1024 + sessions.size() * 65536L + (syslog.size() + dmesg.size()) * 256L;
            JSONObject memory = new JSONObject().put("total", memTotal()).put("free", memTotal() - used)
                    .put("shared", 96L * 1024).put("buffered", 2L * 1024 * 1024);
            long now = System.currentTimeMillis() / 1000;
            return new JSONObject().put("localtime", now).put("uptime", uptimeMillis() / 1000)
                    .put("load", new JSONArray().put((long) (load * 65536)).put((long) (load * 65536 * 0.8)).put((long) (load * 65536 * 0.6)))
                    .put("memory", memory).put("swap", new JSONObject().put("total", 0).put("free", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject buildBoard() {
        try {
            // The release, system, model and board strings are fixed. Only hostname follows the
            // uci system section, and it is reread at boot and when the system service restarts.
            JSONObject release = new JSONObject().put("distribution", "OpenWrt").put("version", "19.07.10")
                    .put("revision", "r11427-9ce6aa9d8d").put("target", "ramips/mt7621")
                    .put("description", "OpenWrt 19.07.10 r11427-9ce6aa9d8d");
            return new JSONObject().put("kernel", kernelVersion()).put("hostname", hostname)
                    .put("system", "MediaTek MT7621 ver:1 eco:3").put("model", "OpenWrt stand-in router")
                    .put("board_name", "openwrt,stand-in").put("release", release);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray deviceStatus(String name) throws JSONException {
        // Only br-lan is known. Any other name, and a call with no name, get status 4, whereas
        // netifd describes the named device or, with no name, every device.
        if (!name.equals("br-lan")) {
            return new JSONArray().put(4);
        }
        JSONObject stats = new JSONObject().put("rx_bytes", rxBytes).put("tx_bytes", txBytes)
                .put("rx_packets", rxPackets).put("tx_packets", txPackets).put("rx_errors", 0).put("tx_errors", 0);
        JSONObject dev = new JSONObject().put("external", false).put("present", true).put("type", "bridge").put("up", true)
                .put("carrier", true).put("mtu", 1500).put("macaddr", "02:00:00:00:00:01")
                .put("bridge-members", new JSONArray().put("eth0.1")).put("statistics", stats);
        return new JSONArray().put(0).put(dev);
    }

    // ---- uci (rpcd's uci object) ----

    private JSONArray uciCall(Session s, String method, JSONObject args) throws JSONException {
        String config = args.optString("config", "");
        if (!committed.containsKey(config)) {
            return new JSONArray().put(4);
        }
        boolean write = !method.equals("get");
        if (!s.uciAllowed(config, write)) {
            return new JSONArray().put(6);
        }
        Config c = s.staged.containsKey(config) ? s.staged.get(config) : committed.get(config);
        // Only get, set, add, delete and commit are served. rpcd's other uci methods, such as
        // configs, changes, revert, rename, order and apply, fall through to status 3.
        switch (method) {
            case "get":
                return uciGet(c, args);
            case "set":
                return uciSet(stage(s, config), args);
            case "add":
                return uciAdd(stage(s, config), args);
            case "delete":
                return uciDelete(stage(s, config), args);
            case "commit":
                // Commit replaces the committed config with this session's whole copy and discards
                // every other session's staged copy of it. rpcd instead replays each session's
                // recorded changes onto the file, so other sessions keep their own pending
                // changes.
                Config staged = s.staged.remove(config);
                if (staged != null) {
                    committed.put(config, staged);
                    for (Session other : sessions.values()) {
                        other.staged.remove(config);
                    }
                    log("user.notice", "uci", "commit " + config + " by " + s.user);
                }
                return new JSONArray().put(0);
            default:
                return new JSONArray().put(3);
        }
    }

    private Config stage(Session s, String config) {
        return s.staged.computeIfAbsent(config, k -> committed.get(k).copy());
    }

    private JSONArray uciGet(Config c, JSONObject args) throws JSONException {
        String section = args.optString("section", "");
        if (!section.isEmpty()) {
            Section sec = c.sections.get(section);
            if (sec == null) {
                return new JSONArray().put(4);
            }
            String option = args.optString("option", "");
            if (!option.isEmpty()) {
                Object v = sec.options.get(option);
                return v == null ? new JSONArray().put(4) : new JSONArray().put(0).put(new JSONObject().put("value", toJsonValue(v)));
            }
            return new JSONArray().put(0).put(new JSONObject().put("values", sec.toJson(section, c.indexOf(section))));
        }
        JSONObject values = new JSONObject();
        for (String name : c.matching(args)) {
            values.put(name, c.sections.get(name).toJson(name, c.indexOf(name)));
        }
        return new JSONArray().put(0).put(new JSONObject().put("values", values));
    }

    private JSONArray uciSet(Config c, JSONObject args) throws JSONException {
        JSONObject values = args.optJSONObject("values");
        if (values == null) {
            return new JSONArray().put(2);
        }
        List<String> targets = new ArrayList<>();
        String section = args.optString("section", "");
        if (!section.isEmpty()) {
            if (!c.sections.containsKey(section)) {
                return new JSONArray().put(4);
            }
            targets.add(section);
        } else {
            targets.addAll(c.matching(args));
        }
        for (String name : targets) {
            int status = c.sections.get(name).merge(values);
            if (status != 0) {
                return new JSONArray().put(status);
            }
        }
        return new JSONArray().put(0);
    }

    private JSONArray uciAdd(Config c, JSONObject args) throws JSONException {
        String type = args.optString("type", "");
        String name = args.optString("name", "");
        if (!UCI_TYPE.matcher(type).matches() || (!name.isEmpty() && !UCI_NAME.matcher(name).matches())) {
            return new JSONArray().put(2);
        }
        if (!name.isEmpty() && c.sections.containsKey(name)) {
            if (!c.sections.get(name).type.equals(type)) {
                return new JSONArray().put(2);
            }
        } else {
            if (name.isEmpty()) {
                name = c.anonymousName(type);
            }
            c.sections.put(name, new Section(type, args.optString("name", "").isEmpty()));
        }
        JSONObject values = args.optJSONObject("values");
        if (values != null) {
            int status = c.sections.get(name).merge(values);
            if (status != 0) {
                return new JSONArray().put(status);
            }
        }
        return new JSONArray().put(0).put(new JSONObject().put("section", name));
    }

    private JSONArray uciDelete(Config c, JSONObject args) throws JSONException {
        List<String> targets = new ArrayList<>();
        String section = args.optString("section", "");
        if (!section.isEmpty()) {
            if (!c.sections.containsKey(section)) {
                return new JSONArray().put(4);
            }
            targets.add(section);
        } else if (args.has("type") || args.has("match")) {
            targets.addAll(c.matching(args));
        } else {
            return new JSONArray().put(2);
        }
        String option = args.optString("option", "");
        JSONArray options = args.optJSONArray("options");
        for (String name : targets) {
            Section sec = c.sections.get(name);
            if (!option.isEmpty()) {
                sec.options.remove(option);
            } else if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    sec.options.remove(options.getString(i));
                }
            } else {
                c.sections.remove(name);
            }
        }
        return new JSONArray().put(0);
    }

    private static Object toJsonValue(Object v) {
        return v instanceof List ? new JSONArray((List<?>) v) : v;
    }

    private static final class Section {
        final String type;
        final boolean anonymous;
        final LinkedHashMap<String, Object> options = new LinkedHashMap<>();

        Section(String type, boolean anonymous) {
            this.type = type;
            this.anonymous = anonymous;
        }

        Section copy() {
            Section s = new Section(type, anonymous);
            for (Map.Entry<String, Object> e : options.entrySet()) {
                s.options.put(e.getKey(), e.getValue() instanceof List ? new ArrayList<>((List<?>) e.getValue()) : e.getValue());
            }
            return s;
        }

        String getString(String option, String fallback) {
            Object v = options.get(option);
            return v instanceof String ? (String) v : fallback;
        }

        Section set(String option, Object value) {
            options.put(option, value);
            return this;
        }

        /** rpcd's set: strings set an option, arrays a list, and an empty value removes the option. */
        int merge(JSONObject values) throws JSONException {
            Iterator<String> it = values.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!UCI_NAME.matcher(key).matches()) {
                    return 2;
                }
                Object v = values.get(key);
                if (v instanceof JSONArray) {
                    JSONArray a = (JSONArray) v;
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) {
                        list.add(a.getString(i));
                    }
                    if (list.isEmpty()) {
                        options.remove(key);
                    } else {
                        options.put(key, list);
                    }
                } else if (v instanceof JSONObject) {
                    return 2;
                } else {
                    String s = String.valueOf(v);
                    if (s.isEmpty()) {
                        options.remove(key);
                    } else {
                        options.put(key, s);
                    }
                }
            }
            return 0;
        }

        JSONObject toJson(String name, int index) {
            try {
                JSONObject o = new JSONObject().put(".anonymous", anonymous).put(".type", type).put(".name", name).put(".index", index);
                for (Map.Entry<String, Object> e : options.entrySet()) {
                    o.put(e.getKey(), toJsonValue(e.getValue()));
                }
                return o;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Config {
        final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
        int counter;

        Config copy() {
            Config c = new Config();
            c.counter = counter;
            for (Map.Entry<String, Section> e : sections.entrySet()) {
                c.sections.put(e.getKey(), e.getValue().copy());
            }
            return c;
        }

        int indexOf(String name) {
            int i = 0;
            for (String n : sections.keySet()) {
                if (n.equals(name)) {
                    return i;
                }
                i++;
            }
            return -1;
        }

        String anonymousName(String type) {
            String name;
            do {
                counter++;
                // The result has the shape of uci's cfg names, but its digits come from a
                // per-config counter and the type's hash code. uci derives its digits from a hash
                // over the section's contents, so names generated here will differ from a
                // device's.
                name = String.format("cfg%02x%04x", counter & 0xff, (type.hashCode() * 31 + counter * 7919) & 0xffff);
            } while (sections.containsKey(name));
            return name;
        }

        /** Sections of the "type" argument whose options equal all of "match". */
        List<String> matching(JSONObject args) throws JSONException {
            String type = args.optString("type", "");
            JSONObject match = args.optJSONObject("match");
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, Section> e : sections.entrySet()) {
                if (!type.isEmpty() && !e.getValue().type.equals(type)) {
                    continue;
                }
                boolean ok = true;
                if (match != null) {
                    Iterator<String> it = match.keys();
                    while (it.hasNext()) {
                        String k = it.next();
                        ok &= match.getString(k).equals(e.getValue().getString(k, null));
                    }
                }
                if (ok) {
                    names.add(e.getKey());
                }
            }
            return names;
        }

        Section add(String name, String type) {
            Section s = new Section(type, name == null);
            sections.put(name == null ? anonymousName(type) : name, s);
            return s;
        }
    }

    private final class Session {
        final String id;
        final String user;
        final String token;
        final Map<String, Set<String>> ubus = new HashMap<>();
        final Set<String> uciRead = new HashSet<>();
        final Set<String> uciWrite = new HashSet<>();
        final Map<String, Config> staged = new HashMap<>();

        Session(String id, String user, String token) {
            this.id = id;
            this.user = user;
            this.token = token;
        }

        boolean allowed(String object, String method) {
            for (Map.Entry<String, Set<String>> e : ubus.entrySet()) {
                if ((e.getKey().equals("*") || e.getKey().equals(object)) && (e.getValue().contains("*") || e.getValue().contains(method))) {
                    return true;
                }
            }
            return false;
        }

        boolean uciAllowed(String config, boolean write) {
            Set<String> set = write ? uciWrite : uciRead;
            return set.contains("*") || set.contains(config) || (!write && (uciWrite.contains("*") || uciWrite.contains(config)));
        }
    }

    private static final class Lease {
        final String mac;
        final String ip;
        final String hostname;
        final long until;

        Lease(String mac, String ip, String hostname, long until) {
            this.mac = mac;
            this.ip = ip;
            this.hostname = hostname;
            this.until = until;
        }
    }

    // ---- first boot: /etc/config as flashed, and the clients on the LAN ----

    private Section systemSection() {
        for (Section s : committed.get("system").sections.values()) {
            if (s.type.equals("system")) {
                return s;
            }
        }
        return new Section("system", true);
    }

    private void seedLeases() {
        long now = System.currentTimeMillis() / 1000;
        leases.add(new Lease("00:11:22:33:44:55", "192.168.1.100", "desktop", now + 43000));
        leases.add(new Lease("66:77:88:99:aa:bb", "192.168.1.101", "phone", now + 42000));
        leases.add(new Lease("0c:1d:2e:3f:40:51", "192.168.1.102", "*", now + 40000));
    }

    private Config config(String name) {
        return committed.computeIfAbsent(name, k -> new Config());
    }

    private static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String i : items) {
            l.add(i);
        }
        return l;
    }

    private void seedUci() {
        Config system = config("system");
        system.add(null, "system").set("hostname", "OpenWrt").set("timezone", "UTC").set("ttylogin", "0").set("log_size", "64");
        system.add("ntp", "timeserver").set("enabled", "1").set("enable_server", "0")
                .set("server", list("0.openwrt.pool.ntp.org", "1.openwrt.pool.ntp.org"));

        Config network = config("network");
        network.add("loopback", "interface").set("ifname", "lo").set("proto", "static").set("ipaddr", "127.0.0.1").set("netmask", "255.0.0.0");
        network.add("globals", "globals").set("ula_prefix", "fd12:3456:789a::/48");
        network.add("lan", "interface").set("type", "bridge").set("ifname", "eth0.1").set("proto", "static")
                .set("ipaddr", "192.168.1.1").set("netmask", "255.255.255.0").set("ip6assign", "60");
        network.add("wan", "interface").set("ifname", "eth0.2").set("proto", "dhcp");
        network.add("wan6", "interface").set("ifname", "eth0.2").set("proto", "dhcpv6");
        network.add(null, "switch").set("name", "switch0").set("reset", "1").set("enable_vlan", "1");
        network.add(null, "switch_vlan").set("device", "switch0").set("vlan", "1").set("ports", "0 1 2 3 6t");
        network.add(null, "switch_vlan").set("device", "switch0").set("vlan", "2").set("ports", "4 6t");
        network.add(null, "route").set("interface", "lan").set("target", "10.0.0.0").set("netmask", "255.0.0.0").set("gateway", "192.168.1.254");
        network.add(null, "route6").set("interface", "lan").set("target", "fd00:1::/64").set("gateway", "fd12:3456:789a::2");

        Config wireless = config("wireless");
        wireless.add("radio0", "wifi-device").set("type", "mac80211").set("channel", "11").set("hwmode", "11g")
                .set("htmode", "HT20").set("txpower", "20").set("disabled", "0");
        wireless.add("radio1", "wifi-device").set("type", "mac80211").set("channel", "36").set("hwmode", "11a")
                .set("htmode", "VHT80").set("txpower", "23").set("disabled", "0");
        wireless.add("default_radio0", "wifi-iface").set("device", "radio0").set("network", "lan").set("mode", "ap")
                .set("ssid", "OpenWrt").set("encryption", "psk2").set("key", "12345678");
        wireless.add("default_radio1", "wifi-iface").set("device", "radio1").set("network", "lan").set("mode", "ap")
                .set("ssid", "OpenWrt_5G").set("encryption", "psk2").set("key", "12345678");

        Config dhcp = config("dhcp");
        dhcp.add(null, "dnsmasq").set("domainneeded", "1").set("localise_queries", "1").set("rebind_protection", "1")
                .set("local", "/lan/").set("domain", "lan").set("expandhosts", "1").set("authoritative", "1")
                .set("leasefile", "/tmp/dhcp.leases");
        dhcp.add("lan", "dhcp").set("interface", "lan").set("start", "100").set("limit", "150").set("leasetime", "12h");
        dhcp.add("wan", "dhcp").set("interface", "wan").set("ignore", "1");
        dhcp.add(null, "domain").set("name", "nas").set("ip", "192.168.1.10");

        Config firewall = config("firewall");
        firewall.add(null, "defaults").set("syn_flood", "1").set("input", "ACCEPT").set("output", "ACCEPT").set("forward", "REJECT");
        firewall.add(null, "zone").set("name", "lan").set("network", list("lan")).set("input", "ACCEPT").set("output", "ACCEPT").set("forward", "ACCEPT");
        firewall.add(null, "zone").set("name", "wan").set("network", list("wan", "wan6")).set("input", "REJECT")
                .set("output", "ACCEPT").set("forward", "REJECT").set("masq", "1").set("mtu_fix", "1");
        firewall.add(null, "forwarding").set("src", "lan").set("dest", "wan");
        firewall.add(null, "rule").set("name", "Allow-DHCP-Renew").set("src", "wan").set("proto", "udp").set("dest_port", "68")
                .set("target", "ACCEPT").set("family", "ipv4");
        firewall.add(null, "rule").set("name", "Allow-Ping").set("src", "wan").set("proto", "icmp").set("icmp_type", "echo-request")
                .set("target", "ACCEPT").set("family", "ipv4");
        firewall.add(null, "redirect").set("name", "web").set("src", "wan").set("src_dport", "8080").set("dest", "lan")
                .set("dest_ip", "192.168.1.10").set("dest_port", "80").set("proto", "tcp").set("target", "DNAT");

        config("dropbear").add(null, "dropbear").set("PasswordAuth", "on").set("RootPasswordAuth", "on").set("Port", "22");

        Config fstab = config("fstab");
        fstab.add(null, "global").set("anon_swap", "0").set("anon_mount", "0").set("auto_swap", "1").set("auto_mount", "1").set("check_fs", "0");
        fstab.add(null, "mount").set("target", "/mnt/sda1").set("uuid", "2d7e9b5a-1c43-4f3e-9a2b-5c6d7e8f9a0b").set("enabled", "1");
        fstab.add(null, "swap").set("device", "/dev/sda2").set("enabled", "0");

        Config ntpc = config("ntpclient");
        ntpc.add(null, "ntpserver").set("hostname", "0.openwrt.pool.ntp.org").set("port", "123");
        ntpc.add(null, "ntpserver").set("hostname", "1.openwrt.pool.ntp.org").set("port", "123");
        ntpc.add(null, "ntpdrift").set("freq", "0");
        ntpc.add(null, "ntpclient").set("interval", "600");

        config("guest-wifi").add("guest_wifi", "guest-wifi").set("enable", "0").set("wifi_name", "Guest_WiFi")
                .set("interface_ip", "192.168.4.1").set("encryption", "psk2").set("passwd", "guestwifi").set("device", "radio0");
        config("syncdial").add("config", "syncdial").set("enabled", "0").set("wannum", "2").set("dialchk", "1");
        config("autoreboot").add(null, "login").set("enable", "0").set("week", "7").set("hour", "5").set("minute", "0");
        config("arpbind").add(null, "arpbind").set("ipaddr", "192.168.1.100").set("macaddr", "00:11:22:33:44:55").set("ifname", "br-lan");
        config("aliddns").add("base", "base").set("enable", "0").set("main_domain", "example.com")
                .set("sub_domain", "router").set("time", "10");
        config("zerotier").add("sample_config", "zerotier").set("enabled", "0").set("nat", "1").set("join", list("8056c2e21c000001"));
        Config pptpd = config("pptpd");
        pptpd.add("pptpd", "service").set("enabled", "0").set("localip", "172.16.100.1").set("remoteip", "172.16.100.10-20");
        pptpd.add(null, "login").set("username", "vpn").set("password", "vpnpass").set("remoteip", "172.16.100.10");
        Config vsftpd = config("vsftpd");
        vsftpd.add("listen", "listen").set("enable4", "1").set("port", "21");
        vsftpd.add("global", "global").set("write", "1").set("download", "1").set("dirlist", "1");
        vsftpd.add("local", "local").set("enabled", "1").set("root", "/mnt");
        vsftpd.add("connection", "connection").set("port", "20").set("pasv", "1");
        config("adblock").add("global", "adblock").set("adb_enabled", "0").set("adb_dns", "dnsmasq").set("adb_forcedns", "0");
        config("adbyby").add("adbyby", "adbyby").set("enable", "0").set("wan_mode", "1");
    }
}
