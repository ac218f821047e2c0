/*
 * Stand-in for the app's backend (https://api.backend.example/app/, plus the flag and banner
 * images under it) and for the IP lookup (http://ip-api.com/json). Serves the app data from a
 * JSON file, which is read again on every request.
 */
package com.soldadex.dvpn.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendReplacement {
    /** Form fields of every POST to /app/, in arrival order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public volatile Path dataFile;
    /** When non-zero, every /app/ request is answered with this HTTP status. */
    public volatile int failStatus = 0;
    public volatile String country = System.getProperty("ipapi.country", "Germany");
    public boolean verbose;
    private HttpsServer https;
    private HttpServer http;

    public static BackendReplacement start(Path dataFile) throws Exception {
        return start(dataFile, 443, 80);
    }

    public static BackendReplacement start(Path dataFile, int httpsPort, int httpPort) throws Exception {
        BackendReplacement b = new BackendReplacement();
        b.dataFile = dataFile;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // sets up the TLS classes now, before Robolectric may add Conscrypt
        b.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        b.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        b.https.createContext("/app/", b::app);
        b.https.createContext("/flags/", b::png);
        b.https.createContext("/banner.png", b::png);
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        b.http.createContext("/json", b::ipLookup);
        b.https.start();
        b.http.start();
        return b;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    private void app(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only", null);
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        requests.add(form);
        String action = form.get("action");
        if (failStatus != 0) {
            send(ex, failStatus, "text/plain", "Backend failure " + failStatus, action);
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject().put("status", "success");
            if ("app_data".equals(action)) {
                answer = data.has("status") ? data : answer.put("result", data);
            } else if ("free_servers".equals(action) || "special_servers".equals(action)) {
                JSONArray servers = data.optJSONArray("free_servers");
                answer.put("result", servers != null ? servers : new JSONArray());
            } else if (!"events".equals(action) && !"connections".equals(action) && !"contact".equals(action)) {
                answer = new JSONObject().put("status", "failed").put("message", "Unknown action: " + action);
            }
            send(ex, 200, "application/json", answer.toString(), action);
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString(), action);
        }
    }

    /**
     * Unlike ip-api.com, which locates the caller by its address and also returns fields such as
     * region, city and timezone, this gives every caller the country from the ipapi.country
     * property. The answer has only status, country, countryCode and query, and countryCode is XX
     * when that name matches no English ISO country name.
     */
    private void ipLookup(HttpExchange ex) throws IOException {
        String code = "XX";
        for (String cc : Locale.getISOCountries())
            if (new Locale("", cc).getDisplayCountry(Locale.ENGLISH).equals(country)) code = cc;
        try {
            send(ex, 200, "application/json", new JSONObject().put("status", "success").put("country", country)
                    .put("countryCode", code).put("query", ex.getRemoteAddress().getAddress().getHostAddress()).toString(), null);
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString(), null);
        }
    }

    private void png(HttpExchange ex) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray(), null);
    }

    private void send(HttpExchange ex, int status, String type, String body, String action) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), action);
    }

    private void send(HttpExchange ex, int status, String type, byte[] body, String action) throws IOException {
        if (verbose)
            System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (action != null ? " action=" + action : "") + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
