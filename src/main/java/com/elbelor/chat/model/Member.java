/*
 * Serializable record of one user's membership in a chat room: room name and id, the user's
 * identity and avatar, and per-member visibility and chat flags. Fields are public and mirrored by
 * simple getters and setters. can_chat, send_video and share_story have no accessors, so callers
 * read and write them directly.
 */
package com.elbelor.chat.model;

import java.io.Serializable;

public class Member implements Serializable{

	/**
	 * Fixed at 1 so earlier serialized members stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	public String roomName;
	public int roomID;// 房间id
	public String username;// 用户名
	public String nickname;// 昵称
	public String avatar;
	/**
	 * These explicit 0 defaults equal Java's int default, so can_see_info and close_info also
	 * start at 0.
	 */
	public int hide_in_member = 0;
	public int can_see_info;
	public int close_info;
	public int can_see_abo = 0;
	public int close_abo = 0;
	public String create_time;
	public int can_chat;//1 可以文本对话, 0 不可文本对话
	public int send_video;//1 可以发送短视频, 0 不可发送短视频
	/**
	 * Only reachable as a public field; no getter or setter exists for it.
	 */
	public int share_story;
	
	public void Member(){
		
	}
	
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public int getHide_in_member() {
		return hide_in_member;
	}

	public void setHide_in_member(int hide_in_member) {
		this.hide_in_member = hide_in_member;
	}

	public int getCan_see_info() {
		return can_see_info;
	}

	public void setCan_see_info(int can_see_info) {
		this.can_see_info = can_see_info;
	}

	public int getClose_info() {
		return close_info;
	}

	public void setClose_info(int close_info) {
		this.close_info = close_info;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getCan_see_abo() {
		return can_see_abo;
	}

	public void setCan_see_abo(int can_see_abo) {
		this.can_see_abo = can_see_abo;
	}

	public int getClose_abo() {
		return close_abo;
	}

	public void setClose_abo(int close_abo) {
		this.close_abo = close_abo;
	}

	@Override
	public String toString() {
		// Leaves out can_chat, send_video and share_story, so log lines do not show those flags.
		return "Member [roomName=" + roomName + ", roomID=" + roomID + ", username=" + username + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", hide_in_member=" + hide_in_member + ", can_see_info=" + can_see_info + ", close_info="
				+ close_info + ", can_see_abo=" + can_see_abo + ", close_abo=" + close_abo + ", create_time=" + create_time + "]";
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
