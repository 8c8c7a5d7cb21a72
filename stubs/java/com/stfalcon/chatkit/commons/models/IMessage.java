// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * A chat message, as chat/model/ChatItem implements it. getMsgType() (a MessageType code) chooses
 * the holder, getInOrOut() (true = sent by this user) chooses the incoming or outcoming side.
 */
public interface IMessage {
    String getMessageID();

    String getText();

    IUser getUser();

    Date getCreatedAt();

    Long getCreateTime();

    Long getEditTime();

    Boolean getInOrOut();

    int getChatType();

    int getMsgType();
}
