/*
 * Stands in for the Picasa Web Albums data API (https://picasaweb.google.com/data/feed/api/user/),
 * which is shut down: a small HTTPS server over a folder of photos. Its sub-folders are the albums
 * of the user "default"; each photo's time and place come from its EXIF DateTime and GPS tags.
 * Feeds are answered in JSON (alt=json) and only with a bearer token (the sign-in); the photo files
 * are served too. The certificate (feed.p12, for 127.0.0.1) is self-signed: the test JVM trusts it.
 */
package picasa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {

    public static final String KEYSTORE = "stubs/picasa/feed.p12", PASSWORD = "feedserver";
    private static final String FEED = "/data/feed/api/user/default";

    /** Serves root on 127.0.0.1 at a free port and returns the feeds' base URL. */
    public static String start(final File root) throws Exception {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        final String origin = "https://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String query = ex.getRequestURI().getQuery();
                List<File> albums = list(root, true);
                // Album ids are positions in the name-sorted folder list, so adding or removing a
                // folder renumbers the albums after it; the real service gave each album a fixed
                // id.
                int id = path.matches(FEED + "/albumid/\\d{1,9}") ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : -1;
                File photo = new File(root, path.replaceFirst("^/photos/", ""));
                if (path.startsWith("/photos/") && photo.isFile()
                        && photo.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    send(ex, 200, "image/jpeg", Files.readAllBytes(photo.toPath()));
                } else if (!path.startsWith(FEED)) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else if (auth == null || !auth.startsWith("Bearer ")) {
                    send(ex, 401, "text/plain", "sign-in required".getBytes());
                } else if (query == null || !query.contains("alt=json")) {
                    send(ex, 400, "text/plain", "only alt=json is served".getBytes());
                } else if (path.equals(FEED)) {
                    send(ex, 200, "application/json", albums(albums).getBytes("UTF-8"));
                } else if (id >= 0 && id < albums.size()) {
                    send(ex, 200, "application/json", photos(albums.get(id), origin).getBytes("UTF-8"));
                } else {
                    send(ex, 404, "text/plain", "no such feed".getBytes());
                }
            }
        });
        server.start();
        return origin + "/data/feed/api/user/";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The albums (sub-folders) or an album's photos (JPEG files), sorted by name; an album's id is its index. */
    private static List<File> list(File dir, boolean albums) {
        List<File> found = new ArrayList<>();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (albums ? f.isDirectory() : f.isFile() && f.getName().toLowerCase().matches(".*\\.jpe?g")) {
                found.add(f);
            }
        }
        return found;
    }

    private static String albums(List<File> albums) {
        StringBuilder json = new StringBuilder("{\"feed\":{\"entry\":[");
        for (int i = 0; i < albums.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"gphoto$id\":{\"$t\":\"").append(i)
                    .append("\"},\"title\":").append(text(albums.get(i).getName())).append('}');
        }
        return json.append("]}}").toString();
    }

    private static String photos(File album, String origin) throws IOException {
        StringBuilder json = new StringBuilder("{\"feed\":{\"entry\":[");
        String sep = "";
        for (File photo : list(album, false)) {
            Object[] exif = exif(photo);
            // Each entry carries only a title, a timestamp, one media content URL and, where
            // known, the position; the real feed's entries held many more fields, such as sizes
            // and thumbnails.
            json.append(sep).append("{\"title\":").append(text(photo.getName()))
                    .append(",\"gphoto$timestamp\":").append(text(String.valueOf(exif[0])))
                    .append(",\"media$group\":{\"media$content\":[{\"url\":\"").append(origin).append("/photos/")
                    .append(encode(album.getName())).append('/').append(encode(photo.getName()))
                    .append("\",\"type\":\"image/jpeg\",\"medium\":\"image\"}]}");
            if (exif[1] != null) {
                json.append(",\"georss$where\":{\"gml$Point\":{\"gml$pos\":").append(text((String) exif[1])).append("}}");
            }
            json.append('}');
            sep = ",";
        }
        return json.append("]}}").toString();
    }

    private static String text(String value) {
        return "{\"$t\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static String encode(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** EXIF DateTime in millis (the file's time without it) and GPS as "lat lon" (null without it). */
    private static Object[] exif(File file) throws IOException {
        Object[] found = {file.lastModified(), null};
        byte[] b = Files.readAllBytes(file.toPath());
        for (int i = 2; i + 10 < b.length && (b[i] & 0xFF) == 0xFF; i += 2 + ((b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF)) {
            if ((b[i + 1] & 0xFF) != 0xE1 || !new String(b, i + 4, 4, "ISO-8859-1").equals("Exif")) {
                continue;
            }
            ByteBuffer t = ByteBuffer.wrap(b, i + 10, b.length - i - 10).slice();
            t.order(t.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            Map<Integer, Integer> ifd0 = ifd(t, t.getInt(4));
            try {
                if (ifd0.containsKey(0x0132)) {
                    found[0] = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(ascii(t, ifd0.get(0x0132))).getTime();
                }
            } catch (java.text.ParseException e) {
                // an unreadable time keeps the file's time
            }
            if (ifd0.containsKey(0x8825)) {
                Map<Integer, Integer> gps = ifd(t, t.getInt(ifd0.get(0x8825) + 8));
                if (gps.containsKey(2) && gps.containsKey(4)) {
                    found[1] = degrees(t, gps.get(2), ascii(t, gps.get(1))) + " " + degrees(t, gps.get(4), ascii(t, gps.get(3)));
                }
            }
            break;
        }
        return found;
    }

    /** Tag to entry position of the IFD at offset. */
    private static Map<Integer, Integer> ifd(ByteBuffer t, int offset) {
        Map<Integer, Integer> entries = new HashMap<>();
        for (int n = t.getShort(offset), e = offset + 2; n-- > 0; e += 12) {
            entries.put(t.getShort(e) & 0xFFFF, e);
        }
        return entries;
    }

    private static String ascii(ByteBuffer t, int entry) {
        int count = t.getInt(entry + 4), at = count <= 4 ? entry + 8 : t.getInt(entry + 8);
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < count && t.get(at + k) != 0; k++) {
            s.append((char) t.get(at + k));
        }
        return s.toString();
    }

    private static double degrees(ByteBuffer t, int entry, String ref) {
        int at = t.getInt(entry + 8);
        double value = 0;
        for (int k = 0; k < 3; k++) {
            value += (t.getInt(at + 8 * k) & 0xFFFFFFFFL) / (double) (t.getInt(at + 8 * k + 4) & 0xFFFFFFFFL) / Math.pow(60, k);
        }
        return ref.equals("S") || ref.equals("W") ? -value : value;
    }
}
