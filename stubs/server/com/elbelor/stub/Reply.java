// Stand-in for the app's own server (not the real one): one HTTP answer.
package com.elbelor.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Status, content type and body of an answer. */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** BlJSON text plus one trailing newline, which the app's BlJSON(String) trims. */
    public static Reply bl(Map<String, String> pairs) {
        return bl(200, pairs);
    }

    public static Reply bl(int status, Map<String, String> pairs) {
        return text(status, BlText.encode(pairs) + "\n");
    }

    public static Reply json(String json) {
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON string literal of s ("null" for null). */
    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound(String why) {
        return text(404, "404 Not Found: " + why + "\n");
    }
}
