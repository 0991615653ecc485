// Stand-in for a host files are downloaded from: serves the bytes it is given under a path, with
// Content-Length, Content-Type and Content-Disposition, and honours Range (206 with Content-Range)
// so that a download can resume. It keeps the Range header of each request it answers.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** The Range header of each request, "" when it had none. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();

    public void addFile(String path, byte[] bytes, String type) {
        files.put(path, bytes);
        types.put(path, type);
    }

    public void register(StandInServer server, String host) {
        server.addHost(host, exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes = files.get(path);
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            if (bytes == null) {
                StandInServer.send(exchange, 404, new byte[0]);
                return;
            }
            int from = 0;
            int to = bytes.length - 1;
            Matcher m = range == null ? null : RANGE.matcher(range);
            // Only a single bytes=N- or bytes=N-M range matches. A suffix range such as
            // bytes=-500, or a list of ranges, gets the whole file with 200, which HTTP allows
            // because a server may ignore Range.
            boolean partial = m != null && m.matches();
            if (partial) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                    StandInServer.send(exchange, 416, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            exchange.getResponseHeaders().set("Content-Type", types.get(path));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
            exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, from, to - from + 1);
            } catch (IOException aborted) {
                // the client read the headers only
            }
        });
    }
}
