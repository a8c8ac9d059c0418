/*
 * Stands in for the app's own servers, which can't be had here: the POI service (internal
 * LocationFetcher -> HttpClientHelper.httpGetDefault -> PoiParser; pd PoiClient ->
 * ServerClient.getDataFromServerSingle -> PoiDBParser), the Wi-Fi station service for fences
 * (internal GeofenceManager -> LocationDao -> HttpClientHelper.httpGetPath; pd HpFenceUtil ->
 * ServerClient.getDataFromServer), the crash-report receivers
 * (CrashReporter -> HttpClientHelper.postFormData; FenronorUtil -> ServerClient.sendDataToServer)
 * and the upload receivers (HttpClientHelper.postCompressed, ServerClient.postDataToServer and
 * the other ServerClient addresses).
 *
 * Each address the app uses is a setting; a run points each one at its own path prefix here:
 *   GET  /poi/...       POIs near the point asked about, from pois.csv, as a JSON object holding
 *                       one array of POI objects (the shape PoiParser reads)
 *   GET  /poidb/...     the same rows for the pd PoiDBParser (its own key names)
 *   GET  /stations...   Wi-Fi stations near the point, from stations.csv, as a JSON array of
 *                       names (the shape LocationDao reads)
 *   GET  /fences/...    the same stations as a JSON array of one-field objects (the shape the pd
 *                       HpFenceUtil reads)
 *   POST /any-prefix    kept: a form body as its fields, any other body (gunzipped when gzip)
 *                       as text, one JSON line per request in OUT/any-prefix.jsonl
 * Every request is also listed in OUT/requests.log (method, path, query).
 *
 * The point is read from the request's numbers, not from parameter names: the first two
 * numeric values in the path-after-prefix and query, in the order the app's builders append
 * them, are latitude and longitude; a third, when present, is the radius in meters. Stations
 * within that radius are answered, POIs within max(radius, the server's floor radius), nearest
 * first (haversine distance; for a POI, the distance to its outline's reach around its center).
 *
 * The JSON key names the app's parsers look for are hidden in the app's code and are not
 * written here. They are a setting of the server: DATA/keys.properties maps
 * "prefix.column" (e.g. poi.id, poi.list, poi.center, poi.polygon, poi.lat, fences.name)
 * to the key the parser reads; a column with no entry is sent under its own name.
 *
 * Start: java -cp target/classes fenronor.stubs.server.StandInServer PORT DATA_DIR [OUT_DIR] [FLOOR_RADIUS_M]
 * (DATA_DIR holds pois.csv, stations.csv and optional keys.properties; OUT_DIR defaults to DATA_DIR.)
 */
package fenronor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?");

    private final HttpServer server;
    private final Path dataDir;
    private final Path outDir;
    private final double floorRadiusM;

    private StandInServer(int port, Path dataDir, Path outDir, double floorRadiusM) throws IOException {
        this.dataDir = dataDir;
        this.outDir = outDir;
        this.floorRadiusM = floorRadiusM;
        Files.createDirectories(outDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port, Path dataDir, Path outDir, double floorRadiusM) throws IOException {
        StandInServer s = new StandInServer(port, dataDir, outDir, floorRadiusM);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address a setting takes to reach the given prefix, e.g. url("poi"). */
    public String url(String prefix) {
        return "http://127.0.0.1:" + port() + "/" + prefix;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInServer PORT DATA_DIR [OUT_DIR] [FLOOR_RADIUS_M]");
            System.exit(2);
        }
        Path data = Paths.get(args[1]);
        Path out = args.length > 2 ? Paths.get(args[2]) : data;
        double floor = args.length > 3 ? Double.parseDouble(args[3]) : 1000;
        StandInServer s = start(Integer.parseInt(args[0]), data, out, floor);
        System.out.println("stand-in server on " + s.url("") + " data " + data + " out " + out);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            append("requests.log", method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + "\n");

            String trimmed = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            int slash = trimmed.indexOf('/');
            String first = slash < 0 ? trimmed : trimmed.substring(0, slash);
            String prefix = routeOf(first);
            // Whatever the app appends after the prefix (a path, a query) is where its numbers are.
            String rest = trimmed.substring(prefix.length()) + (rawQuery == null ? "" : "?" + rawQuery);

            if ("POST".equals(method) || "PUT".equals(method)) {
                keep(prefix.isEmpty() ? "root" : prefix, ex, rest);
                reply(ex, 200, "text/plain", "OK");
            } else if ("GET".equals(method) && ("poi".equals(prefix) || "poidb".equals(prefix))) {
                double[] q = point(rest);
                if (q == null) {
                    reply(ex, 400, "text/plain", "no point in request");
                    return;
                }
                reply(ex, 200, "application/json", poisNear(prefix, q));
            } else if ("GET".equals(method) && ("stations".equals(prefix) || "fences".equals(prefix))) {
                double[] q = point(rest);
                if (q == null) {
                    reply(ex, 400, "text/plain", "no point in request");
                    return;
                }
                reply(ex, 200, "application/json", stationsNear(prefix, q));
            } else {
                reply(ex, 404, "text/plain", "not served: " + method + " /" + prefix);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /**
     * The prefix is the leading run of letters/digits/dashes/underscores of the first segment, so
     * an address "…/stations" followed directly by the app's own text still lands on "stations".
     */
    private static String routeOf(String firstSegment) {
        for (String known : new String[]{"poidb", "poi", "stations", "fences"}) {
            if (firstSegment.startsWith(known)) {
                return known;
            }
        }
        Matcher m = Pattern.compile("^[A-Za-z0-9_-]*").matcher(firstSegment);
        m.find();
        return m.group();
    }

    /** Latitude, longitude and (when given) radius: the first numeric values in request order. */
    static double[] point(String rest) {
        List<Double> values = new ArrayList<>();
        String decoded = URLDecoder.decode(rest.replace("+", "%2B"), StandardCharsets.UTF_8);
        for (String token : decoded.split("[?&=/;,:\\s]+")) {
            if (NUMBER.matcher(token).matches()) {
                values.add(Double.parseDouble(token));
            }
        }
        if (values.size() < 2) {
            // The app's own text may sit right against the numbers: take every number in order.
            values.clear();
            Matcher m = NUMBER.matcher(decoded);
            while (m.find()) {
                values.add(Double.parseDouble(m.group()));
            }
        }
        if (values.size() < 2 || Math.abs(values.get(0)) > 90 || Math.abs(values.get(1)) > 180) {
            return null;
        }
        return new double[]{values.get(0), values.get(1), values.size() > 2 ? values.get(2) : 0};
    }

    // ---------------------------------------------------------------- answers from data

    private String poisNear(String prefix, double[] q) throws IOException {
        Properties keys = keys();
        double radius = Math.max(q[2], floorRadiusM);
        List<Map<String, String>> rows = csv("pois.csv");
        List<Object[]> hits = new ArrayList<>();
        for (Map<String, String> row : rows) {
            double lat = Double.parseDouble(row.get("lat"));
            double lon = Double.parseDouble(row.get("lon"));
            List<double[]> outline = outline(row.get("polygon"));
            double reach = 0;
            for (double[] v : outline) {
                reach = Math.max(reach, haversine(lat, lon, v[0], v[1]));
            }
            double d = Math.max(0, haversine(q[0], q[1], lat, lon) - reach);
            if (d <= radius) {
                hits.add(new Object[]{d, row, outline});
            }
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));

        StringBuilder sb = new StringBuilder("{").append(str(key(keys, prefix, "list"))).append(":[");
        for (int i = 0; i < hits.size(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> row = (Map<String, String>) hits.get(i)[1];
            @SuppressWarnings("unchecked")
            List<double[]> outline = (List<double[]>) hits.get(i)[2];
            if (i > 0) sb.append(',');
            sb.append('{');
            boolean firstField = true;
            for (Map.Entry<String, String> c : row.entrySet()) {
                String col = c.getKey();
                if (col.equals("lat") || col.equals("lon") || col.equals("polygon")) continue;
                if (!firstField) sb.append(',');
                firstField = false;
                sb.append(str(key(keys, prefix, col))).append(':').append(value(c.getValue()));
            }
            sb.append(',').append(str(key(keys, prefix, "center"))).append(':')
                    .append(pointJson(keys, prefix, Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lon"))));
            sb.append(',').append(str(key(keys, prefix, "polygon"))).append(":[");
            for (int v = 0; v < outline.size(); v++) {
                if (v > 0) sb.append(',');
                sb.append(pointJson(keys, prefix, outline.get(v)[0], outline.get(v)[1]));
            }
            sb.append("]}");
        }
        return sb.append("]}").toString();
    }

    private String stationsNear(String prefix, double[] q) throws IOException {
        Properties keys = keys();
        double radius = q[2];
        List<Object[]> hits = new ArrayList<>();
        for (Map<String, String> row : csv("stations.csv")) {
            double d = haversine(q[0], q[1], Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lon")));
            if (d <= radius) {
                hits.add(new Object[]{d, row.get("name")});
            }
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < hits.size(); i++) {
            if (i > 0) sb.append(',');
            String name = str((String) hits.get(i)[1]);
            sb.append("fences".equals(prefix) ? "{" + str(key(keys, prefix, "name")) + ":" + name + "}" : name);
        }
        return sb.append(']').toString();
    }

    private static String pointJson(Properties keys, String prefix, double lat, double lon) {
        return "{" + str(key(keys, prefix, "lat")) + ":" + lat + "," + str(key(keys, prefix, "lon")) + ":" + lon + "}";
    }

    /** "lat lon;lat lon;..." */
    private static List<double[]> outline(String text) {
        List<double[]> pts = new ArrayList<>();
        if (text == null) return pts;
        for (String v : text.trim().split(";")) {
            String[] ll = v.trim().split("\\s+");
            if (ll.length == 2) {
                pts.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
            }
        }
        return pts;
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Header line names the columns; '#' lines are comments. No quoting: values hold no commas. */
    private List<Map<String, String>> csv(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        Path f = dataDir.resolve(name);
        if (!Files.exists(f)) return rows;
        String[] header = null;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split(",", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                row.put(header[i].trim(), cells[i].trim());
            }
            rows.add(row);
        }
        return rows;
    }

    private Properties keys() throws IOException {
        Properties p = new Properties();
        Path f = dataDir.resolve("keys.properties");
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    private static String key(Properties keys, String prefix, String column) {
        return keys.getProperty(prefix + "." + column, column);
    }

    // ---------------------------------------------------------------- uploads kept

    private void keep(String prefix, HttpExchange ex, String rest) throws IOException {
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
                .append(",\"rest\":").append(str(rest))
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

    // ---------------------------------------------------------------- plumbing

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

    /** A data cell as JSON: numbers stay numbers, everything else is a string. */
    private static String value(String cell) {
        return NUMBER.matcher(cell).matches() ? cell : str(cell);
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
