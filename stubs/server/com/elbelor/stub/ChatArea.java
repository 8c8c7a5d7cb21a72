// Stand-in for the app's own server (not the real one): the "chat" area of the ElbelorPlugin.
package com.elbelor.stub;

import static com.elbelor.stub.Reply.quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /plugins/ElbelorPlugin/chat, one method per {@code type}, as chat/ChatManager sends them.
 * Rooms are the "room" records (roomName group&lt;N&gt; or center&lt;N&gt;, nickname, roomJid, manager,
 * can_chat, hide_member, close_chat, avatar), their members the "member" records (roomName,
 * username). Messages are the "chat_msg" records (message_id, sender, to, chatType 0 one-to-one /
 * 1 group / 2 center, msg, msgType, create_time, edit_time), handed over by prosody's
 * mod_elbelor_archive (type archiveMsg) as users send them.
 * A user's messages are the one-to-one ones he sent or received and those of his rooms; they go
 * out as JSON lists of the app's ChatItem, oldest first, in the form the app stores them (one-to-one
 * chatName = the other user; inOrOut 1 and state 1 = received and unread).
 */
final class ChatArea {
    /** Page size of getOffLineChats: a full page makes the app ask for the next one. */
    static final int PAGE = 100;
    static final String[] ROOM_LISTS = {"roomNames", "naturalNames", "roomIDs", "roomJids", "members", "hideMembers",
            "closeChats", "canChats", "managers", "roomAvatars"};

    private final Store store;

    ChatArea(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String type = r.param("type");
        if (type == null) {
            return Reply.notFound("chat: no type");
        }
        switch (type) {
            case "getOffLineChats":
                return getOffLineChats(r);
            case "checkLeakMsgs":
                return checkLeakMsgs(r);
            case "getRoomsFromWeb":
                return getRoomsFromWeb(r);
            case "saveRoomToWeb":
                return saveRoomToWeb(r);
            case "archiveMsg":
                return archiveMsg(r);
            default:
                return Reply.notFound("chat: unknown type " + type);
        }
    }

    /**
     * GET username, resource, begin_msg_time, end_msg_time, msgIDs. Without an end time (0): the
     * user's first PAGE messages newer than begin_msg_time. With one (the app's leak check over its
     * own ids): the user's messages after begin up to end whose ids are not among msgIDs.
     */
    private Reply getOffLineChats(Req r) {
        String user = r.param("username");
        long begin = num(r.param("begin_msg_time"));
        long end = num(r.param("end_msg_time"));
        Set<String> known = ids(r.param("msgIDs"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : messagesOf(user)) {
            long t = num(m.get("create_time"));
            if (t <= begin || (end > 0 && (t > end || known.contains(m.get("message_id"))))) {
                continue;
            }
            if (end <= 0 && out.size() == PAGE) {
                break;
            }
            out.add(m);
        }
        return Reply.json(chatItems(out, user));
    }

    /** GET username, begin_msg_time, msgIDs (the app's newest ids): the user's messages since begin that it lacks. */
    private Reply checkLeakMsgs(Req r) {
        String user = r.param("username");
        long begin = num(r.param("begin_msg_time"));
        Set<String> known = ids(r.param("msgIDs"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : messagesOf(user)) {
            if (num(m.get("create_time")) >= begin && !known.contains(m.get("message_id"))) {
                out.add(m);
            }
        }
        return Reply.json(chatItems(out, user));
    }

    /**
     * GET username: the rooms he is a member of as parallel lists joined by "§" (ROOM_LISTS; members,
     * managers and canChats are comma lists), result true; result false when he has none (the app
     * reads every list by index).
     */
    private Reply getRoomsFromWeb(Req r) {
        String user = r.param("username");
        Map<String, List<String>> lists = new LinkedHashMap<>();
        for (String k : ROOM_LISTS) {
            lists.put(k, new ArrayList<>());
        }
        for (Map<String, String> room : store.records("room")) {
            List<String> members = members(room.get("roomName"));
            if (!members.contains(user)) {
                continue;
            }
            lists.get("roomNames").add(room.get("roomName"));
            lists.get("naturalNames").add(room.getOrDefault("nickname", room.get("roomName")));
            lists.get("roomIDs").add(room.get("id"));
            lists.get("roomJids").add(room.getOrDefault("roomJid", ""));
            lists.get("members").add(String.join(",", members));
            lists.get("hideMembers").add(flag(room.get("hide_member")));
            lists.get("closeChats").add(flag(room.get("close_chat")));
            lists.get("canChats").add(room.getOrDefault("can_chat", ""));
            lists.get("managers").add(room.getOrDefault("manager", ""));
            lists.get("roomAvatars").add(room.getOrDefault("avatar", ""));
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", Boolean.toString(!lists.get("roomNames").isEmpty()));
        if (!lists.get("roomNames").isEmpty()) {
            for (Map.Entry<String, List<String>> e : lists.entrySet()) {
                out.put(e.getKey(), BlText.join(e.getValue()));
            }
        }
        return Reply.bl(out);
    }

    /**
     * POST jsonStr {roomName, nickname, avatar, manager, hide_member, can_chat, close_chat}: stores the
     * room's settings (the flags only as 0 or 1; an empty nickname keeps the old one) and pushes
     * PushRoomInfo with them to every member online. result true; false for an unknown room.
     */
    private Reply saveRoomToWeb(Req r) {
        Map<String, String> in = BlText.decode(r.param("jsonStr"));
        Map<String, String> room = room(BlText.str(in, "roomName"));
        Map<String, String> out = new LinkedHashMap<>();
        if (room == null) {
            out.put("result", "false");
            return Reply.bl(out);
        }
        String nickname = BlText.str(in, "nickname");
        if (nickname != null && !nickname.isEmpty()) {
            room.put("nickname", nickname);
        }
        for (String k : new String[]{"avatar", "manager", "can_chat"}) {
            String v = BlText.str(in, k);
            if (v != null) {
                room.put(k, v);
            }
        }
        for (String k : new String[]{"hide_member", "close_chat"}) {
            String v = BlText.str(in, k);
            if ("0".equals(v) || "1".equals(v)) {
                room.put(k, v);
            }
        }
        room.put("edit_time", Long.toString(System.currentTimeMillis()));
        Map<String, String> info = new LinkedHashMap<>();
        info.put("roomName", room.get("roomName"));
        info.put("nickname", room.get("nickname"));
        info.put("avatar", room.getOrDefault("avatar", ""));
        info.put("manager", room.getOrDefault("manager", ""));
        info.put("hide_member", flag(room.get("hide_member")));
        info.put("can_chat", room.getOrDefault("can_chat", ""));
        info.put("close_chat", flag(room.get("close_chat")));
        for (String member : members(room.get("roomName"))) {
            Push.send(member, "PushRoomInfo", BlText.encode(info));
        }
        out.put("result", "true");
        return Reply.bl(out);
    }

    /**
     * POST from prosody's mod_elbelor_archive: message_id, sender, to (user or room name), service
     * (its domain), kind (chat or groupchat), msg, msgType, create_time, edit_time. Keeps the message
     * (a message_id seen before is replaced); 400 without an id, sender or receiver.
     */
    private Reply archiveMsg(Req r) {
        String id = r.param("message_id");
        String sender = r.param("sender");
        String to = r.param("to");
        if (id == null || id.isEmpty() || sender == null || sender.isEmpty() || to == null || to.isEmpty()) {
            return Reply.text(400, "400 chat: archiveMsg needs message_id, sender and to\n");
        }
        String service = r.params.getOrDefault("service", "");
        String chatType = !"groupchat".equals(r.param("kind")) ? "0" : service.contains("bolaawcenter") ? "2" : "1";
        Map<String, String> m = new LinkedHashMap<>();
        m.put("message_id", id);
        m.put("sender", sender);
        m.put("to", to);
        m.put("chatType", chatType);
        m.put("msg", r.params.getOrDefault("msg", ""));
        m.put("msgType", Long.toString(num(r.param("msgType"))));
        long now = System.currentTimeMillis();
        long created = num(r.param("create_time"));
        m.put("create_time", Long.toString(created > 0 ? created : now));
        long edited = num(r.param("edit_time"));
        m.put("edit_time", Long.toString(edited > 0 ? edited : now));
        List<Map<String, String>> msgs = store.records("chat_msg");
        msgs.removeIf(old -> id.equals(old.get("message_id")));
        msgs.add(m);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "true");
        return Reply.bl(out);
    }

    /** The user's messages, oldest first. */
    private List<Map<String, String>> messagesOf(String user) {
        List<Map<String, String>> out = new ArrayList<>();
        if (user == null) {
            return out;
        }
        Set<String> rooms = new HashSet<>();
        for (Map<String, String> mem : store.records("member")) {
            if (user.equals(mem.get("username"))) {
                rooms.add(mem.get("roomName"));
            }
        }
        for (Map<String, String> m : store.records("chat_msg")) {
            boolean mine = "0".equals(m.get("chatType"))
                    ? user.equals(m.get("to")) || user.equals(m.get("sender"))
                    : rooms.contains(m.get("to"));
            if (mine) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(m -> num(m.get("create_time"))));
        return out;
    }

    /** The messages as a JSON list of the app's ChatItem, as the user's app stores them. */
    private static String chatItems(List<Map<String, String>> msgs, String user) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> m : msgs) {
            boolean single = "0".equals(m.get("chatType"));
            boolean out = user.equals(m.get("sender"));
            String chatName = single && !out ? m.get("sender") : m.get("to");
            if (b.length() > 1) {
                b.append(',');
            }
            b.append("{\"message_id\":").append(quote(m.get("message_id")))
                    .append(",\"chatName\":").append(quote(chatName))
                    .append(",\"chatType\":").append(m.get("chatType"))
                    .append(",\"sender\":").append(quote(m.get("sender")))
                    .append(",\"whos\":").append(quote(user))
                    .append(",\"msg\":").append(quote(m.get("msg")))
                    .append(",\"msgType\":").append(m.get("msgType"))
                    .append(",\"inOrOut\":").append(out ? 0 : 1)
                    .append(",\"state\":").append(out ? 0 : 1)
                    .append(",\"create_time\":").append(m.get("create_time"))
                    .append(",\"edit_time\":").append(m.get("edit_time"))
                    .append('}');
        }
        return b.append(']').toString();
    }

    private Map<String, String> room(String roomName) {
        for (Map<String, String> room : store.records("room")) {
            if (roomName != null && roomName.equals(room.get("roomName"))) {
                return room;
            }
        }
        return null;
    }

    private List<String> members(String roomName) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : store.records("member")) {
            if (roomName != null && roomName.equals(m.get("roomName")) && m.get("username") != null) {
                out.add(m.get("username"));
            }
        }
        return out;
    }

    private static Set<String> ids(String list) {
        Set<String> out = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            out.addAll(Arrays.asList(list.split(",")));
        }
        return out;
    }

    private static String flag(String v) {
        return "1".equals(v) ? "1" : "0";
    }

    private static long num(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
