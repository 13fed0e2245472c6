// Stand-in for the app's web server (its backend cannot be had): http on 127.0.0.1:80 and https
// on 127.0.0.1:443, one server whatever host name a request carries. Form posts to api/... are
// answered by the Api registered for that path, from the Store; other paths serve the files
// under files/ (with Range support) or a plain page naming the item.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StandInServer {

    /** Answers one api request; the JSON object is the whole reply. */
    public interface Api {
        JSONObject answer(Request request) throws Exception;
    }

    public static final File DIR = new File(System.getProperty("standin.dir", "stubs/server"));
    static final Map<String, Api> ROUTES = new HashMap<String, Api>();
    /** While true the server is out of reach: every request is dropped unanswered. */
    public static volatile boolean offline;
    /** The scheme (http or https) that the last request for each api path came over. */
    public static final Map<String, String> SCHEMES = new ConcurrentHashMap<String, String>();
    /** How many requests each api path has had. */
    public static final Map<String, Integer> CALLS = new ConcurrentHashMap<String, Integer>();
    private static Store store;

    public static synchronized Store start() throws Exception {
        if (store != null) {
            return store;
        }
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            // Another class loader of this JVM (a second Robolectric sandbox) already serves.
            log("already listening");
            store = new Store(new File(DIR, "data.json"));
            return store;
        }
        store = new Store(new File(DIR, "data.json"));
        Apis.register();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        log("listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        return store;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void log(String text) {
        System.out.println("[stand-in server] " + text);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Api api = ROUTES.get(path);
            if (api != null) {
                SCHEMES.put(path, exchange instanceof HttpsExchange ? "https" : "http");
                CALLS.merge(path, 1, Integer::sum);
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                JSONObject reply;
                synchronized (store) {
                    reply = api.answer(new Request(store, params));
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Every video of a definition is served from that definition's sample file.
            File file = new File(new File(DIR, "files"), path.replaceAll("^videos/\\d+-(sd|hd)\\.mp4$", "videos/$1.mp4"));
            if (!path.isEmpty() && !path.contains("..") && file.isFile()) {
                sendFile(exchange, file);
                return;
            }
            String page = Pages.page(store, path, parse(exchange.getRequestURI().getRawQuery()));
            if (page != null) {
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (from > 0 && from < length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        byte[] body = new byte[(int) (length - Math.min(from, length))];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(length - body.length);
            in.readFully(body);
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        if (!file.getParentFile().getName().equals("videos")) {
            send(exchange, from > 0 && from < length ? 206 : 200, type, body);
            return;
        }
        // Videos come at a mobile network's pace (128 KB/s), so a download takes its time.
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(from > 0 && from < length ? 206 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 8192) {
                out.write(body, i, Math.min(8192, body.length - i));
                out.flush();
                Thread.sleep(64);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // The app paused or cancelled the download and closed the connection.
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
