// Stand-in for the native engine core's service worker (gomobile-bound "worker" library): stages, storage, network.
package worker;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Works on the repo that Bootstrapper unpacks to DataDir/madp: central.json (the central config),
 * stages.json (each stage's module, x-... settings and next stage) and the stage files in stages/.
 */
public final class ServiceWorker {
    private static final AtomicLong IDS = new AtomicLong();
    final Environ env;
    private final File root;
    private final File secureFile;
    private JSONObject central;
    private JSONObject stages;
    private final JSONObject secure;
    private final Map<String, String> session = new ConcurrentHashMap<>();
    private final List<Context> stack = new ArrayList<>();
    private String token = "";
    private JSONObject claims = new JSONObject();
    private long timeOffset;
    private CustomEncryptioner encryptioner;
    private int encryptionType;
    private ServerSocket portService;

    ServiceWorker(Environ env) {
        this.env = env;
        root = new File(env.get("DataDir"), "madp");
        secureFile = new File(env.get("DataDir"), "madp_secure.json");
        central = orEmpty(readJson(new File(root, "central.json")));
        stages = orEmpty(readJson(new File(root, "stages.json")));
        secure = orEmpty(readJson(secureFile));
    }

    // Starts the port service when asked for, reports the stage index and launches the entry stage the central config names.
    public synchronized void startup() {
        if ("true".equals(env.get("usePortService")) && portService == null) {
            startPortService();
        }
        emit("resIndex", "", "stages", "", String.valueOf(stages.length()), null);
        String entry = central.optString("entry_stage");
        if (!entry.isEmpty()) launchStage(entry);
    }

    public synchronized void shutdown() {
        try {
            if (portService != null) portService.close();
        } catch (IOException ignored) {
        }
        portService = null;
        stack.clear();
        session.clear();
    }

    // ---- stages and navigation ----

    public void launchStage(String stage) {
        open(stage, null);
    }

    /** Opens "name?query" on top of the stack, or in place of replaced; an unknown stage fails. */
    synchronized void open(String stage, Context replaced) {
        int q = stage.indexOf('?');
        String name = q < 0 ? stage : stage.substring(0, q);
        String query = q < 0 ? "" : stage.substring(q + 1);
        JSONObject entry = stages.optJSONObject(name);
        if (entry == null) {
            emit("fatalError", "", name, "", "stage not found: " + name, null);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("x-")) params.put(key, entry.optString(key));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String module = entry.optString("module", name.endsWith(".html") || name.endsWith(".htm") ? "web" : "weex");
        Context ctx = new Context(this, String.valueOf(IDS.incrementAndGet()), name, module, getMappedUrl(name), query, params);
        int at = replaced == null ? -1 : stack.indexOf(replaced);
        if (at < 0) stack.add(ctx);
        else stack.set(at, ctx);
        emit("launch", module, name, ctx.path, ctx.id, ctx);
        if (at >= 0) emit("finish", replaced.module, replaced.name, replaced.path, replaced.id, replaced);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    synchronized void finish(Context ctx) {
        stack.remove(ctx);
        emit("finish", ctx.module, ctx.name, ctx.path, ctx.id, ctx);
    }

    synchronized void finishWithReturnValue(Context ctx, String value) {
        int at = stack.indexOf(ctx);
        if (at > 0) stack.get(at - 1).returnValue = value == null ? "" : value;
        finish(ctx);
    }

    // Closes every stage above the topmost one named stage.
    synchronized void finishTo(Context ctx, String stage) {
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).name.equals(stage)) {
                while (stack.size() > i + 1) finish(stack.get(stack.size() - 1));
                return;
            }
        }
        emit("fatalError", "", stage, "", "stage not open: " + stage, null);
    }

    // Opens the stage that stages.json names as next of ctx's stage.
    synchronized void next(Context ctx) {
        JSONObject entry = stages.optJSONObject(ctx.name);
        String next = entry == null ? "" : entry.optString("next");
        if (next.isEmpty()) emit("fatalError", "", ctx.name, "", "no next stage after " + ctx.name, null);
        else open(next, null);
    }

    synchronized String navigationGetCurrent() {
        return stack.isEmpty() ? "" : stack.get(stack.size() - 1).name;
    }

    // A stage's screen went away without a finish through its context.
    public synchronized void stageClosed(String contextId) {
        for (Iterator<Context> it = stack.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(contextId)) it.remove();
        }
    }

    synchronized long isStageAvailable(String stage) {
        int q = stage.indexOf('?');
        return stages.has(q < 0 ? stage : stage.substring(0, q)) ? 1 : 0;
    }

    long handleQRCode(String code) {
        if (isStageAvailable(code) == 0) return 1;
        launchStage(code);
        return 0;
    }

    long handleGray(String version) {
        emit("gray", "", "", "", version, null);
        return 0;
    }

    private static void emit(String command, String module, String name, String path, String tag, Context ctx) {
        Worker.EVENTS.add(new Event(command, module, name, path, tag, ctx));
    }

    // ---- config and repo ----

    public synchronized String getCentralString(String key) {
        Object value = central.opt(key);
        return value == null ? "" : value.toString();
    }

    synchronized String getRegistryString(String key) {
        JSONObject registry = central.optJSONObject("registry");
        return registry == null ? "" : registry.optString(key);
    }

    // 0 when the central config was read again, else 1 and an update error.
    public synchronized long refreshCentral() {
        JSONObject read = readJson(new File(root, "central.json"));
        if (read == null) return updateFailed("central");
        central = read;
        return 0;
    }

    public synchronized long refreshRepo(String repo) {
        JSONObject read = readJson(new File(root, "stages.json"));
        if (read == null) return updateFailed(repo);
        stages = read;
        emit("resIndex", "", repo, "", String.valueOf(stages.length()), null);
        return 0;
    }

    private long updateFailed(String repo) {
        emit("updateError", "", repo, "", "cannot read the shipped files of " + repo, null);
        return 1;
    }

    private static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(readAll(new java.io.FileInputStream(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static JSONObject orEmpty(JSONObject o) {
        return o == null ? new JSONObject() : o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---- URLs, port service, DNS ----

    public String getMappedUrl(String path) {
        return mapUrl(path, portService != null);
    }

    // A stage-relative path as the URL of the shipped file (through the port service when asked).
    synchronized String mapUrl(String path, boolean viaPort) {
        if (path == null || path.isEmpty() || path.contains(":")) return path == null ? "" : path;
        String rel = path.startsWith("/") ? path.substring(1) : path;
        return viaPort ? "http://" + proxyGetAddress() + "/" + rel : "file://" + new File(root, "stages/" + rel).getAbsolutePath();
    }

    private void startPortService() {
        try {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            portService = server;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try (Socket s = server.accept()) {
                            serve(s);
                        } catch (IOException ignored) {
                        }
                    }
                }
            }, "madp-port-service");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            portService = null;
        }
    }

    // Answers one GET with the stage file at its path.
    private void serve(Socket s) throws IOException {
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String[] parts = line == null ? new String[0] : line.split(" ");
        File file = parts.length < 2 ? null : new File(root, "stages" + Uri.decode(parts[1].split("\\?")[0]));
        byte[] data = file != null && file.isFile() ? readAll(new java.io.FileInputStream(file)) : null;
        OutputStream out = s.getOutputStream();
        out.write(((data == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK") + "\r\nContent-Length: "
                + (data == null ? 0 : data.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        if (data != null) out.write(data);
        out.flush();
    }

    public synchronized String proxyGetHost() {
        return portService == null ? "" : portService.getInetAddress().getHostAddress();
    }

    public synchronized long proxyGetPort() {
        return portService == null ? 0 : portService.getLocalPort();
    }

    public synchronized String proxyGetAddress() {
        return portService == null ? "" : proxyGetHost() + ":" + proxyGetPort();
    }

    public String getDNS(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- network ----

    /** Sends the request (headers as a JSON object, through env httpProxy "host:port" when set). */
    public ApiResponse resourceApi(String url, String method, String body, String headers, boolean needRedirect) {
        HttpURLConnection c = null;
        CustomEncryptioner enc = encryptionType == CustomEncryptioner.NETWORK ? encryptioner : null;
        try {
            String proxy = env.get("httpProxy");
            int colon = proxy.lastIndexOf(':');
            c = (HttpURLConnection) (colon < 0 ? new URL(url).openConnection() : new URL(url).openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1))))));
            c.setInstanceFollowRedirects(needRedirect);
            c.setRequestMethod(TextUtils.isEmpty(method) ? "GET" : method.toUpperCase());
            JSONObject h = TextUtils.isEmpty(headers) ? new JSONObject() : new JSONObject(headers);
            for (Iterator<String> it = h.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.isEmpty()) c.setRequestProperty(key, h.optString(key));
            }
            if (!TextUtils.isEmpty(body) && !"GET".equals(c.getRequestMethod()) && !"HEAD".equals(c.getRequestMethod())) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write((enc == null ? body : enc.encrypt(body)).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            JSONObject responseHeaders = new JSONObject();
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                if (e.getKey() != null) responseHeaders.put(e.getKey(), TextUtils.join(",", e.getValue()));
            }
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            return new ApiResponse(code, responseHeaders, enc == null ? text : enc.decrypt(text));
        } catch (Exception e) {
            return new ApiResponse(-1, new JSONObject(), e.toString());
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public synchronized long registryCustomEncryption(CustomEncryptioner handler, int type) {
        encryptioner = handler;
        encryptionType = type;
        return 0;
    }

    public synchronized long cancelCustomEncryption() {
        long had = encryptioner == null ? 1 : 0;
        encryptioner = null;
        return had;
    }

    // ---- storage ----

    // Secure storage: a private file under DataDir, kept across restarts.
    public synchronized String secureGetString(String key) {
        String value = secure.optString(key);
        String plain = value.isEmpty() || encryptioner == null || encryptionType != CustomEncryptioner.STORAGE ? value : encryptioner.decrypt(value);
        return plain == null ? "" : plain;
    }

    public synchronized void secureSetString(String key, String value) {
        try {
            secure.put(key, value == null || encryptioner == null || encryptionType != CustomEncryptioner.STORAGE ? value : encryptioner.encrypt(value));
            try (OutputStream out = new FileOutputStream(secureFile)) {
                out.write(secure.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("secure storage not written", e);
        }
    }

    public String sessionGetString(String key) {
        String value = session.get(key);
        return value == null ? "" : value;
    }

    public void sessionSetString(String key, String value) {
        if (value == null) session.remove(key);
        else session.put(key, value);
    }

    void recordEvent(String type, String content) {
        try (OutputStream out = new FileOutputStream(new File(env.get("DataDir"), "madp_events.log"), true)) {
            JSONObject line = new JSONObject().put("type", type).put("content", content).put("time", getTimestamp());
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException ignored) {
        }
    }

    // ---- token, time, device ----

    public synchronized String getAuthToken() {
        return token;
    }

    // 0 when token is a JWT whose claims could be read, else 1.
    synchronized long setToken(String newToken) {
        try {
            String[] parts = newToken.split("\\.");
            claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            token = newToken;
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    synchronized void clearToken() {
        token = "";
        claims = new JSONObject();
    }

    // 0 valid, 1 no token, 2 expired.
    synchronized long checkToken() {
        if (token.isEmpty()) return 1;
        return claims.has("exp") && claims.optLong("exp") * 1000 < System.currentTimeMillis() + timeOffset ? 2 : 0;
    }

    synchronized String getTokenClaimString(String key) {
        Object value = claims.opt(key);
        return value == null ? "" : value.toString();
    }

    synchronized String getTokenClaimKeys() {
        JSONArray keys = new JSONArray();
        for (Iterator<String> it = claims.keys(); it.hasNext(); ) keys.put(it.next());
        return keys.toString();
    }

    // Milliseconds, on the server's clock once setTimestamp gave it.
    synchronized String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() + timeOffset);
    }

    synchronized void setTimestamp(String timestamp) {
        try {
            timeOffset = Long.parseLong(timestamp.trim()) - System.currentTimeMillis();
        } catch (RuntimeException ignored) {
        }
    }

    String deviceSignature() {
        return sha256(env.get("DeviceID") + ":" + env.get("PackageName"));
    }

    static String sha256(String input) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(input).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
