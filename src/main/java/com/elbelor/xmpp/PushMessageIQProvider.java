/*
 * Handles a server push IQ in which each start element carries a type attribute and a jsonStr
 * attribute. The type decides which local store is updated and which EventBus events are posted
 * for the UI. The branches are independent if statements, so one type may trigger more than one;
 * exact types are matched with equals, and the PushABO and TTD families with contains. The loop
 * begins at the current event and stops at the closing push tag. parse always returns null, so all
 * effects are side effects.
 */
package com.elbelor.xmpp;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.TeamTodo.TTDManager;
import com.elbelor.abo.AboDAO;
import com.elbelor.abo.AboItem;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class PushMessageIQProvider extends IQProvider {

	@Override
	public IQ parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
			throws XmlPullParserException, IOException, SmackParsingException {

		XmlPullParser.Event eventType = parser.getEventType();
		while (true) {
			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				parser.getName();
				String type = parser.getAttributeValue("", "type");
				String jsonStr = parser.getAttributeValue("", "jsonStr");
				// type must be present on every start element, or this equals call throws
				// NullPointerException.
				if (type.equals("OtherLogin")){
					System.out.println("-------PushMessage---------type:"+type);
					//挤下线
					Event event=new Event();
					event.action="account_other_login";
					EventBus.getDefault().post(event);
				}
				
				if(type.equals("PushRoomInfo")){
					BlJSON bljson=new BlJSON(jsonStr,true);
					RoomDAO.getInstance().setRoom(bljson);
					
					Event event=new Event();
					event.action=Const.MESSAGE_REFRESH_ROOM_INFO;
					EventBus.getDefault().post(event);
				}
				// Stores the score and looks the user up by username before posting two events:
				// first a refresh of all messages, then a user-info update.
				if(type.equals("PushUserScore")){
					BlJSON bljson=new BlJSON(jsonStr,true);
					UserDAO.getInstance().setScore(bljson);
					
					UserDAO.getInstance().getUserByUsername(bljson.getStr("username"));
					Event event=new Event();
					event.action=Const.MESSAGE_REFRESH_ALL_MESSAGE;
					EventBus.getDefault().post(event);
					
					Event userinfo=new Event();
					userinfo.action=Const.ACTION_UPDATE_USERINFO;
					EventBus.getDefault().post(userinfo);
				}
				
				if (type.contains("PushABO")) {
					jsonStr=Utils.replaceEnter(jsonStr);
					BlJSON push=new BlJSON(jsonStr,true);
	        		   
					AboItem i=new AboItem();
					i.username=push.getStr("username");
					// A PushABO for another user returns at once, so no later elements of this
					// push are read.
					if(!i.username.equals(Utils.getUsername())){
						return null;
					}
					
					String touch_name=push.getStr("edit_user");
		        		  
					UserDAO.getInstance().getUserByUsername(touch_name);
        		   
					String plate=push.getStr("plate");
        		   
					if(plate.equals("StoryNote"))
						Utils.getString(R.string.abo_menu_story_note);
					if(plate.equals("Goal"))
						Utils.getString(R.string.abo_menu_goal);
					if(plate.equals("Strategy"))
						Utils.getString(R.string.abo_menu_strategy);
					if(plate.equals("Abo12"))
						Utils.getString(R.string.abo_menu_abo12);
					if(plate.equals("Results"))
						Utils.getString(R.string.abo_menu_result);
					if(plate.equals("Todo"))
						Utils.getString(R.string.abo_menu_todo);
					if(plate.equals("Wisdom"))
						Utils.getString(R.string.abo_menu_wisdom);

					i.item_id=push.getInt("item_id");
					i.content=push.getStr("content");
					i.create_time=push.getStr("create_time");
					i.edit_time=push.getStr("edit_time");
					i.token=push.getStr("token");
					i.state=0;
					
					String plateType=push.getStr("plate");
					// Only PushABO_Edit saves the item under its plate and posts a finish-save
					// event carrying the adjusted JSON string; other PushABO types store nothing.
					if(type.equals("PushABO_Edit")){
						AboDAO.getInstance().save(plateType, i);
						
						Event event=new Event();
						event.data=jsonStr;
						event.action=Const.ABO_EVENT_FINISH_SAVE_ABO;
						EventBus.getDefault().post(event);
					}
				}
				
				if (type.contains("TTD")) {
					// The string goes through Utils.replaceEnter before parsing, and the replaced
					// form is what the posted event carries.
					jsonStr=Utils.replaceEnter(jsonStr);
					BlJSON bljson = new BlJSON(jsonStr,true);
					if(type.equals("TTD_Team")){
						TTDManager.getInstance().pushToTeam(bljson);
					}
					if(type.equals("TTD_Todo")){
						TTDManager.getInstance().pushToTodo(bljson);
					}
					
					// This event is posted for any type containing TTD, even when the type is
					// neither TTD_Team nor TTD_Todo.
					Event event=new Event();
					event.action=Const.MESSAGE_REFRESH_ROOM_INFO;
					event.data = jsonStr;
					EventBus.getDefault().post(event);
				}

			} else if (eventType == XmlPullParser.Event.END_ELEMENT) {
				if ("push".equals(parser.getName())) {
					break;
				}
			}
			eventType = parser.next();
		}
		return null;
	}
}
