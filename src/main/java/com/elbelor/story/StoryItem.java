/*
 * Carries one story between the database, the screens and Intents. The protected Parcel
 * constructor and writeToParcel must handle the same fields in the same order, or values shift
 * when unparceling. photos holds image paths as one comma-separated string that getPhotoList
 * splits and setPhotoList appends to.
 */
package com.elbelor.story;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 2189052605715370758L;

    public int id;

    public int story_id;

    public String username;

    public String name;

    public String content;

    /**
     * Empty by default; StoryDAO treats positive values as dated and negative ones as undated.
     */
    public String story_time = "";

    public String photos = "";
    public List<String> photo_list = new ArrayList<>();

    public String create_time;

    public String edit_time;

    public boolean isShowAll = false;

    public StoryItem() {
        super();
    }

    protected StoryItem(Parcel in) {
        id = in.readInt();
        story_id = in.readInt();
        username = in.readString();
        name = in.readString();
        content = in.readString();
        story_time = in.readString();
        photos = in.readString();
        create_time = in.readString();
        edit_time = in.readString();
        photo_list = in.createStringArrayList();
        // The boolean travels as one byte, 1 for true.
        isShowAll = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(story_id);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(story_time);
        dest.writeString(photos);
        dest.writeString(create_time);
        dest.writeString(edit_time);
        dest.writeStringList(photo_list);
        dest.writeByte((byte) (isShowAll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryItem> CREATOR = new Creator<StoryItem>() {
        @Override
        public StoryItem createFromParcel(Parcel in) {
            return new StoryItem(in);
        }

        @Override
        public StoryItem[] newArray(int size) {
            return new StoryItem[size];
        }
    };

    public List<String> getPhotoList() {
        // Returns a fixed-size list over the split. An empty photos string yields one empty path,
        // so the pager would show one page.
        return Arrays.asList(photos.split(","));
    }

    public void setPhotoList(List<String> photoList) {
        // An empty list leaves photos unchanged. Otherwise paths are appended rather than
        // replaced, so "a" plus [b, c] gives "a,b,c".
        if(photoList.size() > 0) {
            if (photos != null && !photos.isEmpty()) {
                photos += ",";
            }
            for (int i = 0; i < photoList.size(); i++) {
                String image_id = photoList.get(i);
                // The last path gets no trailing comma.
                if(i == photoList.size() - 1){
                    photos += image_id;
                }else{
                    photos += image_id + ",";
                }
            }
        }
    }
}
