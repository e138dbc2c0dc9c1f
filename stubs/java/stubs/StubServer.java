// Starts the stand-ins for the three outside systems on one HTTPS port of 127.0.0.1: the dealer back end (BackendStub), the top-up SOAP service (SoapStub) and the payment gateway (GatewayStub).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start() brings the stand-ins up once (keystore from the system property "stub.keystore",
 * default target/stub.jks, password changeit), seeded from stubs/data/stubdata.json, and points
 * the app at them by setting the system property "server.url" (see com.melnovex.util.ServerUrl).
 */
public class StubServer {

    /** The back end's live state (members with their training_results, ...), for tests that check what the app sent. */
    public static JSONObject state;

    /** Starts the server unless it runs already in this JVM (under any class loader); returns its port. */
    public static synchronized int start() {
        String port = System.getProperty("stub.port");
        if (port == null) {
            try {
                char[] password = "changeit".toCharArray();
                KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"))) {
                    keys.load(in, password);
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(managers.getKeyManagers(), null, null);

                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                BackendStub backend = new BackendStub(new JSONObject(readData()));
                state = backend.data;
                SoapStub soap = new SoapStub(backend);
                https.createContext("/", backend);
                https.createContext("/agent", soap);
                https.createContext("/topup", soap);
                https.createContext("/reports", soap);
                GatewayStub gateway = new GatewayStub();
                https.createContext("/gateway/", gateway);
                https.createContext("/ePayment/", gateway);
                https.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                https.start();
                port = String.valueOf(https.getAddress().getPort());
                System.setProperty("stub.port", port);
            } catch (Exception e) {
                throw new IllegalStateException("Stand-ins could not start", e);
            }
        }
        System.setProperty("server.url", "https://127.0.0.1:" + port);
        return Integer.parseInt(port);
    }

    /** The seed: the test resource stubdata.json, or the file in stubs/data. */
    private static String readData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs/data/stubdata.json")), StandardCharsets.UTF_8);
    }

    /** The address the stand-ins give for their own files (images, uploads). */
    static String base() {
        return "https://127.0.0.1:" + System.getProperty("stub.port");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** One request: the query and form fields (urlencoded or multipart), the files, the raw text. */
    static class Request {
        final String path;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String body = "";

        Request(String path) {
            this.path = path;
        }

        String get(String name) {
            return fields.getOrDefault(name, "");
        }
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        form(request.fields, exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(request, raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            request.body = new String(raw, StandardCharsets.UTF_8);
            if (type.contains("x-www-form-urlencoded")) {
                form(request.fields, request.body);
            }
        }
        return request;
    }

    private static void form(Map<String, String> fields, String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart/form-data body (loopj's, when a File is put) into fields and files. */
    private static void multipart(Request request, byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file == null) {
                request.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                request.files.put(name, bytes);
                request.fileNames.put(name, file);
            }
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
