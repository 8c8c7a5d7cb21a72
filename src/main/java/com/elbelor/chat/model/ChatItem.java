/*
 * Chat message model that exposes server-style public fields to the chat UI library through
 * IMessage and its image content type. The getters mostly read the public fields: getText and
 * getImageUrl read msg, getMessageID reads message_id, and getCreatedAt reads create_time. The
 * constructors and setters write separate private fields (text, createdAt, image, voice), which
 * those getters do not read. Voice and Image are small holders for attachment URLs.
 */
package com.elbelor.chat.model;

import com.elbelor.user.User;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Date;

public class ChatItem implements IMessage, MessageContentType.Image, MessageContentType {
	public String message_id;
    public String chatName;
    public int chatType;
    /**
     * Direction flag; getInOrOut reports true only while this is 0, so a freshly built item
     * reports true.
     */
    public int inOrOut = 0;
    public long create_time;
    public long edit_time;
    public int state = 0;
    public int msgType;
    public String whos;
    public String msg;
    public String sender;
    public int id;
    public String nickname;
    public long voice_time;

    private String text;
    private Image image;
    private Voice voice;

    private User user;
    private Date createdAt;

    public ChatItem() {
    }

    /**
     * Fills only the private fields and chatName; msg, message_id and create_time stay at their
     * defaults, so getText returns null and getCreatedAt is derived from 0.
     */
    public ChatItem(String chatName, User user, String text, Date createdAt) {
        this.chatName = chatName;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    public ChatItem(String chatName, User user, String text) {
        this(chatName, user, text, new Date());
    }

    @Override
    public String getMessageID() {
        return message_id;
    }

    @Override
    public String getText() {
        return msg;
    }

    @Override
    public Date getCreatedAt() {
        // Converts the numeric create_time with the library formatter; the createdAt field set by
        // the constructors and setCreatedAt is not consulted.
        return DateFormatter.timestampToDateTime(create_time);
    }

    @Override
    public Long getCreateTime() {
        return create_time;
    }
    @Override
    public Long getEditTime() {
        return edit_time;
    }

    @Override
    public Boolean getInOrOut() {
        // Maps the int flag to a Boolean: 0 gives true, any other value (1, -1, 2) gives false.
        return inOrOut==0;
    }
    @Override
    public int getChatType() {
        return chatType;
    }
    @Override
    public int getMsgType() {
        return msgType;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // 图片消息
    @Override
    public String getImageUrl() {
        // Shares the msg field with getText, so an image message carries its URL in msg.
        return msg;
    }

    public Voice getVoice() {
        return voice;
    }

    public String getStatus() {
        // Constant; the state field has no effect on it.
        return "Sent";
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    // 语音消息
    public static class Voice {

        private String url;
        private int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    // 图片消息
    public static class Image {
        private String url;
        public Image(String url) {
            this.url = url;
        }
    }
}
