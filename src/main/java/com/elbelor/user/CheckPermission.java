/*
 * Static permission checks for the signed-in user, whose name comes from Utils.getUsername(). Each
 * method loads that user's records from UserDAO, grants everything when roleid is 10, and
 * otherwise reads int flags where only 1 means granted (can_*, send_*) or closed (close_*), plus
 * comma-separated name lists. Names containing "center" or "group" are handled as group rooms
 * through RoomDAO; in checkCanChat and checkCanSee any other name is handled as a person. The
 * loaded records are assumed non-null, and null list fields are replaced in place with empty
 * strings before splitting.
 */
package com.elbelor.user;

import com.elbelor.basic.PlateItem;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.dao.FriendDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.util.Utils;

import java.util.Arrays;
import java.util.List;

public class CheckPermission {
    /**
     * msgType 24 is gated by send_video and 25 by send_lecture; every other type is refused unless
     * roleid is 10.
     */
    public static boolean checkCanSend(int msgType) {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (msgType == 24 && userPerm.send_video == 1) {
            return true;
        }
        if (msgType == 25 && userPerm.send_lecture == 1) {
            return true;
        }
        return false;
    }

    /**
     * Any can_save value other than exactly 1, such as 0 or 2, refuses; checkCanDel follows the
     * same pattern with can_del.
     */
    public static boolean checkCanSave() {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (userPerm.can_save == 1) {
            return true;
        }
        return false;
    }

    public static boolean checkCanDel() {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (userPerm.can_del == 1) {
            return true;
        }
        return false;
    }

    /**
     * Outside group rooms only roleid 10 passes. In a group room the user must equal a whole entry
     * of the manager list, so "a" does not match "a,b" as a prefix of "ab".
     */
    public static boolean checkCanSet(String chatroomname) {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        Room room = RoomDAO.getInstance().getRoom(chatroomname,Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (chatroomname.contains("center") || chatroomname.contains("group")) {
            if (room.manager == null) {
                room.manager = "";
            }
            List<String> managerlist = Arrays.asList(room.manager.split(","));
            if (managerlist.contains(Utils.getUsername()))
                return true;
        }
        return false;
    }

    /**
     * room and two are checked against the viewer's own see_room and see_user lists, while every
     * close flag is read from two's UserPerm; two's close_all of 1 blocks all viewers whose roleid
     * is not 10.
     */
    public static boolean checkCanSee(String room, String two, String plate) {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm meperm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (meperm.see_room == null) {
            meperm.see_room = "";
        }
        List<String> roomlist = Arrays.asList(meperm.see_room.split(","));
        if (meperm.see_user == null) {
            meperm.see_user = "";
        }
        List<String> userlist = Arrays.asList(meperm.see_user.split(","));
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(two);
        if (user.roleid == 10) {
            return true;
        }
        if (userPerm.close_all == 1) {
            return false;
        }

        // A group room passes when it is listed in see_room or two is listed in see_user; with
        // see_room "center1,center2", room "center2" passes whatever see_user holds.
        if (room.contains("center") || room.contains("group")) {
            if (roomlist.contains(room) || userlist.contains(two)) {
                // info, happy and story each need only their own flag to differ from 1. The other
                // seven plates are first blocked together by close_all_abo, then each by its own
                // flag, and any other plate name is refused: for goal with close_all_abo 0 and
                // close_goal 1 the result is false.
                if (plate.equals("info")) {
                    return userPerm.close_info != 1;
                } else if (plate.equals("happy")) {
                    return userPerm.close_happy != 1;
                } else if (plate.equals("story")) {
                    return userPerm.close_story != 1;
                } else if (plate.equals("story_note") || plate.equals("goal") || plate.equals("strategy")
                        || plate.equals("abo12") || plate.equals("result") || plate.equals("todo")
                        || plate.equals("wisdom")) {
                    if(userPerm.close_all_abo == 1){
                        return false;
                    }
                    if (plate.equals("story_note")) {
                        return userPerm.close_story_note != 1;
                    } else if (plate.equals("goal")) {
                        return userPerm.close_goal != 1;
                    } else if (plate.equals("strategy")) {
                        return userPerm.close_strategy != 1;
                    } else if (plate.equals("abo12")) {
                        return userPerm.close_abo12 != 1;
                    } else if (plate.equals("result")) {
                        return userPerm.close_result != 1;
                    } else if (plate.equals("todo")) {
                        return userPerm.close_todo != 1;
                    } else if (plate.equals("wisdom")) {
                        return userPerm.close_wisdom != 1;
                    }else {
                        return false;
                    }
                }else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // For a person, access holds when room is listed in see_user, or is a member of any
            // room whose name is in see_user; each entry costs one RoomDAO lookup, and the loop
            // stops at the first match.
            boolean isInRoom = false;
            for (String pn : userlist) {
                Room r = RoomDAO.getInstance().getRoom(pn,Utils.getUsername());
                if (r.members == null) {
                    r.members = "";
                }
                if (Arrays.asList(r.members.split(",")).contains(room)) {
                    isInRoom = true;
                    break;
                }
            }
            // The plate rules below match those of the group branch.
            if (userlist.contains(room) || isInRoom) {
                if (userPerm.close_all == 1) {
                    return false;
                }
                if (plate.equals("info")) {
                    return userPerm.close_info != 1;
                } else if (plate.equals("happy")) {
                    return userPerm.close_happy != 1;
                } else if (plate.equals("story")) {
                    return userPerm.close_story != 1;
                } else if (plate.equals("story_note") || plate.equals("goal") || plate.equals("strategy")
                        || plate.equals("abo12") || plate.equals("result") || plate.equals("todo")
                        || plate.equals("wisdom")) {
                    if(userPerm.close_all_abo == 1){
                        return false;
                    }
                    if (plate.equals("story_note")) {
                        return userPerm.close_story_note != 1;
                    } else if (plate.equals("goal")) {
                        return userPerm.close_goal != 1;
                    } else if (plate.equals("strategy")) {
                        return userPerm.close_strategy != 1;
                    } else if (plate.equals("abo12")) {
                        return userPerm.close_abo12 != 1;
                    } else if (plate.equals("result")) {
                        return userPerm.close_result != 1;
                    } else if (plate.equals("todo")) {
                        return userPerm.close_todo != 1;
                    } else if (plate.equals("wisdom")) {
                        return userPerm.close_wisdom != 1;
                    }else {
                        return false;
                    }
                }else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static boolean checkCanChangeABO() {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (userPerm.can_change_other_abo == 1) {
            return true;
        }

        return false;
    }

    /**
     * Group rooms are open unless close_chat is 1, in which case only names listed in the room's
     * can_chat pass; UserPerm is loaded only for direct chats.
     */
    public static boolean checkCanChat(String chatroomname) {
        User user = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        if (user.roleid == 10) {
            return true;
        }
        if (chatroomname.contains("center") || chatroomname.contains("group")) {
            Room room = RoomDAO.getInstance().getRoom(chatroomname,Utils.getUsername());
            if (room.can_chat == null) {
                room.can_chat = "";
            }
            List<String> can_chat = Arrays.asList(room.can_chat.split(","));
            if (room.close_chat == 1) {
                if (can_chat.contains(Utils.getUsername())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            // Here chatroomname is the other user's name: their close_all of 1 blocks the chat,
            // otherwise the user needs single_chat, an entry in the message list or a friendship,
            // tried in that order and stopping at the first true.
            UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
            UserPerm touserPerm = UserDAO.getInstance().getUserPermByUsername(chatroomname);
            if (touserPerm.close_all == 1) {
                return false;
            }
            return userPerm.single_chat == 1 ||
                    ChatMsgDAO.getInstance().isInMsgList(chatroomname) ||
                    FriendDAO.getInstance().isMyFriend(chatroomname);
        }
    }

    public static boolean checkTeamTodo(String action) {

        User me = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (me.roleid == 10) {
            return true;
        }

        if (action.equals(PlateItem.PLATE_TEAM_TODO_ADD_TEAM)) {
            return userPerm.can_add_ttd == 1;
        }
        if (action.equals(PlateItem.PLATE_TEAM_TODO_RENAME_TEAM)) {
            return userPerm.can_rename_ttd == 1;
        }
        if (action.equals(PlateItem.PLATE_TEAM_TODO_DELETE_TEAM)) {
            return userPerm.can_del_ttd == 1;
        }
        if (action.equals(PlateItem.PLATE_TEAM_TODO_SHARE_USER)) {
            return userPerm.can_share_user_ttd == 1;
        }
        if (action.equals(PlateItem.PLATE_TEAM_TODO_SHARE_GROUP)) {
            return userPerm.can_share_group_ttd == 1;
        }

        return false;
    }

    /**
     * A can_see_all_location of 1 or any non-empty can_see_user_location grants access; the list's
     * entries are not checked here.
     */
    public static boolean checkCanSeeLocation(){

        User me = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        UserPerm userPerm = UserDAO.getInstance().getUserPermByUsername(Utils.getUsername());
        if (userPerm.can_see_user_location == null) {
            userPerm.can_see_user_location = "";
        }
        if (me.roleid == 10) {
            return true;
        }

        return userPerm.can_see_all_location == 1 || !userPerm.can_see_user_location.isEmpty();
    }

}
