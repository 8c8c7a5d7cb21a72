/*
 * Turns message stanzas into ChatItem records. It reads the recipient, type and body, then parses
 * a custom extension element into a string map for message type, timestamps and an optional
 * offline id. Messages lacking that extension are dropped. A referenced offline copy is removed
 * from local storage and announced through EventBus as a delete event. The item is saved when its
 * sender matches the current username, with image preloading for some types, and is then broadcast
 * as a refresh event. Presence stanzas are cast but not otherwise used.
 */
package com.elbelor.xmpp;

import android.text.TextUtils;
import android.util.Log;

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

public class XmppPacketInterceptor implements StanzaListener {

    private final static String TAG = "XmppPacketInterceptor";

    @Override
    public void processStanza(Stanza packet) throws  SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        Log.i(TAG,"==XmppPacketInterceptor==packet:"+packet.toXML(""));
        if (packet instanceof Message)
        {
            Message message = (Message) packet;
            ChatItem item = new ChatItem();
            item.message_id = message.getStanzaId();
            String whole_chatName = "";
            // With no recipient the name stays empty, so the split below yields an empty chatName.
            if (message.getTo()!=null) {
                whole_chatName = message.getTo().toString();
            }
            // The local user is recorded as both sender and, further down, whos.
            item.sender = Utils.getUsername();
            if (message.getType()== Message.Type.chat)
            {
                // Example: a recipient "alice@host/res" gives chatName "alice".
                item.chatName = whole_chatName.split("@")[0];
                // The first sighting of a contact adds it to the shared AllUser collection and
                // requests its profile, so repeats skip the web call.
                if (!CalawaService.AllUser.contains(item.chatName)) {
                    CalawaService.AllUser.add(item.chatName);
                    UserManager.getInstance().getUserFromWeb(item.chatName, "XmppPacket");
                }
            }
            else if (message.getType()== Message.Type.groupchat)
            {
                item.chatName = whole_chatName.split("@")[0];
            }
            // chatType is derived from the full recipient string, not the trimmed name.
            item.chatType = Utils.getChatType(whole_chatName);
            item.inOrOut = 0;
            item.msg = message.getBody();
            ExtensionElement extensionElement = (ExtensionElement) message.getExtension("extension", "com.xml.extension");
            // Messages without the custom extension are neither stored nor broadcast.
            if (extensionElement == null) {
                return;
            }
            Map<String,String> extension = new HashMap<>();
            // If parsing fails, the stack trace is printed and the map stays empty, so the numeric
            // reads below receive null and throw.
            try {
                extension = XmlUtil.parseXml(extensionElement.toXML("").toString());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // msgType, create_time and edit_time must be present as decimal strings.
            item.msgType = Integer.parseInt(extension.get("msgType"));
            item.state = 0;
            item.whos = Utils.getUsername();

            item.create_time = Long.parseLong(extension.get("create_time"));
            item.edit_time = Long.parseLong(extension.get("edit_time"));


            //这里如果消息是偏离线消息，请在这里执行删除操作
            String offline_id = extension.get("offline_id");
            // A non-empty offline_id names a stored message that this one replaces. It is looked
            // up before removal so the delete event can carry its data.
            if (offline_id!=null && !offline_id.isEmpty()){

                ChatItem deleted_item = ChatMsgDAO.getInstance().getMsgForMessageID(offline_id);
                //将该ID的离线消息的本地存储删除
                ChatMsgDAO.getInstance().removeMsgForMessageID(offline_id);

                //通知将该Item删除
                Event delete_event = new Event();
                delete_event.action = Const.MESSAGE_DELETE_MESSAGE;
                delete_event.data = JSON.toJSONString(deleted_item);
                EventBus.getDefault().post(delete_event);
            }
            // Only messages whose sender matches the current username are saved locally.
            if (item.sender.equals(Utils.getUsername()))
            {
                ChatMsgDAO.getInstance().saveChatMsg(item);

                // For type 7 the body is an image path, appended to the server images URL.
                if (item.msgType==7)
                {
                    //图片信息，预加载图片
                    ImageUtils.preloadImage(Utils.getServerImagesUrl()+ item.msg);
                }
                // Types 24 and 25 have a body parsed by BlModel, and its img_path is resolved
                // against the base server URL, not the images URL.
                if (item.msgType==24 || item.msgType==25)
                {
                    BlModel withdraw_json = new BlModel(item.msg);
                    String original_img_path = withdraw_json.getStr("img_path");
                    ImageUtils.preloadImage(Utils.getServerUrl()+ original_img_path);
                }
            }
            // The refresh event is posted for every message that carries the extension, whether or
            // not it was saved.
            Event receive_event = new Event();
            receive_event.action = Const.MESSAGE_REFRESH_MESSAGE;
            receive_event.data = JSON.toJSONString(item);
            EventBus.getDefault().post(receive_event);

            if (Message.Type.chat.equals(message.getType())){
                if (!TextUtils.isEmpty(message.getBody())){

                }
            }else if (Message.Type.groupchat.equals(message.getType())){

            }
        }
        else if (packet instanceof Presence)
        {
            Presence presence = (Presence) packet;
        }

    }
}
