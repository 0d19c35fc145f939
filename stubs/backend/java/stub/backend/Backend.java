package stub.backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (https://backend.example, the Config URLs) and for the Qiniu
 * upload host: one HTTPS server on 127.0.0.1 (or -Dbackend.ip) per JVM, answering from an in-memory {@link Store}.
 * Uploaded files are served back from https://backend.example/files/KEY (and /KEY on any host).
 */
public final class Backend {
    private static HttpsServer server;
    private static Store store;
    private static final AtomicInteger open = new AtomicInteger();
    private static volatile long lastAnswer;
    /** Paths a test has broken: the body a server error answers with, or "" to cut the connection unanswered. */
    private static final Map<String, String> faults = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (server != null) return;
        try (InputStream seed = new FileInputStream("stubs/backend/seed.json");
             InputStream keys = new FileInputStream(System.getProperty("backend.tls.keystore"))) {
            store = new Store(JsonParser.parseReader(new InputStreamReader(seed, UTF_8)).getAsJsonObject());
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(keys, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend")));
            s.createContext("/", Backend::handle);
            // the server's dispatcher thread takes its daemon flag from the thread that starts it
            Thread t = daemon(s::start, "backend-start");
            t.start();
            t.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    /** True when no request is open and none was answered in the last 200 ms: the app has had its answers. */
    public static boolean quiet() {
        return open.get() == 0 && System.currentTimeMillis() - lastAnswer > 200;
    }

    public static Store store() {
        start();
        return store;
    }

    /** Every request to path gets body with status 500 from now on, or, for a null body, a cut connection. */
    public static void fault(String path, String body) {
        faults.put(path, body == null ? "" : body);
    }

    /** Takes back every fault. */
    public static void mend() {
        faults.clear();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void handle(HttpExchange x) {
        open.incrementAndGet();
        String fault = faults.get(x.getRequestURI().getPath());
        if ("".equals(fault)) {
            x.close();
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
            return;
        }
        try (x; OutputStream out = x.getResponseBody()) {
            String path = x.getRequestURI().getPath(), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            parse(x.getRequestURI().getRawQuery(), form);
            byte[] body = x.getRequestBody().readAllBytes(), answer;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) multipart(body, boundary.group(1), form, files);
            else parse(new String(body, UTF_8), form);
            int status = 200;
            synchronized (store) {
                if (fault != null) {
                    status = 500;
                    answer = fault.getBytes(UTF_8);
                } else if (path.startsWith("/app/")) {
                    files.forEach((name, data) -> form.put(name, store.save(form.getOrDefault(name + "\0", name), data)));
                    form.keySet().removeIf(k -> k.endsWith("\0"));
                    answer = Api.call(store, path, form).toString().getBytes(UTF_8);
                    type = "application/json;charset=utf-8";
                } else if (path.equals("/qiniu/upload")) {
                    JsonObject o = qiniu(form, files.get("file"));
                    status = o.has("error") ? 401 : 200;
                    answer = o.toString().getBytes(UTF_8);
                    type = "application/json;charset=utf-8";
                } else {
                    answer = store.files.get(path.replaceFirst("^/(files/)?", ""));
                    status = answer == null ? 404 : 200;
                    if (answer == null) answer = new byte[0];
                    type = String.valueOf(URLConnection.guessContentTypeFromName(path));
                }
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            out.write(answer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    /** Qiniu form upload: "file" stored under "key" (its hash when no key is given), answered with key and hash. */
    private static JsonObject qiniu(Map<String, String> form, byte[] file) throws Exception {
        JsonObject o = new JsonObject();
        // A token passes here only by being in uploadTokens, and a missing file gets the same "bad
        // token" answer; the real Qiniu upload host checks the token's signature and expiry
        // itself.
        if (file == null || !store.uploadTokens.contains(form.get("token"))) {
            o.addProperty("error", "bad token");
            return o;
        }
        String hash = etag(file), key = form.getOrDefault("key", hash);
        store.files.put(key, file);
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        return o;
    }

    /** Qiniu's etag: SHA-1 of the file (or of the SHA-1s of its 4 MB blocks), URL-safe Base64 with a prefix byte. */
    private static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] digest;
        if (data.length <= block) {
            digest = sha.digest(data);
        } else {
            for (int i = 0; i < data.length; i += block)
                sha.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            digest = sha.digest();
        }
        byte[] out = new byte[21];
        out[0] = (byte) (data.length <= block ? 0x16 : 0x96);
        System.arraycopy(digest, 0, out, 1, 20);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /** Form fields of a query or urlencoded body; a repeated field keeps all values, comma-joined. */
    private static void parse(String text, Map<String, String> form) throws Exception {
        if (text == null) return;
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            form.merge(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"), (a, b) -> a + "," + b);
        }
    }

    /** Text parts go to form; file parts to files, with their file name kept in form under "name\0". */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, head));
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            byte[] data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (fileName.find()) {
                files.put(name.group(1), data);
                form.put(name.group(1) + "\0", fileName.group(1));
            } else {
                form.put(name.group(1), new String(data, UTF_8));
            }
        }
    }
}
