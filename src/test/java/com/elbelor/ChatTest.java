/*
 * Runs the app's chat end to end under Robolectric, against a Prosody XMPP server started by a
 * script and an HTTP StubServer, with a second account on a plain Smack client. Before each test
 * the EventBus, the stub's data, the app's store and the service's user list are reset. A test
 * then logs in through the app's own screens, waits for rooms and friends to sync, and moves
 * between tabs, contacts and chats by clicking views and following the activities they start.
 * Waiting is done by polling, which moves the main looper's clock forward and sleeps in turns,
 * because the app works on other threads and posts back to the main thread. While a test holds the
 * lock on StubServer.data(), the stub's answers wait, so a state in between, such as an upload in
 * progress, can be seen.
 */
package com.elbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.bljson.BlModel;
import com.elbelor.chat.ChatActivity;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.FriendDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.service.CalawaService;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;
import com.elbelor.xmpp.MessageExtent;
import com.elbelor.xmpp.XmppConnection;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Chat from the app's start: Lin in the app, Mei on a plain Smack client (or in the app). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Phone numbers that serve as XMPP local parts; the app's login takes "+86" and "13800000001"
     * and ends up as LIN.
     */
    static final String LIN = "8613800000001", MEI = "8613800000002";
    /**
     * Shared by all tests and started once per class; the failing-upload test replaces it with a
     * new instance, which the class teardown then stops.
     */
    static StubServer server;
    /**
     * Created in login() so that its sync after login runs; close() destroys it.
     */
    ServiceController<CalawaService> service;
    /**
     * Null until meiOnline(); close() disconnects it only when it is set.
     */
    XMPPTCPConnection mei;
    /**
     * Smack's async listener adds to this list from its own threads while the test thread streams
     * over it, so it has to be a copy-on-write list.
     */
    final List<Message> meiGot = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // bash runs the start script, with its output shown; it must exit with 0 within 120 s, or
        // the whole class fails here.
        Process p = new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start();
        assertTrue("prosody started", p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0);
        server = StubServer.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** A new process: no screen of an earlier test still listens to the app's events. */
    static void newEventBus() throws Exception {
        // Clearing EventBus's static default instance makes the next EventBus.getDefault() build a
        // new, empty bus, so subscribers registered by earlier screens get no more events.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** A fresh install. */
    @Before
    public void fresh() throws Exception {
        // The bus is replaced first, so nothing left from the previous test reacts to the resets
        // below.
        newEventBus();
        server.reset();
        AboTest.newProcessWithEmptyStore();
        // A static collection, so it would otherwise carry users over from the previous test.
        CalawaService.AllUser.clear();
    }

    /** Logs out, then lets the app's requests in flight answer (on the main thread) before the next test wipes its store. */
    @After
    public void close() throws Exception {
        XmppConnection.getInstance().logoutXmpp();
        if (mei != null) mei.disconnect();
        // Runs at least 6 and at most 40 rounds, and keeps going past 6 only while the app reports
        // a sync in progress; for example, a sync that ends during round 10 stops the loop after
        // that round.
        for (int i = 0; i < 40 && (i < 6 || com.elbelor.Const.Const.isSyning); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The service is destroyed only after the pending answers have run, so none of its
        // callbacks meet a store the next test has already wiped.
        if (service != null) service.destroy();
        // Another new bus, so screens of this test cannot catch the next test's events.
        newEventBus();
    }

    /**
     * Polls up to 150 rounds, each moving the main looper on 100 ms and sleeping 50 ms, which is
     * about 7.5 s of real time; after the last round it checks once more and fails with the given
     * description.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // screens refresh 100 ms after an event
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The service (it syncs after login), the login from the app's start, then its rooms and friends synced. */
    Activity login(String mobile, String password, int rooms) throws Exception {
        service = Robolectric.buildService(CalawaService.class).create();
        Activity main = LoginTest.login("+86", mobile, password);
        String me = Utils.getUsername();
        // All three must hold: the exact room count, at least one friend, and a nickname on every
        // friend, so a friend row whose nickname hasn't arrived yet doesn't count as synced.
        until("rooms and friends synced", () -> RoomDAO.getInstance().getAllRooms(me).size() == rooms
                && !FriendDAO.getInstance().getFriends(me).isEmpty()
                && FriendDAO.getInstance().getFriends(me).stream().allMatch(u -> u.nickname != null));
        return main;
    }

    /** Mei on her own XMPP client; then waits until the app's XMPP login answers her ping. */
    void meiOnline(boolean waitForApp) throws Exception {
        mei = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222).setUsernameAndPassword(MEI, "pass0002")
                .setResource("smack").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Keeps only one-to-one chat messages; room messages are read through a MultiUserChat
        // listener instead.
        mei.addAsyncStanzaListener(s -> meiGot.add((Message) s), MessageTypeFilter.CHAT);
        mei.connect().login();
        // false is used while the app isn't logged in yet, so only the second account connects.
        if (!waitForApp) return;
        // The app's full JID: its username at localhost, with the resource the app uses for XMPP.
        org.jxmpp.jid.Jid app = JidCreate.from(Utils.getUsername() + "@localhost/" + Utils.getBlResource());
        // A one-second ping; an error, such as the app having no session yet, counts as false so
        // that until() keeps polling.
        until("app online", () -> { try { return PingManager.getInstanceFor(mei).ping(app, 1000); } catch (Exception e) { return false; } });
    }

    /** For another job's test that needs pushes: prosody, and the service (it logs in to XMPP after the app's login). */
    static ServiceController<CalawaService> xmppService() throws Exception {
        // Starts Prosody and assigns a new StubServer to the shared field, so other test classes
        // can reuse this setup.
        start();
        newEventBus();
        return Robolectric.buildService(CalawaService.class).create();
    }

    /** Waits until prosody has told the stand-in of the app's XMPP session. */
    static void appOnline() throws Exception {
        String me = Utils.getUsername(), resource = Utils.getBlResource().toString();
        // Session lists come from the stub's data, which lists the resources Prosody has reported
        // for that user.
        until("the app's XMPP session", () -> StubServer.data().sessions(me).contains(resource));
    }

    /** Lin in the app, Mei online, Lin's chat with Mei open. */
    Activity chatWithMei() throws Exception {
        // LIN has two rooms, so the sync is done once two are stored.
        Activity main = login("13800000001", "pass0001", 2);
        meiOnline(true);
        return chat(main, "Mei");
    }

    /** Mei sends a text to Lin, with the app's extension. */
    void meiSends(String body) throws Exception {
        meiSends(body, "1");
    }

    /** Mei sends a message of that type (1 a text, 24 a video) to Lin, with the app's extension. */
    void meiSends(String body, String type) throws Exception {
        // Both times and the message id come from the same millisecond, so two sends within one
        // millisecond would share an id.
        MessageExtent e = new MessageExtent();
        String now = Long.toString(System.currentTimeMillis());
        e.setMsgTypeValue(type);
        e.setCreateTimeValue(now);
        e.setEditTimeValue(now);
        // Sent to LIN's bare JID, so Prosody chooses which session gets it.
        mei.sendStanza(StanzaBuilder.buildMessage("m" + now).to(JidCreate.from(LIN + "@localhost"))
                .ofType(Message.Type.chat).setBody(body).addExtension(e).build());
    }

    /**
     * Returns the first message whose body starts with the prefix once one has arrived; the empty
     * prefix matches any message that has a body.
     */
    static Message got(List<Message> got, String prefix) throws InterruptedException {
        until("received " + prefix, () -> got.stream().anyMatch(m -> m.getBody() != null && m.getBody().startsWith(prefix)));
        return got.stream().filter(m -> m.getBody() != null && m.getBody().startsWith(prefix)).findFirst().get();
    }

    /** The messages the stand-in keeps (prosody hands it each one sent). */
    static List<String> archived() {
        // Reads under the same lock that tests hold to pause the stub, and returns each "chat_msg"
        // record's "msg" value in the stub's order.
        synchronized (StubServer.data()) {
            return StubServer.data().records("chat_msg").stream().map(m -> m.get("msg")).collect(Collectors.toList());
        }
    }

    static Map<String, String> room(String name) {
        // get() throws NoSuchElementException when no room has that roomName.
        synchronized (StubServer.data()) {
            return StubServer.data().records("room").stream().filter(r -> name.equals(r.get("roomName"))).findFirst().get();
        }
    }

    static View bar(Activity a, int id) {
        // The views of the screen's title bar live in the action bar's custom view, not in the
        // content view.
        return ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    static <V extends View> V laidOut(V v) {
        // A RecyclerView creates its child rows only once it is measured and laid out; a 1080×3000
        // box gives it room for several rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 3000);
        return v;
    }

    static List<View> rows(Activity a, int list) {
        // Holds only the rows created in that box, which may be fewer than the adapter's items.
        RecyclerView rv = laidOut(a.findViewById(list));
        return java.util.stream.IntStream.range(0, rv.getChildCount()).mapToObj(rv::getChildAt).collect(Collectors.toList());
    }

    static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // null when the row has no such view, for example a picture row without a message text.
        return t == null ? null : t.getText().toString();
    }

    static List<String> texts(Activity chat) {
        // Rows with no text view are dropped, so only text messages appear, in layout order.
        return rows(chat, R.id.messagesList).stream().map(r -> text(r, R.id.messageText)).filter(t -> t != null).collect(Collectors.toList());
    }

    static List<ChatItem> shown(Activity chat) {
        RecyclerView rv = laidOut(chat.findViewById(R.id.messagesList));
        // Reads the adapter's items instead of the rows, so items outside the box count too;
        // wrappers that hold anything other than a ChatItem are left out.
        return ((MessagesListAdapter<?>) rv.getAdapter()).items.stream().filter(w -> w.data instanceof ChatItem).map(w -> (ChatItem) w.data).collect(Collectors.toList());
    }

    /** The chat tab's dialog list: "name: last message" a row. */
    static List<String> dialogs(Activity main) {
        // A row without one of the two views gives "null" in its place.
        return rows(main, R.id.dialogsList).stream().map(r -> text(r, R.id.dialogName) + ": " + text(r, R.id.dialogLastMessage)).collect(Collectors.toList());
    }

    static Activity chatTab(Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_comm);
        // Idling the looper runs the tab switch, which is posted, before anyone looks up the tab's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Activity contacts(Activity main) throws Exception {
        // The first right button of the chat tab's title bar opens the contact list.
        bar(chatTab(main), R.id.right_btn1).performClick();
        // Returns the activity that the click started.
        return AppStart.follow(main);
    }

    static Activity tap(Activity contacts, String name) throws Exception {
        // Clicks each row whose child text equals the name; header rows have no such text, so they
        // never match.
        for (View row : rows(contacts, R.id.rv_contact_list)) {
            if (name.equals(text(row, R.id.child_text))) row.findViewById(R.id.container).performClick();
        }
        // When no activity was started, the same activity is returned, which the contact-list test
        // relies on.
        return AppStart.follow(contacts);
    }

    static Activity chat(Activity main, String name) throws Exception {
        // Each call goes through the chat tab and the contacts again, so a second call opens a new
        // chat screen.
        Activity chat = tap(contacts(main), name);
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals(name, ((TextView) bar(chat, R.id.title)).getText().toString());
        return chat;
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_msg_text)).setText(text);
        // Clicking the send button sends whatever the field holds, including empty text.
        chat.findViewById(R.id.input_send_btn).performClick();
    }

    @Test
    public void textGoesBothWaysAndShowsInTheChatAndTheDialogList() throws Exception {
        Activity main = login("13800000001", "pass0001", 2);
        meiOnline(true);
        Activity chat = chat(main, "Mei");

        send(chat, "Hello Mei");
        // The sent text must show before the peer gets it, and as the only text row.
        until("shown", () -> texts(chat).equals(List.of("Hello Mei")));
        Message m = got(meiGot, "Hello Mei");
        // The extension's type "1" marks a text.
        assertEquals("1", ((MessageExtent) m.getExtension(MessageExtent.ELEMENT_NAME, MessageExtent.NAME_SPACE)).getMsgTypeValue());

        meiSends("Hi Lin");
        // Both texts must show, in any order, since only the set and the count are compared.
        until("the answer in the chat", () -> texts(chat).size() == 2 && Set.copyOf(texts(chat)).equals(Set.of("Hi Lin", "Hello Mei")));
        // The dialog list shows the chat's last message, which here is the one received.
        until("in the dialog list", () -> dialogs(main).equals(List.of("Mei: Hi Lin")));
    }

    @Test
    public void draftIsShownWhenTheChatIsOpenedAgain() throws Exception {
        Activity main = login("13800000001", "pass0001", 2);
        ((EditText) chat(main, "Mei").findViewById(R.id.input_msg_text)).setText("Half a thought");
        // A second chat screen for the same friend must show the text left in the first one.
        assertEquals("Half a thought", ((EditText) chat(main, "Mei").findViewById(R.id.input_msg_text)).getText().toString());
    }

    @Test
    public void groupMessageReachesTheOtherMember() throws Exception {
        Activity main = login("13800000001", "pass0001", 2);
        meiOnline(true);
        // Joins the app's room from the second account; the room's domain is the MUC service that
        // the app uses.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(mei).getMultiUserChat(JidCreate.entityBareFrom("group1@bolaawgroup.localhost"));
        List<Message> roomGot = new CopyOnWriteArrayList<>();
        room.addMessageListener(roomGot::add);
        // createOrJoin returns a handle only when the room is new; makeInstant then accepts the
        // default configuration so others may join.
        MultiUserChat.MucCreateConfigFormHandle created = room.createOrJoin(Resourcepart.from(MEI));
        if (created != null) created.makeInstant();

        send(chat(main, "Family group"), "Hello family");
        // In the room the message comes from the room's JID with LIN as the nickname.
        assertEquals("group1@bolaawgroup.localhost/" + LIN, got(roomGot, "Hello family").getFrom().toString());
        // The stub must keep exactly this one message.
        until("kept by the server", () -> archived().equals(List.of("Hello family")));
    }

    @Test
    public void roomRenamedInRoomInfoIsStoredAndPushedToTheMembers() throws Exception {
        Activity chat = chat(login("13800000001", "pass0001", 2), "Family group");
        // In a chat's title bar the first right button opens the room's info screen.
        bar(chat, R.id.right_btn1).performClick();
        Activity info = AppStart.follow(chat);

        info.findViewById(R.id.iiv_room_name).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText("Family & friends");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub's room record gets the new name under "nickname".
        until("stored", () -> "Family & friends".equals(room("group1").get("nickname")));
        TextView title = (TextView) bar(info, R.id.title);
        until("pushed back to the screen", () -> title.getText().toString().equals("Family & friends"));

        // another member's app saves a new name: it reaches the open screen
        new URL(Utils.getServerPluginUrl() + "chat?type=saveRoomToWeb&jsonStr="
                + java.net.URLEncoder.encode("{roomName§:group1§§nickname§:Mei's family}", "UTF-8")).openStream().close();
        // A name saved through the plugin URL outside the app must reach the info screen's title.
        until("pushed", () -> title.getText().toString().equals("Mei's family"));
    }

    @Test
    public void closeChatCancelledInRoomInfoIsNotSavedWithTheNextName() throws Exception {
        // Read before anything changes; when the record has no value, "0" is expected at the end.
        String closeChat = room("group1").get("close_chat");
        Activity chat = chat(login("13800000001", "pass0001", 2), "Family group");
        bar(chat, R.id.right_btn1).performClick();
        Activity info = AppStart.follow(chat);

        info.findViewById(R.id.iiv_close_chat).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) find(d.getWindow().getDecorView(), Spinner.class);
        // Idling lets the dialog's spinner fill and settle before its selection is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // 1 - position turns 0 into 1 and 1 into 0, so the choice always changes.
        spinner.setSelection(1 - spinner.getSelectedItemPosition());
        // Spinner selection listeners are posted, so idling delivers the change before the dialog
        // is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelled, so the new choice must not be saved.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        info.findViewById(R.id.iiv_room_name).performClick();
        AlertDialog n = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(n.getWindow().getDecorView(), EditText.class)).setText("Family & friends");
        n.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("stored", () -> "Family & friends".equals(room("group1").get("nickname")));
        // Saving the name must leave close_chat as it was, not take the cancelled choice.
        assertEquals(closeChat == null ? "0" : closeChat, room("group1").get("close_chat"));
    }

    @Test
    public void contactListShowsTheUsersRoomsAndFriends() throws Exception {
        Activity contacts = contacts(login("13800000001", "pass0001", 2));
        List<String> shown = rows(contacts, R.id.rv_contact_list).stream()
                .map(r -> r.findViewById(R.id.parent_text) != null ? "# " + text(r, R.id.parent_text) : text(r, R.id.child_text))
                .collect(Collectors.toList());
        // Each group header comes before its rows: center, groups, then friends in this order;
        // header rows are told apart by having a parent_text view.
        assertEquals(List.of("# " + contacts.getString(R.string.bolaaw_center), "Elbelor center", "# " + contacts.getString(R.string.bolaaw_group),
                "Family group", "# " + contacts.getString(R.string.contact_friend), "Mei", "Sam"), shown);
        // A center row starts no activity, so following it returns the contact list itself.
        assertSame("a center row opens no chat", contacts, tap(contacts, "Elbelor center"));
    }

    @Test
    public void messageSentWhileTheUserWasOfflineArrivesAfterLogin() throws Exception {
        // Only the second account connects; the app isn't logged in yet.
        meiOnline(false);
        meiSends("While you were away");
        until("kept by the server", () -> archived().contains("While you were away"));

        Activity main = chatTab(login("13800000001", "pass0001", 2));
        // The message must appear in the dialog list after login, with no chat screen open.
        until("in the dialog list", () -> dialogs(main).equals(List.of("Mei: While you were away")));
    }

    @Test
    public void emptyMessageIsNotSentTheButtonTurnsToVoice() throws Exception {
        // Recording must be allowed, or the voice mode might not show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity chat = chatWithMei();

        // Sending empty text switches the input to voice: the voice button shows and the text
        // field hides.
        send(chat, "");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_msg_voice).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.input_msg_text).getVisibility());
        chat.findViewById(R.id.input_send_btn).performClick();          // back to typing
        // Sent only after the field is back, so this is the one message the stub may keep.
        send(chat, "Only this");
        got(meiGot, "Only this");
        until("only it kept by the server and shown", () -> archived().equals(List.of("Only this")) && shown(chat).size() == 1);
    }

    @Test
    public void messageTypedWhileDisconnectedIsSentAfterTheNextXmppLogin() throws Exception {
        Activity chat = chatWithMei();
        // Only XMPP is logged out; the app stays logged in.
        XmppConnection.getInstance().logoutXmpp();

        send(chat, "Kept for later");
        // State 1 is the chat item of a message kept unsent.
        until("kept unsent", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 1);
        // The stub must have nothing, which shows that nothing went out.
        assertTrue(archived().isEmpty());
        // Logging in again sends the kept message, and its item turns to state 0.
        CalawaService.loginToXmpp();
        got(meiGot, "Kept for later");
        until("sent", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 0);
    }

    @Test
    public void xmppSessionEndedByTheServerIsLoggedInAgainByTheOnlineCheck() throws Exception {
        login("13800000001", "pass0001", 2);
        appOnline();
        String resource = Utils.getBlResource().toString();
        // prosodyctl's shell ends the app's session on the server side, so the app doesn't take
        // part in the close.
        Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua", "shell", "c2s", "close",
                LIN + "@localhost/" + resource).inheritIO().start();
        assertTrue("prosody closed the session", p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        // Only after the stub has seen the session gone can the check below find the app offline.
        until("the stand-in heard it", () -> !StubServer.data().sessions(LIN).contains(resource));
        // The online check must log in to XMPP again; the ping below is answered only by a new
        // session.
        CalawaService.checkOnline();
        meiOnline(true);                         // the app's new session answers Mei's ping
    }

    @Test
    public void closedRoomRefusesAMemberWhoMayNotSpeak() throws Exception {
        // The room becomes closed, with LIN the only member allowed to speak; the second account
        // then logs in, and it has three rooms.
        room("group1").putAll(Map.of("close_chat", "1", "can_chat", LIN));
        Activity chat = chat(login("13800000002", "pass0002", 3), "Family group");

        EditText input = chat.findViewById(R.id.input_msg_text);
        input.setText("May I?");
        // The field refuses the text, so it stays empty.
        assertEquals("", input.getText().toString());
        chat.findViewById(R.id.input_send_btn).performClick();
        // Sending is refused with this toast.
        assertEquals(chat.getString(R.string.chat_restricted_permissions_or_system_close_speak), ShadowToast.getTextOfLatestToast());
        // A fixed wait, since the absence of a message can't be polled for.
        Thread.sleep(500);
        assertTrue(archived().isEmpty());
    }

    /** A picture in the app's cache, to pick in a chat. */
    static File seaPng(Activity chat) throws Exception {
        File png = new File(chat.getCacheDir(), "sea.png");
        // Any PNG will do; the app's default avatar is copied to a file in the cache.
        Files.write(png.toPath(), Files.readAllBytes(new File("src/main/res/drawable/default_avatar.png").toPath()));
        return png;
    }

    @Test
    public void pickedImageIsUploadedSentAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = login("13800000001", "pass0001", 2);
        meiOnline(true);
        Activity chat = chat(main, "Mei");
        File png = seaPng(chat);
        byte[] bytes = Files.readAllBytes(png.toPath());
        // Holding the stub's lock keeps the upload from being answered until the item shows in
        // state 2, uploading.
        synchronized (StubServer.data()) {      // the upload waits until the picture shows, uploading
            pick(widget(chat, R.string.chat_widget_pictures), png, "image/png");
            until("shown while uploading", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 2);
        }

        // The body sent for a picture is its path on the server, which contains "/img/".
        String path = got(meiGot, "/img/").getBody();
        try (InputStream in = new URL(Utils.getServerImagesUrl() + path).openStream()) {
            // The served file must equal the picked one byte for byte.
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // Once sent, the item's text is that path, its type is 7, and its row has an image view.
        until("shown as sent", () -> shown(chat).size() == 1 && path.equals(shown(chat).get(0).msg) && shown(chat).get(0).msgType == 7
                && rows(chat, R.id.messagesList).get(0).findViewById(R.id.image) != null);
    }

    @Test
    public void imageWhoseUploadFailsIsTriedAgainAfterAPauseAndSentOnceItGoesThrough() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity chat = chatWithMei();
        File png = seaPng(chat);
        // The stub is stopped so that its port is free for a server that fails every request.
        server.stop();
        AtomicInteger tries = new AtomicInteger();
        // It binds the stub's address and the plugin URL's port, so the app's requests reach it; a
        // backlog of 0 means the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address"),
                java.net.URI.create(Utils.getServerPluginUrl()).getPort()), 0);
        failing.createContext("/", x -> {
            // The body is read fully before the answer; each request under "/fileupload" counts as
            // one try, and each gets a 500 with no body.
            x.getRequestBody().readAllBytes();
            if (x.getRequestURI().getPath().endsWith("/fileupload")) tries.incrementAndGet();
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        failing.start();
        try {
            pick(widget(chat, R.string.chat_widget_pictures), png, "image/png");
            until("tried", () -> tries.get() >= 1);
            // Eight rounds of 500 ms are 4 s of looper time; no second try may happen in that
            // time.
            for (int i = 0; i < 8; i++) {       // 4 s: the failure comes back, no new try yet
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(100);
            }
            assertEquals(1, tries.get());
            until("tried again", () -> tries.get() == 2);
        } finally {
            failing.stop(0);
            // The restarted stub answers the next try, so the picture is sent after all; the
            // shared field must point at it for the class teardown.
            server = StubServer.start();
        }
        got(meiGot, "/img/");
        until("shown as sent", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 0);
    }

    @Test
    public void pickedVideoIsUploadedAndSentAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity chat = chatWithMei();

        // Holding the lock keeps the video from being uploaded, while its item shows in state 1.
        synchronized (StubServer.data()) {      // the upload waits until the video shows, unsent
            // A 2000-byte video file made by another test class's helper.
            pick(widget(chat, R.string.chat_widget_pictures), TiktokTest.video("walk.mp4", 2000), "video/mp4");
            until("shown while uploading", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 1);
        }
        // A video's body is a BlModel with its server paths.
        BlModel sent = new BlModel(got(meiGot, "").getBody());
        try (InputStream in = new URL(Utils.getServerImagesUrl() + sent.getStr("video_path")).openStream()) {
            // The file served at video_path must have the picked length.
            assertEquals(2000, in.readAllBytes().length);
        }
        // The cover image stored with the video must be a .jpg file.
        assertTrue(sent.getStr("img_path"), sent.getStr("img_path").endsWith(".jpg"));
        // Nothing may be left among the messages that are sent again later.
        until("sent, nothing left to resend", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 0
                && ChatMsgDAO.getInstance().getOffLineMsgs().isEmpty());
    }

    @Test
    public void imageStillUploadingWhenAVideoIsPickedIsSentAsAnImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity chat = chatWithMei();
        File png = seaPng(chat);
        // Both uploads are held until the video's item shows too, so the video is picked while the
        // picture is still uploading.
        synchronized (StubServer.data()) {      // the image's upload waits until the video is picked too
            pick(widget(chat, R.string.chat_widget_pictures), png, "image/png");
            until("image shown while uploading", () -> shown(chat).size() == 1);
            pick(widget(chat, R.string.chat_widget_pictures), TiktokTest.video("walk.mp4", 2000), "video/mp4");
            until("video shown while uploading", () -> shown(chat).size() == 2);
        }
        Message image = got(meiGot, "/img/");
        // The picture still goes out as type "7".
        assertEquals("7", ((MessageExtent) image.getExtension(MessageExtent.ELEMENT_NAME, MessageExtent.NAME_SPACE)).getMsgTypeValue());
        until("the video sent too", () -> meiGot.stream().anyMatch(m -> m.getBody() != null && m.getBody().contains("video_path")));
    }

    @Test
    public void lectureKeptWhileDisconnectedIsSentAfterTheNextXmppLogin() throws Exception {
        Activity chat = chatWithMei();
        XmppConnection.getInstance().logoutXmpp();

        widget(chat, R.string.chat_widget_lecture).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner source = d.findViewById(R.id.sp_select);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 of the source spinner, as its comment says, uploads a new video.
        source.setSelection(1);         // upload a new one
        pick(d.findViewById(R.id.iv_lecture_img), TiktokTest.video("talk.mp4", 2000), "video/mp4");
        ((EditText) d.findViewById(R.id.et_lecture_title)).setText("Baking bread");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File cache = new File(ImageUtils.getCachePath(), "lecture");
        // The picked video is copied as .mp4 to the cache's "lecture" folder, and the message is
        // kept unsent until XMPP returns.
        until("uploaded, kept unsent", () -> Arrays.stream(cache.listFiles()).anyMatch(f -> f.getName().endsWith(".mp4"))
                && shown(chat).size() == 1 && shown(chat).get(0).state == 1);

        CalawaService.loginToXmpp();
        // The lecture's title travels in the body as "video_name".
        assertEquals("Baking bread", new BlModel(got(meiGot, "").getBody()).getStr("video_name"));
        until("sent", () -> shown(chat).size() == 1 && shown(chat).get(0).state == 0);
    }

    /** A video message's body: a lecture file that the stand-in serves, and its length. */
    static String video(String name, String duration) {
        BlModel v = new BlModel();
        // Paths under "/images/lecture/", from which the stub serves files.
        v.addAttrib("video_path", "/images/lecture/" + name + ".mp4");
        v.addAttrib("img_path", "/images/lecture/" + name + ".png");
        v.addAttrib("duration", duration);
        return v.toString();
    }

    /** The video row among the rows the chat screen shows (as its window lays them out). */
    static View videoRow(Activity chat) {
        // Doesn't lay the list out, so it sees the rows that the window's own layout made, and a
        // reused row keeps its place.
        RecyclerView rv = chat.findViewById(R.id.messagesList);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The first row that has a video image, or null when none is shown.
            if (rv.getChildAt(i).findViewById(R.id.video_img) != null) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void videoTappedToPlayOpensOnceDownloadedThoughItsRowNowShowsAnotherVideo() throws Exception {
        Activity chat = chatWithMei();
        meiSends(video("intro", "00:12"), "24");
        until("shown", () -> videoRow(chat) != null);
        RecyclerView list = chat.findViewById(R.id.messagesList);
        // The tapped video's download waits on the stub while the list changes.
        synchronized (StubServer.data()) {      // the download waits on the server
            videoRow(chat).findViewById(R.id.video_img).performClick();
            for (int i = 0; i < 4; i++) {       // the video scrolls out of sight
                meiSends("Text " + i);
                // The count to reach is read right after each send, so each text must add exactly
                // one item before the next send.
                int items = list.getAdapter().getItemCount() + 1;
                until("shown", () -> list.getAdapter().getItemCount() == items);
            }
            // With the first video scrolled away, its row is reused for this one, as the duration
            // "00:20" shows.
            meiSends(video("goals", "00:20"), "24");                   // and its row is reused for this one
            until("the next video shown", () -> videoRow(chat) != null && "00:20".equals(text(videoRow(chat), R.id.video_duration)));
        }
        until("the player started", () -> shadowOf(chat).peekNextStartedActivity() != null);
        // The player must still open the video that was tapped, not the one now shown in the row.
        assertTrue(shadowOf(chat).getNextStartedActivity().getStringExtra("video_path").endsWith("/images/lecture/intro.mp4"));
    }

    /** The "more" grid's widget of that title in a chat. */
    static View widget(Activity chat, int title) {
        chat.findViewById(R.id.input_more_btn).performClick();
        // Clicks "more", lays out its grid, and returns the parent of the TextView with that
        // title, which is the cell that handles clicks.
        return (View) find(laidOut(chat.findViewById(R.id.mGridViewPager)), chat.getString(title)).getParent();
    }

    /** Opens the picker with a click and picks a file in it. */
    static void pick(View opener, File file, String mime) throws Exception {
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The picker's last click time is kept in a static field, so a pick right after another
        // test's pick would be ignored.
        last.setLong(null, 0);           // the picker ignores an open within 600 ms of the last, as a new process would not
        // One second of looper time passes before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opener.performClick();
        // Calls the picker's result listener directly with one file, as a user's pick would,
        // without going through the picker's screens.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
                .onResult(new ArrayList<>(List.of(LocalMedia.generateLocalMedia(file.getAbsolutePath(), mime))));
    }

    /** The first view under root of that class, or the TextView showing that text. */
    static View find(View root, Object what) {
        // A class matches any instance of it, subclasses included; text matches a TextView or
        // subclass only on the exact string.
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && what.equals(((TextView) root).getText().toString())) return root;
        // Searches depth first, checking a view before its children; the loop runs only for a
        // ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), what);
            if (v != null) return v;
        }
        // null when no view matches.
        return null;
    }
}
