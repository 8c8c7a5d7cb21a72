/*
 * Serializable record of one friendship and its visibility and chat flags, exchanged as plain
 * public fields with JavaBean-style accessors. All int flags start at 0. A few accessors use a
 * different name from the field they touch: getSee_target and setSee_target work on see_goal, and
 * setSee_thinking writes see_wisdom, which is read back by getSee_wisdom. toString uses the
 * accessor names too.
 */
package com.elbelor.chat.model;

import java.io.Serializable;

public class Friend implements Serializable{

	/**
	 * Kept at 1 so that instances serialized earlier still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	public String username;
	public String friend;//好友用户名
	public String create_time;//时间
	/**
	 * Every flag below is a plain int that defaults to 0; the code gives no meaning to values
	 * other than what callers store.
	 */
	public int hide_friend = 0;
	public int can_chat = 0;
	public int send_video = 0;
	public int see_him = 0;
	public int see_goal = 0;
	public int see_happy = 0;
	public int see_plan = 0;
	public int see_abo = 0;
	public int see_result = 0;
	public int see_wisdom = 0;
	public int ic_note = 0;
	public int inside_note = 0;
	public int close_me = 0;
	/**
	 * Separate from the friend username; both are written independently through their own setters.
	 */
	public String friend_id;
	public String friend_name;
	
	public void Member(){
		
	}
	
	/**
	 * Exposes see_goal under the see_target name, so bean-style tools see a property called
	 * see_target.
	 */
	public int getSee_target() {
		return see_goal;
	}

	public void setSee_target(int see_goal) {
		this.see_goal = see_goal;
	}
	
	public int getSee_happy() {
		return see_happy;
	}

	public void setSee_happy(int see_happy) {
		this.see_happy = see_happy;
	}

	public int getSee_plan() {
		return see_plan;
	}

	public void setSee_plan(int see_plan) {
		this.see_plan = see_plan;
	}

	public int getSee_result() {
		return see_result;
	}

	public void setSee_result(int see_result) {
		this.see_result = see_result;
	}

	public int getSee_wisdom() {
		return see_wisdom;
	}

	/**
	 * Writes see_wisdom; its matching getter is getSee_wisdom, not getSee_thinking.
	 */
	public void setSee_thinking(int see_wisdom) {
		this.see_wisdom = see_wisdom;
	}

	public int getCan_chat() {
		return can_chat;
	}
	
	public String getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public int getHide_friend() {
		return hide_friend;
	}

	public void setHide_friend(int hide_friend) {
		this.hide_friend = hide_friend;
	}
	
	public int getSee_abo() {
		return see_abo;
	}

	public void setSee_abo(int see_abo) {
		this.see_abo = see_abo;
	}

	public int getIc_note() {
		return ic_note;
	}

	public void setIc_note(int ic_note) {
		this.ic_note = ic_note;
	}

	public int getInside_note() {
		return inside_note;
	}

	public void setInside_note(int inside_note) {
		this.inside_note = inside_note;
	}

	public void setCan_chat(int can_chat) {
		this.can_chat = can_chat;
	}
	
	public int getSee_him() {
		return see_him;
	}
	
	public void setSee_him(int see_him) {
		this.see_him = see_him;
	}
	
	public int getClose_me() {
		return close_me;
	}
	
	public void setClose_me(int close_me) {
		this.close_me = close_me;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		// Reports see_goal as see_target and see_wisdom as see_thinking, matching the accessor
		// names rather than the fields.
		return "Friend [friend_id=" + friend_id + ", username=" + username + ", friend=" + friend + ", friend_name=" + friend_name
				+ ", hide_friend=" + hide_friend + ", can_chat=" + can_chat + ", send_video=" + send_video + ", see_him="
				+ see_him + ", see_target=" + see_goal + ", see_happy=" + see_happy + ", see_plan=" + see_plan + ", see_abo="
				+ see_abo + ", see_result=" + see_result + ", see_thinking=" + see_wisdom + ", ic_note=" + ic_note
				+ ", inside_note=" + inside_note + ", close_me=" + close_me + ", create_time=" + create_time + "]";
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Static accessor that always returns the constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
