/*
 * Stand-in for the app's PHP backend, which can't be had. A small HTTP server on 127.0.0.1 that
 * answers every address the app's server tasks call (version, login, register, cities, insert,
 * upload, ad by id, searches, requests, ads by page, by code, by author, favourites, offers and the
 * error report), keeping users and ads in memory. Each start begins from the sample file
 * (stubs/backend/sample.json); uploads go to a temp folder of their own.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend implements HttpHandler {
    /** The keys of get_adv_by_id's meta entry, taken from the stored ad when it has them. */
    private static final String[] META = {"shahr", "mantaghe", "tabaghe", "metrazh", "otagh", "priceejare",
            "pricerahn", "pricemetri", "pricekol", "asansor", "sanad", "senbana", "tedadvahedhartabaghe",
            "masahatzamin", "tedadtabaghat", "wc", "kabinet", "sokonat", "kafposh", "moamele", "parking", "melk",
            "sayeremkanat", "code", "cp_ownername", "cp_owneremail", "cp_ownertell", "cp_ownermobile"};
    /** Request field and the ad field it must equal; an empty request value filters nothing. */
    private static final String[][] EQUAL = {{"searchtype", "moamele"}, {"searchmelk", "melk"},
            {"searchcity", "shahr"}, {"searchmantaghe", "mantaghe"}, {"searchotagh", "otagh"},
            {"tabaghe", "tabaghe"}, {"asansor", "asansor"}, {"parking", "parking"},
            {"tedad_vahed_har_tabaghe", "tedadvahedhartabaghe"}, {"searchsenbana", "senbana"}};
    private static final int PAGE_SIZE = 10;

    /** The sample file's shape. */
    static class Sample {
        String version;
        List<String> city_markazi, city_hume;
        List<Map<String, String>> users, ads;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Path imageDir, uploadDir;
    private final Sample sample;
    private final String version;
    private final List<Map<String, String>> ads = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private int uploads;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port, Paths.get("stubs/backend/sample.json"), args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
    }

    /** Port 0 takes a free port; a null version keeps the sample file's. */
    public static Backend start(int port, Path sampleFile, String version) throws IOException {
        Backend backend = new Backend(port, sampleFile, version);
        backend.server.start();
        return backend;
    }

    private Backend(int port, Path sampleFile, String version) throws IOException {
        sample = gson.fromJson(new String(Files.readAllBytes(sampleFile), StandardCharsets.UTF_8), Sample.class);
        this.version = version != null ? version : sample.version;
        imageDir = sampleFile.toAbsolutePath().getParent().resolve("images");
        uploadDir = Files.createTempDirectory("backend-uploads");
        for (Map<String, String> user : sample.users) users.put(user.get("username"), user);
        for (Map<String, String> ad : sample.ads) store(ad, ad.get("status"), ad.get("date"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public void stop() throws IOException {
        server.stop(0);
        try (DirectoryStream<Path> files = Files.newDirectoryStream(uploadDir)) {
            for (Path file : files) Files.delete(file);
        }
        Files.delete(uploadDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Path uploadDir() {
        return uploadDir;
    }

    /** Copies of the stored ads: the posted fields plus id, code, status, date. */
    public synchronized List<Map<String, String>> ads() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> ad : ads) copy.add(new LinkedHashMap<>(ad));
        return copy;
    }

    public synchronized Map<String, Map<String, String>> users() {
        return new LinkedHashMap<>(users);
    }

    public synchronized List<Map<String, String>> errorReports() {
        return new ArrayList<>(errorReports);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            Object answer;
            if (path.equals("/get_favorite_post.php")) {
                answer = favourites(new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/upload.php")) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
                answer = answer(path, params);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                // Non-ASCII escaped, so the reply reads the same whatever charset the client uses.
                send(exchange, 200, "application/json; charset=utf-8", ascii(gson.toJson(answer)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        switch (path) {
            case "/get_last_version.php":
                r.put("result", "OK");
                r.put("version", Float.parseFloat(version));
                r.put("url", baseUrl());
                return r;
            case "/login.php": {
                Map<String, String> user = users.get(get(p, "username"));
                boolean ok = user != null && get(user, "password").equals(get(p, "password"));
                r.put("result", ok);
                r.put("name", ok ? get(user, "firstname") : "");
                return r;
            }
            case "/register.php": {
                if (users.containsKey(get(p, "username"))) {
                    r.put("result", "ALREDY_EXIST");
                    return r;
                }
                Map<String, String> user = new LinkedHashMap<>();
                for (String key : Arrays.asList("username", "password", "email", "firstname", "lastname"))
                    user.put(key, get(p, key));
                users.put(user.get("username"), user);
                r.put("result", "OK");
                return r;
            }
            case "/get_cities.php":
                r.put("result", "OK");
                r.put("city_markazi", sample.city_markazi);
                r.put("city_hume", sample.city_hume);
                return r;
            case "/insert_adv.php":
                if (get(p, "title").isEmpty() || get(p, "username").isEmpty()) {
                    r.put("result", "ERROR_DATABASE");
                } else {
                    store(p, "pending", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    r.put("result", "OK");
                }
                return r;
            case "/get_adv_by_id.php":
                return detail(get(p, "postid"));
            case "/search_post.php":
            case "/find_request.php":
            case "/get_adv.php":
                return list(select(p, null, null), page(p), PAGE_SIZE);
            case "/search_post_by_id.php":
                return list(select(p, "code", get(p, "codemelk")), 1, PAGE_SIZE);
            case "/get_post_by_author.php":
                return list(select(p, "username", get(p, "username")), page(p), PAGE_SIZE);
            case "/get_offers_adv.php": {
                String limit = get(p, "limit");
                return list(select(p, "special", "true"), page(p), limit.isEmpty() ? PAGE_SIZE : Integer.parseInt(limit));
            }
            case "/app_reporter/error_report.php":
                errorReports.add(new LinkedHashMap<>(p));
                return "OK";
            default:
                return null;
        }
    }

    private Map<String, String> store(Map<String, String> fields, String status, String date) {
        Map<String, String> ad = new LinkedHashMap<>(fields);
        int id = ads.size() + 1;
        ad.put("id", "" + id);
        ad.put("code", "" + (1000 + id));
        ad.put("status", status);
        ad.put("date", date);
        ads.add(ad);
        return ad;
    }

    /** The ads passing the request's filters and, if field is given, having that value there. */
    private List<Map<String, String>> select(Map<String, String> p, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> ad : ads) {
            if (field != null && !get(ad, field).equals(value)) continue;
            if (matches(ad, p)) found.add(ad);
        }
        return found;
    }

    private static boolean matches(Map<String, String> ad, Map<String, String> p) {
        for (String[] pair : EQUAL) {
            String wanted = get(p, pair[0]);
            if (!wanted.isEmpty() && !wanted.equals(get(ad, pair[1]))) return false;
        }
        String category = get(p, "category");
        if (!category.isEmpty() && !category.equals("''") && !category.equals(get(ad, "catid"))) return false;
        // A buy ad has pricekol, a rent ad pricerahn.
        String price = get(ad, "pricekol").isEmpty() ? get(ad, "pricerahn") : get(ad, "pricekol");
        return inRange(get(ad, "metrazh"), get(p, "searchmetrazmin"), get(p, "searchmetrazmax"))
                && inRange(price, get(p, "searchpricemin"), get(p, "searchpricemax"));
    }

    private static boolean inRange(String value, String min, String max) {
        if (min.isEmpty() && max.isEmpty()) return true;
        try {
            long v = Long.parseLong(value);
            return (min.isEmpty() || v >= Long.parseLong(min)) && (max.isEmpty() || v <= Long.parseLong(max));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** One page of the ads, newest first, with the count of all of them. */
    private Map<String, Object> list(List<Map<String, String>> found, int page, int size) {
        found.sort(new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                int byDate = get(b, "date").compareTo(get(a, "date"));
                return byDate != 0 ? byDate : Integer.parseInt(b.get("id")) - Integer.parseInt(a.get("id"));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            Map<String, String> ad = found.get(i);
            List<String> images = images(ad);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", ad.get("id"));
            row.put("title", get(ad, "title"));
            row.put("link", baseUrl() + "?p=" + ad.get("id"));
            row.put("content", get(ad, "postcontent"));
            row.put("type", get(ad, "moamele"));
            row.put("status", get(ad, "status"));
            row.put("imageurl", images.isEmpty() ? "" : images.get(0));
            row.put("date", get(ad, "date"));
            rows.add(row);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", "OK");
        r.put("adv", rows);
        r.put("AllCount", found.size());
        return r;
    }

    private Map<String, Object> detail(String id) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map<String, String> ad : ads) {
            if (!ad.get("id").equals(id)) continue;
            Map<String, String> meta = new LinkedHashMap<>();
            for (String key : META) if (ad.containsKey(key)) meta.put(key, ad.get(key));
            r.put("result", "OK");
            r.put("title", get(ad, "title"));
            r.put("content", get(ad, "postcontent"));
            r.put("plink", baseUrl() + "?p=" + id);
            r.put("images", images(ad));
            r.put("meta", Arrays.asList(meta));
            return r;
        }
        r.put("result", "NOT_FOUND");
        return r;
    }

    /** The ad's picnames (a~b~c) as URLs: an uploaded file under uploads/, else a sample image. */
    private List<String> images(Map<String, String> ad) {
        List<String> urls = new ArrayList<>();
        for (String name : get(ad, "picnames").split("~")) {
            if (name.isEmpty()) continue;
            urls.add(baseUrl() + (Files.isRegularFile(uploadDir.resolve(name)) ? "uploads/" : "images/") + name);
        }
        return urls;
    }

    /** The body is a JSON array of post ids, or null. */
    private Map<String, Object> favourites(String body) {
        String[] ids = gson.fromJson(body, String[].class);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> ad : ads) {
            if (ids != null && Arrays.asList(ids).contains(ad.get("id"))) found.add(ad);
        }
        return list(found, 1, Math.max(1, found.size()));
    }

    /** Saves the multipart part named file under a new name in the upload folder. */
    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String delimiter = "--" + boundary;
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object> r = new LinkedHashMap<>();
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            if (next < 0) break;
            String part = text.substring(at + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            if (head.contains(" name=\"file\"")) {
                int f = head.indexOf("filename=\"");
                String original = f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10));
                String ext = original.lastIndexOf('.') < 0 ? "" : original.substring(original.lastIndexOf('.'));
                String name = "upload" + (++uploads) + (ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : "");
                Files.write(uploadDir.resolve(name), part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
                r.put("status", "success");
                r.put("filename", name);
                return r;
            }
            at = next + 2;
        }
        r.put("status", "error");
        r.put("filename", "");
        return r;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        Path file = (path.startsWith("/images/") ? imageDir : uploadDir).resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String get(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static int page(Map<String, String> p) {
        String page = get(p, "page");
        return page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
    }

    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 128) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
