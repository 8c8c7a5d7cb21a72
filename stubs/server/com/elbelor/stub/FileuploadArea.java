// Stand-in for the app's own server (not the real one): the "fileupload" area of the ElbelorPlugin and the stored files.
package com.elbelor.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST /plugins/ElbelorPlugin/fileupload, multipart (the app's util/FileUploader): form fields
 * username, type and the type's own fields, and the files as parts named "files". One method per
 * {@code type}; each keeps the files under a folder named after the type and answers BlJSON with
 * result true and the stored paths ("/head/ab12.png"), which the app shows as
 * Utils.getServerImagesUrl() + path, i.e. http://&lt;app host&gt;/images/head/ab12.png, served by
 * {@link #serveFile} on port 80. Files live in a temporary folder of this JVM; files named by the
 * starting data may be put under stubs/data/files/&lt;path&gt;.
 */
final class FileuploadArea {
    private static Path dir;

    private final Store store;

    FileuploadArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) throws IOException {
        // BlFileUploader's chunk checks and chunks name an action (checkFiles, checkChunks, upload), which comes first
        String type = r.param("action") != null ? r.param("action") : r.param("type");
        if (type == null) {
            return Reply.notFound("fileupload: no type");
        }
        switch (type) {
            case "head":
                return head(r);
            case "photo":
                return photo(r);
            case "voice":
                return voice(r);
            case "img":
            case "image":
                return image(r);
            case "video":
            case "lecture":
                return video(r, type);
            case "checkFiles":
                return checkFiles(r);
            case "checkChunks":
                return checkChunks(r);
            case "upload":
                return chunk(r);
            case "tiktok":
                return tiktok(r);
            default:
                return Reply.notFound("fileupload: unknown type " + type);
        }
    }

    /** type=head, username (a user or a room name), one image: the new avatar path; a user's record takes it. */
    private Reply head(Req r) throws IOException {
        List<String> paths = save(r, "head");
        Map<String, String> out = new LinkedHashMap<>();
        if (paths.isEmpty()) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        Map<String, String> u = store.user(r.param("username"));
        if (u != null) {
            u.put("avatar", paths.get(0));
            u.put("edit_time", Long.toString(System.currentTimeMillis()));
        }
        out.put("result", "true");
        out.put("avatar", paths.get(0));
        return Reply.bl(out);
    }

    /**
     * type=photo (EditStoryActivity): username, content, story_time, and story_id/create_time for an
     * edit; the photos are the kept stored paths followed by the new files. Stores the "story"
     * record (id, username, content, story_time, photos comma-joined, create_time, edit_time) and
     * answers with it (story_id for id).
     */
    private Reply photo(Req r) throws IOException {
        List<String> photos = new ArrayList<>();
        for (String kept : r.values.getOrDefault("files", List.of())) {
            if (!kept.isEmpty()) {
                photos.add(kept);
            }
        }
        photos.addAll(save(r, "photo"));
        String now = Long.toString(System.currentTimeMillis());
        Map<String, String> story = null;
        for (Map<String, String> s : store.records("story")) {
            if (s.get("id").equals(r.param("story_id"))) {
                story = s;
            }
        }
        if (story == null) {
            story = new LinkedHashMap<>();
            story.put("id", Long.toString(store.nextId("story")));
            story.put("create_time", now);
            store.records("story").add(story);
        }
        story.put("username", r.param("username"));
        story.put("content", r.params.getOrDefault("content", ""));
        story.put("story_time", r.params.getOrDefault("story_time", ""));
        story.put("photos", String.join(",", photos));
        story.put("edit_time", now);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        out.put("story_id", story.get("id"));
        for (String k : new String[]{"username", "content", "story_time", "photos", "create_time", "edit_time"}) {
            out.put(k, story.get(k));
        }
        return Reply.bl(out);
    }

    /** type=voice (chat), duration: content = the stored path, duration as sent. */
    private Reply voice(Req r) throws IOException {
        List<String> paths = save(r, "voice");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(!paths.isEmpty()));
        out.put("content", paths.isEmpty() ? "" : paths.get(0));
        out.put("duration", r.params.getOrDefault("duration", ""));
        return Reply.bl(out);
    }

    /** type=img (chat image): content = the stored paths, comma-joined. */
    private Reply image(Req r) throws IOException {
        List<String> paths = save(r, "img");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(!paths.isEmpty()));
        out.put("content", String.join(",", paths));
        return Reply.bl(out);
    }

    /**
     * type=video or lecture (chat): a video and its cover picture, told apart by their file names.
     * ChatFragment sends both in one request; BlFileUploader (ChatManager's resend of a message
     * kept offline) sends one a request with upload_id and totalFiles, so the files of an upload_id
     * are kept together ("chat_upload") and result is true once all totalFiles are in. Answers
     * video_path, img_path, duration, create_time, and title/limit_time as sent; to BlFileUploader,
     * whose caller strips only the braces, without the trailing newline (as checkFiles).
     */
    private Reply video(Req r, String type) throws IOException {
        String uploadId = r.params.getOrDefault("upload_id", "");
        Map<String, String> upload = store.records("chat_upload").stream()
                .filter(u -> !uploadId.isEmpty() && uploadId.equals(u.get("upload_id"))).findFirst().orElse(null);
        if (upload == null) {
            upload = new LinkedHashMap<>(Map.of("upload_id", uploadId, "video_path", "", "img_path", ""));
            if (!uploadId.isEmpty()) {
                store.records("chat_upload").add(upload);
            }
        }
        for (String path : save(r, type)) {
            upload.put(picture(path) ? "img_path" : "video_path", path);
        }
        int have = (upload.get("video_path").isEmpty() ? 0 : 1) + (upload.get("img_path").isEmpty() ? 0 : 1);
        String total = r.params.getOrDefault("totalFiles", "1");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(!upload.get("video_path").isEmpty() && total.matches("\\d{1,3}") && have >= Integer.parseInt(total)));
        out.put("video_path", upload.get("video_path"));
        out.put("img_path", upload.get("img_path"));
        out.put("duration", r.params.getOrDefault("duration", "0"));
        out.put("create_time", r.params.getOrDefault("create_time", Long.toString(System.currentTimeMillis())));
        out.put("title", r.params.getOrDefault("title", ""));
        out.put("limit_time", r.params.getOrDefault("limit_time", "0"));
        return uploadId.isEmpty() ? Reply.bl(out) : Reply.text(200, BlText.encode(out));
    }

    /**
     * GET action=checkFiles, upload_id (BlFileUploader, resending an upload): the files of that upload
     * this server has heard of, as parallel lists file_ids, origi_paths, file_names, states (1 whole,
     * 0 chunks missing); result false when none. The app strips only the braces of this answer, so it
     * has no trailing newline.
     */
    private Reply checkFiles(Req r) {
        List<Map<String, String>> known = new ArrayList<>();
        for (Map<String, String> f : store.records("upload_file")) {
            if (f.get("upload_id").equals(r.param("upload_id"))) {
                known.add(f);
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(!known.isEmpty()));
        if (!known.isEmpty()) {
            for (String k : new String[]{"file_id", "origi_path", "file_name", "state"}) {
                List<String> v = new ArrayList<>();
                for (Map<String, String> f : known) {
                    v.add(f.get(k));
                }
                out.put(k + "s", BlText.join(v));
            }
        }
        return Reply.text(200, BlText.encode(out));
    }

    /** GET action=checkChunks, file_id: JSON {"uploadedChunks":[the chunk indexes kept]}. */
    private Reply checkChunks(Req r) {
        List<String> have = new ArrayList<>();
        for (Map<String, String> c : store.records("upload_chunk")) {
            if (c.get("file_id").equals(r.param("file_id"))) {
                have.add(c.get("chunk"));
            }
        }
        return Reply.json("{\"uploadedChunks\":[" + String.join(",", have) + "]}");
    }

    /**
     * POST action=upload (BlFileUploader, files over 1 MB): chunk chunkIndex of totalChunks of file_id
     * (upload_id, file_name, origi_path and the type's fields beside it) as the part "file". Until all
     * chunks are in: result true and the chunk index. Then the joined file goes on as one part "files"
     * to the upload's type, whose answer this is.
     */
    private Reply chunk(Req r) throws IOException {
        String fileId = r.param("file_id");
        String index = r.param("chunkIndex");
        String total = r.param("totalChunks");
        if (fileId == null || !fileId.matches("[A-Za-z0-9_-]+") || index == null || !index.matches("\\d{1,6}")
                || total == null || !total.matches("\\d{1,6}") || r.files.isEmpty()) {
            return Reply.text(400, "400 fileupload: a chunk needs file_id, chunkIndex, totalChunks and the part file\n");
        }
        Path dir = files().resolve("chunks").resolve(fileId);
        Files.createDirectories(dir);
        Files.write(dir.resolve(index), r.files.get(0).data);
        Map<String, String> file = uploadFile(r, fileId, "0");
        List<Map<String, String>> chunks = store.records("upload_chunk");
        chunks.removeIf(c -> c.get("file_id").equals(fileId) && c.get("chunk").equals(index));
        Map<String, String> c = new LinkedHashMap<>();
        c.put("file_id", fileId);
        c.put("chunk", index);
        chunks.add(c);
        int n = Integer.parseInt(total);
        for (int i = 0; i < n; i++) {
            String part = Integer.toString(i);
            if (!Files.isRegularFile(dir.resolve(part))
                    || chunks.stream().noneMatch(k -> k.get("file_id").equals(fileId) && k.get("chunk").equals(part))) {
                Map<String, String> out = new LinkedHashMap<>();
                out.put("result", "true");
                out.put("chunkIndex", index);
                return Reply.bl(out);
            }
        }
        java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            whole.write(Files.readAllBytes(dir.resolve(Integer.toString(i))));
            Files.delete(dir.resolve(Integer.toString(i)));
        }
        file.put("state", "1");
        Req.Part last = r.files.get(0);
        r.files.clear();
        r.files.add(new Req.Part("files", r.params.getOrDefault("file_name", last.filename), last.contentType, whole.toByteArray()));
        r.params.remove("action");
        return handle(r);
    }

    /** The "upload_file" record of file_id and file_name in upload_id (made with the given state when new). */
    private Map<String, String> uploadFile(Req r, String fileId, String state) {
        for (Map<String, String> f : store.records("upload_file")) {
            if (f.get("file_id").equals(fileId) && f.get("upload_id").equals(r.params.getOrDefault("upload_id", ""))
                    && f.get("file_name").equals(r.params.getOrDefault("file_name", ""))) {
                return f;
            }
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("upload_id", r.params.getOrDefault("upload_id", ""));
        f.put("file_id", fileId);
        f.put("origi_path", r.params.getOrDefault("origi_path", ""));
        f.put("file_name", r.params.getOrDefault("file_name", ""));
        f.put("state", state);
        store.records("upload_file").add(f);
        return f;
    }

    /**
     * type=tiktok (TiktokPublishActivity): username, title, video_type, hide, upload_id, file_id and
     * one file a request, the cover picture or the video (small, or joined from its chunks). The files
     * of one upload_id make one "tiktok" work (see TiktokArea), listed once its video is in. Works are
     * shown at once: result true, publish 1 and tiktok_id.
     */
    private Reply tiktok(Req r) throws IOException {
        List<String> paths = save(r, "tiktok");
        Map<String, String> out = new LinkedHashMap<>();
        String uploadId = r.params.getOrDefault("upload_id", "");
        String username = r.param("username");
        if (paths.isEmpty() || uploadId.isEmpty() || store.user(username) == null) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        if (r.param("file_id") != null) {
            uploadFile(r, r.param("file_id"), "1").put("state", "1");
        }
        Map<String, String> work = null;
        for (Map<String, String> w : store.records("tiktok")) {
            if (uploadId.equals(w.get("upload_id")) && username.equals(w.get("username"))) {
                work = w;
            }
        }
        if (work == null) {
            work = new LinkedHashMap<>();
            work.put("id", Long.toString(store.nextId("tiktok")));
            work.put("username", username);
            work.put("title", r.params.getOrDefault("title", ""));
            work.put("video_type", r.params.getOrDefault("video_type", ""));
            String hide = r.params.getOrDefault("hide", "0");
            work.put("hide", hide.matches("[012]") ? hide : "0");
            work.put("type", "0");
            work.put("img_path", "");
            work.put("video_path", "");
            work.put("create_time", Long.toString(System.currentTimeMillis()));
            work.put("upload_id", uploadId);
            store.records("tiktok").add(work);
        }
        for (String path : paths) {
            work.put(picture(path) ? "img_path" : "video_path", "/images" + path);
        }
        out.put("result", "true");
        out.put("publish", "1");
        out.put("tiktok_id", work.get("id"));
        return Reply.bl(out);
    }

    /** Whether a stored path is a picture (by its file name's extension); else it is a video. */
    private static boolean picture(String path) {
        return path.matches("(?i).*\\.(jpe?g|png|webp|gif)");
    }

    /** Keeps each file part under /&lt;folder&gt;/ with a new name and its extension; the stored paths in order. */
    private static List<String> save(Req r, String folder) throws IOException {
        List<String> paths = new ArrayList<>();
        for (Req.Part p : r.files) {
            String name = p.filename == null ? "" : p.filename;
            int dot = name.lastIndexOf('.');
            String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
            String path = "/" + folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
            Path f = files().resolve(path.substring(1));
            Files.createDirectories(f.getParent());
            Files.write(f, p.data);
            paths.add(path);
        }
        return paths;
    }

    /** The folder of stored files (created on first use). */
    static synchronized Path files() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("elbelor-stub-files");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            dir.toFile().deleteOnExit();
        }
        return dir;
    }

    /**
     * GET http://&lt;app host&gt;/images/&lt;stored path&gt; on port 80: the uploaded file, else a starting
     * file of that path under stubs/data/files (for paths named in the data files), else 404.
     */
    static Reply serveFile(Req r) throws IOException {
        String rel = r.path.startsWith("/images/") ? r.path.substring("/images/".length()) : "";
        Path seeds = Store.defaultFile().toAbsolutePath().getParent().resolve("files");
        for (Path base : new Path[]{files(), seeds}) {
            Path f = base.resolve(rel).normalize();
            if (!rel.isEmpty() && f.startsWith(base) && Files.isRegularFile(f)) {
                String type = Files.probeContentType(f);
                return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
            }
        }
        return Reply.notFound(r.path);
    }
}
