/*
 * Holds one lecture's fields as read from tb_lecture_list or from the server, and writes them out
 * as key≫value text joined by ∯.
 */
package com.elbelor.dkplayer;

import com.elbelor.bljson.BlModel;

public class VideoInfo extends BlModel {
    public int video_id;
    /**
     * String fields start empty rather than null, so unset fields still concatenate as empty text.
     */
    public String video_name = "";
    public String compress_path = "";
    public String img_path = "";
    public String video_path = "";
    public String duration = "";
    public long create_time;
    public long limit_time;
    public boolean isSelected;

    public VideoInfo() {

    }

    public VideoInfo(String str_lecture_info) {
    }

    /**
     * Writes the name into the inherited attributes map only; the video_name field keeps its old
     * value.
     */
    public void setvideo_name(String newName) {
        attributes.put("video_name", newName);
    }

    /**
     * Example: name A, image a.jpg, video a.mp4, empty compress path, limit 0 and duration 10 give
     * video_name≫A∯img_path≫a.jpg∯video_path≫a.mp4∯compress_path≫∯limit_time≫0∯duration≫10.
     */
    public String toMsgLectureString() {
        String msg = "video_name≫" + video_name + "∯";
        msg += "img_path≫" + this.img_path + "∯";
        msg += "video_path≫" + this.video_path + "∯";
        msg += "compress_path≫" + this.compress_path + "∯";
        msg += "limit_time≫" + this.limit_time + "∯";
        msg += "duration≫" + this.duration;
        return msg;
    }

    /**
     * Same format, without the name and limit_time entries.
     */
    public String toMsgVideoString() {
        String msg = "img_path≫" + this.img_path + "∯";
        msg += "video_path≫" + this.video_path + "∯";
        msg += "compress_path≫" + this.compress_path + "∯";
        msg += "duration≫" + this.duration;
        return msg;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
