/*
 * Stand-in for a Padavan (rt-n56u firmware) router's web interface, as the app's Padavan client
 * (asus/OpenwrtRouterApi with RouterUrls and RouterPageParser) reaches it. A small HTTP server on
 * 127.0.0.1 that checks HTTP Basic credentials (the admin name and password it keeps, 401 when
 * wrong), renders each page the app reads from the settings it holds, and takes the app's form
 * posts (start_apply.htm, apply.cgi, wan_action.asp, wol_action.asp, safely_remove_disk.asp,
 * restore_nv.cgi, restore_st.cgi, upgrade.cgi) into those settings.
 *
 * Start: java -cp <test-classes> stubs.padavan.PadavanRouter <port> [user] [password] [variant]
 * (variant 0, 1 or 2 is the firmware build the app's probe pages tell apart).
 */
package stubs.padavan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Holds all router state in memory and only imitates the effects of the app's requests. Applying
 * settings, rebooting, factory reset, firmware upload, Wake-on-LAN and WAN connect change the
 * stored values and the log. They restart no service, reboot nothing and send no packet, and the
 * HTTP server keeps answering throughout, unlike a real router.
 */
public class PadavanRouter {

    /** One USB disk in a port. Sizes are in kilobytes. */
    public static class Disk {
        public final int port;
        public final String device;
        public final String model;
        public final long totalKb;
        public final long usedKb;

        public Disk(int port, String device, String model, long totalKb, long usedKb) {
            this.port = port;
            this.device = device;
            this.model = model;
            this.totalKb = totalKb;
            this.usedKb = usedKb;
        }
    }

    /** One LAN client the router has seen. */
    public static class Client {
        public final String ip;
        public final String mac;
        public final String name;
        public final boolean computer;
        public final boolean online;
        public final boolean wireless;

        public Client(String ip, String mac, String name, boolean computer, boolean online, boolean wireless) {
            this.ip = ip;
            this.mac = mac;
            this.name = name;
            this.computer = computer;
            this.online = online;
            this.wireless = wireless;
        }
    }

    // the form fields of the settings pages: name -> kind ("t" text, "s" select, "w" switch,
    // "r" radio group, "a" text area, "b" button, "f" file, "v" model text)
    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();
    // select and radio choices: name -> value:text|value:text
    private static final Map<String, String> CHOICES = new LinkedHashMap<>();

    static {
        page("Advanced_AiDisk_others.asp", "Storage;LANHostConfig;General;",
                "s:usb3_disable", "s:hdd_spindt", "s:hdd_apmoff", "s:achk_enable", "s:pcache_reclaim", "s:optw_enable",
                "t:st_max_user", "w:enable_samba", "t:st_samba_workgroup", "s:st_samba_mode", "s:st_samba_lmb",
                "s:st_samba_fp", "w:enable_ftp", "s:st_ftp_mode", "s:st_ftp_log", "t:st_ftp_pmin", "t:st_ftp_pmax",
                "w:nfsd_enable", "w:apps_dms", "t:dlna_src1", "t:dlna_src2", "t:dlna_src3", "s:dlna_rescan",
                "t:dlna_disc", "s:dlna_root", "s:dlna_sort", "w:apps_itunes", "w:trmd_enable", "t:trmd_pport",
                "t:trmd_rport", "w:aria_enable", "t:aria_pport", "t:aria_rport", "a:scripts.aria2_conf.sh");
        page("Advanced_Printer_others.asp", "Storage;",
                "s:rawd_enable", "w:lprd_enable", "w:u2ec_enable");
        page("Advanced_Services_Content.asp", "LANHostConfig;General;",
                "s:http_proto", "t:http_lanport", "t:https_lport", "t:https_clist", "s:http_access", "t:https_gen_cn",
                "s:https_gen_rb", "t:https_gen_dv", "b:https_gen_bn", "a:httpssl.ca.crt", "a:httpssl.dh1024.pem",
                "a:httpssl.server.crt", "a:httpssl.server.key", "w:telnetd", "s:sshd_enable", "s:sshd_acfp",
                "a:scripts.authorized_keys", "w:wins_enable", "t:st_samba_workgroup", "s:st_samba_lmb",
                "w:lltd_enable", "w:adsc_enable", "w:crond_enable", "a:crontab.login", "w:watchdog_cpu");
        page("Advanced_OperationMode_Content.asp", "IPConnection;",
                "r:sw_mode");
        page("Advanced_FirmwareUpgrade_Content.asp", "",
                "v:RT-", "t:firmver", "f:file");
        page("Advanced_SettingBackup_Content.asp", "",
                "b:action1", "b:action2", "f:file_nv", "b:upload_nv", "b:st_action1", "b:st_action2", "f:file_st",
                "b:upload_st");
        page("Advanced_Tweaks_Content.asp", "LANHostConfig;General;",
                "s:ez_action_short", "s:ez_action_long", "w:front_led_all", "s:front_led_wan", "s:front_led_lan",
                "s:front_led_usb", "s:front_led_wif", "s:front_led_pwr", "s:ether_led0");
        page("Advanced_Scripts_Content.asp", "General;",
                "a:scripts.start_script.sh", "a:scripts.started_script.sh", "a:scripts.shutdown_script.sh",
                "a:scripts.post_wan_script.sh", "a:scripts.post_iptables_script.sh", "a:scripts.ez_buttons_script.sh");
        page("Advanced_InetDetect_Content.asp", "LANHostConfig;General;",
                "s:di_poll_mode", "t:di_addr0", "t:di_port0", "t:di_addr1", "t:di_port1", "t:di_addr2", "t:di_port2",
                "t:di_addr3", "t:di_port3", "t:di_addr4", "t:di_port4", "t:di_addr5", "t:di_port5", "t:di_time_done",
                "t:di_time_fail", "t:di_timeout");
        page("Advanced_Netfilter_Content.asp", "FirewallConfig;",
                "w:wan_nat_x", "s:nf_max_conn", "s:nf_nat_type", "w:nf_nat_loop", "w:fw_pt_pppoe", "t:nf_alg_ftp0",
                "t:nf_alg_ftp1", "w:nf_alg_pptp", "w:nf_alg_rtsp", "w:nf_alg_h323", "w:nf_alg_sip");
        page("Advanced_MACFilter_Content.asp", "FirewallConfig;",
                "s:macfilter_enable_x", "w:fw_mac_drop");
        page("Advanced_BasicFirewall_Content.asp", "FirewallConfig;",
                "r:fw_enable_x", "r:fw_dos_x", "r:fw_syn_cook", "s:fw_log_x", "r:misc_ping_x", "r:misc_http_x",
                "t:misc_httpport_x", "r:https_wopen", "t:https_wport", "r:sshd_wopen", "t:sshd_wport", "s:sshd_wbfp",
                "r:ftpd_wopen", "t:ftpd_wport", "r:udpxy_wopen", "t:udpxy_wport", "r:trmd_ropen", "r:aria_ropen");
        page("Advanced_WAN_Content.asp", "Layer3Forwarding;LANHostConfig;IPConnection;PPPConnection;WLANConfig11b;",
                "s:wan_proto", "s:wan_pppoe_man", "s:hw_nat_mode", "t:wan_pppoe_username", "t:wan_pppoe_passwd",
                "s:wan_ppp_auth", "t:wan_pppoe_mtu", "t:wan_pppoe_mru", "r:wan_lcp-echo", "r:wan_ppp_alcp");
        page("Advanced_System_Content.asp", "LANHostConfig;General;",
                "t:computer_name", "t:http_username", "s:time_zone", "s:ntp_period", "s:log_float_ui", "s:select_lang",
                "t:ntp_server0", "t:ntp_server1", "s:reboot_mode", "t:reboot_hour", "t:reboot_minute");
        page("Advanced_Extensions_frp.asp", "LANHostConfig;General;",
                "w:frp_enable", "w:frpc_enable", "w:frps_enable", "a:scripts.frp_script.sh");
        page("Advanced_Extensions_SS.asp", "DeviceSecuritySS;LANHostConfig;General;",
                "w:ss_enable", "t:ss_server", "t:ss_server_port", "t:ss_key", "s:ss_method", "s:ss_mode_x", "s:ss_type",
                "s:ssr_type_protocol", "t:ssr_type_protocol_custom", "s:ssr_type_obfs", "t:ssr_type_obfs_custom");

        String onOff = "0:否|1:是";
        for (String name : new String[]{"usb3_disable", "hdd_apmoff", "achk_enable", "pcache_reclaim", "optw_enable",
                "st_samba_lmb", "st_samba_fp", "st_ftp_log", "dlna_rescan", "dlna_sort", "rawd_enable", "sshd_acfp",
                "fw_enable_x", "fw_dos_x", "fw_syn_cook", "misc_ping_x", "misc_http_x", "https_wopen", "sshd_wopen",
                "sshd_wbfp", "ftpd_wopen", "udpxy_wopen", "trmd_ropen", "aria_ropen", "wan_lcp-echo", "wan_ppp_alcp",
                "theme_enable"}) {
            CHOICES.put(name, onOff);
        }
        CHOICES.put("hdd_spindt", "0:从不|1:15 分钟|2:30 分钟|3:1 小时");
        CHOICES.put("st_samba_mode", "1:匿名读写|2:匿名只读|4:账号认证");
        CHOICES.put("st_ftp_mode", "1:匿名只读|2:匿名读写|3:账号认证");
        CHOICES.put("dlna_root", "0:默认|1:浏览目录");
        CHOICES.put("http_proto", "0:HTTP|1:HTTPS|2:HTTP & HTTPS");
        CHOICES.put("http_access", "0:无限制|1:仅有线");
        CHOICES.put("https_gen_rb", "1024:1024|2048:2048");
        CHOICES.put("sshd_enable", "0:禁用|1:启用|2:仅密钥");
        CHOICES.put("sw_mode", "1:路由器模式|3:AP 模式");
        CHOICES.put("ez_action_short", "0:无动作|1:WiFi 开关|7:重启");
        CHOICES.put("ez_action_long", "0:无动作|1:WiFi 开关|7:重启");
        for (String name : new String[]{"front_led_wan", "front_led_lan", "front_led_usb", "front_led_wif", "front_led_pwr", "ether_led0"}) {
            CHOICES.put(name, "0:关闭|1:常亮|2:闪烁");
        }
        CHOICES.put("di_poll_mode", "0:持续检测|1:仅 WAN 上线时");
        CHOICES.put("nf_max_conn", "8192:8192|16384:16384|65536:65536");
        CHOICES.put("nf_nat_type", "0:Linux 默认|1:锥形 NAT|2:对称 NAT");
        CHOICES.put("macfilter_enable_x", "0:禁用|1:接受列表|2:拒绝列表");
        CHOICES.put("fw_log_x", "none:无|drop:丢弃|accept:接受|both:全部");
        CHOICES.put("wan_proto", "dhcp:自动获取IP|static:静态IP|pppoe:PPPoE|pptp:PPTP|l2tp:L2TP");
        CHOICES.put("wan_pppoe_man", "0:禁用|1:MAN (DHCP)|2:MAN (静态)");
        CHOICES.put("hw_nat_mode", "0:禁用|1:启用|2:启用 (含无线)");
        CHOICES.put("wan_ppp_auth", "0:自动|1:PAP|2:CHAP|3:MS-CHAPv2");
        CHOICES.put("time_zone", "UTC-8:(GMT+08:00) 北京|UTC-9_1:(GMT+09:00) 东京|UTC0:(GMT) 伦敦");
        CHOICES.put("ntp_period", "0:从不|24:每天|168:每周");
        CHOICES.put("log_float_ui", "0:隐藏|1:显示");
        CHOICES.put("select_lang", "CN:简体中文|EN:English");
        CHOICES.put("reboot_mode", "0:禁用|1:每天");
        CHOICES.put("ss_method", "aes-256-cfb:aes-256-cfb|rc4-md5:rc4-md5|chacha20:chacha20");
        CHOICES.put("ss_mode_x", "0:全局模式|1:绕过大陆|2:仅 GFW 列表");
        CHOICES.put("ss_type", "0:SS|1:SSR");
        CHOICES.put("ssr_type_protocol", "origin:origin|auth_sha1_v4:auth_sha1_v4|auth_aes128_md5:auth_aes128_md5");
        CHOICES.put("ssr_type_obfs", "plain:plain|http_simple:http_simple|tls1.2_ticket_auth:tls1.2_ticket_auth");
    }

    private static void page(String name, String sidList, String... fields) {
        String[] all = new String[fields.length + 1];
        all[0] = sidList;
        System.arraycopy(fields, 0, all, 1, fields.length);
        PAGES.put(name, all);
    }

    private HttpServer server;
    private int variant;
    private final Map<String, String> nvram = new LinkedHashMap<>();
    private final Map<String, String> factory = new LinkedHashMap<>();
    private final List<Disk> disks = new ArrayList<>();
    private final List<Client> clients = new ArrayList<>();
    private final List<String[]> macFilter = new ArrayList<>();
    private final List<String> syslog = new ArrayList<>();
    private final List<String> woken = new ArrayList<>();
    private byte[] storage;
    private byte[] firmware;
    private String firmwareName;
    private String otherAdminIp;
    private boolean wanUp = true;
    private long wanSince;
    private long rx = 52_428_800;
    private long tx = 10_485_760;
    private long cpuTotal = 100_000;
    private long cpuBusy = 20_000;
    private int reboots;
    private int logouts;
    private int requests;

    public PadavanRouter(String user, String password, int variant) {
        this.variant = variant;
        String[][] defaults = {
                {"http_username", user}, {"http_passwd", password}, {"computer_name", "RT-N56U"},
                {"productid", "RT-N56U"}, {"firmver", "3.4.3.9-099"},
                {"rt_radio_x", "1"}, {"rt_ssid", "Padavan_2.4G"}, {"rt_closed", "0"}, {"rt_wpa_psk", "1234567890"},
                {"wl_radio_x", "1"}, {"wl_ssid", "Padavan_5G"}, {"wl_closed", "0"}, {"wl_wpa_psk", "0987654321"},
                {"rt_guest_enable", "0"}, {"rt_guest_ssid", "Guest_2.4G"}, {"rt_guest_closed", "0"},
                {"wl_guest_enable", "1"}, {"wl_guest_ssid", "Guest_5G"}, {"wl_guest_closed", "1"},
                {"wan_proto", "pppoe"}, {"wan_pppoe_man", "0"}, {"hw_nat_mode", "1"},
                {"wan_pppoe_username", "0755123456"}, {"wan_pppoe_passwd", "dialpass"}, {"wan_ppp_auth", "0"},
                {"wan_pppoe_mtu", "1492"}, {"wan_pppoe_mru", "1492"}, {"wan_lcp-echo", "1"}, {"wan_ppp_alcp", "0"},
                {"time_zone", "UTC-8"}, {"ntp_period", "24"}, {"log_float_ui", "1"}, {"preferred_lang", "CN"},
                {"ntp_server0", "pool.ntp.org"}, {"ntp_server1", "time.nist.gov"}, {"reboot_mode", "0"},
                {"reboot_hour", "3"}, {"reboot_minute", "45"},
                {"macfilter_enable_x", "0"}, {"fw_mac_drop", "0"}, {"fw_enable_x", "1"}, {"fw_dos_x", "0"},
                {"fw_syn_cook", "0"}, {"fw_log_x", "none"}, {"misc_ping_x", "0"}, {"misc_http_x", "0"},
                {"misc_httpport_x", "8080"}, {"https_wopen", "0"}, {"https_wport", "8443"}, {"sshd_wopen", "0"},
                {"sshd_wport", "10022"}, {"sshd_wbfp", "2"}, {"ftpd_wopen", "0"}, {"ftpd_wport", "21"},
                {"udpxy_wopen", "0"}, {"udpxy_wport", "4022"}, {"trmd_ropen", "0"}, {"aria_ropen", "0"},
                {"wan_nat_x", "1"}, {"nf_max_conn", "16384"}, {"nf_nat_type", "2"}, {"nf_nat_loop", "1"},
                {"fw_pt_pppoe", "0"}, {"nf_alg_ftp0", "21"}, {"nf_alg_ftp1", ""}, {"nf_alg_pptp", "1"},
                {"nf_alg_rtsp", "0"}, {"nf_alg_h323", "0"}, {"nf_alg_sip", "0"},
                {"enable_samba", "1"}, {"st_samba_workgroup", "WORKGROUP"}, {"st_samba_mode", "1"},
                {"enable_ftp", "0"}, {"st_ftp_mode", "2"}, {"st_ftp_pmin", "50000"}, {"st_ftp_pmax", "50100"},
                {"st_max_user", "10"}, {"aria_enable", "0"}, {"aria_pport", "16888"}, {"aria_rport", "6800"},
                {"scripts.aria2_conf.sh", "rpc-listen-all=true\nrpc-secret=\n"}, {"trmd_enable", "0"},
                {"trmd_pport", "51413"}, {"trmd_rport", "9091"}, {"http_proto", "0"}, {"http_lanport", "80"},
                {"telnetd", "0"}, {"sshd_enable", "1"}, {"crond_enable", "1"},
                {"crontab.login", "0 5 * * * /sbin/reboot\n"}, {"sw_mode", "1"},
                {"scripts.started_script.sh", "#!/bin/sh\nlogger started\n"},
                {"di_poll_mode", "0"}, {"di_addr0", "114.114.114.114"}, {"di_port0", "53"},
                {"di_time_done", "55"}, {"di_time_fail", "5"}, {"di_timeout", "3"},
                {"frp_enable", "0"}, {"frpc_enable", "1"}, {"frps_enable", "0"},
                {"scripts.frp_script.sh", "[common]\nserver_addr = frps.example\nserver_port = 7000\n"},
                {"ss_enable", "0"}, {"ss_server", "ss.example"}, {"ss_server_port", "8388"}, {"ss_key", "sskey"},
                {"ss_method", "aes-256-cfb"}, {"ss_mode_x", "1"}, {"ss_type", "0"}, {"ssr_type_protocol", "origin"},
                {"ssr_type_protocol_custom", ""}, {"ssr_type_obfs", "plain"}, {"ssr_type_obfs_custom", ""},
        };
        for (String[] d : defaults) {
            nvram.put(d[0], d[1]);
        }
        // The factory set copies the user and password passed to the constructor, so a factory
        // reset here keeps that login, where a real router goes back to its firmware's default
        // login.
        factory.putAll(nvram);
        // The storage backup starts as one line of plain text, not as the bzip2 tar archive a real
        // .TBZ download holds.
        storage = "etc/storage/started_script.sh\n".getBytes(StandardCharsets.UTF_8);
        // Starts with one disk in port 1 and three fixed clients, and the client list never
        // changes afterwards, whereas a real router reports what is actually attached.
        disks.add(new Disk(1, "sda", "SanDisk Ultra", 15_625_000, 3_906_250));
        clients.add(new Client("192.168.123.10", "D8:50:E6:11:22:33", "desktop", true, true, false));
        clients.add(new Client("192.168.123.23", "00:1D:0F:44:55:66", "phone", false, true, true));
        clients.add(new Client("192.168.123.40", "B8:27:EB:77:88:99", "raspberry", true, false, false));
        wanSince = System.currentTimeMillis();
        log("kernel: Linux version 3.4.113");
        log("syslogd started: BusyBox");
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String user = args.length > 1 ? args[1] : "admin";
        String pass = args.length > 2 ? args[2] : "admin";
        int variant = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        new PadavanRouter(user, pass, variant).start(port);
        System.out.println("Padavan stand-in on http://127.0.0.1:" + port);
    }

    /** Listens on 127.0.0.1 at port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- what the router holds, for whoever runs it ----

    public synchronized String get(String name) {
        return nvram.get(name);
    }

    public synchronized void set(String name, String value) {
        nvram.put(name, value);
    }

    public synchronized List<Disk> disks() {
        return new ArrayList<>(disks);
    }

    /** A disk put into its port (the disks list follows port order). */
    public synchronized void plug(Disk disk) {
        disks.add(disk);
    }

    public synchronized List<String[]> macFilter() {
        return new ArrayList<>(macFilter);
    }

    public synchronized List<String> woken() {
        return new ArrayList<>(woken);
    }

    public synchronized boolean isWanUp() {
        return wanUp;
    }

    public synchronized int reboots() {
        return reboots;
    }

    public synchronized int logouts() {
        return logouts;
    }

    public synchronized byte[] firmware() {
        return firmware;
    }

    public synchronized String firmwareName() {
        return firmwareName;
    }

    public synchronized byte[] storage() {
        return storage;
    }

    public synchronized int requests() {
        return requests;
    }

    /** Which firmware build the router is (0, 1 or 2), as its probe pages show. */
    public synchronized void setVariant(int variant) {
        this.variant = variant;
    }

    /** Another administrator's session, as the router reports when it refuses a second login. */
    public synchronized void setOtherAdmin(String ip) {
        otherAdminIp = ip;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                requests++;
                if (path.equals("/Logout.asp")) {
                    logouts++;
                    send(ex, 200, "text/html", html("Logout", "<p>已注销</p>"));
                    return;
                }
                if (!authorized(ex)) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + nvram.get("productid") + "\"");
                    send(ex, 401, "text/html", html("401 Unauthorized", "<p>需要认证</p>"));
                    return;
                }
                if (otherAdminIp != null) {
                    send(ex, 200, "text/html", html("Login",
                            "<script>function login_ip_str() { return '" + otherAdminIp + "';}</script>"
                                    + "<p>已登录的用户IP:" + otherAdminIp + "</p>"));
                    return;
                }
                if (ex.getRequestMethod().equals("POST")) {
                    post(ex, path, body);
                } else {
                    get(ex, path);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "error: " + e);
        }
    }

    private boolean authorized(HttpExchange ex) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (nvram.get("http_username") + ":" + nvram.get("http_passwd")).getBytes(StandardCharsets.UTF_8));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            return header.trim().equals(expected);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.contains("Authorization=" + expected);
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String pid = nvram.get("productid");
        switch (path) {
            case "/":
            case "/index.asp":
                send(ex, 200, "text/html", indexPage());
                return;
            case "/device-map/router2g.asp":
                send(ex, 200, "text/html", wifiPage("rt"));
                return;
            case "/device-map/router.asp":
                send(ex, 200, "text/html", wifiPage("wl"));
                return;
            case "/Advanced_WGuest2g_Content.asp":
                send(ex, 200, "text/html", guestPage("rt"));
                return;
            case "/Advanced_WGuest_Content.asp":
                send(ex, 200, "text/html", guestPage("wl"));
                return;
            case "/device-map/clients.asp":
                send(ex, 200, "text/html", clientsPage());
                return;
            case "/device-map/internet.asp":
                send(ex, 200, "text/html", internetPage());
                return;
            case "/Main_LogStatus_Content.asp":
                send(ex, 200, "text/html", html(nvram.get("computer_name") + " - 系统日志",
                        "<textarea id=\"textarea\" readonly=\"readonly\">" + esc(String.join("\n", syslog)) + "</textarea>"));
                return;
            case "/system_status_data.asp":
                // Each poll adds fixed steps to the CPU counters, so the load between two polls is
                // always 250 of 1000, or 25%, and the memory figures never change, where a real
                // router reports live values.
                cpuTotal += 1000;
                cpuBusy += 250;
                send(ex, 200, "text/javascript", "var si_new={\"ram\":{\"total\":" + 126_000 + ",\"used\":" + 63_000
                        + ",\"free\":" + 40_000 + ",\"buffers\":" + 8_000 + ",\"cached\":" + 15_000 + "},\"cpu\":{\"busy\":"
                        + cpuBusy + ",\"user\":" + (cpuBusy / 2) + ",\"nice\":0,\"system\":" + (cpuBusy / 2) + ",\"idle\":"
                        + (cpuTotal - cpuBusy) + ",\"iowait\":0,\"irq\":0,\"sirq\":0,\"total\":" + cpuTotal + "}};");
                return;
            case "/update.cgi":
                if (wanUp) {
                    // Each poll while the WAN is up adds 1.5 MiB received and 256 KiB sent, and
                    // the LAN figures are the WAN ones swapped, whereas a real router reads its
                    // interface counters.
                    rx += 1_572_864;
                    tx += 262_144;
                }
                send(ex, 200, "text/javascript", "netdevs = {\"WAN\":{\"rx\":" + rx + ",\"tx\":" + tx + "},\"LAN\":{\"rx\":"
                        + tx + ",\"tx\":" + rx + "}};");
                return;
            case "/Advanced_Extensions_script.asp":
                // the probe page: only the extension build (variant 1) has it
                send(ex, 200, "text/html", variant == 1 ? html("Scripts", "<p>scripts</p>") : "");
                return;
            case "/Advanced_Extensions_Settings.asp":
                send(ex, 200, "text/html", variant == 2 ? html("Settings", "<p>settings</p>") : "");
                return;
            default:
                break;
        }
        if (path.equals("/Settings_" + pid + ".CFG")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : nvram.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue().replace("\n", "\\n")).append('\n');
            }
            send(ex, 200, "application/force-download", sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/Storage_" + pid + ".TBZ")) {
            send(ex, 200, "application/force-download", storage);
            return;
        }
        String name = path.substring(1);
        if (PAGES.containsKey(name)) {
            send(ex, 200, "text/html", formPage(name));
            return;
        }
        // the router's web server answers an unknown page with an empty one
        send(ex, 200, "text/html", "");
    }

    private void post(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        parseForm(ex, body, form, files, fileNames);
        switch (path) {
            case "/start_apply.htm":
                send(ex, 200, "text/html", apply(form));
                return;
            case "/apply.cgi":
                send(ex, 200, "text/html", action(form));
                return;
            case "/device-map/wan_action.asp": {
                String act = form.getOrDefault("wan_action", "");
                if (act.equals("Disconnect")) {
                    // Disconnect and Connect only flip the flag and log a line, with no PPP
                    // session dialled, so the fixed WAN address shows again at once after Connect.
                    wanUp = false;
                    log("pppd: Connection terminated.");
                } else if (act.equals("Connect")) {
                    wanUp = true;
                    wanSince = System.currentTimeMillis();
                    log("pppd: local IP address 100.64.12.34");
                }
                send(ex, 200, "text/html", act);
                return;
            }
            case "/wol_action.asp": {
                String mac = form.getOrDefault("dstmac", "");
                if (mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
                    // The MAC is only recorded for the test to read back through woken(), and no
                    // magic packet is sent, unlike the real router's ether-wake, despite the reply
                    // text.
                    woken.add(mac.toUpperCase());
                    send(ex, 200, "text/plain", "Sending magic packet to 255.255.255.255:9 with " + mac.toUpperCase());
                } else {
                    send(ex, 200, "text/plain", "ether-wake: bad MAC address");
                }
                return;
            }
            case "/device-map/safely_remove_disk.asp": {
                String port = form.getOrDefault("port", "");
                for (int i = 0; i < disks.size(); i++) {
                    if (String.valueOf(disks.get(i).port).equals(port)) {
                        log("kernel: usb " + port + ": " + ("1".equals(form.get("mkfs")) ? "formatted and " : "")
                                + "removed " + disks.get(i).device);
                        disks.remove(i);
                        break;
                    }
                }
                send(ex, 200, "text/html", "<script>parent.location.reload();</script>");
                return;
            }
            case "/restore_nv.cgi": {
                byte[] cfg = files.values().isEmpty() ? null : files.values().iterator().next();
                if (cfg == null) {
                    send(ex, 200, "text/html", "no file");
                    return;
                }
                Map<String, String> restored = new LinkedHashMap<>();
                for (String line : new String(cfg, StandardCharsets.UTF_8).split("\n")) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        restored.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n"));
                    }
                }
                if (restored.containsKey("http_username") && restored.containsKey("http_passwd")) {
                    nvram.clear();
                    nvram.putAll(restored);
                    log("httpd: settings restored from " + fileNames.values().iterator().next());
                    send(ex, 200, "text/html", "restored " + restored.size());
                } else {
                    send(ex, 200, "text/html", "invalid settings file");
                }
                return;
            }
            case "/restore_st.cgi":
                if (!files.isEmpty()) {
                    storage = files.values().iterator().next();
                    log("httpd: storage restored (" + storage.length + " bytes)");
                }
                send(ex, 200, "text/html", "storage " + (storage == null ? 0 : storage.length));
                return;
            case "/upgrade.cgi":
                if (!files.isEmpty()) {
                    // The image is only kept together with its file name, and it is neither
                    // checked nor flashed and nothing restarts, where a real router writes the new
                    // firmware and reboots.
                    firmware = files.values().iterator().next();
                    firmwareName = fileNames.values().iterator().next();
                    log("httpd: firmware image " + firmwareName + " (" + firmware.length + " bytes) received");
                }
                send(ex, 200, "text/html", "firmware " + (firmware == null ? 0 : firmware.length));
                return;
            default:
                send(ex, 404, "text/html", "");
        }
    }

    /** The form post of a settings page: its fields go into nvram, or the MAC filter list changes. */
    private String apply(Map<String, String> form) {
        String mode = form.getOrDefault("action_mode", "").trim();
        if ("MFList".equals(form.get("group_id"))) {
            if (mode.equals("Add")) {
                macFilter.add(new String[]{form.get("macfilter_list_x_0"),
                        form.getOrDefault("macfilter_time_x_0", "00002359"), form.getOrDefault("macfilter_date_x_0", "1111111")});
            } else if (mode.equals("Del")) {
                int row = Integer.parseInt(form.getOrDefault("MFList_s", "-1"));
                if (row >= 0 && row < macFilter.size()) {
                    macFilter.remove(row);
                }
            }
            nvram.put("macfilter_enable_x", form.getOrDefault("macfilter_enable_x", nvram.get("macfilter_enable_x")));
            log("httpd: MAC filter " + mode + ", " + macFilter.size() + " entries");
            return html("Apply", "<p>" + esc(mode) + "</p>");
        }
        // Every posted field except the hidden form controls is stored as sent, with no check of
        // its name or value, and no service is restarted as on a real router after applying.
        for (Map.Entry<String, String> e : form.entrySet()) {
            String k = e.getKey();
            if (k.equals("action_mode") || k.equals("sid_list") || k.equals("group_id") || k.equals("current_page")
                    || k.equals("action_script") || k.equals("modified")) {
                continue;
            }
            // an empty password field leaves the password as it is
            if (k.equals("http_passwd") && e.getValue().isEmpty()) {
                continue;
            }
            nvram.put(k, e.getValue());
        }
        log("httpd: apply " + form.getOrDefault("sid_list", ""));
        return html("Apply", "<p>" + esc(form.getOrDefault("sid_list", "")) + "</p>");
    }

    /** The apply.cgi actions: reboot, factory reset, storage reset and the page buttons. */
    private String action(Map<String, String> form) {
        String mode = form.getOrDefault("action_mode", "").trim();
        switch (mode) {
            case "Reboot":
                // A reboot only counts and resets the WAN uptime, and the server keeps answering
                // every request, whereas a real router drops off the network while it restarts.
                reboots++;
                wanSince = System.currentTimeMillis();
                log("system: rebooting");
                break;
            case "RestoreNVRAM":
                nvram.clear();
                nvram.putAll(factory);
                log("system: factory defaults restored");
                break;
            case "RestoreStorage":
                storage = new byte[0];
                log("system: storage reset");
                break;
            default:
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (!e.getKey().equals("action_mode")) {
                        nvram.put(e.getKey(), e.getValue());
                    }
                }
                log("httpd: action " + mode);
        }
        nvram.put("last_action", mode);
        return html("Action", "<p>" + esc(mode) + "</p>");
    }

    private void log(String line) {
        // Timestamps come from the entry count, not from a clock. Entry 61 (size 60) reads
        // 00:01:00, and the minutes wrap after 3600 entries, whereas a real syslog stamps each
        // line with the router's time.
        syslog.add(String.format("Jan  1 00:%02d:%02d ", (syslog.size() / 60) % 60, syslog.size() % 60) + line);
    }

    // ---- pages ----

    private String html(String title, String body) {
        return "<html><head><title>" + esc(title) + "</title></head><body>\n" + body + "\n</body></html>";
    }

    private String indexPage() {
        StringBuilder js = new StringBuilder();
        Disk d1 = disk(1);
        Disk d2 = disk(2);
        js.append("function get_usb_ports_num(){ return 2;}\n");
        js.append("function get_device_type_usb(port_num){ if (port_num == 1) return \"").append(d1 != null ? "storage" : "none")
                .append("\"; else if (port_num == 2) return \"").append(d2 != null ? "storage" : "none")
                .append("\"; return \"none\";}\n");
        StringBuilder names = new StringBuilder(), kb = new StringBuilder(), avail = new StringBuilder(),
                devs = new StringBuilder(), ports = new StringBuilder(), models = new StringBuilder(),
                totals = new StringBuilder(), mounted = new StringBuilder(), types = new StringBuilder(),
                status = new StringBuilder();
        for (Disk d : disks) {
            String sep = names.length() == 0 ? "" : ",";
            names.append(sep).append('"').append(d.device).append("1\"");
            types.append(sep).append("\"ext4\"");
            status.append(sep).append("\"rw\"");
            kb.append(sep).append(d.usedKb);
            avail.append(sep).append(d.totalKb - d.usedKb);
            devs.append(sep).append('"').append(d.device).append('"');
            ports.append(sep).append('"').append(d.port).append('"');
            models.append(sep).append('"').append(d.model).append('"');
            totals.append(sep).append('"').append(d.totalKb).append('"');
            mounted.append(sep).append("\"1\"");
        }
        js.append("function pool_names(){ return [").append(names).append("];}\n");
        js.append("function pool_types(){ return [").append(types).append("];}\n");
        js.append("function pool_status(){ return [").append(status).append("];}\n");
        js.append("function pool_kilobytes_in_use(){ return [").append(kb).append("];}\n");
        js.append("function per_pane_pool_usage_kilobytes(){ return [").append(avail).append("];}\n");
        js.append("function foreign_disks(){ return [").append(devs).append("];}\n");
        js.append("function foreign_disk_interface_names(){ return [").append(ports).append("];}\n");
        js.append("function foreign_disk_model_info(){ return [").append(models).append("];}\n");
        js.append("function foreign_disk_total_size(){ return [").append(totals).append("];}\n");
        js.append("function foreign_disk_total_mounted_number(){ return [").append(mounted).append("];}\n");
        return html(nvram.get("computer_name") + " - 网络状态", "<script>\n" + js + "</script>");
    }

    private Disk disk(int port) {
        for (Disk d : disks) {
            if (d.port == port) {
                return d;
            }
        }
        return null;
    }

    private String wifiPage(String p) {
        return html(nvram.get("computer_name") + " - 无线",
                checkbox(p + "_radio_x_fake", nvram.get(p + "_radio_x"))
                        + checkbox(p + "_closed_fake", nvram.get(p + "_closed"))
                        + "<input type=\"text\" id=\"sta_ssid\" value=\"" + esc(nvram.get(p + "_ssid")) + "\"/>\n"
                        + "<input type=\"password\" name=\"" + p + "_wpa_psk_org\" value=\"" + esc(nvram.get(p + "_wpa_psk")) + "\"/>\n");
    }

    private String guestPage(String p) {
        return form(p.equals("rt") ? "Advanced_WGuest2g_Content.asp" : "Advanced_WGuest_Content.asp",
                p.equals("rt") ? "WLANConfig11b;" : "WLANConfig11a;",
                checkbox(p + "_guest_enable_fake", nvram.get(p + "_guest_enable"))
                        + checkbox(p + "_guest_closed_fake", nvram.get(p + "_guest_closed"))
                        + "<input type=\"text\" name=\"" + p + "_guest_ssid_org\" value=\"" + esc(nvram.get(p + "_guest_ssid")) + "\"/>\n");
    }

    private static String checkbox(String id, String value) {
        return "<input type=\"checkbox\" id=\"" + id + "\"" + ("1".equals(value) ? " checked" : "") + "/>\n";
    }

    private String clientsPage() {
        StringBuilder ip = new StringBuilder(), blocked = new StringBuilder(), wl = new StringBuilder();
        for (Client c : clients) {
            ip.append(ip.length() == 0 ? "" : ",").append("[\"").append(c.ip).append("\",\"").append(c.mac).append("\",\"")
                    .append(c.name).append("\",\"").append(c.computer ? "1" : "0").append("\",\"0\",\"")
                    .append(c.online ? "0" : "1").append("\"]");
            if (c.wireless) {
                wl.append(wl.length() == 0 ? "" : ",").append('"').append(c.mac).append('"');
            }
        }
        for (String[] row : macFilter) {
            blocked.append(blocked.length() == 0 ? "" : ",").append("[\"").append(row[0]).append("\",\"").append(row[1])
                    .append("\",\"").append(row[2]).append("\"]");
        }
        return html(nvram.get("computer_name") + " - 客户端", "<script>\nvar ipmonitor = [" + ip + "];\n"
                + "var list_of_BlockedClient = [" + blocked + "];\nvar wireless = [" + wl + "];\n</script>");
    }

    private String internetPage() {
        // Apart from uptime, the link speed, addresses, DNS servers and MAC are fixed strings that
        // depend only on whether the WAN is up, whereas a real router reports its actual link.
        long uptime = wanUp ? Math.max(1, (System.currentTimeMillis() - wanSince) / 1000) : 0;
        String js = "function wanlink_status() { return " + (wanUp ? 0 : 7) + ";}\n"
                + "function wanlink_etherlink() { return '1000 Mbps, Full Duplex';}\n"
                + "function wanlink_uptime() { return " + uptime + ";}\n"
                + "function wanlink_type() { return '" + nvram.get("wan_proto").toUpperCase() + "';}\n"
                + "function wanlink_ip4_wan() { return '" + (wanUp ? "100.64.12.34" : "0.0.0.0") + "';}\n"
                + "function wanlink_gw4_wan() { return '" + (wanUp ? "100.64.0.1" : "0.0.0.0") + "';}\n"
                + "function wanlink_dns() { return '" + (wanUp ? "114.114.114.114<br/>223.5.5.5" : "") + "';}\n"
                + "function wanlink_mac() { return '00:0C:43:30:52:77';}\n";
        return html(nvram.get("computer_name") + " - 外网", "<script>\n" + js + "</script>");
    }

    private String formPage(String name) {
        String[] spec = PAGES.get(name);
        StringBuilder body = new StringBuilder();
        for (int i = 1; i < spec.length; i++) {
            String kind = spec[i].substring(0, 1);
            String key = spec[i].substring(2);
            String value = nvram.getOrDefault(key, "");
            switch (kind) {
                case "t":
                    body.append("<input type=\"text\" name=\"").append(esc(key)).append("\" value=\"").append(esc(value)).append("\"/>\n");
                    break;
                case "a":
                    body.append("<textarea name=\"").append(esc(key)).append("\">").append(esc(value)).append("</textarea>\n");
                    break;
                case "s": {
                    // the language is kept as preferred_lang and shown in the select_lang list
                    String selected = key.equals("select_lang") ? nvram.getOrDefault("preferred_lang", "") : value;
                    body.append("<select name=\"").append(esc(key)).append("\">");
                    for (String[] c : choices(key)) {
                        body.append("<option value=\"").append(esc(c[0])).append('"')
                                .append(c[0].equals(selected) ? " selected" : "").append('>').append(esc(c[1])).append("</option>");
                    }
                    body.append("</select>\n");
                    break;
                }
                case "r":
                    for (String[] c : choices(key)) {
                        body.append("<input type=\"radio\" name=\"").append(esc(key)).append("\" value=\"").append(esc(c[0]))
                                .append('"').append(c[0].equals(value) ? " checked" : "").append("/>").append(esc(c[1])).append('\n');
                    }
                    break;
                case "w":
                    // the on/off switch: its state is the checked one of the two radios inside it,
                    // and the page's "_fake" checkbox shows the same state
                    body.append("<div id=\"").append(esc(key)).append("\"><input type=\"radio\" name=\"").append(esc(key))
                            .append("_radio\" value=\"1\"").append("1".equals(value) ? " checked" : "").append("/><input type=\"radio\" name=\"")
                            .append(esc(key)).append("_radio\" value=\"0\"").append("1".equals(value) ? "" : " checked").append("/></div>\n")
                            .append(checkbox(key + "_fake", value));
                    break;
                case "b":
                    body.append("<input type=\"button\" name=\"").append(esc(key)).append("\" value=\"").append(buttonText(key)).append("\"/>\n");
                    break;
                case "f":
                    body.append("<input type=\"file\" name=\"").append(esc(key)).append("\"/>\n");
                    break;
                case "v":
                    body.append("<table><tr><td width=\"100%\">").append(esc(nvram.get("productid"))).append("</td></tr></table>\n");
                    break;
                default:
                    break;
            }
        }
        return form(name, spec[0], body.toString());
    }

    private static String buttonText(String key) {
        if (key.startsWith("upload")) {
            return "上传";
        } else if (key.endsWith("action1")) {
            return "恢复";
        } else if (key.endsWith("action2")) {
            return "保存";
        }
        return "生成";
    }

    private String form(String page, String sidList, String fields) {
        return html(nvram.get("computer_name") + " - " + page,
                "<form method=\"post\" action=\"/start_apply.htm\">\n"
                        + "<input type=\"hidden\" name=\"productid\" value=\"" + esc(nvram.get("productid")) + "\"/>\n"
                        + "<input type=\"hidden\" name=\"current_page\" value=\"" + esc(page) + "\"/>\n"
                        + "<input type=\"hidden\" name=\"sid_list\" value=\"" + esc(sidList) + "\"/>\n"
                        + "<input type=\"hidden\" name=\"group_id\" value=\"\"/>\n"
                        + "<input type=\"hidden\" name=\"action_mode\" value=\"\"/>\n"
                        + "<input type=\"hidden\" name=\"action_script\" value=\"\"/>\n"
                        + fields + "</form>");
    }

    private static List<String[]> choices(String key) {
        List<String[]> list = new ArrayList<>();
        String spec = CHOICES.get(key);
        if (spec != null) {
            for (String c : spec.split("\\|")) {
                list.add(c.split(":", 2));
            }
        }
        return list;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- request bodies ----

    /**
     * Reads a url-encoded or multipart form. The multipart boundary is taken from the body's first
     * line, since the app's client may send a Content-Type left over from an earlier request.
     */
    private static void parseForm(HttpExchange ex, byte[] body, Map<String, String> form,
                                  Map<String, byte[]> files, Map<String, String> fileNames) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (text.startsWith("--")) {
            String boundary = text.substring(0, text.indexOf("\r\n"));
            int pos = 0;
            while (true) {
                int start = text.indexOf(boundary, pos);
                if (start < 0) {
                    break;
                }
                start += boundary.length();
                if (text.startsWith("--", start)) {
                    break;
                }
                int headEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + boundary, headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = text.substring(start, headEnd);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                byte[] data = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    form.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query + "&") + new String(body, StandardCharsets.UTF_8);
        for (String pair : all.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String name) {
        String marker = name + "=\"";
        int i = head.indexOf("; " + marker);
        if (i < 0) {
            return null;
        }
        i += 2 + marker.length();
        return new String(head.substring(i, head.indexOf('"', i)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
