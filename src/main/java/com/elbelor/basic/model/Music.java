/*
 * Holds one music entry: an int id, a _zh and an _en label, and two string timestamps, as public
 * fields with matching getters and setters that only read or write them.
 */
package com.elbelor.basic.model;

/**
 * One row of t_music.
 */
public class Music {
	/**
	 * 0 until assigned, the int default.
	 */
	public int music_id;
	public String music_zh;
	public String music_en;
	public String create_time;
	public String edit_time;

	public int getMusic_id() {
		return music_id;
	}

	public void setMusic_id(int music_id) {
		this.music_id = music_id;
	}

	public String getMusic_zh() {
		return music_zh;
	}

	public void setMusic_zh(String music_zh) {
		this.music_zh = music_zh;
	}

	public String getMusic_en() {
		return music_en;
	}

	public void setMusic_en(String music_en) {
		this.music_en = music_en;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}
}
