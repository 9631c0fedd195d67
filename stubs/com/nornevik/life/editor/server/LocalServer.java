// Stand-in for the remote hosts the app calls (the "more apps" lists and the idea pictures): a local
// HTTP server on the JDK's com.sun.net.httpserver, with no other dependencies. See RESOURCES.md.
package com.nornevik.life.editor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves POST /moreapps/apps.php, GET /moreapps/list.php, GET /moreapps/img/&lt;file&gt; and
 * GET /idea/&lt;category&gt;/1 (n).jpg on 127.0.0.1; anything else is 404. The more-apps entries
 * come from a JSON data file (a list of objects with string fields name, package, logo, image).
 * Run: java com.nornevik.life.editor.server.LocalServer [port, default 8080, 0 = any free] [data file].
 */
public class LocalServer {
    public static final String DEFAULT_DATA_FILE = "stubs/server/moreapps.json";

    private static final Pattern IDEA_PATH = Pattern.compile("/idea/(love|English|hug|Hindi)/1 \\((\\d{1,9})\\)\\.jpg");
    private static final String[] IDEA_CATEGORIES = {"love", "English", "hug", "Hindi"};
    private static final int[] IDEA_COUNTS = {90, 144, 144, 60};
    private static final int[] IDEA_COLORS = {0xE91E63, 0x2196F3, 0x4CAF50, 0xFF9800};

    private final HttpServer server;
    // Each entry's fields as written in the data file (JSON string contents, still escaped)
    private final List<Map<String, String>> apps;

    private LocalServer(HttpServer server, List<Map<String, String>> apps) {
        this.server = server;
        this.apps = apps;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        System.out.println("LocalServer at " + start(port, dataFile).baseUrl());
    }

    /** Starts the server with the data file at {@link #DEFAULT_DATA_FILE} (relative to the project root). */
    public static LocalServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    public static LocalServer start(int port, String dataFile) throws IOException {
        List<Map<String, String>> apps = readApps(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final LocalServer localServer = new LocalServer(httpServer, apps);
        httpServer.createContext("/", exchange -> {
            try {
                localServer.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        httpServer.start();
        return localServer;
    }

    /** For example http://127.0.0.1:8080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/moreapps/apps.php")) {
            send(exchange, "application/json; charset=utf-8", appsJson("FontView").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/moreapps/list.php")) {
            send(exchange, "application/json; charset=utf-8", appsJson("WildPhotoEditor").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.startsWith("/moreapps/img/") && isListedImage(path.substring(14))) {
            send(exchange, "image/png", image(path.substring(14).hashCode() & 0xFFFFFF, 0, "png"));
        } else if (method.equals("GET") && IDEA_PATH.matcher(path).matches()) {
            Matcher matcher = IDEA_PATH.matcher(path);
            matcher.matches();
            int category = Arrays.asList(IDEA_CATEGORIES).indexOf(matcher.group(1));
            int n = Integer.parseInt(matcher.group(2));
            if (n >= 1 && n <= IDEA_COUNTS[category]) {
                send(exchange, "image/jpeg", image(IDEA_COLORS[category], n, "jpg"));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** {"key":[{"name":…,"logo":…,"package":…,"image":…},…]}, with logo and image as URLs on this server. */
    private String appsJson(String key) {
        StringBuilder json = new StringBuilder("{\"" + key + "\":[");
        for (int i = 0; i < apps.size(); i++) {
            Map<String, String> app = apps.get(i);
            String image = app.getOrDefault("image", "");
            json.append(i == 0 ? "{" : ",{")
                    .append("\"name\":\"").append(app.get("name"))
                    .append("\",\"logo\":\"").append(baseUrl()).append("/moreapps/img/").append(app.get("logo"))
                    .append("\",\"package\":\"").append(app.get("package"))
                    .append("\",\"image\":\"").append(image.isEmpty() ? "" : baseUrl() + "/moreapps/img/" + image)
                    .append("\"}");
        }
        return json.append("]}").toString();
    }

    private boolean isListedImage(String file) {
        for (Map<String, String> app : apps) {
            if (file.equals(app.get("logo")) || (!file.isEmpty() && file.equals(app.get("image")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 64x64 image of one colour; for n &gt; 0 the top row of 8x8 blocks shows n's low 8 bits
     * (white = 1, black = 0), so each number gives a different picture.
     */
    private static byte[] image(int rgb, int n, String format) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int color = rgb;
                if (n > 0 && y < 8) {
                    color = ((n >> (x / 8)) & 1) == 1 ? 0xFFFFFF : 0x000000;
                }
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Reads a JSON list of flat objects whose values are all strings (the data file's format). */
    private static List<Map<String, String>> readApps(String json) {
        List<Map<String, String>> apps = new ArrayList<>();
        Matcher object = Pattern.compile("\\{([^}]*)\\}").matcher(json);
        while (object.find()) {
            Map<String, String> app = new LinkedHashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object.group(1));
            while (field.find()) {
                app.put(field.group(1), field.group(2));
            }
            apps.add(app);
        }
        return apps;
    }
}
