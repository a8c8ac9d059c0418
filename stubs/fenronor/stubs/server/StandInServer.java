/*
 * Stands in for the app's own servers, which can't be had here: the crash-report receivers
 * (CrashReporter -> HttpClientHelper.postFormData; FenronorUtil -> ServerClient.sendDataToServer),
 * the upload receivers (HttpClientHelper.postCompressed, ServerClient.postDataToServer and the
 * other ServerClient addresses), and the data services that the app asks with GET (the POI fetch,
 * LocationFetcher -> HttpClientHelper.httpGetDefault; the Wi-Fi stations of a fence,
 * HpFenceUtil -> ServerClient.getDataFromServer).
 *
 * Each address the app uses is a setting; a run points each one at its own path prefix here.
 *   POST /any-prefix    kept: a form body as its fields, any other body (gunzipped when gzip)
 *                       as text, one JSON line per request in OUT/any-prefix.jsonl
 *   GET  /anything      an empty JSON object: the key names that the app's parsers read are
 *                       hidden in its code, so this server has no data to answer in them
 * Every request is also listed in OUT/requests.log (method, path, query).
 *
 * Start: java -cp target/classes fenronor.stubs.server.StandInServer PORT OUT_DIR
 */
package fenronor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    private final HttpServer server;
    private final Path outDir;

    private StandInServer(int port, Path outDir) throws IOException {
        this.outDir = outDir;
        Files.createDirectories(outDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port, Path outDir) throws IOException {
        StandInServer s = new StandInServer(port, outDir);
        s.server.start();
        return s;
    }

    /** The address a setting takes to reach the given prefix, e.g. url("crash/"). */
    public String url(String prefix) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + prefix;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInServer PORT OUT_DIR");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stand-in server on " + s.url("") + " out " + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            append("requests.log", method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + "\n");
            if ("POST".equals(method) || "PUT".equals(method)) {
                // The prefix is the leading run of letters/digits/dashes/underscores of the first segment.
                Matcher m = Pattern.compile("^/?([A-Za-z0-9_-]*)").matcher(rawPath);
                m.find();
                String prefix = m.group(1);
                keep(prefix.isEmpty() ? "root" : prefix, ex);
                reply(ex, 200, "text/plain", "OK");
            } else {
                reply(ex, 200, "application/json", "{}");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void keep(String prefix, HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        boolean gzip = (encoding != null && encoding.toLowerCase().contains("gzip"))
                || (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b);
        if (gzip) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset cs = charsetOf(type);
        StringBuilder line = new StringBuilder("{\"time\":").append(System.currentTimeMillis())
                .append(",\"path\":").append(str(ex.getRequestURI().getRawPath()))
                .append(",\"contentType\":").append(str(type == null ? "" : type))
                .append(",\"gzip\":").append(gzip);
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            line.append(",\"form\":{");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            boolean firstField = true;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs);
                if (!firstField) line.append(',');
                firstField = false;
                line.append(str(k)).append(':').append(str(v));
            }
            line.append('}');
        } else {
            line.append(",\"body\":").append(str(new String(body, cs)));
        }
        append(prefix + ".jsonl", line.append("}\n").toString());
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException e) {
                    // unknown charset: fall through to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private synchronized void append(String file, String text) throws IOException {
        Files.write(outDir.resolve(file), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
