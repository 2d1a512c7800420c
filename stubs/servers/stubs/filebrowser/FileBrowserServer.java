/*
 * Stand-in for FileBrowser (the Go web file manager, its /api of version 1, which the app's
 * util.RouterApiClient talks to). Only the calls that client makes: log in (the reply body is the
 * token, sent back as "Authorization: Bearer"), renew the token, read a folder or a file (a text
 * file with its content), create a folder (path ending in "/") or a file (POST, the body is the
 * content: also the upload), save (PUT), rename or copy (PATCH with the Destination header;
 * "Action: copy" copies), delete, and download. Every call does the real file operation in one
 * folder, which is "/" to the client. A bad login or token gets 403.
 * Start by hand: java stubs.filebrowser.FileBrowserServer <folder> <user> <password> [port]
 */
package stubs.filebrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static stubs.FileServerSupport.copy;
import static stubs.FileServerSupport.delete;
import static stubs.FileServerSupport.send;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FileBrowserServer {
    private static final String TEXT = ".txt.md.json.conf.ini.log.sh.xml.html.htm.js.py.lua.c.h.java.";
    private static final long MODE_DIR = 2147483648L; // Go's os.ModeDir

    private final File root;
    private final String user;
    private final String password;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public FileBrowserServer(File root, String user, String password) {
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
        FileBrowserServer s = new FileBrowserServer(new File(args[0]), args[1], args[2]);
        int port = s.start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println("FileBrowser stand-in on http://127.0.0.1:" + port + "/ serving " + args[0]);
    }

    private static class Status extends Exception {
        final int code;

        Status(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api/auth/get") && method.equals("POST")) {
                JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (!user.equals(o.optString("username")) || !password.equals(o.optString("password"))) {
                    throw new Status(403);
                }
                send(ex, 200, "text/plain", newToken().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                throw new Status(403);
            }
            if (path.equals("/api/auth/renew")) {
                send(ex, 200, "text/plain", newToken().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/download")) {
                File f = file(path.substring("/api/download".length()));
                if (!f.isFile()) throw new Status(404);
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
                send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else if (path.startsWith("/api/resource")) {
                resource(ex, method, path.substring("/api/resource".length()), body);
            } else {
                throw new Status(404);
            }
        } catch (Status s) {
            send(ex, s.code, "text/plain", (s.code + " " + reason(s.code)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "500 Internal Server Error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Bad Request";
        }
    }

    private String newToken() {
        // Tokens here are random hex strings kept in memory that never expire, while FileBrowser
        // hands out signed JWTs that carry an expiry.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    private void resource(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        File f = file(path);
        switch (method) {
            case "GET":
                if (!f.exists()) throw new Status(404);
                send(ex, 200, "application/json; charset=utf-8", info(f, true).toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "POST":
                if (path.endsWith("/")) {
                    if (f.exists()) throw new Status(409);
                    if (!f.mkdirs()) throw new Status(500);
                } else {
                    if (f.isDirectory() || !f.getParentFile().isDirectory()) throw new Status(409);
                    Files.write(f.toPath(), body);
                }
                break;
            case "PUT":
                if (!f.isFile()) throw new Status(404);
                Files.write(f.toPath(), body);
                break;
            case "PATCH": {
                if (!f.exists() || f.equals(root.getCanonicalFile())) throw new Status(404);
                String destination = ex.getRequestHeaders().getFirst("Destination");
                if (destination == null) throw new Status(400);
                File to = file(URLDecoder.decode(destination, "UTF-8"));
                if (to.exists()) throw new Status(409);
                if ("copy".equals(ex.getRequestHeaders().getFirst("Action"))) {
                    copy(f.toPath(), to.toPath());
                } else {
                    Files.move(f.toPath(), to.toPath());
                }
                break;
            }
            case "DELETE":
                if (!f.exists() || f.equals(root.getCanonicalFile())) throw new Status(404);
                delete(f.toPath());
                break;
            default:
                throw new Status(400);
        }
        send(ex, 200, "text/plain", "200 OK".getBytes(StandardCharsets.UTF_8));
    }

    /** The file behind a client path ("" and "/" are the served folder); nothing outside it. */
    private File file(String path) throws IOException, Status {
        File f = new File(root, path);
        String base = root.getCanonicalPath();
        String canonical = f.getCanonicalPath();
        if (!canonical.equals(base) && !canonical.startsWith(base + File.separator)) {
            throw new Status(403);
        }
        return new File(canonical);
    }

    private String pathOf(File f) throws IOException {
        String rel = f.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
        return rel.startsWith("/") ? rel : "/" + rel;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * A folder lists its items (without their content); a text file read on its own carries its
     * content and type "text".
     */
    private JSONObject info(File f, boolean top) throws IOException, JSONException, URISyntaxException {
        String path = pathOf(f);
        // This stub tells text only by this fixed list of extensions, where FileBrowser also looks
        // at the start of the file's content to pick its type.
        boolean text = f.isFile() && extension(f.getName()).length() > 1
                && TEXT.contains(extension(f.getName()).toLowerCase() + ".");
        JSONObject o = new JSONObject();
        o.put("kind", f.isDirectory() ? "listing" : text ? "editor" : "preview");
        o.put("name", f.equals(root.getCanonicalFile()) ? "" : f.getName());
        o.put("extension", f.isDirectory() ? "" : extension(f.getName()));
        // Modified times go out as local "yyyy-MM-dd HH:mm:ss" text in this stub, while
        // FileBrowser, written in Go, sends its time values in RFC 3339 form with a zone.
        o.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
        String url = new URI(null, null, "/files" + path + (f.isDirectory() && !path.endsWith("/") ? "/" : ""), null).getRawPath();
        o.put("url", url);
        o.put("path", path);
        o.put("virtualPath", path);
        o.put("type", f.isDirectory() ? "" : top && text ? "text" : "blob");
        if (top && text) {
            o.put("content", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        o.put("size", f.isDirectory() ? 4096 : f.length());
        o.put("isDir", f.isDirectory());
        // The mode is fixed here, 0755 plus the folder bit for folders and 0644 for files,
        // whatever the file's real permissions; FileBrowser reports each file's actual mode.
        o.put("mode", f.isDirectory() ? MODE_DIR | 0755 : 0644);
        if (top && f.isDirectory()) {
            JSONArray items = new JSONArray();
            File[] children = f.listFiles();
            Arrays.sort(children, Comparator.comparing(File::getName));
            for (File c : children) {
                items.put(info(c, false));
            }
            o.put("items", items);
        }
        return o;
    }
}
