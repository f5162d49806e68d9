/*
 * Local stand-in of the app's own servers, for the tests and the start example. One HTTP server
 * on 127.0.0.1 (a free port); every http and https URL the app opens is routed to it as
 * /<host><path>?<query>, and the server dispatches on the host. Each service works on tables the
 * run fills. Nothing here reaches the real hosts.
 */
package com.velrevan.jdlite.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {

    /** One request as the server got it. */
    public static final class Hit {
        public final String method, host, path, query, body;

        Hit(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private static StandInServer instance;

    /** Country service: caller address -> {geo_country_code, isdcode, countryurl}. */
    public final Map<String, String[]> countries = new ConcurrentHashMap<>();
    /** Contacts service: number -> {name, rating, picture} for friends who rated. */
    public final Map<String, String[]> ratings = new ConcurrentHashMap<>();
    /** Contacts service: udid -> the numbers of its uploaded phone book (null until uploaded). */
    public final Map<String, List<String>> devices = new ConcurrentHashMap<>();
    /** Map CDN: the version it announces, and how many bundle downloads it answers broken. */
    public volatile String mapVersion = "1.0";
    public volatile int brokenZips = 0;
    /** Feed service: the elements it holds. Image service: path -> PNG. */
    public final List<JSONObject> feed = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final List<Hit> hits = new CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            StandInServer standIn = new StandInServer();
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            final URLStreamHandler toServer = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL(base, "/" + u.getHost() + u.getFile()).openConnection();
                }
            };
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) || "https".equals(protocol) ? toServer : null);
            instance = standIn;
        }
        return instance;
    }

    /** Empties every table and the request log between runs. */
    public void reset() {
        countries.clear();
        ratings.clear();
        devices.clear();
        mapVersion = "1.0";
        brokenZips = 0;
        feed.clear();
        images.clear();
        hits.clear();
    }

    public int count(String host, String path) {
        int n = 0;
        for (Hit hit : hits) {
            if ((host == null || hit.host.equals(host)) && hit.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String full = exchange.getRequestURI().getRawPath();
        int slash = full.indexOf('/', 1);
        String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
        String path = slash < 0 ? "/" : full.substring(slash);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Hit hit = new Hit(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                body.toString(StandardCharsets.UTF_8));
        hits.add(hit);
        byte[] answer = null;
        String type = "application/json";
        try {
            if (host.equals("country.service.example") && path.equals("/10aug2016/getCountry.php")) {
                answer = country(exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (host.equals("cdn.service.example") && path.equals("/lite/version.txt")) {
                answer = (mapVersion + "\n").getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.equals("/jd_lite/v" + mapVersion.replace(".", "_") + ".zip")) {
                answer = mapBundle();
                type = "application/zip";
            } else if (host.equals("t.tracker.example") && path.equals("/php/appUserId/appTracker.php")) {
                answer = "1".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (host.equals("feed.example") && path.startsWith("/api/graph_api/php/qua/")) {
                answer = feed(path.substring("/api/graph_api/php/qua/".length()), params(hit.query));
            } else if (host.equals("images.example") && images.containsKey(path.substring(1))) {
                answer = images.get(path.substring(1));
                type = "image/png";
            } else if (host.equals("g.contacts.example") && path.startsWith("/php/pen/")) {
                answer = contacts(path.substring("/php/pen/".length()), params(hit.query), params(hit.body));
            }
        } catch (Exception e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    public static Map<String, String> params(String encoded) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private byte[] contacts(String file, Map<String, String> query, Map<String, String> form) throws Exception {
        JSONObject json = new JSONObject();
        String udid = query.containsKey("udid") ? query.get("udid") : form.get("udid");
        if (file.equals("registerudid.php")) {
            udid = "udid" + (devices.size() + 1) + "-" + query.get("mobile");
            devices.put(udid, new CopyOnWriteArrayList<>());
            json.put("udid", udid);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (udid == null || !devices.containsKey(udid)) {
            return null;
        }
        List<String> numbers = devices.get(udid);
        if (file.equals("tagfriend.php")) {
            json.put("flag", 1);
        } else if (file.equals("uploadcontacts.php")) {
            JSONArray uploaded = new JSONArray(form.get("contacts"));
            for (int i = 0; i < uploaded.length(); i++) {
                numbers.add(uploaded.getJSONObject(i).getString("number"));
            }
            json.put("flag", 1);
            json.put("count", uploaded.length());
        } else if (file.equals("istagged.php")) {
            json.put("flag", numbers.isEmpty() ? 0 : 1);
        } else if (file.equals("friendratingcount.php")) {
            String isd = query.get("isdcode");
            JSONArray data = new JSONArray();
            for (String number : numbers) {
                String[] rating = ratings.get(number);
                if (rating != null) {
                    data.put(new JSONArray().put("0091".equals(isd) ? number : isd + "-" + number)
                            .put(rating[0]).put(Integer.parseInt(rating[1])).put("").put(rating[2]));
                }
            }
            json.put("data", data);
        } else {
            return null;
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The placeholder map folder, zipped under v<version>/ as the app unpacks it, each folder before its files. */
    private byte[] mapBundle() throws IOException {
        if (brokenZips > 0) {
            brokenZips--;
            return "not a zip".getBytes(StandardCharsets.UTF_8);
        }
        final Path folder = Paths.get("stubs/server/mapbundle");
        final String prefix = "v" + mapVersion.replace(".", "_") + "/";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = prefix + folder.relativize(file).toString().replace('\\', '/');
                if (Files.isDirectory(file)) {
                    out.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                } else {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(Files.readAllBytes(file));
                }
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    private byte[] feed(String file, Map<String, String> query) throws Exception {
        JSONArray answer = new JSONArray();
        if (file.equals("GetTimeline.php")) {
            List<String> ids = List.of(query.getOrDefault("ids", "").split(","));
            for (JSONObject element : feed) {
                if (ids.contains(element.optString("id"))) {
                    answer.put(element);
                }
            }
            return new JSONObject().put("timeline", answer).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!file.equals("GetFeed.php")) {
            return null;
        }
        for (JSONObject element : feed) {
            answer.put(element);
        }
        return new JSONObject().put("elements", answer).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A small PNG of one solid colour, for the image service's table. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] country(String caller) throws Exception {
        String[] row = countries.get(caller);
        if (row == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("geo_country_code", row[0]);
        json.put("isdcode", row[1]);
        json.put("countryurl", row[2]);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
