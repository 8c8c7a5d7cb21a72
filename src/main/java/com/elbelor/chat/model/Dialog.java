package com.elbelor.chat.model;

import com.elbelor.user.User;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the chat list: a one-to-one chat or a room. The id is the chat name (a username,
 * or a room name holding "group" or "center") that ChatActivity opens; the name and photo are the
 * other user's or the room's. The last message is the newest stored ChatItem of the chat.
 */
public class Dialog implements IDialog<ChatItem> {

    private String id;
    private String dialogPhoto;
    private String dialogName;
    private List<User> users = new ArrayList<>();
    private ChatItem lastMessage;
    private int unreadCount;

    public Dialog() {
    }

    public Dialog(String id, String name, String photo,
                  List<User> users, ChatItem lastMessage, int unreadCount) {
        this.id = id;
        this.dialogName = name;
        this.dialogPhoto = photo;
        setUsers(users);
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    public void setDialogPhoto(String dialogPhoto) {
        this.dialogPhoto = dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    /**
     * Never null: a dialog built without users holds an empty list.
     */
    @Override
    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users == null ? new ArrayList<User>() : users;
    }

    @Override
    public ChatItem getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(ChatItem lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
