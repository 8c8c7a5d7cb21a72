/*
 * Holds one short-video record: author, hide and type values, cover and video paths, the viewer's
 * like and collect flags (1 set, 0 not) and counters. Gson fills it from a JSON array whose keys
 * match the field names, fastjson writes it back to a JSON string, and Parcelable lets it pass
 * between Android components. getImgPath and getVideoPath turn stored relative paths into full
 * URLs.
 */
package com.elbelor.TikTok;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elbelor.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TiktokBean implements Parcelable {
	public int id;
	public String username;
	public int hide;
	public int type;
	public String video_type;
	public String title;
	public String img_path;
	public String video_path;
	/**
	 * Both flags default to 0 (not liked, not collected), and Gson keeps these defaults when a key
	 * is missing because the class has a no-argument constructor.
	 */
	public int isLike = 0;
	public int isCollect = 0;
	public int play_count;
	public int like_count;
	public int comment_count;
	public int collect_count;
	public int share_count;
	public long create_time;
	
	public TiktokBean(){}
	
	public String toJSONString(){
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		json.put("username", this.username);
		json.put("hide", this.hide);
		json.put("type", this.type);
		json.put("video_type", this.video_type);
		json.put("title", this.title);
		json.put("img_path", this.img_path);
		json.put("video_path", this.video_path);
		json.put("isLike", this.isLike);
		json.put("isCollect", this.isCollect);
		json.put("play_count", this.play_count);
		json.put("like_count", this.like_count);
		json.put("comment_count", this.comment_count);
		json.put("collect_count", this.collect_count);
		json.put("share_count", this.share_count);
		json.put("create_time", this.create_time);
	return json.toJSONString();
	}
	
	/**
	 * The TypeToken preserves the generic element type, so Gson builds TiktokBean objects rather
	 * than maps. Null or empty input yields null.
	 */
	public static List<TiktokBean> arrayTiktokBeanFromData(String str){
        Type listType = new TypeToken<ArrayList<TiktokBean>>(){}.getType();        
        return new Gson().fromJson(str, listType);
    }

    /**
     * 获取图片
     */
    public String getImgPath() {
        String img_path = this.img_path;
           // A path containing "http" anywhere is treated as a full URL; any other path is
           // prefixed with the server URL, so "/v/1.jpg" becomes Utils.getServerUrl() +
           // "/v/1.jpg". img_path must be non-null.
           if(img_path.contains("http")){
            return  img_path;
        }
        return Utils.getServerUrl()+this.img_path;
    }

    public String getVideoPath() {
        String video_path = this.video_path;
        // Uses the same rule as getImgPath, and video_path must likewise be non-null.
        if(video_path.contains("http")){
            return  video_path;
        }
        return Utils.getServerUrl()+this.video_path;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel must read back identically,
		// because Parcel values are positional and carry no names.
		dest.writeInt(this.id);
		dest.writeString(this.username );
		dest.writeInt(this.hide);
		dest.writeInt(this.type);
		dest.writeString(this.video_type);
		dest.writeString(this.title);
		dest.writeString(this.img_path);
		dest.writeString(this.video_path);
		dest.writeInt(this.isLike);
		dest.writeInt(this.isCollect);
		dest.writeInt(this.play_count);
		dest.writeInt(this.like_count);
		dest.writeInt(this.comment_count);
		dest.writeInt(this.collect_count);
		dest.writeInt(this.share_count);
		dest.writeLong(this.create_time);
	}

	/**
	 * Rebuilds a bean by reading each field in the exact order writeToParcel wrote it.
	 */
	public static final Creator<TiktokBean> CREATOR = new Creator<TiktokBean>() {
		@Override
		public TiktokBean createFromParcel(Parcel source) {
			TiktokBean tiktokBean = new TiktokBean();
			tiktokBean.id = source.readInt();
			tiktokBean.username = source.readString() ;
			tiktokBean.hide = source.readInt();
			tiktokBean.type = source.readInt();
			tiktokBean.video_type = source.readString();
			tiktokBean.title = source.readString();
			tiktokBean.img_path = source.readString();
			tiktokBean.video_path = source.readString();
			tiktokBean.isLike = source.readInt();
			tiktokBean.isCollect = source.readInt();
			tiktokBean.play_count = source.readInt();
			tiktokBean.like_count = source.readInt();
			tiktokBean.comment_count = source.readInt();
			tiktokBean.collect_count = source.readInt();
			tiktokBean.share_count = source.readInt();
			tiktokBean.create_time = source.readLong();
			return tiktokBean;
		}

		@Override
		public TiktokBean[] newArray(int size) {
			return new TiktokBean[size];
		}
	};
}
