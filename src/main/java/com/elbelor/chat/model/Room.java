/*
 * Serializable chat room record with public fields. getMembersUser turns the comma-separated
 * members string into User objects.
 */
package com.elbelor.chat.model;

import com.elbelor.service.CalawaService;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable{

	private static final long serialVersionUID = 1L;
	public String roomName;
	public String roomJid;
	public String manager;
	public String members;
	public String create_time;
	public String edit_time;
	public int hide_member;
	public int close_chat;
	public String nickname;
	public String can_chat;
	public String whos;
	public int chatType;
	public String avatar = "";
	public String happyValue;
	public boolean isChose;
	public int roomid;// 房间id
	/**
	 * Text id beside the int roomid; getRoomId and setRoomId touch only this string field.
	 */
	public String roomId;//房间id
	
	public Room(){
		
	}
	
	public Room(String roomName){
		this.roomName = roomName;
	}
	
	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomid) {
		this.roomId = roomid;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getHappyValue() {
		return happyValue;
	}

	public void setHappyValue(String happyValue) {
		this.happyValue = happyValue;
	}

	public List<User> getMembersUser(){
		List<User> users = new ArrayList<User>();
		// Null or empty members yields an empty list, never null.
		if(members == null || members.isEmpty()) return users;
		// Splits on commas with no trimming: "a,b" gives two names, while "a, b" keeps a leading
		// space in " b". Trailing empty pieces are dropped.
		String array[] = members.split(",");
		User user =  null;
		for (int i = 0; i < array.length; i++) { 
			// CalawaService.AllUser is a shared record of names already requested from the web.
			// Adding a name after the request means later calls, from this room or others, skip
			// that fetch.
			if(!CalawaService.AllUser.contains(array[i])){
				UserManager.getInstance().getUserFromWeb(array[i], "RoomItem");// 获取用户信息并更新
				CalawaService.AllUser.add(array[i]);
	        }
		    // The user is always read from the local DAO, whether or not a web request was just
		    // issued.
		    user = UserDAO.getInstance().getUserByUsername(array[i]);
		    users.add(user);
		}
		return users;
	}
}
