// Stand-in for the app's own server (not the real one): one parsed HTTP request.
package com.elbelor.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Method, Host (without port, lower case), local port, path, and the parameters from the query
 * string, an x-www-form-urlencoded body or the text parts of a multipart/form-data body. File
 * parts of a multipart body are kept in {@link #files}.
 */
public final class Req {
    public final String method;
    public final String host;
    public final int port;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Every value of each text part of a multipart body, in order ({@link #params} keeps a repeated name's last). */
    public final Map<String, List<String>> values = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    public final HttpExchange exchange;

    /** One multipart part that carried a file name. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Req(HttpExchange ex) {
        this.exchange = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.trim().toLowerCase(Locale.ROOT);
        if (h.startsWith("[")) {
            int end = h.indexOf(']');
            h = end > 0 ? h.substring(1, end) : h;
        } else if (h.indexOf(':') >= 0) {
            h = h.substring(0, h.indexOf(':'));
        }
        this.host = h;
        this.port = ex.getLocalAddress().getPort();
        this.path = ex.getRequestURI().getPath();
    }

    public String param(String name) {
        return params.get(name);
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (lct.startsWith("multipart/form-data")) {
                String boundary = attr(ct, "boundary");
                if (boundary != null) {
                    parseMultipart(body, boundary, r);
                }
            } else if (lct.isEmpty() || lct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, charset(ct)), r.params);
            }
        }
        return r;
    }

    private static Charset charset(String contentType) {
        String cs = contentType == null ? null : attr(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=xyz}. */
    private static String attr(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, r);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Req r) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int hEnd = indexOf(body, sep, start);
        int dataStart;
        if (hEnd < 0 || hEnd > end) {
            sep = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            hEnd = indexOf(body, sep, start);
            if (hEnd < 0 || hEnd > end) {
                return;
            }
        }
        dataStart = hEnd + sep.length;
        String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String hn = line.substring(0, colon).trim();
            String hv = line.substring(colon + 1).trim();
            if (hn.equalsIgnoreCase("Content-Disposition")) {
                name = attr(hv, "name");
                filename = attr(hv, "filename");
            } else if (hn.equalsIgnoreCase("Content-Type")) {
                type = hv;
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, end));
        if (filename == null) {
            r.params.put(name, new String(data, charset(type)));
            r.values.computeIfAbsent(name, k -> new ArrayList<>()).add(r.params.get(name));
        } else {
            r.files.add(new Part(name, filename, type, data));
        }
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
