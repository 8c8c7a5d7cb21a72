/*
 * Holds a chat user's profile in public fields and serves it both to the ChatKit interface,
 * through the IUser getters, and between Android components as a Parcelable. writeToParcel and
 * CREATOR must stay in step field by field, since a Parcel carries no field names. id, level and
 * online are not written, so a User read back from a parcel has id null, level 0 and online false.
 */
package com.elbelor.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbelor.util.Utils;
import com.stfalcon.chatkit.commons.models.IUser;

public class User implements IUser, Parcelable {

    public String id;
    public String username;     // 用户名
    public String nickname;
    public int plate;          // 板块
    public int sex;            // 性别
    public String born;
    public int marital;        //婚姻状况
    public String mobile;
    public String email;
    public String avatar;
    /**
     * CheckPermission grants every permission when this is 10.
     */
    public int roleid;

    public int locked;         // 禁用
    public int score = 0;          // 得分
    public int level = 0;
    public String create_time;
    public String edit_time;

    public boolean online;    // 是否在线

    public User() {

    }

    /**
     * Numeric fields keep their defaults and id stays null; online is only set by the
     * four-argument form.
     */
    public User(String username, String nickname, String avatar) {
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public User(String username, String nickname, String avatar, boolean online) {
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", plate=" + plate +
                ", sex=" + sex +
                ", born=" + born +
                ", sex=" + marital +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", roleid=" + roleid +
                ", head='" + avatar + '\'' +
                ", locked=" + locked +
                ", score=" + score +
                ", create_time='" + create_time + '\'' +
                ", edit_time='" + edit_time + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go in at the same position
     * in both methods, or every later read gets the wrong value.
     */
    public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return null;
        }

        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            user.username = source.readString();
            user.nickname = source.readString();
            user.plate = source.readInt();
            user.sex = source.readInt();
            user.born = source.readString();
            user.marital = source.readInt();
            user.mobile = source.readString();
            user.email = source.readString();
            user.avatar = source.readString();
            user.roleid = source.readInt();
            user.locked = source.readInt();
            user.score = source.readInt();
            user.create_time = source.readString();
            user.edit_time = source.readString();

            return user;
        }
    };

    /**
     * flags is not used; string fields may be null, which writeString accepts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeInt(this.plate);
        dest.writeInt(this.sex);
        // same order as createFromParcel reads
        dest.writeString(this.born);
        dest.writeInt(this.marital);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.avatar);
        dest.writeInt(this.roleid);
        dest.writeInt(this.locked);
        dest.writeInt(this.score);
        dest.writeString(create_time);
        dest.writeString(edit_time);

    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getNickName() {
        return nickname;
    }

    /**
     * Returns Utils.getServerImagesUrl() followed by the stored value, so avatar holds only the
     * part after that prefix.
     */
    @Override
    public String getAvatar() {
        return Utils.getServerImagesUrl() + avatar;
    }

    @Override
    public int getScore() {
        return score;
    }

    public boolean isOnline() {
        return online;
    }
}
