/*
 * Parses a muc IQ whose elements each describe one chat room in attributes, turning each into a
 * Room that is saved through RoomDAO and whose avatar image is then preloaded. The loop starts
 * from the parser's current event, so the element the parser already sits on is handled too, and
 * it ends at the closing muc tag. No IQ object is built: parse returns null and all the work is
 * done as side effects.
 */
package com.elbelor.xmpp;

import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.util.ImageUtils;
import com.elbelor.util.Utils;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class MucPacketExtensionIQProvider extends IQProvider {
	
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth,
			XmlEnvironment xmlEnvironment) throws XmlPullParserException,
			IOException, SmackParsingException {

		XmlPullParser.Event eventType = parser.getEventType();
		while (true) {
			// Every start element is read as a room, whatever its name; an attribute missing on it
			// comes back as null.
			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				parser.getAttributeValue("", "account");
				String roomName = parser.getAttributeValue("", "roomName");
				String naturalName = parser.getAttributeValue("", "naturalName");
				String roomId = parser.getAttributeValue("", "roomID");
				String roomJid = parser.getAttributeValue("", "roomJid");
				String members = parser.getAttributeValue("", "members");
				String manager = parser.getAttributeValue("", "manager");
				String hideMember = parser.getAttributeValue("", "hideMember");
				String closeChat = parser.getAttributeValue("", "closeChat");
				String canChat = parser.getAttributeValue("", "canChat");
				String roomAvatar = parser.getAttributeValue("", "roomAvatar");
				
				Room room = new Room();
				room.roomName = roomName;
				room.roomId = roomId;
				room.roomJid = roomJid;
				room.nickname = naturalName;
				room.avatar=roomAvatar;
				room.members = members;
				room.manager = manager;
				// hideMember and closeChat must be present integer strings, or parseInt throws
				// NumberFormatException and the parse fails.
				room.hide_member = Integer.parseInt(hideMember);
				room.close_chat = Integer.parseInt(closeChat);
				room.can_chat = canChat;
				room.whos = Utils.getUsername();
				
				// chat type 1: group room, 2: center room; the numeric id follows the prefix letter in the room name
				if (roomJid.contains("bolaawgroup")) {
					room.chatType = 1;
					room.roomid = Integer.valueOf(roomName.substring(roomName.indexOf("p")+1));
				} else if (roomJid.contains("bolaawcenter")) {
					room.chatType = 2;
					room.roomid = Integer.valueOf(roomName.substring(roomName.indexOf("r")+1));
				}
				
				// The room is saved before the preload, so it is already stored if the image step
				// fails.
				RoomDAO.getInstance().saveRoom(room);
				ImageUtils.preloadImage(Utils.getServerImagesUrl()+room.avatar);
				
				if ("friend".equals(parser.getName())) {
				}

			} else if (eventType == XmlPullParser.Event.END_ELEMENT) {
				if ("muc".equals(parser.getName())) {
					break;
				}
			}
			eventType = parser.next();
		}
		return null;
	}
}
