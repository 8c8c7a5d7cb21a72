// Stand-in for the app's own server (not the real one): the "lecture" area of the ElbelorPlugin.
package com.elbelor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /plugins/ElbelorPlugin/lecture, type=getLectures (dkplayer/VideoManager's sync). Lectures are
 * the "lecture" records (id, video_name, img_path, video_path, duration, create_time); the paths
 * are /images/lecture/... files that the app downloads from http://&lt;app host&gt;&lt;path&gt; (served by
 * {@link FileuploadArea#serveFile} from stubs/data/files/lecture/).
 */
final class LectureArea {
    private final Store store;

    LectureArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if ("getLectures".equals(type)) {
            return lectures(r);
        }
        return Reply.notFound("lecture: unknown type " + type);
    }

    /**
     * username, lastTime: result true with all_ids and, for the lectures made after lastTime, ids and
     * the parallel lists video_names, img_paths, video_paths, durations, create_times (left out when
     * none is newer: the app would read them as one broken row); result no when there is no lecture.
     */
    private Reply lectures(Req r) {
        long last = r.param("lastTime") != null && r.param("lastTime").matches("\\d{1,18}") ? Long.parseLong(r.param("lastTime")) : 0;
        List<Map<String, String>> all = store.records("lecture");
        List<Map<String, String>> newer = new ArrayList<>();
        for (Map<String, String> l : all) {
            if (Long.parseLong(l.getOrDefault("create_time", "0")) > last) {
                newer.add(l);
            }
        }
        return Reply.bl(BlText.changes(all, newer, new String[][]{{"ids", "id"}, {"video_names", "video_name"},
                {"img_paths", "img_path"}, {"video_paths", "video_path"}, {"durations", "duration"}, {"create_times", "create_time"}}, ""));
    }
}
