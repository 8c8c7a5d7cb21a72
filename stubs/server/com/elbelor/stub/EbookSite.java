// Stand-in for the app's own ebook servlet (not the real one): books and reader chunks on port 8080.
package com.elbelor.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * http://books-server.example:8080 and http://reader.example:8080 (also the app hosts on 8080,
 * Const.SERVER_SERVLET_URL), under /EBookServlet, real JSON as ebook/BookApiHelper and
 * ReaderActivity read it with Gson:
 * <ul>
 * <li>GET api/books: all books [{id,title,author,coverPath,fileName,description,category,publishDate}];
 * GET api/books/N: one book;</li>
 * <li>POST api/books/add, PUT api/books/update (a Book as JSON body; update names it by id),
 * DELETE api/books/delete?id=N: 200 {"success":true,...}; 400 without title, author or fileName,
 * 404 for an unknown id;</li>
 * <li>GET api/reader?fileId=N&amp;start=S&amp;length=L: paragraphs S..S+L-1 of the book's text as
 * {contentHtml, startParagraph, endParagraph, isLastChunk}; each paragraph is
 * {@code <p id="pK">} ({@code <h2>} for a line starting with "# ");</li>
 * <li>GET covers/...: a cover picture for a book whose coverPath names that path.</li>
 * </ul>
 * Books are the "ebook" records (stubs/data/ebook.tsv); their texts are stubs/data/ebook/&lt;fileName&gt;
 * (UTF-8, paragraphs separated by blank lines; lines starting with % are comments).
 */
final class EbookSite {
    static final String PREFIX = "/EBookServlet/";
    static final String KIND = "ebook";
    /** Book fields, as the app's Book names them (id apart). */
    static final String[] FIELDS = {"title", "author", "coverPath", "fileName", "description", "category", "publishDate"};

    private final Store store;

    EbookSite(Store store) {
        this.store = store;
    }

    Reply handle(Req r) throws IOException {
        if (!r.host.equals("books-server.example") && !r.host.equals("reader.example")
                && !StubServer.APP_HOSTS.contains(r.host)) {
            return Reply.notFound("ebook: host " + r.host);
        }
        if (!r.path.startsWith(PREFIX)) {
            return Reply.notFound("ebook: " + r.path);
        }
        String p = r.path.substring(PREFIX.length());
        switch (p) {
            case "api/books":
                return method(r, "GET") ? list() : notAllowed(r);
            case "api/books/add":
                return method(r, "POST") ? add(r) : notAllowed(r);
            case "api/books/update":
                return method(r, "PUT") ? update(r) : notAllowed(r);
            case "api/books/delete":
                return method(r, "DELETE") ? delete(r) : notAllowed(r);
            case "api/reader":
                return method(r, "GET") ? reader(r) : notAllowed(r);
            default:
                break;
        }
        if (p.startsWith("api/books/") && method(r, "GET")) {
            Map<String, String> b = book(p.substring("api/books/".length()));
            return b == null ? error(404, "no such book") : Reply.json(toJson(b).toString());
        }
        if (method(r, "GET")) {
            for (Map<String, String> b : store.records(KIND)) {
                String c = b.getOrDefault("coverPath", "");
                if (!c.isEmpty() && (c.startsWith("/") ? c.substring(1) : c).equals(p)) {
                    return new Reply(200, "image/png", cover(p));
                }
            }
        }
        return Reply.notFound("ebook: " + r.path);
    }

    private Reply list() {
        List<JsonObject> all = new ArrayList<>();
        for (Map<String, String> b : store.records(KIND)) {
            all.add(toJson(b));
        }
        return Reply.json(all.toString());
    }

    private Reply add(Req r) throws IOException {
        JsonObject in = body(r);
        String missing = missing(in);
        if (missing != null) {
            return error(400, missing + " is required");
        }
        Map<String, String> b = new java.util.LinkedHashMap<>();
        b.put("id", Long.toString(store.nextId(KIND)));
        copy(in, b);
        store.records(KIND).add(b);
        return Reply.json("{\"success\":true,\"id\":" + b.get("id") + "}");
    }

    private Reply update(Req r) throws IOException {
        JsonObject in = body(r);
        Map<String, String> b = in == null || !in.has("id") ? null : book(in.get("id").getAsString());
        if (b == null) {
            return error(404, "no such book");
        }
        String missing = missing(in);
        if (missing != null) {
            return error(400, missing + " is required");
        }
        copy(in, b);
        return Reply.json("{\"success\":true,\"id\":" + b.get("id") + "}");
    }

    private Reply delete(Req r) {
        Map<String, String> b = book(r.param("id"));
        if (b == null) {
            return error(404, "no such book");
        }
        store.records(KIND).remove(b);
        return Reply.json("{\"success\":true,\"id\":" + b.get("id") + "}");
    }

    /** The chunk of paragraphs start..start+length-1 (fewer at the end of the text). */
    private Reply reader(Req r) throws IOException {
        Map<String, String> b = book(r.param("fileId"));
        if (b == null) {
            return error(404, "no such book");
        }
        int start;
        int length;
        try {
            start = Integer.parseInt(r.params.getOrDefault("start", "0"));
            length = Integer.parseInt(r.params.getOrDefault("length", "5"));
        } catch (NumberFormatException e) {
            return error(400, "start and length are numbers");
        }
        if (start < 0 || length < 1) {
            return error(400, "start >= 0 and length >= 1");
        }
        List<String> paragraphs = paragraphs(b.get("fileName"));
        if (paragraphs == null) {
            return error(404, "no text " + b.get("fileName"));
        }
        int end = Math.min(start + length, paragraphs.size()) - 1;
        StringBuilder html = new StringBuilder();
        for (int i = start; i <= end; i++) {
            String t = paragraphs.get(i);
            String tag = t.startsWith("# ") ? "h2" : "p";
            html.append('<').append(tag).append(" id=\"p").append(i).append("\">")
                    .append(esc(tag.equals("h2") ? t.substring(2) : t)).append("</").append(tag).append('>');
        }
        JsonObject out = new JsonObject();
        out.addProperty("contentHtml", html.toString());
        out.addProperty("startParagraph", start);
        out.addProperty("endParagraph", Math.max(end, start - 1));
        out.addProperty("isLastChunk", end >= paragraphs.size() - 1);
        return Reply.json(out.toString());
    }

    /** The text's paragraphs (blank-line separated, lines joined), or null when there is no such file. */
    private static List<String> paragraphs(String fileName) throws IOException {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        Path dir = Store.defaultFile().toAbsolutePath().getParent().resolve("ebook").normalize();
        Path f = dir.resolve(fileName).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            return null;
        }
        List<String> out = new ArrayList<>();
        String text = Files.readString(f, StandardCharsets.UTF_8).replaceAll("(?m)^%.*(\\R|$)", "");
        for (String para : text.split("\\R[ \\t]*\\R")) {
            String t = para.trim().replaceAll("\\s*\\R\\s*", " ");
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    private Map<String, String> book(String id) {
        if (id == null) {
            return null;
        }
        for (Map<String, String> b : store.records(KIND)) {
            if (id.trim().equals(b.get("id"))) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject toJson(Map<String, String> b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(b.get("id")));
        for (String f : FIELDS) {
            if (b.get(f) != null) {
                o.addProperty(f, b.get(f));
            }
        }
        return o;
    }

    /** The JSON object the app sent (StubServer keeps port 8080's body readable again), or null. */
    private static JsonObject body(Req r) throws IOException {
        InputStream in = r.exchange.getRequestBody();
        in.reset();
        try {
            JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first required field the book lacks, or null. */
    private static String missing(JsonObject in) {
        for (String f : new String[]{"title", "author", "fileName"}) {
            if (in == null || !in.has(f) || in.get(f).isJsonNull() || in.get(f).getAsString().trim().isEmpty()) {
                return f;
            }
        }
        return null;
    }

    private static void copy(JsonObject in, Map<String, String> b) {
        for (String f : FIELDS) {
            if (in.has(f) && !in.get(f).isJsonNull()) {
                b.put(f, in.get(f).getAsString().replaceAll("[\\t\\r\\n]", " "));
            }
        }
    }

    private static boolean method(Req r, String m) {
        return r.method.equals(m) || (m.equals("GET") && r.method.equals("HEAD"));
    }

    private static Reply notAllowed(Req r) {
        return error(405, r.method + " not allowed on " + r.path);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "application/json; charset=utf-8",
                ("{\"success\":false,\"error\":" + Reply.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** A 120x160 cover in a colour of its own (from the path), with a light band for the title. */
    private static byte[] cover(String path) throws IOException {
        Color base = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, 120, 160);
        g.setColor(base.brighter());
        g.fillRect(10, 40, 100, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
