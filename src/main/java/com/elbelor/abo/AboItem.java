/*
 * Serializable record of one item. It holds the local database id and the server item_id, a sync
 * state, ordering fields and the owner. calculateSortFields derives the first character, its
 * pinyin initial, a sort key and a sort group from content, and has to be rerun whenever content
 * changes. toString leaves out come and the derived sort fields.
 */
package com.elbelor.abo;

import com.elbelor.helper.PinyinDao;

import java.io.Serializable;

public class AboItem implements Serializable {

    public int id = 0;            //本地数据库id
    public int item_id;           //服务器id
    public int number = 1;        //排序号
    public String username;
    public String content;
    public String create_time;
    public String edit_time;
    /**
     * The edit screen sets 1 for an item not yet on the server and 2 for an edited one. The
     * adapter shows a progress bar for 1, 2 and 5.
     */
    public int state;
    /**
     * Set from the current time when a new item is first inserted.
     */
    public String token;
    public String author;
    public boolean checked;
    public String come; //板块缘起(12,ToDo,...)
    public String contentPinyinFirst; // content第一个字的拼音首字母
    public String contentFirstChar; // content第一个字符（用于字母和符号显示）
    public String contentSortKey; // 用于排序（拼音首字母 / 字母原值 / 数字原值）
    public int sortGroup; // 排序组别：1=数字，2=字母，3=中文/其他

    /**
     * 计算并缓存排序相关字段
     * 应在设置 content 后调用
     */
    public void calculateSortFields() {
        // Null or blank content clears every derived field and falls into group 3, so such items
        // sort among the Chinese/other entries.
        if (content == null || content.trim().isEmpty()) {
            contentFirstChar = "";
            contentPinyinFirst = "";
            contentSortKey = "";
            sortGroup = 3;
            return;
        }

        String trimContent = content.trim();
        String firstChar = trimContent.substring(0, 1);
        contentFirstChar = firstChar;
        contentPinyinFirst = PinyinDao.getInstance().getFirstPinyin(firstChar);

        // 确定排序组别和排序key
        if (firstChar.matches("[0-9]")) {
            sortGroup = 1; // 数字
            contentSortKey = trimContent; // 使用原值
        } else if (firstChar.matches("[a-zA-Z]")) {
            sortGroup = 2; // 字母
            contentSortKey = trimContent.toLowerCase(); // 使用小写，不区分大小写
        } else {
            sortGroup = 3; // 中文/其他
            // 使用拼音首字母排序
            contentSortKey = (contentPinyinFirst != null && !contentPinyinFirst.isEmpty())
                    ? contentPinyinFirst : firstChar;
        }
    }

    @Override
    public String toString() {
        return "AboItem{" +
                "id=" + id +
                ", item_id=" + item_id +
                ", number=" + number +
                ", username='" + username + '\'' +
                ", content='" + content + '\'' +
                ", create_time='" + create_time + '\'' +
                ", edit_time='" + edit_time + '\'' +
                ", state=" + state +
                ", token='" + token + '\'' +
                ", author='" + author + '\'' +
                ", checked=" + checked +
                '}';
    }

    public int getSortGroup() {
        return sortGroup;
    }

    public void setSortGroup(int sortGroup) {
        this.sortGroup = sortGroup;
    }
}
