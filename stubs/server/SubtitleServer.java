// Stand-in for the subtitle servers the app talks to (OpenSubtitles' REST search, the SubSource
// API, the subtitle upload service). It serves a folder of subtitle files named
// Title.Words[.S01E02][.Release].tt1234567.eng.srt and computes every answer from the request and
// that folder. Run: java stubs/server/SubtitleServer.java <folder> <port>; then point the app at it
// with the preference "server_host" = "http://127.0.0.1:<port>".
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SubtitleServer {
    private static final Pattern EPISODE = Pattern.compile("(?i)S(\\d+)E(\\d+)");
    private final File folder;
    private final HttpServer server;

    public SubtitleServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SubtitleServer s = new SubtitleServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + s.port());
    }

    /** What a file's name tells: title, IMDb number, language, season and episode, release name. */
    private static final class Sub {
        File file;
        String title = "", imdb = "", lang3, language, release, linkName;
        int season = -1, episode = -1;
        long id;

        Sub(File file) {
            this.file = file;
            String name = file.getName();
            String[] parts = name.substring(0, name.lastIndexOf('.')).split("\\.");
            Locale locale = language(parts[parts.length - 1]);
            lang3 = locale.getISO3Language();
            language = locale.getDisplayLanguage(Locale.ENGLISH);
            List<String> release = new ArrayList<>();
            boolean inTitle = true;
            for (int i = 0; i < parts.length - 1; i++) {
                inTitle &= !parts[i].matches(".*\\d.*");
                if (inTitle) title += (title.isEmpty() ? "" : " ") + parts[i];
                if (parts[i].matches("tt\\d+")) imdb = parts[i].substring(2);
                else release.add(parts[i]);
                Matcher m = EPISODE.matcher(parts[i]);
                if (m.matches()) {
                    season = Integer.parseInt(m.group(1));
                    episode = Integer.parseInt(m.group(2));
                }
            }
            this.release = String.join(".", release);
            linkName = title.toLowerCase(Locale.ROOT).replace(' ', '-');
            id = name.hashCode() & 0x7fffffffL;
        }
    }

    private static Locale language(String code) {
        for (String two : Locale.getISOLanguages()) {
            Locale l = new Locale(two);
            if (two.equalsIgnoreCase(code) || l.getISO3Language().equalsIgnoreCase(code)) return l;
        }
        return new Locale(code);
    }

    private List<Sub> subs() {
        List<Sub> subs = new ArrayList<>();
        File[] files = folder.listFiles(f -> f.isFile() && f.getName().matches(".+\\.[a-zA-Z]{2,3}\\.(srt|ass|ssa|vtt)"));
        for (File f : files == null ? new File[0] : files) subs.add(new Sub(f));
        subs.sort((x, y) -> x.file.getName().compareTo(y.file.getName()));
        return subs;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/search/")) {
            json(ex, 200, search(path, base));
        } else if (path.equals("/api/searchMovie")) {
            json(ex, 200, searchMovie(field(text, "query")));
        } else if (path.equals("/api/getMovie")) {
            json(ex, 200, getMovie(field(text, "movieName"), field(text, "season")));
        } else if (path.equals("/api/getSub")) {
            getSub(ex, field(text, "movie"), field(text, "lang"), field(text, "id"));
        } else if (path.startsWith("/api/downloadSub/")) {
            download(ex, path.substring(17));
        } else if (path.equals("/file/upload")) {
            upload(ex, body, base);
        } else if (path.startsWith("/files/")) {
            File f = new File(folder, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            boolean inside = f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
            if (inside && f.isFile()) reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            else json(ex, 404, "{\"error\":\"no such file\"}");
        } else if (path.startsWith("/page/")) {
            String name = URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8);
            reply(ex, 200, "text/html", ("<html><body><h1>" + name + "</h1><a href=\"/api/downloadSub/"
                    + token(name) + "\">Download</a></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            json(ex, 404, "{\"error\":\"unknown path\"}");
        }
    }

    /** OpenSubtitles' REST search: /search/episode-2/imdbid-123/season-1/sublanguageid-eng etc. */
    private String search(String path, String base) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String segment : path.substring(8).split("/")) {
            String s = URLDecoder.decode(segment, StandardCharsets.UTF_8);
            int dash = s.indexOf('-');
            if (dash > 0) q.put(s.substring(0, dash), s.substring(dash + 1).trim().toLowerCase(Locale.ROOT));
        }
        List<String> out = new ArrayList<>();
        for (Sub s : subs()) {
            if (q.containsKey("sublanguageid") && !language(q.get("sublanguageid")).getISO3Language().equals(s.lang3)) continue;
            if (q.containsKey("imdbid") && !q.get("imdbid").replaceFirst("^tt", "").equals(s.imdb)) continue;
            if (q.containsKey("query") && !s.title.toLowerCase(Locale.ROOT).contains(q.get("query"))) continue;
            if (q.containsKey("season") && !q.get("season").equals(String.valueOf(s.season))) continue;
            if (q.containsKey("episode") && !q.get("episode").equals(String.valueOf(s.episode))) continue;
            String name = s.file.getName();
            // Each entry reports SubEncoding as UTF-8 whatever bytes the file holds, unlike
            // OpenSubtitles, which reports the encoding it detected for that file. Its
            // SubDownloadLink also serves the file's raw bytes through /files/, where
            // OpenSubtitles' link gives the subtitle gzip-compressed.
            out.add(obj("SubFileName", name, "SubLanguageID", s.lang3, "LanguageName", s.language,
                    "SubEncoding", "UTF-8", "MovieReleaseName", s.release, "IDMovieImdb", s.imdb,
                    "SubDownloadLink", base + "/files/" + URLEncoder.encode(name, StandardCharsets.UTF_8),
                    "ZipDownloadLink", base + "/api/downloadSub/" + token(name),
                    "SubtitlesLink", base + "/page/" + URLEncoder.encode(name, StandardCharsets.UTF_8)));
        }
        return "[" + String.join(",", out) + "]";
    }

    /** SubSource's title search: the titles whose name holds the query, or whose IMDb id it is. */
    private String searchMovie(String query) {
        if (query == null) return "{\"success\":false,\"error\":\"no query\"}";
        String q = query.trim().toLowerCase(Locale.ROOT);
        Map<String, String> found = new LinkedHashMap<>();
        for (Sub s : subs()) {
            if (!q.isEmpty() && (s.title.toLowerCase(Locale.ROOT).contains(q) || q.replaceFirst("^tt", "").equals(s.imdb))) {
                found.put(s.linkName, obj("title", s.title, "linkName", s.linkName));
            }
        }
        return "{\"success\":true,\"found\":[" + String.join(",", found.values()) + "]}";
    }

    /** SubSource's subtitle list of a title (of one season when "season-N" is given). */
    private String getMovie(String linkName, String season) {
        List<String> subs = new ArrayList<>();
        for (Sub s : subs()) {
            if (!s.linkName.equals(linkName) || (season != null && !season.equals("season-" + s.season))) continue;
            subs.add(obj("lang", s.language, "releaseName", s.release, "subId", s.id, "linkName", s.linkName));
        }
        return "{\"success\":true,\"subs\":[" + String.join(",", subs) + "]}";
    }

    private void getSub(HttpExchange ex, String movie, String lang, String id) throws IOException {
        for (Sub s : subs()) {
            if (s.linkName.equals(movie) && s.language.equalsIgnoreCase(lang) && String.valueOf(s.id).equals(id)) {
                json(ex, 200, "{\"sub\":" + obj("downloadToken", token(s.file.getName())) + "}");
                return;
            }
        }
        json(ex, 404, "{\"error\":\"no such subtitle\"}");
    }

    /** The file a download token names, in a zip. */
    private void download(HttpExchange ex, String token) throws IOException {
        String name = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        File f = new File(folder, name);
        if (name.contains("/") || !f.isFile()) {
            json(ex, 404, "{\"error\":\"no such subtitle\"}");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(Files.readAllBytes(f.toPath()));
        }
        reply(ex, 200, "application/zip", zip.toByteArray());
    }

    /** The multipart upload: stores the "file" part under uploads/ and answers its URL. */
    private void upload(HttpExchange ex, byte[] body, String base) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? "" : type.replaceFirst(".*boundary=", "");
        String fileName = null;
        byte[] content = new byte[0];
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (m.find()) {
                fileName = new File(m.group(1)).getName();
                content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (fileName == null || content.length == 0) {
            json(ex, 200, "{\"status\":false,\"message\":\"no file\"}");
            return;
        }
        File dir = new File(folder, "uploads");
        dir.mkdirs();
        File stored = new File(dir, System.nanoTime() + "-" + fileName);
        Files.write(stored.toPath(), content);
        json(ex, 200, "{\"status\":true,\"data\":" + obj("file_url", base + "/files/uploads/" + stored.getName()) + "}");
    }

    private static String token(String name) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
    }

    /** A string field of a small JSON request body, or its number as a string. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2);
    }

    /** A JSON object of key/value pairs; numbers stay numbers, anything else becomes a string. */
    private static String obj(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            sb.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":").append(v instanceof Number ? v
                    : "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return sb.append('}').toString();
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        reply(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
