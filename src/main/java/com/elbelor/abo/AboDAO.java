/*
 * Stores and queries the items of each plate in the app's shared SQLite database through one
 * process-wide instance. Every public method first maps a plate constant to its table with
 * getTbName, puts that table name into the SQL, and binds the username, ids or keywords as
 * parameters. The ...Old methods sort at query time by joining tb_pinyin on the first trimmed
 * character. getSortedItems, getPageItemsNew, getSortItemStats, getItemsGroupedByPinyin and
 * findItemPositionNew instead sort on the stored content_first_char and content_sort_key columns,
 * which insert, updateForId, save and updateAllItemSortFields write. Many write and lookup methods
 * catch and print exceptions and return an empty, null, zero or false result, while the
 * sorted-query methods let exceptions propagate after closing their cursor.
 */
package com.elbelor.abo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elbelor.Const.Const;
import com.elbelor.helper.DBHelper;
import com.elbelor.helper.PinyinDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Abo实例数据库操作类
 */
public class AboDAO {
    //单例模式
    public static volatile AboDAO mInstance;
    /**
     * Monitor for getInstance. new String() makes an object distinct from any interned literal, so
     * no unrelated code can lock on the same instance.
     */
    private static final String LOCK = new String();
    /**
     * One writable handle, opened in the constructor and shared by every method, so all reads and
     * writes here go through the same connection.
     */
    private SQLiteDatabase db = null;
    private DBHelper helper  = null;
    /**
     * Private so that getInstance is the only way to create the object; the database is opened
     * once, here.
     */
    private AboDAO(){
        helper = DBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * 获取单例
     */
    public static AboDAO getInstance(){
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field makes a fully built instance visible to other threads.
        if(mInstance == null){//判断实例是否存在
            synchronized (LOCK) {//添加同步锁
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and acquiring LOCK.
                if (mInstance == null) {
                    mInstance = new AboDAO();//创建实例
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取表名
     */
    public String getTbName(String plate){
        // Returns the empty string when plate matches none of the seven constants, and a null
        // plate throws NullPointerException at the first equals call.
        String tbName = "";
        // Each line tests plate again and keeps the earlier value when it does not match, so the
        // result is the table of whichever constant equals plate.
        tbName = plate.equals(Const.ABO_PLATE_STORY_NOTE) ? "tb_story_note" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_GOAL) ? "tb_goal" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_STRATEGY) ? "tb_strategy" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_ABO12) ? "tb_abo12" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_RESULTS) ? "tb_results" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_TODO) ? "tb_todo" : tbName;
        tbName = plate.equals(Const.ABO_PLATE_WISDOM) ? "tb_wisdom" : tbName;
        return tbName;
    }

    /**
     * 获取分页数据
     */
    public ArrayList<AboItem> getPageItemsOld(String plate, String username, int page, int rows) {
        // The SQL groups rows as digits first, then Latin letters, then everything else. Within a
        // group it sorts digits by trimmed content, letters by lowercased content and other
        // characters by the tb_pinyin initial of the first character, or the character itself when
        // there is no pinyin entry, with raw content breaking ties.
        String tbName = getTbName(plate);
        ArrayList<AboItem> al = new ArrayList<AboItem>();
        //数字排在最前面,其次是字母,然后是中文
        String sql = String.format(
            "SELECT w.*, p.pinyin_first FROM %s w " +
            "LEFT JOIN tb_pinyin p ON substr(trim(w.content), 1, 1) = p.ch " +
            "WHERE w.username =? AND state<>3 AND w.content IS NOT NULL AND trim(w.content) != '' " +
            "ORDER BY CASE " +
            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN 1 " +  // 数字排在最前面
            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN 2 " +  // 英文字母其次
            "ELSE 3 END," +  // 其他字符(包括中文)放在最后
            "CASE " +
            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN trim(w.content) " +  // 数字直接按内容排序
            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN lower(trim(w.content)) " +  // 英文字母按小写排序
            "ELSE coalesce(p.pinyin_first, substr(trim(w.content), 1, 1)) END," +  // 中文按拼音首字母排序
            "w.content LIMIT %d,%d", tbName, page, rows);
        Cursor c = null;
        try {
            // In SQLite, "LIMIT a,b" means offset a and count b, so page is used as a row offset.
            // For example, page=20 and rows=10 returns the 21st to 30th rows of the sorted list.
            c = db.rawQuery(sql, new String[]{username});
            while (c.moveToNext()) {
                AboItem si = new AboItem();
                si.id = c.getInt(c.getColumnIndexOrThrow("id"));
                si.item_id = c.getInt(c.getColumnIndexOrThrow("item_id"));
                si.username = c.getString(c.getColumnIndexOrThrow("username"));
                si.content = c.getString(c.getColumnIndexOrThrow("content"));
                si.create_time = c.getString(c.getColumnIndexOrThrow("create_time"));
                si.edit_time = c.getString(c.getColumnIndexOrThrow("edit_time"));
                si.state = c.getInt(c.getColumnIndexOrThrow("state"));
                si.token = c.getString(c.getColumnIndexOrThrow("token"));
                si.author = c.getString(c.getColumnIndexOrThrow("author"));
                // These sort columns come from w.*. The joined p.pinyin_first is used only for
                // ordering and is not read into the item.
                si.contentFirstChar = c.getString(c.getColumnIndexOrThrow("content_first_char"));
                si.contentPinyinFirst = c.getString(c.getColumnIndexOrThrow("content_pinyin_first"));
                si.contentSortKey = c.getString(c.getColumnIndexOrThrow("content_sort_key"));
                // Only the results table has a come column; reading it for other plates would
                // throw from getColumnIndexOrThrow.
                if(plate.equals(Const.ABO_PLATE_RESULTS)){
                    si.come = c.getString(c.getColumnIndexOrThrow("come"));
                }
                al.add(si);
            }
        } catch (Exception e) {
            // Any failure, such as an empty table name or a missing column, is printed and the
            // rows read so far are returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return al;
    }

    /**
     * 根据aboId查询数据在数据列表中的位置
     */
    public int findItemPositionOld(String plate, String username, int aboId) {
        // A non-zero aboId selects id mode in the four-argument overload, which ignores the empty
        // keys.
        return findItemPositionOld(plate, username, aboId, "");
    }

    /**
     * 根据keys查询Aio在数据列表中的位置
     */
    public int findItemPositionOld(String plate, String username, String keys) {
        // aboId 0 selects keyword mode, so a real item_id of 0 can never be looked up through the
        // id overload.
        return findItemPositionOld(plate, username, 0, keys);
    }

    /**
     * 找寻位置
     */
    public int findItemPositionOld(String plate, String username, int aboId, String keys) {
        // position is the 0-based index of an exact match, and tmpPosition is the index of the
        // first fallback match in keyword mode. Both stay -1 until a row matches.
        int position = -1;
        int tmpPosition = -1;
        String tbName = getTbName(plate);
        //数字排在最前面,其次是字母,然后是中文
        String sql = String.format(
            "SELECT w.*, p.pinyin_first FROM %s w " +
            "LEFT JOIN tb_pinyin p ON substr(trim(w.content), 1, 1) = p.ch " +
            "WHERE w.username =? AND w.state<>3 AND w.content IS NOT NULL AND trim(w.content) != '' " +
            "ORDER BY CASE " +
            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN 1 " +  // 数字排在最前面
            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN 2 " +  // 英文字母其次
            "ELSE 3 END," +  // 其他字符(包括中文)放在最后
            "CASE " +
            "WHEN substr(trim(w.content), 1, 1) BETWEEN '0' AND '9' THEN trim(w.content) " +  // 数字直接按内容排序
            "WHEN lower(substr(trim(w.content), 1, 1)) BETWEEN 'a' AND 'z' THEN lower(trim(w.content)) " +  // 英文字母按小写排序
            "ELSE coalesce(p.pinyin_first, substr(trim(w.content), 1, 1)) END," +  // 中文按拼音首字母排序
            "w.content", tbName);
        // Uses the same ordering as getPageItemsOld, so the index counts rows in the list that
        // method pages through. There is no catch here, so query errors reach the caller.
        Cursor c = db.rawQuery(sql,new String[]{username});
        int index = 0;
        try {
            while (c.moveToNext()) {
                // Keyword mode compares untrimmed content even though ordering uses trimmed
                // content. A null keys throws, and an empty keys matches the first row, because
                // every row passes the non-empty content filter.
                if (aboId == 0) {
                    int length = keys.length();
                    String content = c.getString(c.getColumnIndexOrThrow("content"));
                    String key = content;
                    // Cuts content to the length of keys so that equals performs a prefix test.
                    // For example, keys "ab" and content "abc" give "ab", which matches.
                    if (key.length() > length) {
                        key = key.substring(0, length);
                    }
                    if (key.equals(keys)) {
                        // Returning from inside try still runs finally, so the cursor is closed on
                        // this early exit.
                        return index;
                    }
                    // 前缀不匹配时，记录前21个字符中首个包含keys的位置
                    int sum = content.length();
                    // Limits the substring search to the first 21 characters. Content shorter than
                    // 21 is searched whole, which avoids substring going out of range.
                    if (sum > 21) {
                        sum = 21;
                    }
                    // Only the first containing row is kept. For example, with keys "ab" and
                    // contents "xab…" at index 0 and "abc" at index 1, tmpPosition becomes 0, but
                    // the prefix match at index 1 returns 1.
                    if (tmpPosition == -1 && content.substring(0, sum).contains(keys)) {
                        tmpPosition = index;
                    }
                } else {
                    // Id mode matches item_id, not the local id column.
                    int tmpid = c.getInt(c.getColumnIndexOrThrow("item_id"));
                    if (tmpid == aboId) {
                        position = index;
                        break;
                    }
                }
                index++;
            }
        } finally {
            c.close();
        }
        // position stays -1 in keyword mode, because prefix hits return immediately. This
        // therefore returns the contains fallback, or -1 when nothing matched in either mode.
        if (position == -1 && tmpPosition != -1) {
            return tmpPosition;
        }
        return position;
    }

    /**
     * 获取所有排序后的Abo项
     */
    public List<AboItem> getSortedItems(String plate, String userName) {
        // Returns every visible, non-empty item of the user, ordered by the stored sort columns,
        // with no paging.
        List<AboItem> items = new ArrayList<>();
        String tbName = getTbName(plate);
        
        // A NULL content_first_char makes both BETWEEN tests NULL, so the row falls into group 3.
        // Within a group, NULL content_sort_key values sort first in SQLite's ascending order.
        String sql = String.format("SELECT * FROM %s WHERE username = ? AND state <> 3 AND content IS NOT NULL AND trim(content) != '' " +
                                  "ORDER BY CASE " +
                                  "  WHEN content_first_char BETWEEN '0' AND '9' THEN 1 " +
                                  "  WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN 2 " +
                                  "  ELSE 3 END, content_sort_key, content", tbName);
        
        Cursor cursor = null;
        try {
            // Every row goes through cursorToItem, so each item also gets its Java-side sort
            // group.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userName)});
            while (cursor != null && cursor.moveToNext()) {
                items.add(cursorToItem(plate, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }
    
    /**
     * 按页获取排序后的Abo项（支持关键词查询）
     */
    public List<AboItem> getPageItemsNew(String plate, String userName, String keyword, int offset, int limit) {
        // Builds the SQL and its parameter list in step, so each "?" appended below has its value
        // added at the same point and bind order matches placeholder order.
        String tbName = getTbName(plate);
        List<AboItem> items = new ArrayList<>();
        
        StringBuilder sqlBuilder = new StringBuilder();
        List<String> params = new ArrayList<>();
        
        sqlBuilder.append("SELECT * FROM ").append(tbName).append(" WHERE username = ? ");
        params.add(userName);
        
        // 排除state为3以及内容为空的项目
        sqlBuilder.append("AND state <> 3 AND content IS NOT NULL AND trim(content) != '' ");
        
        // 如果提供了关键词，则添加查询条件
        if (keyword != null && !keyword.trim().isEmpty()) {
            // A null or blank keyword adds no filter, so all visible items are paged.
            sqlBuilder.append("AND content LIKE ? ");
            // Wraps the keyword in % for a substring match. Any % or _ inside keyword keep their
            // LIKE wildcard meaning, and SQLite's LIKE ignores ASCII case by default.
            params.add("%" + keyword + "%");
        }
        
        sqlBuilder.append("ORDER BY CASE ")
                  .append("  WHEN content_first_char BETWEEN '0' AND '9' THEN 1 ")
                  .append("  WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN 2 ")
                  .append("  ELSE 3 END, content_sort_key, content ");
        
        // A limit of 0 or less returns all matching rows and also ignores offset, since OFFSET is
        // only emitted after LIMIT.
        if (limit > 0) {
            sqlBuilder.append("LIMIT ? ");
            params.add(String.valueOf(limit));
            
            // An offset of 0 adds nothing because it equals the default. For example, offset=40
            // and limit=20 returns rows 41 to 60.
            if (offset > 0) {
                sqlBuilder.append("OFFSET ? ");
                params.add(String.valueOf(offset));
            }
        }
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlBuilder.toString(), params.toArray(new String[0]));
            while (cursor != null && cursor.moveToNext()) {
                items.add(cursorToItem(plate, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return items;
    }
    
    /**
     * 获取排序后各组项目数量统计
     */
    public Map<String, Integer> getSortItemStats(String plate, String userName) {
        // Counts use the same filters and grouping CASE as getSortedItems, but without a keyword,
        // so they describe the full list.
        String tbName = getTbName(plate);
        Map<String, Integer> stats = new HashMap<>();
        
        // Map keys are the three Chinese labels produced by the CASE for digits, Latin letters and
        // other characters. A group with no rows is absent from the map instead of mapped to 0.
        String sql = String.format("SELECT " +
                                  "CASE " +
                                  "  WHEN content_first_char BETWEEN '0' AND '9' THEN '数字' " +
                                  "  WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN '英文' " +
                                  "  ELSE '中文' END as group_name, " +
                                  "COUNT(*) as count " +
                                  "FROM %s WHERE username = ? AND state <> 3 AND content IS NOT NULL AND trim(content) != '' " +
                                  "GROUP BY group_name", tbName);
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{userName});
            while (cursor != null && cursor.moveToNext()) {
                // Read by position: column 0 is group_name and column 1 is count, as ordered in
                // the SELECT.
                String groupName = cursor.getString(0);
                int count = cursor.getInt(1);
                stats.put(groupName, count);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return stats;
    }
    
    /**
     * 按拼音首字母分组获取Abo项
     */
    public Map<String, List<AboItem>> getItemsGroupedByPinyin(String plate, String userName) {
        // A TreeMap keeps the groups in String order, so "#" (before 'A' in character order) comes
        // ahead of the letter groups.
        String tbName = getTbName(plate);
        Map<String, List<AboItem>> groupedItems = new TreeMap<>();
        
        // Only group-3 rows are kept. Because NOT applied to NULL is NULL, rows whose
        // content_first_char is NULL are excluded as well.
        String sql = String.format("SELECT * FROM %s WHERE username = ? AND state <> 3 AND content IS NOT NULL AND trim(content) != '' " +
                                  "AND NOT (content_first_char BETWEEN '0' AND '9') " +       // 排除数字
                                  "AND NOT (lower(content_first_char) BETWEEN 'a' AND 'z') " + // 排除英文字母
                                  "ORDER BY content_sort_key, content", tbName);
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{userName});
            while (cursor != null && cursor.moveToNext()) {
                AboItem item = cursorToItem(plate, cursor);
                String pinyinFirst = item.contentPinyinFirst;
                
                String group;
                // Groups by the stored pinyin initial in upper case. For example, "z" and "Z" both
                // go into group "Z".
                if (pinyinFirst != null && !pinyinFirst.isEmpty()) {
                    group = pinyinFirst.toUpperCase();
                } else {
                    // 使用"#"作为默认分组（用于无法确定分组的项目）
                    group = "#";
                }
                
                // Each list is filled in query order, so items within a group keep the
                // content_sort_key, content ordering.
                if (!groupedItems.containsKey(group)) {
                    groupedItems.put(group, new ArrayList<AboItem>());
                }
                groupedItems.get(group).add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return groupedItems;
    }
        
    /**
     * 根据关键词查找项目在Abo列表中的位置
     */
    public int findItemPositionNew(String plate, String userName, String keyword) {
        // 先根据关键词查询项目
        AboItem foundItem = findItemByContent(plate, userName, keyword);
        // The keyword must equal a row's full content exactly. Partial keywords return -1 here,
        // unlike findItemPositionOld.
        if (foundItem == null) {
            return -1; // 没有找到项目
        }

        // 统计排在该项之前的项目数量
        String sql = "SELECT COUNT(*) FROM " + getTbName(plate) + " WHERE username = ? " +
                    "AND state <> 3 " +
                    "AND content IS NOT NULL " +
                    "AND trim(content) != '' " +
                    "AND (" +
                    "   CASE " +
                    "     WHEN content_first_char BETWEEN '0' AND '9' THEN 1 " +
                    "     WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN 2 " +
                    "     ELSE 3 " +
                    "   END < CAST(? AS INTEGER) " +
                    "   OR (" +
                    "     CASE " +
                    "       WHEN content_first_char BETWEEN '0' AND '9' THEN 1 " +
                    "       WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN 2 " +
                    "       ELSE 3 " +
                    "     END = CAST(? AS INTEGER) " +
                    "     AND content_sort_key < ? " +
                    "   ) " +
                    "   OR (" +
                    "     CASE " +
                    "       WHEN content_first_char BETWEEN '0' AND '9' THEN 1 " +
                    "       WHEN lower(content_first_char) BETWEEN 'a' AND 'z' THEN 2 " +
                    "       ELSE 3 " +
                    "     END = CAST(? AS INTEGER) " +
                    "     AND content_sort_key = ? " +
                    "     AND content < ? " +
                    "   ) " +
                    ")";

        Cursor cursor = null;
        try {
            // Arguments follow the placeholder order: username, group, group, sort key, group,
            // sort key, content. The keyword stands in for the item's content because
            // findItemByContent matched it exactly.
            cursor = db.rawQuery(sql,
                new String[]{
                    String.valueOf(userName),
                    String.valueOf(foundItem.getSortGroup()),
                    String.valueOf(foundItem.getSortGroup()),
                    foundItem.contentSortKey,
                    String.valueOf(foundItem.getSortGroup()),
                    foundItem.contentSortKey,
                    keyword
                });
            
            if (cursor != null && cursor.moveToFirst()) {
                // The count covers rows with a lower group, the same group and a smaller sort key,
                // or the same group and key with smaller content. The result is 1-based, unlike
                // the 0-based findItemPositionOld. For example, 2 digit rows, 3 letter rows and 1
                // earlier group-3 row give 7. Rows that tie exactly are not counted, so duplicates
                // share a position.
                return cursor.getInt(0) + 1; // 位置为排在该项之前的项目数量+1
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // Reached only when the COUNT query yields no row.
        return -1; // 未找到
    }

    
    /**
     * 将Cursor转换为AboItem对象
     */
    private AboItem cursorToItem(String plate, Cursor cursor) {
        // All of these columns must exist in the cursor, or getColumnIndexOrThrow throws
        // IllegalArgumentException, so callers must select every column (SELECT *).
        AboItem item = new AboItem();
        item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        item.item_id = cursor.getInt(cursor.getColumnIndexOrThrow("item_id"));
        item.username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        item.create_time = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
        item.edit_time = cursor.getString(cursor.getColumnIndexOrThrow("edit_time"));
        item.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        item.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        item.author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
        item.contentFirstChar = cursor.getString(cursor.getColumnIndexOrThrow("content_first_char"));
        item.contentPinyinFirst = cursor.getString(cursor.getColumnIndexOrThrow("content_pinyin_first"));
        item.contentSortKey = cursor.getString(cursor.getColumnIndexOrThrow("content_sort_key"));
        
        // 成果板块额外有come字段
        if(plate.equals(Const.ABO_PLATE_RESULTS)){
            // Only the results plate reads come, matching the schema difference noted above.
            item.come = cursor.getString(cursor.getColumnIndexOrThrow("come"));
        }
        
        // 设置分组属性以便于排序
        String firstChar = item.contentFirstChar;
        // The regex tests mirror the SQL CASE: ASCII digit is 1, ASCII letter is 2, anything else
        // is 3. A null or empty first character leaves the sort group at AboItem's own default,
        // without calling setSortGroup.
        if (firstChar != null && !firstChar.isEmpty()) {
            if (firstChar.matches("[0-9]")) {
                item.setSortGroup(1); // 数字
            } else if (firstChar.matches("[a-zA-Z]")) {
                item.setSortGroup(2); // 英文字母
            } else {
                item.setSortGroup(3); // 中文和其他
            }
        }
        
        return item;
    }
    
    /**
     * 根据内容查找AboItem项
     */
    private AboItem findItemByContent(String plate, String userName, String content) {
        // Returns the first row the cursor yields with exactly equal, untrimmed content. No ORDER
        // BY is applied, so with duplicates, which row is returned is not determined by this
        // query. Returns null when nothing matches.
        String tbName = getTbName(plate);
        Cursor cursor = null;
        try {
            // A null columns argument selects all columns, which cursorToItem needs.
            cursor = db.query(tbName,
                            null,
                            "username = ? AND state <> 3 AND content = ?",
                            new String[]{userName, content},
                            null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToItem(plate, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * 更新所有项目的排序字段
     */
    public void updateAllItemSortFields(String tb_name, String userName) {
        // Takes a table name rather than a plate. The transaction batches every row update, and an
        // exception before setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            // 获取所有项目内容
            String sql = String.format("select id,content from %s where username = ? AND content IS NOT NULL AND trim(content) != ''", tb_name);
            // Covers every non-empty row of the user whatever its state, including rows that the
            // list queries filter out.
            Cursor cursor = db.rawQuery(sql, new String[]{userName});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Trimming keeps leading spaces out of the first character. Because of the
                    // non-empty filter, the trimmed text has at least one character for
                    // substring(0,1).
                    String content = cursor.getString(1).trim();
                    String firstChar = content.substring(0,1);
                    // The pinyin initial is stored for every row, digits and letters included,
                    // even though only group-3 rows use it as the sort key.
                    String pinyinFirst = PinyinDao.getInstance().getFirstPinyinFromCache(firstChar);
                    String sortKey = content;
                    
                    // Digits keep the trimmed content as key, so "10" sorts before "9" by text
                    // comparison.
                    if(firstChar.matches("[0-9]")){
                        // 如果是数字，则保持原内容作为排序键
                    }else {
                        // 如果是字母，则使用小写按字母排序
                        if(firstChar.toLowerCase().matches("[a-z]")){
                            sortKey = content.toLowerCase();
                        }else{ // 如果是中文，则使用拼音首字母排序
                            // Other characters sort only by their pinyin initial, or the character
                            // itself when no pinyin is cached. For example, "中国" gets the initial
                            // of 中, and ties fall back to content in the ORDER BY.
                            sortKey = pinyinFirst != null ? pinyinFirst : firstChar;
                        }
                    }
                    //更新
                    ContentValues values = new ContentValues();
                    values.put("content_first_char", firstChar);
                    values.put("content_pinyin_first", pinyinFirst);
                    values.put("content_sort_key", sortKey);
                    // Matched by local id, so only the row just read is touched.
                    db.update(tb_name, 
                            values,
                            "id = ?",
                            new String[]{String.valueOf(id)});
                }
                cursor.close();
            }
            // Must run before endTransaction; without it every update above is discarded.
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction always ends, whether it commits or rolls back.
            db.endTransaction();
        }
    }


    /**
     * Writes every field, including the sort columns exactly as given (they are not recomputed
     * here), through INSERT OR REPLACE. A row is replaced only when it conflicts with one of the
     * table's uniqueness constraints; otherwise a new row with a new id is inserted. item_id
     * doubles as the null-column hack argument.
     */
    public void save(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("item_id", Info.item_id);
            values.put("username", Info.username);
            values.put("content", Info.content);
            values.put("create_time", Info.create_time);
            values.put("edit_time", Info.edit_time);
            values.put("state", Info.state);
            values.put("token", Info.token);
            values.put("author", Info.author);
            values.put("content_first_char", Info.contentFirstChar);
            values.put("content_pinyin_first", Info.contentPinyinFirst);
            values.put("content_sort_key", Info.contentSortKey);
            if(plate.equals(Const.ABO_PLATE_RESULTS)){
                values.put("come", Info.come);
            }
            //如果项目的唯一主键存在的话，则更新，不存在的话，则插入
            db.replace(tbName, "item_id", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the sort columns first so new rows can be ordered by the stored-column queries.
     * item_id, create_time and edit_time are not written and take the table's defaults.
     */
    public void insert(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        // 确保计算排序字段
        Info.calculateSortFields();

        try {
            ContentValues values = new ContentValues();
            values.put("username", Info.username);
            values.put("content", Info.content);
            values.put("state", Info.state);
            values.put("token", Info.token);
            values.put("author", Info.author);
            //已计算好了的字段
            values.put("content_first_char", Info.contentFirstChar);
            values.put("content_pinyin_first", Info.contentPinyinFirst);
            values.put("content_sort_key", Info.contentSortKey);
            if(plate.equals(Const.ABO_PLATE_RESULTS)){
                values.put("come", Info.come);
            }
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
            // result is ignored.
            db.insert(tbName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the sort columns from the current content, then updates the row with this local
     * id.
     */
    public void updateForId(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        Info.calculateSortFields();//重新刷新一下
        try {
            ContentValues values = new ContentValues();
            // An item_id of 0 is treated as unset and left out, so the stored item_id is kept.
            if (Info.item_id != 0) {
                values.put("item_id", Info.item_id);
            }
            values.put("username", Info.username);
            values.put("content", Info.content);

            // Null times are likewise skipped, so the stored values survive the update.
            if (Info.create_time != null) {
                values.put("create_time", Info.create_time);
            }
            if (Info.edit_time != null) {
                values.put("edit_time", Info.edit_time);
            }

            //已计算好了的字段
            values.put("content_first_char", Info.contentFirstChar);
            values.put("content_pinyin_first", Info.contentPinyinFirst);
            values.put("content_sort_key", Info.contentSortKey);
            values.put("state", Info.state);
            values.put("token", Info.token);
            values.put("author", Info.author);
            if(plate.equals(Const.ABO_PLATE_RESULTS)){
                values.put("come", Info.come);
            }
            // Matches no row when Info.id is not stored, so the update does nothing.
            db.update(tbName, values, "id=?", new String[]{"" + Info.id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过AboId,获取某一个Abo实例
     */
    public AboItem getItemForID(String plate, int aboId) {
        // Looks up by local id and reads only the first row. Returns null when no row exists or
        // the query fails. Unlike cursorToItem, this does not assign a sort group.
        AboItem si = null;
        String tbName = getTbName(plate);
        String sql = String.format("select * from %s where id=? ", tbName);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{"" + aboId});
            // moveToNext on a fresh cursor moves to the first row, so a single if reads one
            // result.
            if (c.moveToNext()) {
                si = new AboItem();
                si.id = c.getInt(c.getColumnIndexOrThrow("id"));
                si.item_id = c.getInt(c.getColumnIndexOrThrow("item_id"));
                si.username = c.getString(c.getColumnIndexOrThrow("username"));
                si.content = c.getString(c.getColumnIndexOrThrow("content"));
                si.create_time = c.getString(c.getColumnIndexOrThrow("create_time"));
                si.edit_time = c.getString(c.getColumnIndexOrThrow("edit_time"));
                si.state = c.getInt(c.getColumnIndexOrThrow("state"));
                si.token = c.getString(c.getColumnIndexOrThrow("token"));
                si.author = c.getString(c.getColumnIndexOrThrow("author"));
                si.contentFirstChar = c.getString(c.getColumnIndexOrThrow("content_first_char"));
                si.contentPinyinFirst = c.getString(c.getColumnIndexOrThrow("content_pinyin_first"));
                si.contentSortKey = c.getString(c.getColumnIndexOrThrow("content_sort_key"));
                if(plate.equals(Const.ABO_PLATE_RESULTS)){
                    si.come = c.getString(c.getColumnIndexOrThrow("come"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return si;
    }

    /**
     * 通过aboId,获取某一个Abo实例
     */
    public AboItem getItemForItemID(String plate, int itemId) {
        // Same as getItemForID but matched on item_id. With several matching rows, only the first
        // one the cursor yields is returned.
        AboItem si = null;
        String tbName = getTbName(plate);
        String sql = String.format("select * from %s where item_id=? ", tbName);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{"" + itemId});
            if (c.moveToNext()) {
                si = new AboItem();
                si.id = c.getInt(c.getColumnIndexOrThrow("id"));
                si.item_id = c.getInt(c.getColumnIndexOrThrow("item_id"));
                si.username = c.getString(c.getColumnIndexOrThrow("username"));
                si.content = c.getString(c.getColumnIndexOrThrow("content"));
                si.create_time = c.getString(c.getColumnIndexOrThrow("create_time"));
                si.edit_time = c.getString(c.getColumnIndexOrThrow("edit_time"));
                si.state = c.getInt(c.getColumnIndexOrThrow("state"));
                si.token = c.getString(c.getColumnIndexOrThrow("token"));
                si.author = c.getString(c.getColumnIndexOrThrow("author"));
                si.contentFirstChar = c.getString(c.getColumnIndexOrThrow("content_first_char"));
                si.contentPinyinFirst = c.getString(c.getColumnIndexOrThrow("content_pinyin_first"));
                si.contentSortKey = c.getString(c.getColumnIndexOrThrow("content_sort_key"));
                if(plate.equals(Const.ABO_PLATE_RESULTS)){
                    si.come = c.getString(c.getColumnIndexOrThrow("come"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return si;
    }

    /**
     * Returns 0 when the query fails.
     */
    public int getTotalItems(String plate, String use_id) {
        int result = 0;
        String tbName = getTbName(plate);
        // Unlike the sorted list queries, this also counts rows with empty content, so it can
        // exceed the size of getSortedItems.
        String sql = String.format("select COUNT(1) from %s where username=? AND state<>3", tbName);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{use_id});
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


    /**
     * Unordered, and it includes rows with empty content. cursorToItem requires every column, so
     * all are selected.
     */
    public ArrayList<AboItem> getAllItems(String plate, String use_id) {
        String tbName = getTbName(plate);
        ArrayList<AboItem> al = new ArrayList<AboItem>();
        String sql = String.format("select * from %s where username=? AND state<>3", tbName);
        Cursor c = null;
        try {
            // 查询未删除的项目并逐行转换
            c = db.rawQuery(sql, new String[]{use_id});
            while (c.moveToNext()) {
                AboItem si = cursorToItem(plate, c);
                al.add(si);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return al;
    }

    /**
     * Updates core fields by local id but does not write the sort columns or come. Returns true
     * when at least one row changed.
     */
    public boolean updateItemForId(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("id", Info.id);
            values.put("item_id", Info.item_id);
            values.put("username", Info.username);
            values.put("content", Info.content);
            values.put("token", Info.token);
            values.put("create_time", Info.create_time);
            values.put("edit_time", Info.edit_time);
            values.put("state", Info.state);
            values.put("author", Info.author);
            // update returns the number of affected rows, so 0 means no row has this id.
            int result = db.update(tbName, values, "id=?", new String[]{"" + Info.id});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches on item_id and changes only content and state. The stored sort columns are left as
     * they were.
     */
    public boolean updateEdit(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("content", Info.content);
            values.put("state", Info.state);
            int result = db.update(tbName, values, "item_id=?", new String[]{"" + Info.item_id});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changes only state, matched on item_id. Returns false when no row matches or the update
     * fails.
     */
    public boolean updateFlag(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("state", Info.state);
            int result = db.update(tbName, values, "item_id=?", new String[]{"" + Info.item_id});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets state by local id. upDateStateForItemID below does the same by item_id.
     */
    public boolean upDateStateForID(String plate, int aboId, int state) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("state", state);
            int result = db.update(tbName, values, "id=?", new String[]{"" + aboId});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches on item_id, so every row sharing that item_id gets the new state.
     */
    public boolean upDateStateForItemID(String plate, int itemId, int state) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("state", state);
            int result = db.update(tbName, values, "item_id=?", new String[]{"" + itemId});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changes only content, by local id, without recomputing the sort columns.
     */
    public boolean updateAddtoEdit(String plate, AboItem Info) {
        String tbName = getTbName(plate);
        try {
            ContentValues values = new ContentValues();
            values.put("content", Info.content);
            int result = db.update(tbName, values, "id=?", new String[]{"" + Info.id});
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row of the user, whatever its state.
     */
    public boolean removeAll(String plate, String use_id) {
        String tbName = getTbName(plate);
        try {
            String sql = String.format("delete from %s where username=?", tbName);
            db.execSQL(sql, new String[]{use_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when the delete threw, so callers cannot detect failure.
        return true;
    }

    /**
     * Has no username filter, so it returns rows of every user in states 1, 2 or 3. Sort columns
     * are not read.
     */
    public List<AboItem> findAbosForAdd(String plate) {
        String tbName = getTbName(plate);
        List<AboItem> list = new ArrayList<AboItem>();
        // The table name is concatenated directly; an unknown plate yields an empty name and the
        // query fails into the catch.
        String sql = "select * from " + tbName + " WHERE state=1 or state=2 or state=3";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                AboItem si = new AboItem();
                si.id = c.getInt(c.getColumnIndexOrThrow("id"));
                si.item_id = c.getInt(c.getColumnIndexOrThrow("item_id"));
                si.username = c.getString(c.getColumnIndexOrThrow("username"));
                si.content = c.getString(c.getColumnIndexOrThrow("content"));
                si.create_time = c.getString(c.getColumnIndexOrThrow("create_time"));
                si.edit_time = c.getString(c.getColumnIndexOrThrow("edit_time"));
                si.state = c.getInt(c.getColumnIndexOrThrow("state"));
                si.token = c.getString(c.getColumnIndexOrThrow("token"));
                si.author = c.getString(c.getColumnIndexOrThrow("author"));
                if(plate.equals(Const.ABO_PLATE_RESULTS)){
                    si.come = c.getString(c.getColumnIndexOrThrow("come"));
                }
                list.add(si);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Like findAbosForAdd but only for state 2, again across all users.
     */
    public List<AboItem> findAbosForEdit(String plate) {
        String tbName = getTbName(plate);
        List<AboItem> list = new ArrayList<AboItem>();
        String sql = "select * from " + tbName + " WHERE state=2";
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                AboItem si = new AboItem();
                si.id = c.getInt(c.getColumnIndexOrThrow("id"));
                si.item_id = c.getInt(c.getColumnIndexOrThrow("item_id"));
                si.username = c.getString(c.getColumnIndexOrThrow("username"));
                si.content = c.getString(c.getColumnIndexOrThrow("content"));
                si.create_time = c.getString(c.getColumnIndexOrThrow("create_time"));
                si.edit_time = c.getString(c.getColumnIndexOrThrow("edit_time"));
                si.state = c.getInt(c.getColumnIndexOrThrow("state"));
                si.token = c.getString(c.getColumnIndexOrThrow("token"));
                si.author = c.getString(c.getColumnIndexOrThrow("author"));
                if(plate.equals(Const.ABO_PLATE_RESULTS)){
                    si.come = c.getString(c.getColumnIndexOrThrow("come"));
                }
                list.add(si);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns item_id values as strings for states 0, 2 and 3 only, so state-1 rows and rows in
     * any other state are left out.
     */
    public List<String> getAllAboId(String plate, String use_id) {
        String tbName = getTbName(plate);
        List<String> list = new ArrayList<String>();
        String sql = String.format("select item_id from %s where username=? and (state=0 or state=2 or state=3)", tbName);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{use_id});
            while (c.moveToNext()) {
                int item_id = c.getInt(0);
                list.add(item_id + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns "0" when the user has no rows, the maximum is NULL or empty, or the query fails.
     */
    public String getLastTime(String plate, String use_id) {
        String tbName = getTbName(plate);
        String lastTime = "0";
        // max over edit_time compares its stored values as they are, so for text times the result
        // depends on their format sorting correctly.
        String sql = String.format("select max(edit_time) from %s where username=?", tbName);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{use_id});
            if (c.moveToFirst()) {
                lastTime = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Covers both a NULL from max and the initial default being overwritten with null by
        // getString.
        if (!TextUtils.isEmpty(lastTime)) {
            return lastTime;
        } else {
            lastTime = "0";
        }
        return lastTime;
    }

    /**
     * Deletes every row of the plate's table with this item_id, across all users.
     */
    public void delAboForItemId(String plate, String itemId) {
        String tbName = getTbName(plate);
        try {
            db.delete(tbName, " item_id=?", new String[]{itemId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the single row with this local id; an unknown id deletes nothing.
     */
    public void delAboForId(String plate, int aboId) {
        String tbName = getTbName(plate);
        try {
            db.delete(tbName, " id=?", new String[]{"" + aboId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
