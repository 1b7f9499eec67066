/*
 * Runs a JDK HttpServer on the loopback address for the data-source tests. Tests fill files and
 * redirects before sending requests. Each request is handled on a worker thread: it is logged to
 * requests, then answered with a 302, a 404, or the body or a byte range of it. readToEnd drains a
 * DataSource, bytes() makes test bodies, and close() stops the server and its threads, so
 * instances go in try-with-resources.
 */
package media.datasource;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP server on the loopback address for tests: serves byte bodies (with Range requests) and
 * redirects, and records each request as "path range".
 */
public final class LocalHttpServer implements AutoCloseable {

    /**
     * Concurrent collections, because handle runs on executor threads while the test thread fills
     * the maps and later reads the log.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> redirects = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // A request without a Range header is logged as "path null", since null is appended as
        // text.
        requests.add(path + " " + range);
        byte[] body = files.get(path);
        // Redirects win over files for the same path; Location is made absolute through url(), and
        // length -1 sends no body.
        if (redirects.containsKey(path)) {
            exchange.getResponseHeaders().add("Location", url(redirects.get(path)));
            exchange.sendResponseHeaders(302, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            int start = 0;
            int end = body.length - 1;
            int code = 200;
            if (range != null && range.startsWith("bytes=")) {
                // Reads "bytes=start-" and "bytes=start-end": "bytes=1000-" splits into "1000" and
                // an empty string, which the -1 limit keeps. A 50,000-byte body then gives start
                // 1000, end 49999, 49,000 bytes and Content-Range "bytes 1000-49999/50000".
                String[] bounds = range.substring(6).split("-", -1);
                start = Integer.parseInt(bounds[0]);
                end = bounds[1].isEmpty() ? end : Math.min(end, Integer.parseInt(bounds[1]));
                code = 206;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            // A fixed length is declared, so the client gets a Content-Length rather than chunked
            // data.
            exchange.sendResponseHeaders(code, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, end - start + 1);
            }
        }
        exchange.close();
    }

    /** Reads a source until it ends. */
    public static byte[] readToEnd(DataSource source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // A read of 0 bytes loops again; only -1 ends the loop.
        for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Bytes 0, 1, 2, ... as a test body. */
    public static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Adding i/256 makes bytes 256 apart differ (index 0 gives 0, index 256 gives 7937,
            // stored as 1), so a read off by a multiple of 256 fails the comparison.
            bytes[i] = (byte) (i * 31 + i / 256);
        }
        return bytes;
    }

    @Override
    public void close() {
        // stop(0) does not wait for open exchanges; shutdownNow then interrupts any handler still
        // running.
        server.stop(0);
        executor.shutdownNow();
    }
}
