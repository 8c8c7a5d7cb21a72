// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache, not served here):
// a small HTTP server on 127.0.0.1 that downloads each URL once into the cache directory and
// serves it (while it downloads, and from the file afterwards). Only the members the app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;

    /** Downloads in progress, by cache file name. */
    private final Map<String, Fetch> fetches = new HashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        this(new Builder(context));
    }

    /**
     * Unlike the library, whose constructor already opens the local server socket, this stub opens
     * it only on the first getProxyUrl call that does not return a cached file.
     */
    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
        cacheRoot.mkdirs();
    }

    /** Same as getProxyUrl(url, true). */
    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /**
     * A file:// URI when the content is fully cached (and allowed), otherwise a URL on the local
     * proxy. If the proxy cannot start, the original URL is returned.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (allowCachedFileUri && isCached(url)) {
            File file = getCacheFile(url);
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        int port = ensureServer();
        if (port < 0) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /** True when the whole content of the URL is in the cache. */
    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    /** Where the complete content of the URL is kept. */
    public File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    /** Where the content of the URL is written while it downloads. */
    public File getTempCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url) + TEMP_SUFFIX);
    }

    /** Stops the local server; running downloads end at their next write. */
    public synchronized void shutdown() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        synchronized (fetches) {
            for (Fetch fetch : fetches.values()) {
                fetch.cancelled = true;
            }
        }
    }

    // ---- server ------------------------------------------------------------------------------

    private synchronized int ensureServer() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return serverSocket.getLocalPort();
        }
        try {
            final ServerSocket socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            serverSocket = socket;
            Thread acceptor = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        workers.execute(() -> serve(client));
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            Log.w(TAG, "accept failed", e);
                        }
                    }
                }
            }, "video-cache-server");
            acceptor.setDaemon(true);
            acceptor.start();
            return socket.getLocalPort();
        } catch (IOException e) {
            Log.w(TAG, "cannot start the proxy", e);
            return -1;
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = client.getOutputStream();
            if (parts.length < 2 || parts[1].length() < 2) {
                writeStatus(out, "400 Bad Request");
                return;
            }
            boolean headOnly = parts[0].equalsIgnoreCase("HEAD");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            long start = 0;
            long end = -1;
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                if (m.matches()) {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? -1 : Long.parseLong(m.group(2));
                } else {
                    range = null;
                }
            }
            respond(url, range != null, start, end, headOnly, out);
        } catch (IOException e) {
            // the player closed the connection; nothing to do
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void respond(String url, boolean ranged, long start, long end, boolean headOnly,
                         OutputStream out) throws IOException {
        File cacheFile = getCacheFile(url);
        Fetch fetch = null;
        long total;
        String mime;
        if (cacheFile.exists()) {
            total = cacheFile.length();
            mime = guessMime(cacheFile.getName(), null);
            cacheFile.setLastModified(System.currentTimeMillis());
        } else {
            fetch = startFetch(url);
            if (!fetch.awaitHeaders()) {
                writeStatus(out, "502 Bad Gateway");
                return;
            }
            total = fetch.total;
            mime = guessMime(cacheFile.getName(), fetch.contentType);
        }

        if (total < 0) {
            ranged = false; // length unknown: send everything from the start
            start = 0;
        }
        if (ranged && start >= total) {
            writeHead(out, "416 Range Not Satisfiable",
                    "Content-Range: bytes */" + total + "\r\nContent-Length: 0\r\n");
            return;
        }
        if (total >= 0 && (end < 0 || end >= total)) {
            end = total - 1;
        }
        StringBuilder headers = new StringBuilder();
        headers.append("Content-Type: ").append(mime).append("\r\n");
        headers.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            headers.append("Content-Length: ").append(end - start + 1).append("\r\n");
        }
        if (ranged) {
            headers.append("Content-Range: bytes ").append(start).append('-').append(end)
                    .append('/').append(total).append("\r\n");
        }
        writeHead(out, ranged ? "206 Partial Content" : "200 OK", headers.toString());
        if (headOnly) {
            return;
        }

        RandomAccessFile file;
        if (fetch == null) {
            file = new RandomAccessFile(cacheFile, "r");
        } else {
            synchronized (fetch) {
                // After the download finishes the temp file has been renamed to the cache file.
                file = new RandomAccessFile(fetch.finished ? cacheFile : fetch.tempFile, "r");
            }
        }
        try {
            byte[] buffer = new byte[16 * 1024];
            long pos = start;
            while (end < 0 || pos <= end) {
                long available = fetch == null ? total : fetch.awaitBeyond(pos);
                if (available <= pos) {
                    break; // complete (or the download failed)
                }
                long limit = end < 0 ? available : Math.min(available, end + 1);
                file.seek(pos);
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, limit - pos));
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                pos += n;
            }
            out.flush();
        } finally {
            file.close();
        }
    }

    // ---- downloads ---------------------------------------------------------------------------

    private Fetch startFetch(String url) {
        String name = fileNameGenerator.generate(url);
        synchronized (fetches) {
            Fetch fetch = fetches.get(name);
            if (fetch == null) {
                fetch = new Fetch(url, name);
                fetches.put(name, fetch);
                final Fetch running = fetch;
                workers.execute(() -> download(running));
            }
            return fetch;
        }
    }

    private void download(Fetch fetch) {
        HttpURLConnection connection = null;
        File cacheFile = new File(cacheRoot, fetch.name);
        try {
            if (cacheFile.exists()) {
                // Another download finished just before this one was asked for.
                synchronized (fetch) {
                    fetch.total = fetch.available = cacheFile.length();
                    fetch.headersKnown = true;
                    fetch.finished = true;
                    fetch.notifyAll();
                }
                return;
            }
            // This stub discards a partial temp file and restarts the download from byte 0. The
            // library instead resumes from the bytes its temp file already holds.
            fetch.tempFile.delete();
            connection = (HttpURLConnection) new URL(fetch.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fetch.url);
            }
            synchronized (fetch) {
                fetch.total = connection.getContentLengthLong();
                fetch.contentType = connection.getContentType();
                fetch.headersKnown = true;
                fetch.notifyAll();
            }
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(fetch.tempFile)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (fetch.cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    synchronized (fetch) {
                        fetch.available += n;
                        fetch.notifyAll();
                    }
                }
                out.getFD().sync();
            }
            if (fetch.total >= 0 && fetch.available != fetch.total) {
                throw new IOException("incomplete: " + fetch.available + " of " + fetch.total);
            }
            synchronized (fetch) {
                if (!fetch.tempFile.renameTo(cacheFile)) {
                    throw new IOException("cannot rename " + fetch.tempFile);
                }
                fetch.finished = true;
                fetch.notifyAll();
            }
            trimCache(cacheFile);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + fetch.url, e);
            synchronized (fetch) {
                fetch.failed = true;
                fetch.notifyAll();
            }
            fetch.tempFile.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (fetches) {
                fetches.remove(fetch.name);
            }
        }
    }

    /** Deletes the least recently used cache files until the total fits in maxCacheSize. */
    private void trimCache(File keep) {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        List<File> done = new ArrayList<>();
        long size = 0;
        for (File file : files) {
            if (file.isFile() && !file.getName().endsWith(TEMP_SUFFIX)) {
                done.add(file);
                size += file.length();
            }
        }
        File[] sorted = done.toArray(new File[0]);
        Arrays.sort(sorted, Comparator.comparingLong(File::lastModified));
        for (File file : sorted) {
            if (size <= maxCacheSize) {
                break;
            }
            if (!file.equals(keep)) {
                long length = file.length();
                if (file.delete()) {
                    size -= length;
                }
            }
        }
    }

    /** One download of one URL into its temp file, shared by all players reading it. */
    private final class Fetch {
        final String url;
        final String name;
        final File tempFile;
        long total = -1;
        long available;
        String contentType;
        boolean headersKnown;
        boolean finished;
        boolean failed;
        volatile boolean cancelled;

        Fetch(String url, String name) {
            this.url = url;
            this.name = name;
            this.tempFile = new File(cacheRoot, name + TEMP_SUFFIX);
        }

        /** Waits for the origin's reply headers. False if the download failed. */
        synchronized boolean awaitHeaders() {
            while (!headersKnown && !failed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return headersKnown && !failed;
        }

        /** Waits until byte pos is downloaded (or the download ends); returns the bytes available. */
        synchronized long awaitBeyond(long pos) {
            while (available <= pos && !finished && !failed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            return failed ? Math.min(available, pos) : available;
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        writeHead(out, status, "Content-Length: 0\r\n");
    }

    private static void writeHead(OutputStream out, String status, String headers) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String guessMime(String name, String fromOrigin) {
        if (fromOrigin != null && !fromOrigin.isEmpty()) {
            return fromOrigin;
        }
        String guessed = URLConnection.guessContentTypeFromName(name);
        if (guessed != null) {
            return guessed;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    // ---- builder -----------------------------------------------------------------------------

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheRoot = new File(base, "video-cache");
            // Default names: MD5 of the URL, keeping the URL's extension.
            fileNameGenerator = url -> {
                String path = Uri.parse(url).getLastPathSegment();
                int dot = path == null ? -1 : path.lastIndexOf('.');
                String extension = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
                return md5(url) + extension;
            };
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
