package com.elbelor.contact;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contact list. Type 0 is a section header (center, group or friend) with its
 * children; type 1 is a room or friend whose ID is the room name or username to chat with.
 */
public class DataBean {

    public static final int PARENT_ITEM = 0;
    public static final int CHILD_ITEM = 1;

    private String ID;
    private int type;
    private String parentTxt;
    private String childTxt;
    private String avatar;
    private boolean isExpand;
    private List<DataBean> childs = new ArrayList<>();

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParentTxt() {
        return parentTxt;
    }

    public void setParentTxt(String parentTxt) {
        this.parentTxt = parentTxt;
    }

    public String getChildTxt() {
        return childTxt;
    }

    public void setChildTxt(String childTxt) {
        this.childTxt = childTxt;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Whether a header's children are currently in the adapter's flat list.
     */
    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public List<DataBean> getChilds() {
        return childs;
    }

    public void addChild(DataBean child) {
        childs.add(child);
    }
}
