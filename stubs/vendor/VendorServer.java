/*
 * STAND-IN for the vendor's server that the desktop manager (002_unnamed, MainFrame/UpdateCheckTask)
 * talks to. The real server can't be had; this one does the same work on local files.
 *
 *   java stubs/vendor/VendorServer.java <port> <dataDir>      (listens on 127.0.0.1:<port>)
 *
 * The manager builds its URLs from one base (BaseFrame.lastError, e.g. http://127.0.0.1:<port>/erprevonline/erprev)
 * and appends a folder; this server routes on that last folder, whatever comes before it:
 *   /posrevupdate/?&appid&key&v&b&n         update check: newest <v>_<b>.jar in <dataDir>/updates newer than v/b
 *                                           -> sid, newversion, newbuild, candownload=1; none newer -> sid only
 *   /posrevdload/?sid=..                    the jar offered to that sid
 *   /posrevdbbackup/?&appid..               online backup info -> sid, canuploadbackups, lastincrementalbackup
 *   /posrevdbbackup/?list=1&appid..         -> sid, canuploadbackups, backups=<id>,<id>_incremental,...
 *   /posrevdbbackup/?dload=1&sid&file=<id>  the stored <id>.zip; <id>_incremental: a zip of <id>.zip and the
 *                                           incremental zips uploaded after it
 *   POST /posrevdbbackup/ (multipart)       stores field dbbackup in <dataDir>/backups/<client>/ -> bytes stored
 *   /posrevupload/?synch=1&appid..          online sync info -> sid, canonlinesynch
 *   POST /posrevupload/ (multipart)         stores field dbsynch in <dataDir>/sync/<client>/ -> "<bytes>-OK"
 * Licence/key part: it ALWAYS refuses. A key request page (any GET with encdata=, e.g. the contact URL the
 * manager opens) answers 403 "refused"; a request from an install that reports a licensed key (isLicensed=true
 * in its n= data) gets onlinevalidated=0, which the manager treats as a failed online key validation.
 * Replies are "key=value" lines, as MainFrame.requestServer parses them. <client> is a hash of the key sent.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VendorServer {
    static File data;
    /** sid -> client folder name; sid -> update jar offered in that session. */
    static final Map<String, String> sessionClient = new ConcurrentHashMap<>();
    static final Map<String, File> sessionUpdate = new ConcurrentHashMap<>();
    static final Pattern UPDATE_JAR = Pattern.compile("(\\d+(?:\\.\\d+)?)_(\\d+)\\.jar");
    static final Pattern SAFE_NAME = Pattern.compile("[0-9A-Za-z_.-]+");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        data = new File(args.length > 1 ? args[1] : "vendor-data");
        new File(data, "updates").mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", VendorServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Vendor server stand-in on http://127.0.0.1:" + port + "/ data in " + data.getAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String service = path.replaceAll("/+$", "").replaceAll(".*/", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            System.out.println(ex.getRequestMethod() + " " + path + " " + q.keySet());
            if (q.containsKey("encdata")) {
                send(ex, 403, "text/html", ("<html><body><h2>Licence key request refused</h2>"
                        + "<p>This server issues no licence keys.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("POST")) {
                upload(ex, service);
            } else if (service.equals("posrevdload")) {
                sendFile(ex, sessionUpdate.get(q.getOrDefault("sid", "")));
            } else if (service.equals("posrevdbbackup") && q.containsKey("dload")) {
                downloadBackup(ex, sessionClient.get(q.getOrDefault("sid", "")), q.getOrDefault("file", ""));
            } else if (service.equals("posrevupdate") || service.equals("posrevdbbackup") || service.equals("posrevupload")) {
                text(ex, 200, info(service, q));
            } else throw new FileNotFoundException("Unknown service " + service);
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, e instanceof FileNotFoundException ? 404 : 500, "Error=" + e.getMessage() + "\n");
        } finally {
            ex.close();
        }
    }

    /** Replies to MainFrame.requestServer: a new session, the licence answer and the service's values. */
    static String info(String service, Map<String, String> q) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        String client = clientOf(q.get("key"));
        sessionClient.put(sid, client);
        StringBuilder r = new StringBuilder("sid=" + sid + "\n");
        if (claimsLicensedKey(q.get("n"))) r.append("onlinevalidated=0\nError=Online key validation refused\n");
        if (service.equals("posrevupdate")) {
            File jar = newestUpdate(q.getOrDefault("v", "0"), q.getOrDefault("b", "0"));
            if (jar != null) {
                Matcher m = UPDATE_JAR.matcher(jar.getName());
                m.matches();
                sessionUpdate.put(sid, jar);
                r.append("newversion=" + m.group(1) + "\nnewbuild=" + m.group(2) + "\ncandownload=1\n");
            }
        } else if (service.equals("posrevdbbackup")) {
            File dir = new File(data, "backups/" + client);
            r.append("canuploadbackups=1\nlastincrementalbackup=" + lastBackupId(dir) + "\n");
            if (q.containsKey("list")) r.append("backups=" + String.join(",", backupList(dir)) + "\n");
        } else {
            r.append("canonlinesynch=1\n");
        }
        return r.toString();
    }

    /** The n= data is the manager's key request (key=value lines, URL-safe Base64, see CryptoUtil.encode). */
    static boolean claimsLicensedKey(String n) {
        if (n == null || n.isEmpty()) return false;
        try {
            String s = new String(Base64.getUrlDecoder().decode(n.trim()), StandardCharsets.UTF_8);
            return Arrays.asList(s.split("[\r\n&]+")).contains("isLicensed=true");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static File newestUpdate(String v, String b) {
        BigDecimal bestV = new BigDecimal(v.trim());
        int bestB = Integer.parseInt(b.trim());
        File best = null;
        File[] files = new File(data, "updates").listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = UPDATE_JAR.matcher(f.getName());
            if (!m.matches()) continue;
            BigDecimal fv = new BigDecimal(m.group(1));
            int fb = Integer.parseInt(m.group(2));
            int c = fv.compareTo(bestV);
            if (c > 0 || (c == 0 && fb > bestB)) {
                best = f;
                bestV = fv;
                bestB = fb;
            }
        }
        return best;
    }

    /** Stored backups: <id>.zip full, <id>.inc.zip incremental; ids are the manager's backup times in ms. */
    static List<Long> ids(File dir, boolean incremental) {
        List<Long> ids = new ArrayList<>();
        String[] names = dir.list();
        for (String n : names == null ? new String[0] : names) {
            if (n.endsWith(".zip") && n.endsWith(".inc.zip") == incremental) ids.add(Long.parseLong(n.substring(0, n.indexOf('.'))));
        }
        ids.sort(null);
        return ids;
    }

    static long lastBackupId(File dir) {
        List<Long> all = ids(dir, false);
        if (all.isEmpty()) return 0; // no full backup yet: the manager then uploads a full one
        all.addAll(ids(dir, true));
        all.sort(null);
        return all.get(all.size() - 1);
    }

    /** Newest first; a full backup followed by incremental ones is listed once more as <id>_incremental. */
    static List<String> backupList(File dir) {
        List<Long> full = ids(dir, false);
        List<String> out = new ArrayList<>();
        for (int i = full.size() - 1; i >= 0; i--) {
            if (!increments(dir, full.get(i)).isEmpty()) out.add(full.get(i) + "_incremental");
            out.add(full.get(i) + "");
        }
        return out;
    }

    static List<Long> increments(File dir, long fullId) {
        long next = Long.MAX_VALUE;
        for (long f : ids(dir, false)) if (f > fullId && f < next) next = f;
        List<Long> out = new ArrayList<>();
        for (long i : ids(dir, true)) if (i > fullId && i < next) out.add(i);
        return out;
    }

    static void downloadBackup(HttpExchange ex, String client, String file) throws IOException {
        if (client == null || !SAFE_NAME.matcher(file).matches()) throw new FileNotFoundException("Unknown session or file");
        File dir = new File(data, "backups/" + client);
        if (!file.endsWith("_incremental")) {
            sendFile(ex, new File(dir, file + ".zip"));
            return;
        }
        long fullId = Long.parseLong(file.substring(0, file.indexOf('_')));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(fullId + ".zip"));
            zip.write(Files.readAllBytes(new File(dir, fullId + ".zip").toPath()));
            for (long i : increments(dir, fullId)) {
                zip.putNextEntry(new ZipEntry(i + ".zip"));
                zip.write(Files.readAllBytes(new File(dir, i + ".inc.zip").toPath()));
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** Multipart uploads of MainFrame.performOnlineBackup (dbbackup) and synchronizeOnline (dbsynch). */
    static void upload(HttpExchange ex, String service) throws Exception {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=(\\S+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) throw new IOException("Not a multipart upload");
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = parseMultipart(ex.getRequestBody().readAllBytes(), bm.group(1), f);
        String client = sessionClient.getOrDefault(f.getOrDefault("sid", ""), clientOf(f.get("key")));
        String field = service.equals("posrevdbbackup") ? "dbbackup" : "dbsynch";
        if (!files.containsKey(field) || !service.matches("posrevdbbackup|posrevupload")) throw new IOException("Nothing uploaded");
        String name = new File(f.get(field + ".filename")).getName();
        File dir = new File(data, (field.equals("dbbackup") ? "backups/" : "sync/") + client);
        dir.mkdirs();
        if (field.equals("dbbackup")) {
            if (!name.matches("\\d+\\.zip")) throw new IOException("Bad backup file name " + name);
            boolean inc = "1".equals(f.get("incr")) && !ids(dir, false).isEmpty();
            File target = new File(dir, inc ? name.replace(".zip", ".inc.zip") : name);
            Files.write(target.toPath(), files.get(field));
            text(ex, 200, target.length() + "\n");
        } else {
            File target = new File(dir, System.currentTimeMillis() + "_" + (SAFE_NAME.matcher(name).matches() ? name : "data.zip"));
            Files.write(target.toPath(), files.get(field));
            text(ex, 200, target.length() + "-OK\n");
        }
    }

    /** Returns the file parts; plain fields (and each file's name as "<field>.filename") go into fields. */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        Map<String, byte[]> files = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(headers);
            if (name.find() && name.group(2) != null) {
                files.put(name.group(1), value);
                fields.put(name.group(1) + ".filename", name.group(2));
            } else if (name.find(0)) {
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8).trim());
            }
            pos = next;
        }
        return files;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq);
            String v = eq < 0 ? "" : p.substring(eq + 1);
            try {
                m.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static String clientOf(String key) throws Exception {
        if (key == null || key.trim().isEmpty()) return "nokey";
        byte[] d = MessageDigest.getInstance("SHA-1").digest(key.trim().getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(d, 0, 8);
    }

    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) text(ex, 404, "Error=No such file\n");
        else send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
