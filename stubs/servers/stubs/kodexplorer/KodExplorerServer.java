/*
 * Stand-in for KodExplorer, the PHP web file manager (the app's util.RouterHttpClient talks to
 * it). Only the calls that client makes: log in (token + session cookie), log out, list, mkdir,
 * mkfile, rename, copy, move, delete, zip, unzip, read and save a text file, download with a byte
 * range, and upload in one piece or in chunks. Every call does the real file operation in one
 * folder, which is "/" to the client. Replies are KodExplorer's {"code":bool,"data":...}.
 * Start by hand: java stubs.kodexplorer.KodExplorerServer <folder> <user> <password> [port]
 */
package stubs.kodexplorer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static stubs.FileServerSupport.copy;
import static stubs.FileServerSupport.delete;
import static stubs.FileServerSupport.send;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class KodExplorerServer {
    private static final String COOKIE = "KOD_SESSION_ID";

    private final File root;
    private final String user;
    private final String password;
    /**
     * Tokens stay valid until logout or until the process ends, because nothing here expires them;
     * KodExplorer keeps logins in PHP sessions, which lapse after a spell of idleness.
     */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public KodExplorerServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Listens on 127.0.0.1 at the port (0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        KodExplorerServer s = new KodExplorerServer(new File(args[0]), args[1], args[2]);
        int port = s.start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println("KodExplorer stand-in on http://127.0.0.1:" + port + "/ serving " + args[0]);
    }

    // ---------------------------------------------------------------- request plumbing

    private static class Request {
        String action;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String cookie = "";
        String range;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = parse(ex);
            if ("user/loginSubmit".equals(r.action)) {
                login(ex, r);
            } else if ("user/logout".equals(r.action)) {
                sessions.remove(r.cookie);
                json(ex, true, "ok");
            } else if (!sessions.contains(r.cookie) && !sessions.contains(r.params.getOrDefault("accessToken", ""))) {
                json(ex, false, "未登录");
            } else if ("explorer/fileDownload".equals(r.action)) {
                download(ex, r);
            } else {
                json(ex, true, call(r));
            }
        } catch (KodError e) {
            json(ex, false, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static class KodError extends Exception {
        KodError(String m) {
            super(m);
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        String query = ex.getRequestURI().getRawQuery();
        query = query == null ? "" : query;
        int amp = query.indexOf('&');
        r.action = amp < 0 ? query : query.substring(0, amp);
        if (amp >= 0) {
            form(query.substring(amp + 1), r.params);
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            Matcher m = Pattern.compile(COOKIE + "=([^;\\s]+)").matcher(cookies);
            if (m.find()) {
                r.cookie = m.group(1);
            }
        }
        r.range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The client's fixed Content-Type header replaces the one of its form bodies, so the
        // body itself tells which kind it is: a multipart body starts with "--boundary".
        if (body.length > 2 && body[0] == '-' && body[1] == '-') {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.ISO_8859_1), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String type, Request r) {
        String boundary = null;
        if (type != null && type.contains("boundary=")) {
            boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        } else {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headersEnd + 4);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange ex, boolean code, Object data) throws IOException {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("data", data);
            if (data instanceof JSONObject && ((JSONObject) data).has("info")) {
                o.put("info", ((JSONObject) data).get("info"));
                o.put("data", ((JSONObject) data).get("data"));
            }
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- paths

    /** The file behind a client path ("/" is the served folder); nothing outside it. */
    private File file(String path) throws KodError, IOException {
        if (path == null) throw new KodError("参数错误");
        File f = new File(root, path);
        String base = root.getCanonicalPath();
        String canonical = f.getCanonicalPath();
        if (!canonical.equals(base) && !canonical.startsWith(base + File.separator)) {
            throw new KodError("路径错误");
        }
        return new File(canonical);
    }

    /** The client path of a file: "/a/b" for files, "/a/b/" for folders. */
    private String pathOf(File f) throws IOException {
        String base = root.getCanonicalPath();
        String rel = f.getCanonicalPath().substring(base.length()).replace(File.separatorChar, '/');
        if (!rel.startsWith("/")) rel = "/" + rel;
        if (f.isDirectory() && !rel.endsWith("/")) rel += "/";
        return rel;
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    // ---------------------------------------------------------------- calls

    private void login(HttpExchange ex, Request r) throws IOException {
        if (user.equals(r.params.get("name")) && password.equals(r.params.get("password"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.add(token);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; path=/");
            json(ex, true, token);
        } else {
            json(ex, false, "用户名或密码错误!");
        }
    }

    private Object call(Request r) throws Exception {
        Map<String, String> p = r.params;
        switch (r.action) {
            case "explorer/pathList":
                return list(file(p.get("path")));
            case "explorer/mkdir": {
                File f = file(p.get("path"));
                if (f.exists()) throw new KodError("文件已存在");
                if (!f.mkdir()) throw new KodError("新建失败");
                return "新建成功";
            }
            case "explorer/mkfile": {
                File f = file(p.get("path"));
                if (f.exists()) throw new KodError("文件已存在");
                if (!f.createNewFile()) throw new KodError("新建失败");
                return "新建成功";
            }
            case "explorer/pathRname": {
                File from = file(p.get("path"));
                File to = file(p.get("rnameTo"));
                if (!from.exists()) throw new KodError("文件不存在");
                if (to.exists()) throw new KodError("文件已存在");
                Files.move(from.toPath(), to.toPath());
                return "重命名成功";
            }
            case "explorer/pathCopyDrag":
            case "explorer/pathCuteDrag": {
                File dest = file(p.get("path"));
                if (!dest.isDirectory()) throw new KodError("目标不是文件夹");
                for (File f : items(p.get("dataArr"))) {
                    File to = new File(dest, f.getName());
                    if (to.exists()) throw new KodError("文件已存在");
                    if (r.action.equals("explorer/pathCopyDrag")) {
                        copy(f.toPath(), to.toPath());
                    } else {
                        Files.move(f.toPath(), to.toPath());
                    }
                }
                return r.action.equals("explorer/pathCopyDrag") ? "复制成功" : "移动成功";
            }
            case "explorer/pathDelete":
                for (File f : items(p.get("dataArr"))) {
                    delete(f.toPath());
                }
                return "删除成功";
            case "explorer/zip": {
                File[] items = items(p.get("dataArr"));
                if (items.length == 0) throw new KodError("参数错误");
                File zip = new File(items[0].getParentFile(), items[0].getName().replaceFirst("\\.[^.]*$", "") + ".zip");
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    for (File f : items) {
                        zip(f.toPath(), f.getParentFile().toPath(), out);
                    }
                }
                return "压缩成功";
            }
            case "explorer/unzip":
                unzip(file(p.get("path")));
                return "解压成功";
            case "editor/fileGet": {
                File f = file(p.get("filename"));
                if (!f.isFile()) throw new KodError("文件不存在");
                JSONObject data = new JSONObject();
                data.put("ext", ext(f.getName()));
                data.put("name", f.getName());
                data.put("filename", p.get("filename"));
                data.put("charset", "utf-8");
                data.put("base64", true);
                data.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
                return data;
            }
            case "editor/fileSave": {
                File f = file(p.get("path"));
                if (!f.isFile()) throw new KodError("文件不存在");
                String text = p.get("filestr") == null ? "" : p.get("filestr");
                Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
                return "保存成功";
            }
            case "explorer/fileUpload":
                return upload(r);
            default:
                throw new KodError("未知操作:" + r.action);
        }
    }

    private JSONObject list(File dir) throws Exception {
        if (!dir.isDirectory()) throw new KodError("文件夹不存在");
        JSONArray folders = new JSONArray();
        JSONArray files = new JSONArray();
        File[] children = dir.listFiles();
        java.util.Arrays.sort(children, Comparator.comparing(File::getName));
        for (File f : children) {
            Path path = f.toPath();
            JSONObject o = new JSONObject();
            o.put("name", f.getName());
            o.put("path", pathOf(f));
            o.put("type", f.isDirectory() ? "folder" : "file");
            if (f.isFile()) {
                o.put("ext", ext(f.getName()));
                o.put("size", f.length());
            }
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(path);
            int octal = 0;
            for (PosixFilePermission perm : perms) {
                octal |= 1 << (8 - perm.ordinal());
            }
            o.put("mode", PosixFilePermissions.toString(perms) + "(0" + Integer.toOctalString(octal) + ")");
            long mtime = f.lastModified() / 1000;
            o.put("atime", mtime);
            o.put("ctime", mtime);
            o.put("mtime", mtime);
            o.put("isReadable", f.canRead());
            o.put("isWriteable", f.canWrite());
            o.put("isParent", false);
            (f.isDirectory() ? folders : files).put(o);
        }
        JSONObject data = new JSONObject();
        data.put("thisPath", pathOf(dir));
        data.put("folderList", folders);
        data.put("fileList", files);
        return data;
    }

    private File[] items(String dataArr) throws Exception {
        if (dataArr == null) throw new KodError("参数错误");
        JSONArray arr = new JSONArray(dataArr);
        File[] files = new File[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            files[i] = file(arr.getJSONObject(i).getString("path"));
            if (!files[i].exists() || files[i].equals(root.getCanonicalFile())) throw new KodError("文件不存在");
        }
        return files;
    }

    private static void zip(Path p, Path base, ZipOutputStream out) throws IOException {
        try (Stream<Path> walk = Files.walk(p)) {
            for (Path q : (Iterable<Path>) walk::iterator) {
                String name = base.relativize(q).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(q)) {
                    out.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    out.putNextEntry(new ZipEntry(name));
                    Files.copy(q, out);
                }
                out.closeEntry();
            }
        }
    }

    /** Extracts next to the archive (toThis=1). */
    private void unzip(File zip) throws Exception {
        if (!zip.isFile()) throw new KodError("文件不存在");
        File dir = zip.getParentFile();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                File out = file(pathOf(dir) + e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * One piece (no "chunks") or chunk "chunk" of "chunks". Chunks are kept beside the target and
     * joined into it when the last one arrives; that reply carries "info".
     */
    private Object upload(Request r) throws Exception {
        Map<String, String> p = r.params;
        byte[] content = r.files.get("file");
        File dir = file(p.get("upload_to"));
        if (content == null || p.get("name") == null || !dir.isDirectory()) throw new KodError("参数错误");
        File target = file(pathOf(dir) + p.get("name"));
        if (p.get("chunks") == null) {
            Files.write(target.toPath(), content);
            return "上传成功";
        }
        int chunks = Integer.parseInt(p.get("chunks"));
        int chunk = Integer.parseInt(p.get("chunk"));
        File part = new File(dir, "." + target.getName() + ".part" + chunk);
        Files.write(part.toPath(), content);
        for (int i = 0; i < chunks; i++) {
            if (!new File(dir, "." + target.getName() + ".part" + i).exists()) {
                return "分片" + chunk + "已上传";
            }
        }
        try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            out.setLength(0);
            for (int i = 0; i < chunks; i++) {
                File f = new File(dir, "." + target.getName() + ".part" + i);
                out.write(Files.readAllBytes(f.toPath()));
                f.delete();
            }
        }
        JSONObject done = new JSONObject();
        done.put("data", "上传成功");
        done.put("info", pathOf(target));
        return done;
    }

    private void download(HttpExchange ex, Request r) throws Exception {
        File f = file(r.params.get("path"));
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = f.length();
        long from = 0;
        long to = size - 1;
        int status = 200;
        if (r.range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.range);
            if (m.matches()) {
                if (!m.group(1).isEmpty()) from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(Long.parseLong(m.group(2)), size - 1);
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
        send(ex, status, "application/octet-stream", body);
    }
}
