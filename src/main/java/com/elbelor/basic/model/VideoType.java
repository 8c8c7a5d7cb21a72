/*
 * Plain data holder of four public fields with pass-through getters and setters; unlike the other
 * model rows here it carries no create or edit time.
 */
package com.elbelor.basic.model;

/**
 * One row of t_video_type.
 */
public class VideoType {
	public int videoType_id;
	/**
	 * A string kept apart from the int id; the class does not relate the two.
	 */
	public String videoType;
	public String typeName_zh;
	public String typeName_en;

	public int getVideoType_id() {
		return videoType_id;
	}

	public void setVideoType_id(int videoType_id) {
		this.videoType_id = videoType_id;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getTypeName_zh() {
		return typeName_zh;
	}

	public void setTypeName_zh(String typeName_zh) {
		this.typeName_zh = typeName_zh;
	}

	public String getTypeName_en() {
		return typeName_en;
	}

	public void setTypeName_en(String typeName_en) {
		this.typeName_en = typeName_en;
	}
}
