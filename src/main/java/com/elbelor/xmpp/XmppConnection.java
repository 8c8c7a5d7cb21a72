package com.elbelor.xmpp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elbelor.Const.Const;
import com.elbelor.chat.ChatManager;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.chat.model.Room;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;
import org.jivesoftware.smack.parsing.ExceptionLoggingCallback;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * XMPP 连接 (单例): 登录 Const.SERVER_NAME, 注册监听和 provider, 加入房间, 发送聊天消息.
 * One connection at a time; login runs on a worker thread (CalawaService.loginToXmpp), sendMsg
 * hands the send to its own single thread so messages leave in the order they were given.
 */
public class XmppConnection {

    private static final String TAG = XmppConnection.class.getSimpleName();

    public static final int PORT = 5222;
    /** The app server's push IQ: <push xmlns="com.xml.extension" type=".." jsonStr=".."/> */
    public static final String PUSH_ELEMENT = "push";
    public static final String PUSH_NAMESPACE = MessageExtent.NAME_SPACE;
    /** <muc xmlns="com.xml.extension" account=".." roomName=".." roomJid=".." .../> (MucPacketExtensionIQProvider) */
    public static final String MUC_ELEMENT = "muc";
    public static final String MUC_NAMESPACE = MessageExtent.NAME_SPACE;
    /** MUC services are found by these parts of their names: group<N> rooms and center<N> rooms */
    public static final String GROUP_SERVICE = "bolaawgroup";
    public static final String CENTER_SERVICE = "bolaawcenter";

    private static volatile XmppConnection mInstance;
    private static boolean providersAdded = false;

    private volatile XMPPTCPConnection connection;
    private volatile String username;
    private volatile DomainBareJid groupService;
    private volatile DomainBareJid centerService;

    private final XmppConnectionListener connectionListener = new XmppConnectionListener();
    private final XmppPacketListener packetListener = new XmppPacketListener();
    private final XmppPacketInterceptor packetInterceptor = new XmppPacketInterceptor();
    private final XmppRosterListener rosterListener = new XmppRosterListener();
    private final XmppMessageListener messageListener = new XmppMessageListener();
    private final XmppPresenceListener presenceListener = new XmppPresenceListener();

    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "XmppConnection-send");
            thread.setDaemon(true);
            return thread;
        }
    });

    private XmppConnection() {
    }

    public static XmppConnection getInstance() {
        if (mInstance == null) {
            synchronized (XmppConnection.class) {
                if (mInstance == null) {
                    mInstance = new XmppConnection();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登录: connects to Utils.getServerHost():5222 (domain Const.SERVER_NAME, TLS when the server
     * offers it), logs in, finds the MUC services, joins the stored rooms and resends the messages
     * kept while offline.
     * Blocks; call it on a worker thread. True when logged in (also when already logged in as
     * username).
     */
    public synchronized boolean login(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return false;
        }
        XMPPTCPConnection old = connection;
        if (old != null && old.isAuthenticated() && username.equals(this.username)) {
            return true;
        }
        closeConnection();
        addProviders();

        XMPPTCPConnection conn = null;
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(Const.SERVER_NAME)
                    .setHostAddress(InetAddress.getByName(Utils.getServerHost()))
                    .setPort(PORT)
                    .setResource(Utils.getBlResource())
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                    .setSendPresence(true)
                    .setConnectTimeout(15000)
                    .build();
            conn = new XMPPTCPConnection(config);
            // a stanza that cannot be parsed is logged and skipped instead of closing the connection
            conn.setParsingExceptionCallback(new ExceptionLoggingCallback());
            conn.addConnectionListener(connectionListener);
            // 接收消息 (in order), and record each message once it has been sent
            conn.addSyncStanzaListener(packetListener, new XmppStanzaFilter());
            conn.addStanzaSendingListener(packetInterceptor, new XmppStanzaFilter());
            Roster.getInstanceFor(conn).addRosterListener(rosterListener);
            // push and muc IQs of type set are answered with result (their work is done by the providers)
            conn.registerIQRequestHandler(new ResultIqRequestHandler(PUSH_ELEMENT, PUSH_NAMESPACE));
            conn.registerIQRequestHandler(new ResultIqRequestHandler(MUC_ELEMENT, MUC_NAMESPACE));

            conn.connect();
            conn.login(username, password);
        } catch (Exception e) {
            Log.e(TAG, "login failed: " + e);
            if (conn != null) {
                conn.disconnect();
            }
            return false;
        }
        connection = conn;
        this.username = username;

        findMucServices(conn);
        joinRooms();

        // 重发离线时保存的消息
        ChatMsgDAO.getInstance().checkOffLineState();
        ChatManager.getInstance().SynOffLineMsgs();
        return true;
    }

    /**
     * Sends a chat message: to chatName@SERVER_NAME (type chat) or to the room chatName on its MUC
     * service (group<N> / center<N>, type groupchat), with a MessageExtent carrying msgType and
     * times. A message that already has a message_id (stored locally before: an upload or an
     * offline message) is sent under that id and names it as offline_id, so the sent copy
     * replaces the local one (XmppPacketInterceptor). Without a connection a new message is kept
     * by ChatManager.saveOffLineMsg.
     */
    public void sendMsg(Context context, final ChatItem chatItem) {
        if (chatItem == null || TextUtils.isEmpty(chatItem.chatName)) {
            return;
        }
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doSendMsg(chatItem);
            }
        });
    }

    private void doSendMsg(ChatItem chatItem) {
        XMPPTCPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated()) {
            saveOffLine(chatItem);
            return;
        }
        try {
            EntityBareJid to;
            Message.Type type;
            if (Utils.getChatType(chatItem.chatName) == 0) {
                to = JidCreate.entityBareFrom(chatItem.chatName + "@" + Const.SERVER_NAME);
                type = Message.Type.chat;
            } else {
                MultiUserChat muc = joinRoom(conn, chatItem.chatName);
                if (muc == null) {
                    saveOffLine(chatItem);
                    return;
                }
                to = muc.getRoom();
                type = Message.Type.groupchat;
            }

            boolean stored = !TextUtils.isEmpty(chatItem.message_id);
            String messageId = stored ? chatItem.message_id : StandardStanzaIdSource.DEFAULT.getNewStanzaId();
            long now = Const.getNowTime();
            long createTime = chatItem.create_time > 0 ? chatItem.create_time : now;

            MessageExtent extent = new MessageExtent();
            extent.setLocalIdElement(messageId);
            extent.setOffIdElement(stored ? chatItem.message_id : "");
            extent.setMsgTypeValue(String.valueOf(chatItem.msgType));
            extent.setCreateTimeValue(String.valueOf(createTime));
            extent.setEditTimeValue(String.valueOf(now));

            Message message = StanzaBuilder.buildMessage(messageId)
                    .to(to)
                    .ofType(type)
                    .setBody(chatItem.msg == null ? "" : chatItem.msg)
                    .addExtension(extent)
                    .build();
            conn.sendStanza(message);
        } catch (Exception e) {
            Log.e(TAG, "sendMsg failed: " + e);
            saveOffLine(chatItem);
        }
    }

    /** A new message is stored for SynOffLineMsgs; a stored one stays stored, marked unsent. */
    private void saveOffLine(ChatItem chatItem) {
        if (TextUtils.isEmpty(chatItem.message_id)) {
            ChatManager.getInstance().saveOffLineMsg(chatItem);
        } else if (chatItem.id > 0) {
            ChatMsgDAO.getInstance().setState(chatItem.id, 1);
        }
    }

    /** Disconnects (on a worker thread; it is called from the UI) and forgets the connection. */
    public void logoutXmpp() {
        final XMPPTCPConnection conn = connection;
        connection = null;
        username = null;
        groupService = null;
        centerService = null;
        if (conn != null) {
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    conn.disconnect();
                }
            });
        }
    }

    private void closeConnection() {
        XMPPTCPConnection conn = connection;
        connection = null;
        groupService = null;
        centerService = null;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /** The MUC services whose names hold GROUP_SERVICE and CENTER_SERVICE (service discovery). */
    private void findMucServices(XMPPTCPConnection conn) {
        try {
            List<DomainBareJid> services = MultiUserChatManager.getInstanceFor(conn).getMucServiceDomains();
            for (DomainBareJid service : services) {
                String name = service.toString();
                if (name.contains(GROUP_SERVICE)) {
                    groupService = service;
                } else if (name.contains(CENTER_SERVICE)) {
                    centerService = service;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "muc services not found: " + e);
        }
    }

    /** Joins every room of the user stored by RoomDAO. */
    private void joinRooms() {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            return;
        }
        List<Room> rooms = RoomDAO.getInstance().getAllRooms(username);
        for (Room room : rooms) {
            if (TextUtils.isEmpty(room.roomName) || Utils.getChatType(room.roomName) == 0) {
                continue;
            }
            try {
                joinRoom(conn, room.roomName);
            } catch (Exception e) {
                Log.e(TAG, "join " + room.roomName + " failed: " + e);
            }
        }
    }

    /**
     * The room roomName (group<N> or center<N>) on its service, joined with the username as
     * nickname and no history (created as an instant room if it did not exist). Null when the
     * service is unknown.
     */
    private synchronized MultiUserChat joinRoom(XMPPTCPConnection conn, String roomName) throws Exception {
        DomainBareJid service = Utils.getChatType(roomName) == 2 ? centerService : groupService;
        if (service == null || username == null) {
            return null;
        }
        EntityBareJid roomJid = JidCreate.entityBareFrom(roomName + "@" + service);
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(roomJid);
        if (!muc.isJoined()) {
            MucEnterConfiguration enter = muc.getEnterConfigurationBuilder(Resourcepart.from(username))
                    .requestNoHistory()
                    .build();
            try {
                MultiUserChat.MucCreateConfigFormHandle handle = muc.createOrJoin(enter);
                if (handle != null) {
                    handle.makeInstant();
                }
            } catch (MultiUserChatException.MucAlreadyJoinedException e) {
                // joined meanwhile
            }
            muc.addMessageListener(messageListener);
            muc.addParticipantListener(presenceListener);
        }
        return muc;
    }

    private static synchronized void addProviders() {
        if (providersAdded) {
            return;
        }
        // <extension xmlns="com.xml.extension"> of every chat message
        ProviderManager.addExtensionProvider(MessageExtent.ELEMENT_NAME, MessageExtent.NAME_SPACE,
                new MessageExtentProvider());
        // push and muc IQs of the app server
        ProviderManager.addIQProvider(PUSH_ELEMENT, PUSH_NAMESPACE,
                new NullSafeIQProvider(new PushMessageIQProvider()));
        ProviderManager.addIQProvider(MUC_ELEMENT, MUC_NAMESPACE,
                new NullSafeIQProvider(new MucPacketExtensionIQProvider()));
        providersAdded = true;
    }

    /** Reads <extension> into a MessageExtent: local_id, offline_id, msgType, create_time, edit_time. */
    private static class MessageExtentProvider extends ExtensionElementProvider<MessageExtent> {
        @Override
        public MessageExtent parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
                throws XmlPullParserException, IOException, SmackParsingException {
            MessageExtent extent = new MessageExtent();
            while (true) {
                XmlPullParser.Event eventType = parser.next();
                if (eventType == XmlPullParser.Event.START_ELEMENT) {
                    String name = parser.getName();
                    String value = parser.nextText();
                    if ("local_id".equals(name)) {
                        extent.setLocalIdElement(value);
                    } else if ("offline_id".equals(name)) {
                        extent.setOffIdElement(value);
                    } else if ("msgType".equals(name)) {
                        extent.setMsgTypeValue(value);
                    } else if ("create_time".equals(name)) {
                        extent.setCreateTimeValue(value);
                    } else if ("edit_time".equals(name)) {
                        extent.setEditTimeValue(value);
                    }
                } else if (eventType == XmlPullParser.Event.END_ELEMENT && parser.getDepth() == initialDepth) {
                    break;
                } else if (eventType == XmlPullParser.Event.END_DOCUMENT) {
                    break;
                }
            }
            return extent;
        }
    }

    /**
     * The push and muc providers do their work while parsing and return null. Smack turns a null
     * into an empty result only for IQs of type result or error; for set or get it would fail
     * and close the connection, so a null becomes an empty IQ here (a set one is then answered
     * by ResultIqRequestHandler).
     */
    private static class NullSafeIQProvider extends IQProvider<IQ> {
        private final IQProvider<?> provider;

        NullSafeIQProvider(IQProvider<?> provider) {
            this.provider = provider;
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
                throws XmlPullParserException, IOException, SmackParsingException {
            String element = parser.getName();
            String namespace = parser.getNamespace();
            IQ iq = provider.parse(parser, initialDepth, xmlEnvironment);
            return iq != null ? iq : new EmptyIQ(element, namespace);
        }
    }

    /** Stands for a parsed push or muc IQ (keeps its element name for ResultIqRequestHandler). */
    private static class EmptyIQ extends IQ {
        EmptyIQ(String element, String namespace) {
            super(element, namespace);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            return null;
        }
    }

    private static class ResultIqRequestHandler extends AbstractIqRequestHandler {
        ResultIqRequestHandler(String element, String namespace) {
            super(element, namespace, IQ.Type.set, IQRequestHandler.Mode.async);
        }

        @Override
        public IQ handleIQRequest(IQ iqRequest) {
            return IQ.createResultIQ(iqRequest);
        }
    }
}
