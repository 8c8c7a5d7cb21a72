/*
 * Receives incoming Smack stanzas and turns chat and group-chat messages into stored ChatItem
 * records. Stanzas whose XML mentions the delay namespace are dropped first. For a Message, the
 * sender and chat name come from the JIDs and the body becomes msg. A custom extension supplies
 * msgType, create_time and edit_time. Unknown senders are added to the shared
 * CalawaService.AllUser cache and fetched. Messages from others are then saved, media previews are
 * preloaded, and a refresh event is posted on EventBus. Presence stanzas are only printed.
 */
package com.elbelor.xmpp;

import com.alibaba.fastjson.JSON;
import com.elbelor.Const.Const;
import com.elbelor.bljson.BlModel;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.service.CalawaService;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.elbelor.util.XmlUtil;
import com.stfalcon.chatkit.messages.MessageType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.xmlpull.v1.XmlPullParserException;

/*
 * 异步接收消息
 * 一旦有消息发送过来，就被此类接收，进行保存和展示UI
 * */
public class XmppPacketListener implements StanzaListener {

    private static final String TAG = "XmppPacketListener";

    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        // The check runs on the whole serialized stanza, so any stanza carrying a delay element is
        // skipped whatever its type.
        if (packet.toXML().toString().contains("urn:xmpp:delay")){
            // 离线消息
            return;
        }
        if (packet instanceof Message) {
            Message message = (Message)packet;
            ChatItem chatItem = new ChatItem();
            // Defaulting to "" keeps the split calls below from failing when there is no sender;
            // splitting "" yields [""], so the name becomes "".
            String from = ""; // 消息来源
            String to ; // 消息接收人
            chatItem.message_id = message.getStanzaId();
            if (null != message.getFrom()){
                from = message.getFrom().toString();
            }
            if (null != message.getTo()){
                to = message.getTo().toString();// 消息接收人
            }else{
                to = "";
            }
            // For one-to-one chat the sender is the part before '@', e.g. "alice@host/phone" gives
            // "alice". The chat type is taken from the recipient address.
            if (message.getType() == Message.Type.chat){
                chatItem.chatName = from.split("@")[0];
                chatItem.sender = from.split("@")[0];
                chatItem.chatType = Utils.getChatType(to);
                chatItem.inOrOut = 1;
            }else if (message.getType() == Message.Type.groupchat) {
                chatItem.chatName = from.split("@")[0];
                String[] fromParts = from.split("/");
                if (fromParts.length < 2) {
                    // 没有资源部分，无法确定发送者
                    return;
                }
                chatItem.sender = fromParts[1];
                if (chatItem.sender.equals(Utils.getUsername())){ // 自己发的
                    chatItem.inOrOut = 0;
                }else{
                    chatItem.inOrOut = 1;
                }
                chatItem.chatType = Utils.getChatType(from);
            };
            chatItem.msg = message.getBody(); // 消息体
            // Messages without this element (name "extension", namespace "com.xml.extension") are
            // ignored entirely.
            ExtensionElement e = message.getExtension("extension", "com.xml.extension");
            if (e == null) {
                return;
            }
            Map<String, String> info = new HashMap<>();
            // If parsing throws, info stays an empty map. The get calls below then return null,
            // parseInt(null) throws NumberFormatException, and the message is dropped.
            try {
                info = XmlUtil.parseXml(e.toXML("").toString());
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (info == null) {
                return;
            }
            // All three numeric fields must parse, or the whole message is discarded.
            try {
                chatItem.msgType = Integer.parseInt(info.get("msgType"));
                chatItem.create_time = Long.parseLong(info.get("create_time"));
                chatItem.edit_time = Long.parseLong(info.get("edit_time"));
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                return;
            }
            chatItem.whos = com.elbelor.util.Utils.getUsername();
            chatItem.state = 1;
            // The sender is added to the cache before the fetch, so later messages from the same
            // sender skip the web lookup.
            if (!CalawaService.AllUser.contains(chatItem.sender)){
                // 更新缓存中用户列表
                CalawaService.AllUser.add(chatItem.sender);
                UserManager.getInstance().getUserFromWeb(chatItem.sender,"XmppPacket");
            }
            // Own messages, such as group echoes marked inOrOut 0, still update the user cache but
            // are neither saved nor broadcast.
            if (com.elbelor.util.Utils.getUsername().equals(chatItem.sender)){
                // 如果发送者是自己，不用保存也不用通知ui刷新
                return;
            }
            ChatMsgDAO.getInstance().saveChatMsg(chatItem);
            // 图片类型，提前预加载
            if (chatItem.msgType == MessageType.IMAGE) {
                ImageUtils.preloadImage(Utils.getServerImagesUrl()+chatItem.msg);
            }
            // For video and lecture, msg is JSON; its img_path is appended to the server URL and
            // preloaded.
            if (chatItem.msgType == MessageType.VIDEO || chatItem.msgType == MessageType.LECTURE){
                BlModel json = new BlModel(chatItem.msg);
                String path = json.getStr("img_path");
                ImageUtils.preloadImage(Utils.getServerUrl()+path);
            }
            // Subscribers receive the full ChatItem as a JSON string under
            // MESSAGE_REFRESH_MESSAGE.
            Event event = new Event<>();
            event.action = Const.MESSAGE_REFRESH_MESSAGE;
            event.data = JSON.toJSONString(chatItem);
            EventBus.getDefault().post(event);// 通知刷新当前展示的消息界面
        } else if (packet instanceof Presence) {
            System.out.println("====在线状态====presence========================");
            Presence presence = (Presence)packet;
            System.out.println("========presence:"+presence.getStatus());
        }
    }
}
