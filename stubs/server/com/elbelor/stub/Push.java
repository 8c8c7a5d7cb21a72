// Stand-in for the app's own server (not the real one): its push IQs, sent through prosody.
package com.elbelor.stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Sends {@code <iq type='set'><push xmlns='com.xml.extension' type=.. jsonStr=../></iq>} (read by the
 * app's xmpp/PushMessageIQProvider) to the XMPP resource a user logged in with. It logs into
 * prosody (stubs/prosody, 127.0.0.1:5222, plain TCP) over a plain socket as the push account that
 * stubs/prosody/start.sh registers, sends the IQ, waits (bounded) for the answer and leaves.
 * The resource is the one the user's last checkAccount named (Store.setResource); a user who never
 * logged in gets nothing. Failures (no prosody, no answer) are logged, never thrown: a push is a hint.
 */
final class Push {
    static final String HOST = "127.0.0.1";
    static final int PORT = 5222;
    static final String DOMAIN = "localhost";
    /** The push account of stubs/prosody/start.sh. */
    static final String USER = "elbelor-push";
    static final String PASSWORD = "push-stand-in";
    private static final int TIMEOUT_MS = 3000;

    private Push() {
    }

    /** Pushes {@code type} with its BlJSON {@code jsonStr} to the user's online resource. */
    static void send(String username, String type, String jsonStr) {
        String resource = resourceOf(username);
        if (resource == null || resource.isEmpty()) {
            return;
        }
        String to = username + "@" + DOMAIN + "/" + resource;
        String answer = deliver(to, "<push xmlns='com.xml.extension' type='" + attr(type) + "' jsonStr='" + attr(jsonStr) + "'/>");
        System.out.println("[stub] push " + type + " to " + to + " -> " + answer);
    }

    /** The resource the user logged in with, or null when not online. */
    private static String resourceOf(String username) {
        return StubServer.data().resource(username);
    }

    /** One session: login, bind, the IQ, its answer ("result", "error" or what went wrong). */
    private static String deliver(String to, String child) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, PORT), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);

            openStream(out);
            read(in, t -> t.contains("</stream:features>"));
            String plain = "\0" + USER + "\0" + PASSWORD;
            write(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                    + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
            String auth = read(in, t -> t.contains("</failure>") || (t.contains("<success") && t.endsWith(">")));
            if (!auth.contains("<success")) {
                return "push account refused (run stubs/prosody/start.sh)";
            }
            openStream(out);
            read(in, t -> t.contains("</stream:features>"));
            write(out, "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>push-"
                    + UUID.randomUUID().toString().substring(0, 8) + "</resource></bind></iq>");
            read(in, t -> t.contains("</iq>"));

            String id = "push-" + UUID.randomUUID().toString().substring(0, 8);
            write(out, "<iq type='set' id='" + id + "' to='" + attr(to) + "'>" + child + "</iq>");
            String answer = read(in, t -> t.contains("'" + id + "'") && (t.endsWith("/>") || t.endsWith("</iq>")));
            write(out, "</stream:stream>");
            return answer.contains("type='result'") ? "result" : "error";
        } catch (IOException e) {
            return "not sent: " + e;
        }
    }

    private static void openStream(Writer out) throws IOException {
        write(out, "<?xml version='1.0'?><stream:stream to='" + DOMAIN + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
    }

    private static void write(Writer out, String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    /** Reads until the text read so far satisfies done (each step ends at a '>'); times out after TIMEOUT_MS. */
    private static String read(Reader in, Predicate<String> done) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            b.append((char) c);
            if (c == '>' && done.test(b.toString())) {
                return b.toString();
            }
        }
        throw new IOException("prosody closed the stream: " + b);
    }

    /** Text as an XML attribute value in single quotes; line breaks kept as character references. */
    static String attr(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
    }
}
