/*
 * Stand-in for the servers the app talks to (app update check, catalogue update check, video url service and
 * the download / streaming servers): one small HTTP server on 127.0.0.1 that computes its answers from the files
 * under its root folder.
 *
 *   apk/<package>-<versionCode>.apk     app versions ("<apk>.txt" holds the update detail, "<apk>.enforce" marks
 *                                       an enforced update)
 *   data/data-<version>.zip             catalogue packages
 *   anything else                       files served as they are, with Range requests (videos, playlists)
 */
package standin;

import com.dralatro.common.Encryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** Seconds that a time stamp from /msvideos/time stays valid. */
    static final long TIME_VALID_SECONDS = 300;

    private final File root;
    private HttpServer server;
    /** Pause after each 8 KB of a served file, so that a transfer can be watched while it runs. */
    public volatile int chunkDelayMs;

    public StandInServer(File root) {
        this.root = root;
    }

    public StandInServer start() throws IOException {
        // Port 0 lets the system pick a free port, so base() gives a usable address only after
        // start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File root() {
        return root;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/update.php")) {
                send(ex, 200, appUpdate(query.get("pkg"), query.get("v")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/updateData.php")) {
                send(ex, 200, dataUpdate(query.get("dv")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/msvideos/time")) {
                send(ex, 200, ("{\"time\":\"" + System.currentTimeMillis() / 1000 + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/msvideos/url/")) {
                String[] parts = path.substring("/msvideos/url/".length()).split("/");
                send(ex, 200, videoUrl(parts[0], parts.length > 1 ? parts[1] : ""));
            } else {
                sendFile(ex, new File(root, path));
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answer of the app update check: the newest APK of the package, when newer than version v. */
    String appUpdate(String pkg, String v) throws Exception {
        File newest = newest(new File(root, "apk"), Pattern.quote(pkg) + "-(\\d+)\\.apk");
        if (newest == null) {
            return "{\"updateflag\":false,\"errorcode\":1}";
        }
        int version = number(newest);
        // parse gives 0 for a missing or non-numeric v, so in that case any matching APK counts as
        // newer.
        if (version <= parse(v)) {
            return "{\"updateflag\":false,\"errorcode\":0}";
        }
        File detail = new File(newest.getPath() + ".txt");
        return "{\"updateflag\":true,\"errorcode\":0,\"vname\":\"" + version + "\",\"updatetitle\":\"" + pkg + "\""
                + ",\"enforceflag\":" + new File(newest.getPath() + ".enforce").exists()
                + ",\"detail\":\"" + (detail.exists() ? json(new String(Files.readAllBytes(detail.toPath()), StandardCharsets.UTF_8)) : "") + "\""
                + ",\"file\":\"" + base() + "apk/" + newest.getName() + "\",\"md5\":\"" + md5(newest) + "\"}";
    }

    /** Answer of the catalogue update check: the newest package when newer than dv, and the server addresses. */
    String dataUpdate(String dv) throws Exception {
        String addresses = ",\"downloadResAdd\":[\"" + base() + "\"],\"playAdd\":\"" + base() + "msvideos\"";
        File newest = newest(new File(root, "data"), "data-(\\d+)\\.zip");
        if (newest == null || number(newest) <= parse(dv)) {
            return "{\"updateflag\":false,\"errorcode\":0" + addresses + "}";
        }
        return "{\"updateflag\":true,\"errorcode\":0,\"file\":\"" + base() + "data/" + newest.getName() + "\",\"md5\":\""
                + md5(newest) + "\",\"dataversion\":\"" + number(newest) + "\"" + addresses + "}";
    }

    /** The video url service: key is "<n>*****fileName*****<n>" DES-encrypted with time, Base64 URL-safe. */
    byte[] videoUrl(String key, String time) throws Exception {
        String url = null;
        int error;
        String raw = null;
        try {
            byte[] enc = Base64.getDecoder().decode(key.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
            byte[] dec = new byte[enc.length];
            Encryption.desDecrypt(dec, enc, time);
            raw = new String(dec, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            raw = null;
        }
        String[] parts = raw == null ? new String[0] : raw.split("\\*{5}");
        if (parts.length != 3) {
            error = 4;
        } else if (Math.abs(System.currentTimeMillis() / 1000 - parse(time)) > TIME_VALID_SECONDS) {
            error = 1;
        } else {
            File file = find(root, parts[1]);
            error = file == null ? 2 : 0;
            if (file != null) {
                String name = file.getName();
                File playlist = new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.') + 1) + "m3u8");
                url = base() + root.toPath().relativize((playlist.exists() ? playlist : file).toPath()).toString().replace('\\', '/');
            }
        }
        byte[] body = ("{\"videoUrl\":" + (url == null ? "null" : "\"" + url + "\"") + ",\"time\":" + parse(time)
                + ",\"errorCode\":" + error + "}").getBytes(StandardCharsets.UTF_8);
        byte[] enc = new byte[body.length];
        // The reply is encrypted with the same time string as the key, so the client decrypts it
        // with the time it sent; error codes 1, 2 and 4 still arrive with status 200.
        Encryption.desEncryption(enc, body, time);
        return Base64.getUrlEncoder().encode(enc);
    }

    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only an open-ended range such as "bytes=N-" is understood: an end position is ignored
        // and the rest of the file is sent, and a start past the end is clamped, giving a 206 with
        // an empty body instead of the 416 that HTTP defines.
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        boolean partial = m.find();
        if (partial) {
            from = Math.min(Long.parseLong(m.group(1)), length);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, length - from == 0 ? -1 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (chunkDelayMs > 0) {
                    out.flush();
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static File newest(File dir, String regex) {
        File best = null;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Files are compared by the number in their names, so data-15 beats data-9; on equal
            // numbers the first one listed wins.
            if (files[i].getName().matches(regex) && (best == null || number(files[i]) > number(best))) {
                best = files[i];
            }
        }
        return best;
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File hit = files[i].isDirectory() ? find(files[i], name) : files[i].getName().equals(name) ? files[i] : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The version number in a file name such as pkg-244.apk or data-15.zip. */
    private static int number(File f) {
        Matcher m = Pattern.compile("-(\\d+)\\.[a-z]+$").matcher(f.getName());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String md5(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
