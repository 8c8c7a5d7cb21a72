// Stand-in for the app's own server (not the real one): starts the listeners and routes requests.
package com.elbelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 that stands in for every server the app talks to, told apart
 * by port and Host header (the host names are pointed at 127.0.0.1 by stubs/hosts through
 * -Djdk.net.hosts.file):
 * <ul>
 * <li>port 9090, app hosts: /plugins/ElbelorPlugin/&lt;area&gt; (areas by name, see {@link #plugins})
 * and /plugins/presence/status;</li>
 * <li>port 80: ip-api.com /json and card.example;</li>
 * <li>port 8080: the ebook servlet ({@link EbookSite});</li>
 * <li>anything else: 404.</li>
 * </ul>
 * Data comes from stubs/data/server-data.tsv (or -Dstub.data) and is kept in memory.
 *
 * <p>From Java: {@code StubServer s = StubServer.start(); ... s.stop();} ({@link #data()} gives
 * the store). From the shell, in the project's root: {@code java -Djdk.net.hosts.file=stubs/hosts -cp
 * <classes> com.elbelor.stub.StubServer [data-file]}; stop it with SIGTERM (kill PID).
 */
public final class StubServer {
    /** Ports listened on. */
    public static final int[] PORTS = {80, 9090, 8080};
    /** Address listened on (-Dstub.address; the hosts file points the names at it). */
    static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    /** Host names of the app's own server (both country choices, the older copies' names, and plain local names). */
    public static final Set<String> APP_HOSTS = new HashSet<>(Arrays.asList(
            "app.cn-server.example", "app.global-server.example",
            "app.cnhost.example", "app.enhost.example", "app.example",
            "localhost", "127.0.0.1"));
    public static final String PLUGIN_PREFIX = "/plugins/ElbelorPlugin/";

    /** A handler for one area or site. */
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static StubServer running;

    private final Store store;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool;
    /** ElbelorPlugin areas by name: the last part of the URL (user, happy, basic, ...). */
    private final Map<String, Handler> plugins = new java.util.HashMap<>();
    private final Handler presence;
    private final Handler ipApi;
    private final Handler cards;
    private final Handler ebook;
    private final boolean quiet = Boolean.getBoolean("stub.quiet");

    private StubServer(Store store) {
        this.store = store;
        plugins.put("user", new UserArea(store)::handle);
        plugins.put("basic", new BasicArea(store)::handle);
        plugins.put("happy", new HappyArea(store)::handle);
        plugins.put("abo", new AboArea(store)::handle);
        plugins.put("teamtodo", new TeamtodoArea(store)::handle);
        plugins.put("story", new StoryArea(store)::handle);
        plugins.put("location", new LocationArea(store)::handle);
        plugins.put("chat", new ChatArea(store)::handle);
        plugins.put("tiktok", new TiktokArea(store)::handle);
        plugins.put("lecture", new LectureArea(store)::handle);
        plugins.put("fileupload", new FileuploadArea(store)::handle);
        this.presence = new PresenceArea(store)::handle;
        this.ipApi = new IpApiSite(store)::handle;
        this.cards = new CardSite(store)::handle;
        this.ebook = new EbookSite(store)::handle;
        this.pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Starts the server with the default data file, or returns the one already running in this JVM.
     * Throws UncheckedIOException when a port is taken (e.g. a standalone copy is running).
     */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(Store.load(Store.defaultFile()));
        try {
            for (int port : PORTS) {
                HttpServer h = HttpServer.create(new InetSocketAddress(ADDRESS, port), 50);
                h.createContext("/", s::serve);
                h.setExecutor(s.pool);
                h.start();
                s.servers.add(h);
            }
        } catch (IOException e) {
            s.stopListeners();
            throw new UncheckedIOException("stand-in server: cannot listen on " + ADDRESS + " " + Arrays.toString(PORTS), e);
        }
        running = s;
        return s;
    }

    /** Stops listening; a later start() begins again from the data file. */
    public void stop() {
        synchronized (StubServer.class) {
            stopListeners();
            if (running == this) {
                running = null;
            }
        }
    }

    private void stopListeners() {
        for (HttpServer h : servers) {
            h.stop(0);
        }
        servers.clear();
        pool.shutdownNow();
    }

    /** The running server's data, for tests to read or arrange. */
    public static synchronized Store data() {
        if (running == null) {
            throw new IllegalStateException("stand-in server is not running");
        }
        return running.store;
    }

    /** Forgets all changes and reads the data file again. */
    public void reset() {
        store.reload();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = null;
        try {
            if (ex.getLocalAddress().getPort() == 8080) {
                // the ebook servlet's JSON bodies stay readable after Req.read (EbookSite.body)
                ex.setStreams(new java.io.ByteArrayInputStream(ex.getRequestBody().readAllBytes()), null);
            }
            r = Req.read(ex);
            Handler h = route(r);
            if (h == null) {
                reply = Reply.notFound(ex.getRequestURI().getPath());
            } else {
                synchronized (store) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "500 " + e + "\n");
        }
        if (!quiet) {
            System.out.println("[stub] " + ex.getRequestMethod() + " " + (r == null ? "?" : r.host) + ":"
                    + ex.getLocalAddress().getPort() + ex.getRequestURI().getPath()
                    + (r != null && r.param("type") != null ? " type=" + r.param("type") : "")
                    + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Handler route(Req r) {
        if (r.port == 9090 && APP_HOSTS.contains(r.host)) {
            if (r.path.startsWith(PLUGIN_PREFIX)) {
                return plugins.get(r.path.substring(PLUGIN_PREFIX.length()));
            }
            if (r.path.equals("/plugins/presence/status")) {
                return presence;
            }
            return null;
        }
        if (r.port == 80) {
            if (APP_HOSTS.contains(r.host) && r.path.startsWith("/images/")) return FileuploadArea::serveFile; // files stored by fileupload
            switch (r.host) {
                case "ip-api.com":
                    return ipApi;
                case "card.example":
                    return cards;
                default:
                    return null;
            }
        }
        if (r.port == 8080) {
            return ebook;
        }
        return null;
    }

    /** Standalone: optional argument = data file. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("stub.data", args[0]);
        }
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on 127.0.0.1 ports " + Arrays.toString(PORTS)
                + ", data " + Path.of(System.getProperty("stub.data", Store.DEFAULT_FILE)).toAbsolutePath());
        Thread.currentThread().join();
    }
}
