// Stand-in written for this project: a small local replacement for the app's REST backend and for
// its two Firebase Realtime Databases (read through the Firebase stand-in's REST-style GETs), plus
// the media files their answers point at. JDK only. Serves the files in stubs/data/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * POST api/audio, api/spectrum_video, api/lyrical_video (form field category_name) answer
 * {"data":[...]} from api.json; GET db/spectrum|lyrical|status/&lt;path&gt;.json answer the JSON
 * subtree at that path of spectrum.json, lyrical.json or status.json (null when missing); GET
 * media/&lt;file&gt; sends a file of data/media. The data's media URLs name the host
 * media.vidplay.test, which is never resolved: the host sets this server as the JVM's HTTP proxy, and
 * a request in proxy form is answered by its path.
 */
public class StubServer {

    public static void main(String[] args) throws Exception {
        String portSetting = System.getenv("STUB_PORT");
        int port = portSetting == null || portSetting.isEmpty() ? 8089 : Integer.parseInt(portSetting);
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        start(port, dataDir);
        System.out.println("Stub server on http://localhost:" + port + "/ serving " + dataDir.toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts the server on the loopback address; all its threads are daemon threads. */
    public static HttpServer start(int port, Path dataDir) throws IOException, InterruptedException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/api/", exchange -> handle(exchange, () -> api(exchange, dataDir)));
        server.createContext("/db/", exchange -> handle(exchange, () -> database(exchange, dataDir)));
        server.createContext("/media/", exchange -> handle(exchange, () -> media(exchange, dataDir)));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    private interface Handler {
        void run() throws IOException;
    }

    private static void handle(HttpExchange exchange, Handler handler) {
        try {
            handler.run();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the response was already started; closing the exchange below ends it
            }
        } finally {
            exchange.close();
        }
    }

    private static void api(HttpExchange exchange, Path dataDir) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        Object section = ((Map<?, ?>) readJson(dataDir.resolve("api.json"))).get(endpoint);
        if (section == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String category = formField(readAll(exchange.getRequestBody()), "category_name");
        Object items = category == null ? null : ((Map<?, ?>) section).get(category);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", items == null ? new ArrayList<>() : items);
        sendJson(exchange, answer);
    }

    /**
     * Any request method is answered as a read and the query string is ignored, whereas the real
     * Firebase REST API writes on PUT, PATCH and POST, deletes on DELETE, and honours query
     * parameters such as orderBy.
     */
    private static void database(HttpExchange exchange, Path dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/db/".length());
        if (!path.endsWith(".json")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String[] segments = path.substring(0, path.length() - ".json".length()).split("/");
        // The first path segment picks the database file, so several databases share this one
        // host; the real service gives each database its own host and serves its root at /.json.
        Path file = dataDir.resolve(segments[0] + ".json");
        if (segments[0].isEmpty() || segments[0].contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Object node = readJson(file);
        for (int i = 1; i < segments.length && node != null; i++) {
            if (!segments[i].isEmpty()) {
                // Only objects are walked, so a segment that indexes into a JSON list ends in
                // null. The real database stores a list as an object keyed by index, so there such
                // a path reaches the element.
                node = node instanceof Map ? ((Map<?, ?>) node).get(segments[i]) : null;
            }
        }
        sendJson(exchange, node);
    }

    private static void media(HttpExchange exchange, Path dataDir) throws IOException {
        Path mediaDir = dataDir.resolve("media").toAbsolutePath().normalize();
        Path file = mediaDir.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".webm") ? "video/webm"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".mp3") ? "audio/mpeg"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : Files.size(file));
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        writeJson(value, out);
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- JSON: objects keep the key order of the file ----

    /** A number, kept as written in the file. */
    private static final class RawNumber {
        final String text;

        RawNumber(String text) {
            this.text = text;
        }
    }

    private static Object readJson(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Parser parser = new Parser(text);
        Object value = parser.value();
        parser.skipSpace();
        if (parser.pos != text.length()) {
            throw parser.error("trailing text");
        }
        return value;
    }

    private static final class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek() == '}') {
                    pos++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (next() == ',');
                pos--;
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek() == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (next() == ',');
                pos--;
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw error("unexpected character");
            }
            return new RawNumber(text.substring(start, pos));
        }

        String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\') {
                    char e = next();
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            if (pos + 4 > text.length()) {
                                throw error("bad escape");
                            }
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
        }

        /** Skips white space and "//" comments (the data files start with one). */
        void skipSpace() {
            while (pos < text.length()) {
                if (Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                } else if (text.startsWith("//", pos)) {
                    int end = text.indexOf('\n', pos);
                    pos = end < 0 ? text.length() : end + 1;
                } else {
                    break;
                }
            }
        }

        char peek() {
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        char next() {
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            return text.charAt(pos++);
        }

        void expect(char c) {
            if (next() != c) {
                throw error("expected '" + c + "'");
            }
        }

        IllegalArgumentException error(String message) {
            return new IllegalArgumentException("JSON: " + message + " at offset " + pos);
        }
    }

    private static void writeJson(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeString(String.valueOf(entry.getKey()), out);
                out.append(':');
                writeJson(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeJson(item, out);
            }
            out.append(']');
        } else if (value instanceof RawNumber) {
            out.append(((RawNumber) value).text);
        } else if (value instanceof Boolean) {
            out.append(value);
        } else {
            writeString(value.toString(), out);
        }
    }

    private static void writeString(String s, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
