// Stand-in for every server the app talks to: the app server (update.php, movie.php, isback.php),
// the backend API (/admin/index.php/apiandroid/...), the Drive API and file pages, redirecting
// links and the subtitle site, none of which can be reached here. One HTTP server on a free
// loopback port answers by path alone from its data set (data.json beside this file), encrypting
// backend replies with the keys its caller hands it. The networking stand-in sends every request
// here when the system property stub.server holds baseUrl(); the URLs this server hands out for
// direct fetches (streams, redirects, posters) point at baseUrl() itself.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    private static final String API = "/admin/index.php/apiandroid/";

    /**
     * The reply to movie.php type "app", read from the data set; tests may change it.
     */
    public final JsonObject config;
    /**
     * The update.php message; null answers "noupdate".
     */
    public String update;
    /**
     * The isback.php notice; null answers an empty body.
     */
    public String notice;
    /**
     * "METHOD path?query" of every request, in arrival order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The last non-empty request body per path.
     */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();

    private final String primaryKey;
    private final String secondaryKey;
    private final JsonObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> cookies = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One buffer serves every media, download and playback reply: 8000 samples per second × 2
     * bytes × 180 s gives 2,880,000 data bytes after the 44-byte header. Real services would serve
     * each file's own content at each quality.
     */
    private final byte[] media = wav(8000, 180);
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(String primaryKey, String secondaryKey) throws IOException {
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        config = data.getAsJsonObject("config");
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // Streams are written while other requests arrive, so each exchange gets its own thread.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The query is logged raw and undecoded, so tests match it as the client encoded it, for
        // example "GET /subtitles/title?q=Cold+Summit".
        requests.add(method + " " + path + (query != null ? "?" + query : ""));
        if (!body.isEmpty()) {
            bodies.put(path, body);
        }
        Reply reply;
        try {
            reply = route(exchange, path, params(query), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", "server error");
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        boolean empty = reply.body.length == 0 || method.equals("HEAD");
        exchange.sendResponseHeaders(reply.code, empty ? -1 : reply.body.length);
        if (!empty) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, String path, Map<String, String> params, String body) throws Exception {
        Headers headers = exchange.getResponseHeaders();
        if (path.equals("/update.php")) {
            return new Reply(200, "text/html", update == null ? "noupdate" : message(update, params.get("package")));
        } else if (path.equals("/isback.php")) {
            return new Reply(200, "text/html", notice == null ? "" : message(notice, params.get("client")));
        } else if (path.equals("/movie.php")) {
            return movie(JsonParser.parseString(body).getAsJsonObject());
        } else if (path.startsWith(API)) {
            return backend(path.substring(API.length()), params(body));
        } else if (path.startsWith("/drive/v3/files/")) {
            return driveApi(headers, path.substring("/drive/v3/files/".length()), params);
        } else if (path.startsWith("/download/")) {
            return download(path.substring("/download/".length()));
        } else if (path.matches("/file/d/[^/]+/view")) {
            return filePage(headers, path.split("/")[3]);
        } else if (path.equals("/videoplayback")) {
            return videoPlayback(exchange.getRequestHeaders().getFirst("Cookie"), params.get("id"));
        } else if (path.equals("/go") && params.containsKey("url")) {
            // The target keeps its path and query but moves to this server.
            headers.set("Location", baseUrl() + params.get("url").replaceFirst("^[a-z]+://[^/]+", ""));
            return new Reply(302, null, "");
        } else if (path.startsWith("/media/")) {
            return new Reply(200, "audio/wav", media);
        } else if (path.matches("/posters/[^/]+\\.png")) {
            return poster(find("films", path.substring("/posters/".length(), path.length() - 4)));
        } else if (path.matches("/thumbnails/[^/]+\\.png")) {
            return poster(find("drive", path.substring("/thumbnails/".length(), path.length() - 4)));
        } else if (path.equals("/subtitles/title")) {
            return subtitleSearch(params.getOrDefault("q", ""));
        } else if (path.startsWith("/subtitles/")) {
            return subtitlePage(path.substring("/subtitles/".length()).split("/"));
        } else if (path.equals("/subtitle/download")) {
            return subtitleZip(params.get("mac"));
        }
        return new Reply(404, "text/html", "<html><body>Not Found</body></html>");
    }

    // update.php and isback.php: a message with the store page of the asking package.
    private static String message(String msg, String packageName) {
        JsonObject reply = new JsonObject();
        reply.addProperty("msg", msg);
        reply.addProperty("url", "https://play.google.com/store/apps/details?id=" + packageName);
        return reply.toString();
    }

    private Reply movie(JsonObject request) {
        String type = string(request, "type");
        if ("app".equals(type)) {
            return new Reply(200, "application/json", config.toString());
        } else if ("token".equals(type)) {
            String auth = UUID.randomUUID().toString().replace("-", "");
            tokens.add(auth);
            JsonObject reply = new JsonObject();
            reply.addProperty("auth", auth);
            reply.addProperty("expire", System.currentTimeMillis() / 1000 + 3600);
            return new Reply(200, "application/json", reply.toString());
        }
        return new Reply(400, "application/json", "{\"error\":\"unknown type\"}");
    }

    private Reply backend(String endpoint, Map<String, String> form) throws Exception {
        JsonObject reply = new JsonObject();
        if (endpoint.equals("detail") || endpoint.equals("stream")) {
            // Tokens come only from movie.php type "token". Although the reply names an expiry an
            // hour ahead, nothing checks it, so a token stays valid for the server's whole life.
            if (!tokens.contains(form.get("tokengoogle"))) {
                return new Reply(403, "text/html", "invalid token");
            }
            JsonObject film = null;
            JsonObject chapter = null;
            for (JsonElement f : data.getAsJsonArray("films")) {
                if (string(f.getAsJsonObject(), "id").equals(form.get("id"))) {
                    film = f.getAsJsonObject();
                }
                JsonArray chapters = f.getAsJsonObject().getAsJsonArray("chapters");
                for (JsonElement c : chapters != null ? chapters : new JsonArray()) {
                    if (string(c.getAsJsonObject(), "id").equals(form.get("chapterid"))) {
                        chapter = c.getAsJsonObject();
                    }
                }
            }
            if (endpoint.equals("detail") ? film == null : chapter == null) {
                return new Reply(404, "text/html", "not found");
            }
            reply.add("data", endpoint.equals("detail") ? detail(film) : files(chapter));
        } else {
            // A keyword search ignores category and genre. Otherwise the endpoint name is matched
            // against the film's category, and genre "all" accepts any genre.
            String keyword = "search".equals(form.get("type")) ? form.get("keyword").toLowerCase() : null;
            String genre = form.get("genres");
            List<JsonObject> matches = new ArrayList<>();
            for (JsonElement f : data.getAsJsonArray("films")) {
                JsonObject film = f.getAsJsonObject();
                if (keyword != null ? string(film, "title").toLowerCase().contains(keyword)
                        : string(film, "category").equals(endpoint)
                        && ("all".equals(genre) || string(film, "genre").equals(genre))) {
                    matches.add(film);
                }
            }
            int count = Integer.parseInt(form.get("count"));
            // Pages count from 1. With count 10 and page 2, from is 10 and rows 10 to 19 are
            // returned. "more" is "yes" only when there are more than 20 matches, and a page past
            // the end yields no films and result 0.
            int from = (Integer.parseInt(form.get("page")) - 1) * count;
            JsonArray films = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + count, matches.size()); i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", string(matches.get(i), "id"));
                item.addProperty("title", string(matches.get(i), "title"));
                item.addProperty("poster", baseUrl() + "/posters/" + string(matches.get(i), "id") + ".png");
                films.add(item);
            }
            JsonObject list = new JsonObject();
            list.add("films", films);
            list.addProperty("more", from + count < matches.size() ? "yes" : "no");
            reply.addProperty("result", films.size() > 0 ? 1 : 0);
            reply.add("data", list);
        }
        return new Reply(200, "text/html", encrypt(primaryKey, reply.toString()));
    }

    private JsonObject detail(JsonObject film) {
        JsonObject detail = new JsonObject();
        String genre = string(film, "genre");
        detail.addProperty("title", string(film, "title"));
        detail.addProperty("desc", string(film, "desc"));
        detail.addProperty("rating", string(film, "rating"));
        detail.addProperty("genre", genre.substring(0, 1).toUpperCase() + genre.substring(1));
        detail.addProperty("startyear", string(film, "year"));
        detail.addProperty("poster", baseUrl() + "/posters/" + string(film, "id") + ".png");
        JsonArray chapters = new JsonArray();
        JsonArray source = film.getAsJsonArray("chapters");
        for (JsonElement c : source != null ? source : new JsonArray()) {
            JsonObject chapter = new JsonObject();
            chapter.add("id", c.getAsJsonObject().get("id"));
            chapter.add("title", c.getAsJsonObject().get("title"));
            chapters.add(chapter);
        }
        detail.add("chapters", chapters);
        return detail;
    }

    /**
     * "GoogleDrive:" links carry the rest encrypted with the second key, as an escaped JSON string;
     * links starting with "/" are files of this server.
     */
    private JsonArray files(JsonObject chapter) throws Exception {
        JsonArray files = new JsonArray();
        for (JsonElement f : chapter.getAsJsonArray("files")) {
            String link = string(f.getAsJsonObject(), "link");
            if (link.startsWith("GoogleDrive:")) {
                String quoted = "\"" + link.substring(12).replace("/", "\\/") + "\"";
                link = "GoogleDrive:" + URLEncoder.encode(encrypt(secondaryKey, quoted), "UTF-8");
            } else if (link.startsWith("/")) {
                link = baseUrl() + link;
            }
            JsonObject file = new JsonObject();
            file.addProperty("link", link);
            file.add("name", f.getAsJsonObject().get("name"));
            files.add(file);
        }
        return files;
    }

    // Metadata (only the asked fields, as the Drive API gives them) or, with alt=media, a redirect
    // to the file's download.
    private Reply driveApi(Headers headers, String id, Map<String, String> params) {
        // The accepted key is config's apikey, so a test that changes config also changes which
        // key passes.
        if (!string(config, "apikey").equals(params.get("key"))) {
            return new Reply(400, "application/json",
                    "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\"}}");
        }
        JsonObject file = find("drive", id);
        if (file == null) {
            return new Reply(404, "application/json", "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + ".\"}}");
        }
        if ("media".equals(params.get("alt"))) {
            headers.set("Location", baseUrl() + "/download/" + id);
            return new Reply(302, null, "");
        }
        JsonObject metadata = file.deepCopy();
        metadata.addProperty("thumbnailLink", baseUrl() + "/thumbnails/" + id + ".png");
        // Field names are split on commas only, so "id, name" keeps id and drops name.
        List<String> fields = Arrays.asList(params.getOrDefault("fields", "kind,id,name,mimeType").split(","));
        metadata.keySet().removeIf(key -> !fields.contains(key));
        return new Reply(200, "application/json", metadata.toString());
    }

    private Reply download(String id) {
        JsonObject file = find("drive", id);
        if (file == null) {
            return new Reply(404, "text/html", "not found");
        }
        // A file marked "limited" answers only its download with the quota error; its metadata and
        // file page still work.
        if (file.has("limited")) {
            return new Reply(403, "application/json", "{\"error\":{\"code\":403,\"message\":"
                    + "\"The download quota for this file has been exceeded.\",\"errors\":[{\"reason\":\"downloadQuotaExceeded\"}]}}");
        }
        return new Reply(200, string(file, "mimeType"), media);
    }

    /**
     * The file page holds ["fmt_stream_map","..."]: per quality a query string of itag, url,
     * quality and type, joined by commas. Its streams play only with the cookie it sets (none for a
     * file marked cookieless).
     */
    private Reply filePage(Headers headers, String id) throws Exception {
        JsonObject file = find("drive", id);
        if (file == null) {
            return new Reply(404, "text/html", "<html><body>Sorry, the file you have requested does not exist.</body></html>");
        }
        if (!file.has("cookieless")) {
            String cookie = UUID.randomUUID().toString();
            cookies.add(cookie);
            headers.add("Set-Cookie", "DRIVE_STREAM=" + cookie + "; Domain=.drive.google.com; Path=/; Secure; HttpOnly");
        }
        List<String> streams = new ArrayList<>();
        for (JsonElement q : file.getAsJsonArray("qualities")) {
            String itag = string(q.getAsJsonObject(), "itag");
            streams.add("itag=" + itag
                    + "&url=" + URLEncoder.encode(baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag, "UTF-8")
                    + "&quality=" + string(q.getAsJsonObject(), "quality")
                    + "&type=" + URLEncoder.encode(string(file, "mimeType"), "UTF-8"));
        }
        return new Reply(200, "text/html", "<!DOCTYPE html><html><head><title>" + string(file, "name")
                + " - Google Drive</title></head><body>\n<script>_initProjector([\"fmt_stream_map\",\""
                + String.join(",", streams) + "\"]);</script>\n</body></html>");
    }

    private Reply videoPlayback(String cookieHeader, String id) {
        Matcher matcher = Pattern.compile("DRIVE_STREAM=([^;]+)").matcher(cookieHeader != null ? cookieHeader : "");
        // Any cookie this server has issued passes for any file id, and the itag is never read, so
        // every quality plays the same bytes.
        if (!matcher.find() || !cookies.contains(matcher.group(1)) || find("drive", id) == null) {
            return new Reply(403, "text/html", "forbidden");
        }
        return new Reply(200, "audio/wav", media);
    }

    // A solid poster in a colour of its own, with the film's title (a Drive file's thumbnail: its name).
    private static Reply poster(JsonObject film) throws IOException {
        if (film == null) {
            return new Reply(404, "text/html", "not found");
        }
        BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The 0x7F7F7F mask keeps each colour channel at 127 or below, so the white title stays
        // readable against the fill.
        graphics.setColor(new Color(string(film, "id").hashCode() * 0x9E3779B1 & 0x7F7F7F));
        graphics.fillRect(0, 0, 120, 180);
        graphics.setColor(Color.WHITE);
        // The bracketed year is cut off, so "Harbor Lights (2016)" is drawn as "Harbor Lights".
        graphics.drawString(string(film, film.has("title") ? "title" : "name").replaceAll(" \\(.*", ""), 6, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // An empty query gets the bare search form; otherwise titles starting with the query are listed
    // under "Exact" and every title containing it under "Close", so a title can be listed twice.
    private Reply subtitleSearch(String query) {
        if (query.trim().isEmpty()) {
            return new Reply(200, "text/html", "<html><body><form action=\"/subtitles/title\"><input name=\"q\"></form></body></html>");
        }
        // The suggested shorter query is just the first word: "harbor lights" gives "harbor".
        String shorter = query.trim().split(" ")[0];
        StringBuilder exact = new StringBuilder();
        StringBuilder close = new StringBuilder();
        for (JsonElement t : data.getAsJsonArray("subtitles")) {
            String title = string(t.getAsJsonObject(), "title");
            String item = "<li><div class=\"title\"><a href=\"/subtitles/" + string(t.getAsJsonObject(), "slug") + "\">" + title + "</a></div></li>\n";
            if (title.toLowerCase().startsWith(query.toLowerCase())) {
                exact.append(item);
            }
            // Both tests ignore case and use the untrimmed query. Every Exact match also contains
            // the query, so it is listed again under Close, and an empty Close list alone leads to
            // "No results found".
            if (title.toLowerCase().contains(query.toLowerCase())) {
                close.append(item);
            }
        }
        return new Reply(200, "text/html", "<html><head><title>Search</title></head><body>\n<div class=\"search-result\">\n"
                + (close.length() > 0 ? "<h2>Exact</h2>\n<ul>\n" + exact + "</ul>\n<h2>Close</h2>\n<ul>\n" + close + "</ul>\n" : "<h2>No results found</h2>\n")
                + "</div>\n<div class=\"alternativeSearch\">\n<p>Try a shorter title: <a href=\"/subtitles/title?q="
                + shorter + "\">" + shorter + "</a></p>\n</div>\n</body></html>");
    }

    /**
     * /subtitles/slug lists the title's rows; /subtitles/slug/language/id is one subtitle's page
     * with its download link (none for a row marked removed).
     */
    private Reply subtitlePage(String[] parts) {
        JsonObject title = null;
        for (JsonElement t : data.getAsJsonArray("subtitles")) {
            // When two entries share a slug, the last one wins. An unknown slug yields no rows and
            // a 200 "Page Not Found" page, not a 404.
            if (string(t.getAsJsonObject(), "slug").equals(parts[0])) {
                title = t.getAsJsonObject();
            }
        }
        StringBuilder page = new StringBuilder();
        for (JsonElement r : title != null ? title.getAsJsonArray("rows") : new JsonArray()) {
            JsonObject row = r.getAsJsonObject();
            String link = parts[0] + "/" + string(row, "language").toLowerCase() + "/" + string(row, "id");
            if (parts.length == 1) {
                page.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(link)
                        .append("\"><span class=\"l r positive-icon\">").append(string(row, "language"))
                        .append("</span><span>").append(string(row, "release"))
                        .append("</span></a></td><td class=\"a3\"></td><td class=\"a5\"><a href=\"/u/").append(string(row, "user"))
                        .append("\">").append(string(row, "owner")).append("</a></td><td class=\"a6\"><div>")
                        .append(string(row, "desc")).append("</div></td></tr>\n");
            } else if (String.join("/", parts).equals(link) && !row.has("removed")) {
                page.append("<div class=\"download\">\n<a href=\"/subtitle/download?mac=").append(string(row, "id"))
                        .append("\" rel=\"nofollow\" onclick=\"DownloadSubtitle(this)\" id=\"downloadButton\">Download ")
                        .append(string(row, "language")).append(" Subtitle</a>\n</div>\n");
            }
        }
        if (page.length() == 0) {
            return new Reply(200, "text/html", "<html><body><h1>Page Not Found</h1></body></html>");
        }
        return new Reply(200, "text/html", "<html><head><title>" + string(title, "title") + "</title></head><body>\n"
                + (parts.length == 1 ? "<table>\n<tbody>\n" + page + "</tbody>\n</table>\n" : page) + "</body></html>");
    }

    private Reply subtitleZip(String id) throws IOException {
        for (JsonElement t : data.getAsJsonArray("subtitles")) {
            for (JsonElement r : t.getAsJsonObject().getAsJsonArray("rows")) {
                if (string(r.getAsJsonObject(), "id").equals(id)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(out)) {
                        for (JsonElement f : r.getAsJsonObject().getAsJsonArray("files")) {
                            zip.putNextEntry(new ZipEntry(string(f.getAsJsonObject(), "name")));
                            zip.write(string(f.getAsJsonObject(), "text").getBytes(StandardCharsets.UTF_8));
                            zip.closeEntry();
                        }
                    }
                    return new Reply(200, "application/x-zip-compressed", out.toByteArray());
                }
            }
        }
        return new Reply(404, "text/html", "not found");
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (string(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query != null && !query.isEmpty() ? query.split("&") : new String[0]) {
            int split = pair.indexOf('=');
            // A pair with no "=" maps its name to "". A repeated name keeps its last value.
            params.put(URLDecoder.decode(split < 0 ? pair : pair.substring(0, split), "UTF-8"),
                    split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return params;
    }

    /**
     * AES/CBC/PKCS5Padding with the key string's bytes and a zero IV, in Base64, as
     * AppUtils.decryptAes reads it.
     */
    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // Silent 16-bit mono PCM in a WAV container: what every stream and download of this server holds.
    public static byte[] wav(int rate, int seconds) {
        int size = rate * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        return wav.array();
    }
}
