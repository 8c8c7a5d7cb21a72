// Stand-in for the app's own server (not the real one): the data it holds, in memory.
package com.elbelor.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records by kind ("user", "friend", "card", ...), each an ordered map of field to text, loaded
 * from the data file and changed by requests; never written back. Settings come from "setting"
 * lines. Handlers run one at a time (the server locks the store around each request); a test that
 * reads from another thread should lock it too, or read after the reply.
 *
 * <p>Data file: UTF-8 lines {@code kind<TAB>field=value<TAB>field=value...}; blank lines and lines
 * starting with '#' are skipped. A value runs to the next tab and may be empty.
 */
public final class Store {
    public static final String DEFAULT_FILE = "stubs/data/server-data.tsv";

    private final Path file;
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    /** The XMPP resource each user's last login (checkAccount) named: the install that pushes go to. */
    private final Map<String, String> resources = new LinkedHashMap<>();
    /**
     * Each user's XMPP sessions in prosody, by resource, as stubs/prosody/mod_elbelor_archive.lua
     * reports them: what the presence check answers from. Kept by reload (they are prosody's).
     */
    private final Map<String, Set<String>> sessions = new LinkedHashMap<>();

    private Store(Path file) {
        this.file = file;
    }

    /** The file named by -Dstub.data, else stubs/data/server-data.tsv under the working directory. */
    public static Path defaultFile() {
        return Paths.get(System.getProperty("stub.data", DEFAULT_FILE));
    }

    public static Store load(Path file) {
        Store s = new Store(file);
        s.reload();
        return s;
    }

    /** Drops every change and the logins' resources, and reads the data file again. */
    public synchronized void reload() {
        records.clear();
        settings.clear();
        resources.clear();
        // the data file, then the other areas' files beside it (stubs/data/*.tsv)
        List<String> lines = new ArrayList<>();
        try (java.util.stream.Stream<Path> others = Files.list(file.toAbsolutePath().getParent())) {
            lines.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
            for (Path f : (Iterable<Path>) others.filter(f -> f.toString().endsWith(".tsv") && !f.getFileName().equals(file.getFileName())).sorted()::iterator) {
                lines.addAll(Files.readAllLines(f, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server: cannot read data file " + file.toAbsolutePath(), e);
        }
        int n = 0;
        for (String line : lines) {
            n++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t");
            Map<String, String> rec = new LinkedHashMap<>();
            for (int i = 1; i < cols.length; i++) {
                if (cols[i].isEmpty()) {
                    continue;
                }
                int eq = cols[i].indexOf('=');
                if (eq <= 0) {
                    throw new IllegalArgumentException(file + ":" + n + ": expected field=value, got " + cols[i]);
                }
                rec.put(cols[i].substring(0, eq), cols[i].substring(eq + 1));
            }
            String kind = cols[0].trim();
            if (kind.equals("setting")) {
                settings.putAll(rec);
            } else {
                if (kind.equals("user") && (rec.get("username") == null || user(rec.get("username")) != null)) {
                    throw new IllegalArgumentException(file + ":" + n + ": user needs a unique username");
                }
                records(kind).add(rec);
            }
        }
        // Records without an id get the next free one, so that replies can name them.
        for (Map.Entry<String, List<Map<String, String>>> e : records.entrySet()) {
            for (Map<String, String> rec : e.getValue()) {
                if (rec.get("id") == null || rec.get("id").isEmpty()) {
                    rec.put("id", Long.toString(nextId(e.getKey())));
                }
            }
        }
    }

    /** The live list of records of a kind (created empty when there is none). */
    public synchronized List<Map<String, String>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** One more than the largest numeric "id" among the records of a kind. */
    public synchronized long nextId(String kind) {
        long max = 0;
        for (Map<String, String> r : records(kind)) {
            try {
                max = Math.max(max, Long.parseLong(r.getOrDefault("id", "0")));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part
            }
        }
        return max + 1;
    }

    /** The live record of a user, or null. */
    public synchronized Map<String, String> user(String username) {
        if (username == null) {
            return null;
        }
        for (Map<String, String> u : records("user")) {
            if (username.equals(u.get("username"))) {
                return u;
            }
        }
        return null;
    }

    /** The user whose username, or zone followed by mobile (e.g. "+8613800000001"), is the account. */
    public synchronized Map<String, String> account(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        Map<String, String> u = user(account);
        if (u != null) {
            return u;
        }
        for (Map<String, String> r : records("user")) {
            String full = r.getOrDefault("zone", "") + r.getOrDefault("mobile", "");
            if (account.equals(full)) {
                return r;
            }
        }
        return null;
    }

    public synchronized String setting(String name) {
        return settings.get(name);
    }

    public synchronized void setSetting(String name, String value) {
        settings.put(name, value);
    }

    public synchronized void setResource(String username, String resource) {
        resources.put(username, resource == null ? "" : resource);
    }

    /** The XMPP resource the user's last login named, or null. */
    public synchronized String resource(String username) {
        return resources.get(username);
    }

    /** A session of the user's began (bound) or ended in prosody. */
    public synchronized void setSession(String username, String resource, boolean bound) {
        Set<String> s = sessions.computeIfAbsent(username, k -> new LinkedHashSet<>());
        if (bound) {
            s.add(resource);
        } else {
            s.remove(resource);
        }
    }

    /** Whether the user has a session in prosody. */
    public synchronized boolean isOnline(String username) {
        return !sessions(username).isEmpty();
    }

    /** The resources of the user's sessions in prosody. */
    public synchronized Set<String> sessions(String username) {
        return new LinkedHashSet<>(sessions.getOrDefault(username, Set.of()));
    }
}
